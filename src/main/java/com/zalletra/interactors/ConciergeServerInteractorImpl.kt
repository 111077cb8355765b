/*
 * Implements the concierge server calls. Registration builds a GET request from values held in
 * Registry plus the device's last known location, sends it through MySightApi2, and on a non-null
 * reply writes the returned user code and id back into Registry. Requests are posted directly,
 * while messages and message pages are built and sent by ParamsBuilder. Nothing is stored on the
 * instance, so all shared state lives in Registry and LocationManager.
 */
package com.zalletra.interactors

import android.location.Location

import bolts.Task

import com.renleren.common.utils.Log
import com.zalletra.common.LocationManager
import com.zalletra.common.Registry
import com.zalletra.concierge.pojos.Message
import com.zalletra.concierge.pojos.MessageData
import com.zalletra.concierge.pojos.RegisterRes
import com.zalletra.concierge.utils.ConciergeUtils
import com.zalletra.concierge.utils.ParamsBuilder
import com.zalletra.requests.SendRequest

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import pt.beware.RouteCore.Sync.MySightApi2

class ConciergeServerInteractorImpl: ConciergeServerInteractor {

    companion object {

        private val TAG = "ConciergeServerInteractorImpl"

        fun newInstance() : ConciergeServerInteractorImpl = ConciergeServerInteractorImpl()

    }

    /**
     * Thrown inside the success continuation when the server answers with no body, which turns the
     * returned Task into a failed one.
     */
    inner class ConciergeRegistrationFailedException : Exception()

    private fun registerUserTask(): Task<RegisterRes> {
        val currentLocation = LocationManager.manager.lastLocation

        /**
         * A negative location or trip profile id is passed as null, e.g. a locationId of -1 yields
         * a null value, while 0 or more is sent as its decimal text. Text values are URL-encoded
         * as UTF-8, so a space becomes "+".
         */
        var builder: ParamsBuilder = ParamsBuilder.register()
            .addParamInternal("locationid", Registry.locationId.takeIf { (it ?: 0) >= 0 }?.toString())
            .addParamInternal("tripprofileid", Registry.tripProfileId.takeIf { (it ?: 0) >= 0 }?.toString())
            .addParamInternal("username", Registry.conciergeUserName?.let { URLEncoder.encode(it, "UTF-8") })
            .addParamInternal("usercode", URLEncoder.encode(Registry.conciergeUserCodeOrNew, "UTF-8"))

        val userPhone = ConciergeUtils.getUserPhoneNumber()
        if (userPhone != null) {
            builder = builder.addParamInternal("telephone", URLEncoder.encode(userPhone, "UTF-8"))
        }

        val userEmail = Registry.email
        if (userEmail != null) {
            builder = builder.addParamInternal("email", URLEncoder.encode(userEmail, "UTF-8"))
        }

        /**
         * The coordinates are sent only when a last location is known.
         */
        if (currentLocation != null) {
            builder.addParamInternal("refLatitude", currentLocation.latitude.toString())
            builder.addParamInternal("refLongitude", currentLocation.longitude.toString())
        }

        /**
         * The reply is parsed into a RegisterRes.
         */
        return MySightApi2.Get().get(builder.build(), RegisterRes::class.java)
    }

    override fun registerUser(): Task<RegisterRes> {
        // onSuccess runs only if the request Task did not fail or get cancelled; otherwise that
        // failure passes through unchanged.
        return registerUserTask().onSuccess {
            when {
                it.result != null -> {
                    val res = it.result
                    Log.d(TAG, "Registered user with success: $res")

                    // The code and id are saved before the result is handed on, so later calls can
                    // read them from Registry.
                    Registry.conciergeUserCode = res.userCode
                    Registry.conciergeId = res.id

                    Log.d(TAG, "CONCIERGE ID - ${res.id}")
                    it.result
                }
                else -> throw ConciergeRegistrationFailedException()
            }
        }
    }

    override fun sendRequest(request: SendRequest): Task<SendRequest> {
        // The request is posted with the query "apprequest=true", and the server's reply is parsed
        // back into a SendRequest.
        return MySightApi2.Get().post("apprequest=true", request, SendRequest::class.java)
    }


    @Throws(UnsupportedEncodingException::class)
    override fun sendMessage(message: String): Task<Message> {
        val currentLocation : Location? = LocationManager.manager.lastLocation
        Log.v(TAG, "Going to send message to server")
        // The last known location may be null; ParamsBuilder receives it as is.
        return ParamsBuilder.sendMessage(message, currentLocation)
    }

    override fun getNewMessagesFromServer(lastMessageDate: String): Task<MessageData> {
        Log.v(TAG, "Get NEWER messages from server with lastMessageDate: $lastMessageDate")
        return ParamsBuilder.newMessages(lastMessageDate)
    }


    override fun getOlderMessagesFromServer(lastMessageDate: String): Task<MessageData?> {
        Log.v(TAG, "Get OLDER messages from server with lastMessageDate: $lastMessageDate")
        return ParamsBuilder.olderMessages(lastMessageDate)
    }

}
