/*
 * Holds the process-wide session cookies that OkHttp attaches to requests and stores from
 * responses. getInstance lazily creates one shared jar, and each of its methods is synchronized on
 * it. saveFromResponse keeps only the two named cookies, replacing any stored cookie with the same
 * name, domain and path, then hands the list to RestService. loadForRequest returns a copy of the
 * list, except for paths ending in initialize or login.
 */
package com.torrovo.osmo.login.my2fa.data.network

import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.connection.RestService
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class SessionCookieJar private constructor() : CookieJar {
    companion object {
        const val LOG_TAG = "[SessionCookieJar]"

        @Volatile
        private var instance: SessionCookieJar? = null

        // Singleton getInstance approach
        fun getInstance(): SessionCookieJar {
            // With double-checked locking, the unlocked read covers the common case, and the
            // second check inside the lock stops two threads that both saw null from creating two
            // jars; @Volatile makes the new instance visible across threads.
            return instance ?: synchronized(this) {
                instance ?: SessionCookieJar().also { instance = it }
            }
        }
    }

    /**
     * Kept in insertion order; a replaced cookie keeps its position.
     */
    val cookies: MutableList<Cookie> = ArrayList()


    @Synchronized
    fun clearCookies() {
        cookies.clear()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {

        // The match is a plain suffix, so a path like /relogin also gets no cookies and starts
        // without the stored session.
        if (url.encodedPath.endsWith("initialize") || url.encodedPath.endsWith("login")) {
            return emptyList()
        } else {
            if (cookies.isEmpty()) {
                return emptyList()
            }
            Log.d(LOG_TAG, "Session Cookies (load)")
            // A snapshot copy, so OkHttp can use it after the lock is released while later saves
            // change the list.
            return cookies.toList()

        }
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        Log.d(LOG_TAG, "Session Cookies (set)")

        // Filters by name alone; other cookies in the response are dropped, and if none match,
        // neither the jar nor RestService is touched.
        val targeCookies = cookies.filter { cookie -> cookie.name == "NorriLioUC" || cookie.name == "JSESSIONID" }

        if (targeCookies.isEmpty()) {
            return
        }

        for (newCookie in targeCookies) {
            var existingCookieIndex = -1

            // Check if the cookie with the same name, domain and path already exists in the jar
            for (i in this.cookies.indices) {
                val existingCookie = this.cookies[i]
                if (existingCookie.name == newCookie.name &&
                    existingCookie.domain == newCookie.domain &&
                    existingCookie.path == newCookie.path
                ) {
                    existingCookieIndex = i
                    break
                }
            }
            Log.d(LOG_TAG, "This is an existing cookie ${newCookie.name}")
            // For example, a JSESSIONID with the same domain and path replaces the stored one in
            // place, while one with a different path is added as a second entry.
            if (existingCookieIndex != -1) {
                Log.d(LOG_TAG, "Replacing an existing cookie ")
                // Cookie already exists, overwrite it
                this.cookies[existingCookieIndex] = newCookie
            } else {
                Log.d(LOG_TAG, "Adding a new cookie")
                // Cookie doesn't exist, add it
                this.cookies.add(newCookie)
            }

        }


        // Receives the jar's own list object after every save that kept at least one cookie.
        RestService.updateAuthCookieCookies(this.cookies)
    }

}
