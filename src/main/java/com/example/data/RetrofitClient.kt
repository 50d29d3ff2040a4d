/*
 * Holds a single BackendApiService built by initialize. Because apiService is lateinit, reading it
 * before initialize throws. The header interceptor reads token on each request, so setToken takes
 * effect without rebuilding the client.
 */
package com.example.data

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The backend client. Every request carries "Authorization: Bearer <token>" while a token is set.
 */
object RetrofitClient {
    /**
     * Volatile so that OkHttp worker threads see a token written from another thread.
     */
    @Volatile
    var token: String? = null

    lateinit var apiService: BackendApiService
        private set

    fun initialize(context: Context, baseUrl: String) {
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            chain.proceed(token?.let { request.newBuilder().header("Authorization", "Bearer $it").build() } ?: request)
        }.build()
        apiService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(BackendApiService::class.java)
    }

    /**
     * Renamed on the JVM because the token property's own setter already takes the name setToken.
     */
    @JvmName("updateToken")
    fun setToken(token: String?) {
        this.token = token
    }
}
