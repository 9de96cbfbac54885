/*
 * Holds one array of permission strings, set once in the constructor and never reassigned.
 */
package com.torrovo.osmo.util.permission

/**
 *    Desc : 这个是对要申请的权限的封装类，内部封装了一个权限数组
 */
class Request{

    val permissions : Array<String>

    constructor(permissions: Array<String>) {
        this.permissions = permissions
    }
}
