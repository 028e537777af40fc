/*
 * Lazily builds one shared Retrofit for the panel API, rooted at ENDPOINT_SERVER_BASE. It parses
 * JSON with lenient Gson and adds the RxJava2 call adapter that RequestInterface's Observable
 * return types depend on. Requests go through an OkHttp client with logging and long timeouts.
 */
package com.dravilio.util.network

import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /**
     * Built on the first getClient() call and reused by every later call.
     */
    private var retrofit: Retrofit? = null
    fun getClient(): Retrofit {
            // Lenient parsing tolerates slightly malformed JSON; this Gson is created on every
            // call but used only when the Retrofit is first built.
            val gson = GsonBuilder()
                .setLenient()
                .create()
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                    .baseUrl(ApiEndPoint.ENDPOINT_SERVER_BASE)
                    .client(okClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
            }
            // Non-null here, because the branch above assigned it whenever it was null.
            return retrofit!!
        }

    private fun okClient(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
        // Request bodies carry passwords, so only request lines are logged
        interceptor.level = HttpLoggingInterceptor.Level.BASIC
        // The five-minute limit applies separately to connecting, writing and reading, so a
        // stalled request can wait that long at each stage before failing.
        return OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES)
            .writeTimeout(5, TimeUnit.MINUTES)
            .readTimeout(5, TimeUnit.MINUTES)
            .addInterceptor(interceptor)
            .build()
    }
}
