/*
 * Fetches URLs with one shared OkHttpClient and returns the results as RxJava Singles. Every
 * public method goes through request, which starts an asynchronous call on the io scheduler and
 * cancels it when the subscriber disposes. request fails with ServerError for any status outside
 * 200..399. The public methods then turn the successful Response into a string, a Result, a
 * Gson-parsed object or a file.
 */
package com.renleren.common.utils

import com.google.gson.GsonBuilder
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Okio

object DownloadUrl {

    @JvmStatic
    fun asResultString(url: String): Single<Result<String>> {
        // A null body becomes an empty string, and a ServerError becomes a Result built from that
        // error. Only other failures, such as network errors, reach onError.
        return request(url).map {
            (it.body()?.use(ResponseBody::string) ?: "").wrapInResult()
        }.onErrorResumeNext {
            if (it is ServerError) Single.just(Result<String>(it))
            else Single.error<Result<String>>(it)
        }
    }

    @JvmStatic
    fun asString(url: String): Single<String> {
        return request(url).map { it.body()?.use(ResponseBody::string).orEmpty() }
    }

    fun <T> asObject(url: String, klass: Class<T>): Single<T> {
        return request(url).map { GsonBuilder().create().fromJson(it.body()?.string(), klass) }
    }

    fun <T> asObject(url: String, body: Any?, klass: Class<T>): Single<T> {
        val gson = GsonBuilder().create()
        // A non-null body is serialized to JSON and sent as a POST. With a null body the request
        // stays a GET.
        return request(url, body?.let { RequestBody.create(MediaType.parse("application/json"), gson.toJson(it)) }).map {
            val string = it.body()?.string()
            Log.d(DownloadUrl::class.java.simpleName, "GET <-- $string")
            gson.fromJson(string, klass)
        }
    }

    /**
     * Logs success or failure under the DOWNLOAD_TEST tag.
     */
    private fun <T> Single<T>.subscribe(msg: String): Disposable = subscribe(
            { Log.i("DOWNLOAD_TEST", "$msg SUCCESS: $it") },
            { Log.w("DOWNLOAD_TEST", "$msg FAIL", it) }
    )

    /**
     * The message carries the status message of the failed response.
     */
    class ServerError(response: Response) : IOException("Server returned error ${response.message()}.")

    @JvmStatic
    fun asFile(url: String, file: File): Single<Response> {
        // The whole body is written to the file before the Response reaches the subscriber. A null
        // body throws inside doOnSuccess, which fails the Single.
        return request(url).doOnSuccess { response ->
            val body = requireNotNull(response.body()) { "request body is null" }
            val sink = Okio.buffer(Okio.sink(file))
            sink.use { it.writeAll(body.source()) }
        }
    }

    /**
     * Created on first use and shared by all requests.
     */
    private val client: OkHttpClient by lazy { OkHttpClient() }

    @JvmStatic
    private fun request(url: String, postBody: RequestBody? = null): Single<Response> {
        return Single.create<Response> { emitter ->
            Log.d(javaClass.simpleName, "GET --> $url")
            val builder = Request.Builder().url(url)
            if (postBody != null) builder.post(postBody)
            val request = builder.build()

            val call = client.newCall(request)
            // Disposing the subscription cancels the in-flight call.
            emitter.setCancellable { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call?, e: IOException) {
                    Log.d(DownloadUrl::class.java.simpleName, "GET <-- $e")
                    emitter.tryOnError(e)
                }

                override fun onResponse(call: Call?, response: Response) {
                    if (response.isSuccessfulOrRedirect()) {
                        // Once disposed, no subscriber will read the response, so it is closed
                        // here. Otherwise the subscriber owns the response and its body.
                        if (emitter.isDisposed) response.close() else emitter.onSuccess(response)
                    } else {
                        // For example, a 404 or 500 status fails with ServerError. The response is
                        // closed because nothing else reads it.
                        emitter.tryOnError(ServerError(response))
                        response.close()
                    }
                }
            })
        }.subscribeOn(Schedulers.io())
    }
}
