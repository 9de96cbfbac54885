/*
 * Keeps a local database cache of handy contacts and refreshes it from a REST search call.
 * getHandyContacts reads the cached rows once and emits them as Loading. It then decides whether
 * to fetch: an explicit shouldFetch wins, otherwise it fetches only when the cache is empty. A
 * successful fetchHandyContacts result is handed to contactsDao.deleteUpdateContacts, and the flow
 * then follows the DAO query for the same filter.
 */
package com.torrovo.osmo.handycontacts

import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.connection.RestRequest
import com.fennora.osmo.restservice.connection.RestResponse
import com.fennora.osmo.restservice.responsedata.ContactResult
import com.torrovo.osmo.Result
import com.torrovo.osmo.db.DbContact
import com.torrovo.osmo.db.OsmoDatabase
import com.torrovo.osmo.db.dao.ContactsDao
import com.torrovo.osmo.extension.executeSuspended
import com.torrovo.osmo.util.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import net.norrilio.webclient.protobuf.contact.action.SearchFilter

class HandyRepository(osmoDatabase: OsmoDatabase) {

    // database ref    -----------------------------------------------------------------------------
    private val contactsDao: ContactsDao = osmoDatabase.contactsDao()

    // fetch handy contacts from the server --------------------------------------------------------
    internal suspend fun fetchHandyContacts(filter: String): Resource<ContactResult> {

        //  make the call
        val request = RestRequest<SearchFilter, ContactResult>().apply {
            // The filter string is sent as the department field, so the server search is done by
            // department.
            val sData = SearchFilter()
            sData.department = filter
            setMessageData(sData)
            setHttpMethod(1)
            setResponseClassType(ContactResult::class.java)
            // Method id 504 must match the data.methodId check below; a response carrying any
            // other id ends as an Error.
            setMethodId(504)

            val p = HashMap<String, String>()
            // pMask names the contact properties the server is asked to return.
            p["propertyMask"] = pMask
            setParameterKeyValue(p)
        }

        //  process the results and return
        return when (val result = request.executeSuspended(false)) {
            is Result.Success -> {
                val data = result.data

                //  are we valid?
                var isValid = false
                var contactResult: ContactResult? = null

                // Only method 504 with HTTP 200 yields Success; a 204 or any other code falls
                // through to an Error with the message "No Content 204".
                if (data.methodId == 504) {
                    if (data.httpResponseCode == 200) {
                        isValid = true
                        contactResult = (data as RestResponse<*>).responseContent as ContactResult

                        Log.i(LOG_TAG, "Contact Handy Found ${contactResult!!.size}")

                    } else if (data.httpResponseCode == 204) {
                        Log.i(LOG_TAG, "Contact Handy not found 204!")
                    }
                }
                if (isValid && contactResult != null) Resource.Success(contactResult)
                else Resource.Error(Throwable("No Content 204"))
            }

            is Result.Error -> Resource.Error(result.exception)
            else -> Resource.Error(Throwable("Generic"))
        }
    }

    // cached handy contacts, refreshed from the server when needed --------------------------------
    fun getHandyContacts(
        filter: String,
        shouldFetch: Boolean? = null
    ): Flow<Resource<List<DbContact>>> = flow {

        //  get the cached data
        val cachedData = contactsDao.getAllHandy(filter).first()
        // Cached rows are emitted first, so collectors get data before any network call.
        emit(Resource.Loading(cachedData))

        //  should we fetch
        val localShouldFetch = shouldFetch ?: cachedData.isEmpty()

        // With shouldFetch null, the cache size decides: three cached rows give no fetch, zero
        // rows give a fetch.
        val flow = if (localShouldFetch) {
            try {
                //  do fetch action
                when (val fetch = fetchHandyContacts(filter)) {
                    is Resource.Error -> {
                        // Throwing here sends the fetch error to the catch below, so a failed
                        // fetch still delivers the cached rows, wrapped as Error(e, rows).
                        fetch.error?.let { throw it.fillInStackTrace() }
                    }
                    is Resource.Success -> {
                        fetch.data?.let {
                            // A Success whose data is null leaves the database untouched.
                            contactsDao.deleteUpdateContacts(it)
                        }
                    }
                    is Resource.Loading -> {}
                }

                // return flow
                contactsDao.getAllHandy(filter).map { Resource.Success(it) }
            } catch (e: Throwable) {
                // Each later DAO emission repeats the same caught error alongside the current
                // rows.
                contactsDao.getAllHandy(filter).map { Resource.Error(e, it) }
            }
        } else {
            contactsDao.getAllHandy(filter).map { Resource.Success(it) }
        }

        // emitAll keeps collecting the DAO query, so the returned flow does not complete and
        // passes on every later database change.
        emitAll(flow)
    }

    companion object {
        const val LOG_TAG = "[HandyRepository]"

        const val pMask =
            "[surname,firstname,number,number2,number3,locality,video-phone,company,department," +
                    "mail,mail2,presenceState,imaddress,groups,sourceURL,hasPicture]"
    }
}
