/*
 * Registers the device for push messaging by running a concierge user registration and a
 * push-token upload in parallel. It logs any error from either one. The concierge step only does
 * work for a user who is not yet registered but has both a phone number and a username. The token
 * step takes the first token and builds a parameter string from the current entity and the
 * Registry ids. It then uploads the token through registerTokenWithEntity, which turns a
 * task-based API call into a Single, hands it to retryWithInternet and logs the outcome.
 */
package com.zalletra.util

import android.content.Context
import com.renleren.common.utils.Log
import com.zalletra.BuildConfig
import com.zalletra.app.BaseApp
import com.zalletra.app.retryWithInternet
import com.zalletra.app.fcm.Gcm
import com.zalletra.common.Registry
import com.zalletra.concierge.utils.ConciergeUtils
import com.zalletra.concierge.utils.ParamsBuilder
import com.zalletra.guest.GuestHelper
import com.zalletra.services.Entity
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import pt.beware.RouteCore.Sync.MySightApi2

object RegistrationHelpers {

    private val TAG: String = "RegistrationHelpers"

    @JvmStatic
    fun cloudMessagingRegistration(activity: Context): Disposable {
        // mergeArray subscribes to both Completables at once, so the returned Disposable cancels
        // both. An error from either one ends the merge and disposes the other before reaching the
        // warning consumer.
        return Completable
                .mergeArray(
                        registerWithConcierge(),
                        registerPushToken(activity))
                .subscribe(
                        {},
                        { Log.w(TAG, "${"cloudMessagingRegistration"}: error", it) })
    }

    private fun registerWithConcierge(): Completable {
        // Registration runs only when all three checks agree. For example, an unregistered user
        // who has no username gets Completable.complete() and no server call.
        return if (!ConciergeUtils.isUserRegistered()
                && ConciergeUtils.hasUserPhoneNumber
                && ConciergeUtils.hasUsername) {
            // The task callback is bridged to the emitter with tryOnError, so a failure that
            // arrives after the Completable was disposed is dropped instead of being raised as an
            // undeliverable error.
            Completable.create {
                BaseApp.interactorsFactory.conciergeServerInteractor.registerUser()
                        .continueWith { task ->
                            if (task.isFaulted) it.tryOnError(task.error)
                            else it.onComplete()
                        }
            }
        } else {
            Completable.complete()
        }
    }

    @JvmStatic
    fun registerPushToken(context: Context): Completable {
        // firstOrError uses only the first token the source emits; if the source completes without
        // one, the chain fails with NoSuchElementException.
        return Gcm.getGcmToken()
                .firstOrError()
                .flatMap { token ->
                    // Negative ids are sent as absent; a missing entity counts as id 0
                    val entityParams = ParamsBuilder()
                            .addParamInternal("accommodationId", (Entity.getEntity()?.id ?: 0).takeIf { it >= 0 }?.toString())
                            .addParamInternal("tripprofileid", Registry.tripProfileId?.takeIf { it >= 0 }?.toString())
                            .addParamInternal("locationid", Registry.locationId?.takeIf { it >= 0 }?.toString())
                            .addParamInternal("userId", Registry.conciergeId?.takeIf { it >= 0 }?.toString())
                            .build()

                    // The backend's Int result is swapped for the token and then dropped by
                    // ignoreElement, so callers of registerPushToken only see completion or
                    // failure.
                    return@flatMap RegistrationHelpers.registerTokenWithEntity(token, entityParams)
                            .map { token }
                }
                .doOnSuccess { }
                .ignoreElement()
    }

    private fun registerTokenWithEntity(token: String, entityParams: String): Single<Int> {

        // Single.create is cold, so each subscription, including any resubscription by
        // retryWithInternet, sends a new sendPushNotificationId request. A null task result
        // becomes an error because an RxJava Single cannot emit null.
        return Single.create<Int> {
            MySightApi2.Get().pushNotificationAPI.sendPushNotificationId(token, BuildConfig.allowCustomerSet, entityParams)
                    .continueWith { task ->
                        if (task.isFaulted) {
                            it.tryOnError(task.error)
                        } else {
                            val result = task.result
                            if (result != null) {
                                it.onSuccess(result!!)
                            } else {
                                it.tryOnError(NullPointerException("Task result is null!"))
                            }
                        }
                    }
        }.retryWithInternet(TAG, "registerTokenWithEntity")
                .doOnSuccess { GuestHelper.get().log("Push Token registered on backoffice: $it"); }
                .doOnError { Log.w(TAG, "Error trying to register push token on backoffice!", it) }
    }
}
