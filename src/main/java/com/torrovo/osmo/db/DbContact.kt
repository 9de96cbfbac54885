/*
 * Stores contacts locally as a Room entity in contact_table and converts each row into a Contact.
 * The companion constants name the columns through the ColumnInfo annotations, so a column name is
 * set in one place. toContact copies all fifteen fields one to one into a new Contact, so a field
 * added to the entity must also be copied there.
 */
package com.torrovo.osmo.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import net.norrilio.webclient.protobuf.contact.Contact

@Entity(
    tableName = DbContact.TABLE_NAME
)
/**
 * Every property except contactId is a nullable column that defaults to null, so a DbContact can
 * be built from an id alone. contactId is the primary key and has no ColumnInfo, so its column
 * takes the property name.
 */
class DbContact(
    @PrimaryKey
    var contactId: String,

    @ColumnInfo(name = DbContact.COL_FIRSTNAME)
    var firstName: String? = null,

    @ColumnInfo(name = DbContact.COL_LASTNAME)
    var lastName: String? = null,

    @ColumnInfo(name = DbContact.COL_BUSINESS_PHONE)
    var businessPhone: String? = null,

    @ColumnInfo(name = DbContact.COL_BUSINESS_PHONE_NORMALIZED)
    var businessPhoneNormalized: String? = null,

    @ColumnInfo(name = DbContact.COL_WORK_EMAIL)
    var workEmail: String? = null,

    @ColumnInfo(name = DbContact.COL_IM_ADDRESS)
    var imaddress: String? = null,

    @ColumnInfo(name = DbContact.COL_COMPANY)
    var company: String? = null,

    @ColumnInfo(name = DbContact.COL_DEPARTMENT)
    var department: String? = null,

    @ColumnInfo(name = DbContact.COL_PRESENCE_UID)
    var presenceuid: String? = null,

    @ColumnInfo(name = DbContact.COL_READONLY)
    var readOnly: Boolean? = null,

    @ColumnInfo(name = DbContact.COL_CONTACT_TYPE)
    var contactType: String? = null,

    @ColumnInfo(name = DbContact.COL_MERGE_PRIORITY)
    var mergePriority: Int? = null,

    @ColumnInfo(name = DbContact.COL_HAS_PICTURE)
    var hasPicture: Boolean? = null,

    @ColumnInfo(name = DbContact.COL_CONNECTOR_ID)
    var connectorId: String? = null
) {

    /**
     * Creates a fresh Contact, assigns each field inside also, and returns that Contact; null
     * values are passed on to the matching property as they are.
     */
    fun toContact(): Contact = Contact().also {
        it.contactId = this.contactId
        it.firstName = this.firstName
        it.lastName = this.lastName
        it.businessPhone = this.businessPhone
        it.businessPhoneNormalized = this.businessPhoneNormalized
        it.workEmail = this.workEmail
        it.imaddress = this.imaddress
        it.company = this.company
        it.department = this.department
        it.presenceuid = this.presenceuid
        it.readOnly = this.readOnly
        it.contactType = this.contactType
        it.mergePriority = this.mergePriority
        it.hasPicture = this.hasPicture
        it.connectorId = this.connectorId
    }

    companion object {
        /**
         * Changing this or any column name below alters the schema, which Room checks against the
         * version declared in OsmoDatabase.
         */
        const val TABLE_NAME = "contact_table"

        const val COL_FIRSTNAME = "firstName"
        const val COL_LASTNAME = "lastName"
        const val COL_BUSINESS_PHONE = "businessPhone"
        const val COL_BUSINESS_PHONE_NORMALIZED = "businessPhoneNormalized"
        const val COL_WORK_EMAIL = "workEmail"
        const val COL_IM_ADDRESS = "imaddress"
        const val COL_COMPANY = "company"
        const val COL_DEPARTMENT = "department"
        const val COL_PRESENCE_UID = "presenceuid"
        const val COL_READONLY = "readOnly"
        const val COL_CONTACT_TYPE = "contactType"
        const val COL_MERGE_PRIORITY = "mergePriority"
        const val COL_HAS_PICTURE = "hasPicture"
        const val COL_CONNECTOR_ID = "connectorId"
    }
}
