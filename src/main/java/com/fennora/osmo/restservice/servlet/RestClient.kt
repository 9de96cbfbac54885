/*
 * Fetches a configuration list over REST and turns it into a keyword and a title for the device
 * locale, which is published as LiveData. A caller gets the shared client from getInstance and
 * calls getHandyContactsConfig. That method sends a request tagged with method id 900 and
 * registers the client as its listener. onResponse checks that id and a 200 code, then hands the
 * entries to parseConfig. parseConfig fills handyLocalesMap and handyContactsKeyword, and
 * refreshTitle then picks the title and posts it to handyTitleLive.
 */
package com.fennora.osmo.restservice.servlet

import android.annotation.SuppressLint
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import com.android.volley.VolleyError
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.connection.RestRequest
import com.fennora.osmo.restservice.connection.RestResponse
import com.fennora.osmo.restservice.connection.RestResponseListener
import com.fennora.osmo.restservice.connection.RestService
import com.torrovo.osmo.ui.UiUtil
import java.util.Locale
import net.norrilio.webclient.protobuf.general.ConfigurationData

class RestClient : RestResponseListener
{


    var handyContactsKeyword: String = ""

    var handyTitle: String = ""

    // Maps locale suffixes taken from config keys to title text; this class only adds entries, so
    // the map grows across responses and a repeated locale overwrites its earlier value.
    var handyLocalesMap: HashMap<String, String> = HashMap()

    // Seeded with the empty title at construction; later titles arrive through postValue, so
    // observers see them asynchronously.
    var handyTitleLive = MutableLiveData(handyTitle)

    //region Init and Teardown
    companion object
    {
        // Volatile so the unlocked first read in getInstance sees a client published by another
        // thread.
        @Volatile
        private var instance: RestClient? = null

        // Lets tests swap in or clear the singleton; passing null makes the next getInstance
        // create a new client.
        @VisibleForTesting
        internal fun setInstance(instance: RestClient?)
        {
            this.instance = instance
        }

        @JvmStatic
        fun getInstance(): RestClient
        {
            instance?.let {
                return it
            }
            return synchronized(this)
            {
                // The check repeats inside the lock so that two threads racing past the first
                // check still create only one client.
                instance?.let {
                    return it
                }
                Log.i("[REST] RestClient", "Initialize RestClient")
                val client = RestClient()
                instance = client
                client
            } //end synchronized
        } //getInstance()
    } //companion

    //endregion
    private fun parseConfig(configList: MutableList<ConfigurationData.ConfigEntry>)
    {
        for (config: ConfigurationData.ConfigEntry in configList)
        {
            if (config.key.startsWith("HandyContactsTitle"))
            {
                // A key such as "HandyContactsTitle.de" yields locale "de"; a key of exactly
                // "HandyContactsTitle" has no dotted prefix to strip and is stored under its whole
                // name.
                val locale = config.key.replace("HandyContactsTitle.", "")
                handyLocalesMap[locale] = config.value
            }
            else if (config.key == "HandyContacts")
            {
                handyContactsKeyword = config.value
            }
        }
        // Runs after the loop so the title reflects every entry in this response, and it runs even
        // when no entry matched.
        refreshTitle()
    }

    private fun refreshTitle()
    {
        handyTitle =
            UiUtil.extractTranslationForLocale(handyLocalesMap, Locale.getDefault())
        handyTitleLive.postValue(handyTitle)
    }

    fun getHandyContactsConfig()
    {
        // Without a login no request is sent, so the keyword and title keep their previous values.
        if (!RestService.isLoggedIn())
        {
            Log.e("[REST] RestClient", "Fetching of Config File for Handy Contacts aborted. REST-UC is logged-out")
            return
        }


        val restRequest = RestRequest<Any, ConfigurationData>()
        restRequest.setHttpMethod(0)
        // Method id 900 is the tag that onResponse compares against to recognise this reply, so
        // the two values must match.
        restRequest.setMethodId(900)
        restRequest.setRestResponseListener(this)
        restRequest.setResponseClassType(ConfigurationData::class.java)
        restRequest.execute()
    }

    // Returns false for every error and changes no state.
    override fun onErrorResponse(error: VolleyError): Boolean
    {
        return false
    }

    @SuppressLint("SwitchIntDef")
    override fun <T> onResponse(response: RestResponse<T>)
    {
        val methodID = response.methodId
        val responseContent = response.responseContent
        val httpResponseCode = response.httpResponseCode
        // Replies with other method ids are ignored, as are 200 replies whose content is not
        // ConfigurationData.
        if (methodID == 900)
        {
            if (httpResponseCode == 200)
            {
                Log.d("[REST] RestClient", "Config file successfully retrieved")
                if (response.responseContent is ConfigurationData)
                {
                    val responseList =
                        (responseContent as ConfigurationData).configurationList
                    parseConfig(responseList)

                }
            }
            else
            {
                Log.d("[REST] RestClient", "Config file retrieval failed")
            }
        }
    }
} //class
