/*
 * Gives each server and token its own Retrofit. An interceptor adds the Authorization header to
 * every request when a token is given, and callbacks are posted to the main looper so they can
 * update views.
 */
package vn.talnora.efsdk.network

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** A Retrofit for [baseUrl] that sends [jwt] ("Bearer ...") as Authorization and calls back on the main thread. */
class Network(baseUrl: String, jwt: String?) {
    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // A null jwt sends the request without Authorization.
            jwt?.let { request.header("Authorization", it) }
            chain.proceed(request.build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { mainHandler.post(it) }
        .build()

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())

        fun invoke(baseUrl: String, jwt: String?) = Network(baseUrl, jwt)
    }
}
