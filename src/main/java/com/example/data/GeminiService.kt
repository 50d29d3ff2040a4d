/*
 * Sends household-finance requests to a remote text-generation service and maps every outcome to a
 * value the caller can use. Each public suspend method builds a prompt, an image payload or a
 * message list from the app's data and calls the matching endpoint on RetrofitClient.apiService.
 * Money arrives in paisa (100 paisa = 1 NPR). Failures are logged and turned into null or fixed
 * fallback text, so callers do not need their own try/catch.
 */
package com.example.data

import android.graphics.Bitmap
import android.util.Base64
import android.util.Log
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

object GeminiService {

    private val TAG = "GeminiService"
    private const val BASE_URL = "https://generativelanguage.googleapis.com/"

    /**
     * KotlinJsonAdapterFactory lets Moshi build adapters by reflection for Kotlin classes that
     * lack generated ones.
     */
    private val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Each connect, read and write phase of a request through this client can wait up to 60
     * seconds before it throws.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * This is built on first access and reuses the Moshi and OkHttp instances above.
     */
    private val apiService: GeminiApiService by lazy {
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
        retrofit.create(GeminiApiService::class.java)
    }

    /**
     * This is held in memory only and stays null until setApiKey is called.
     */
    private var customApiKey: String? = null

    fun setApiKey(key: String) {
        customApiKey = key
    }

    /**
     * A null or blank custom key falls back to the fixed literal, so setApiKey("  ") behaves as if
     * no key was set.
     */
    private fun getApiKey() = customApiKey?.takeIf { it.isNotBlank() } ?: "MY_GEMINI_API_KEY"

    private fun toBase64(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        // NO_WRAP below keeps the Base64 text on one line, with no newline characters inside the
        // JSON string.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)
        val bytes = outputStream.toByteArray()
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    suspend fun parseNaturalLanguage(
        userText: String,
        categoryNames: List<String>
    ): NLPParseResult? {
        // For example, ["Food", "Rent"] becomes "Food, Rent".
        val categoriesString = categoryNames.joinToString(", ")
        // Today's date is filled in as yyyy-MM-dd using the default locale, so the prompt stays
        // correct on any day it is built.
        val prompt = """
            Parse this text for a household expense/income entry: "$userText".
            Available Categories: $categoriesString.
            Current Date is ${java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(java.util.Date())}.
            
            Convert the transaction amount into Paisa (100 Paisa = 1 NPR, so 150 Rupees is 15000 Paisa).
            Map Nepali currency words like 'rupiya', 'rs', 'ma' correctly. For example:
            - "chiya ra samosa ma 150" -> 150 NPR -> 15000 Paisa, Category: Food & Grocery, Note: Chiya ra samosa
            - "bhada 12000" -> 12000 NPR -> 1200000 Paisa, Category: Rent & Housing, Note: Bhada
            - "sallary aayo 50000" -> 50000 NPR -> 5000000 Paisa, Category: Others, Type: INCOME, Note: Sallary
        """.trimIndent()

        // Any exception, such as a network failure, is logged and returns null, just as an HTTP
        // error does.
        return try {
            val response = RetrofitClient.apiService.smartEntry(SmartEntryRequest(prompt))
            if (response.isSuccessful) {
                // A successful response with an empty body also returns null.
                response.body()
            } else {
                Log.e(TAG, "Smart entry error: ${response.message()}")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in parseNaturalLanguage: ${e.message}", e)
            null
        }
    }

    suspend fun scanReceipt(
        bitmap: Bitmap,
        categoryNames: List<String>
    ): ReceiptScanResult? {
        return try {
            val base64Data = toBase64(bitmap)
            // The MIME type "image/jpeg" matches the compression format used in toBase64.
            val response = RetrofitClient.apiService.scanReceipt(ReceiptRequest(base64Data, "image/jpeg"))
            if (response.isSuccessful) {
                response.body()
            } else {
                Log.e(TAG, "Receipt scan error: ${response.message()}")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in scanReceipt: ${e.message}", e)
            null
        }
    }

    suspend fun getOverspendNudge(
        category: String,
        limit: Long,
        spent: Long,
        daysLeft: Int
    ): String {
        // Integer division drops leftover paisa, so 15050 becomes 150.
        val limitRs = limit / 100
        val spentRs = spent / 100
        // The percentage uses raw paisa and can exceed 100. For example, spent 425000 of limit
        // 500000 gives 85. A zero limit gives 0 instead of dividing by zero.
        val percent = if (limit > 0) (spent * 100 / limit) else 0L
        
        val budgetData = """
            Category: $category
            Monthly Budget: NPR $limitRs
            Spent So Far: NPR $spentRs ($percent% spent)
            Days Left in Month: $daysLeft
        """.trimIndent()

        // A null body and an HTTP error both give the fixed warning. An exception gives a summary
        // built from the local numbers instead.
        return try {
            val response = RetrofitClient.apiService.overspendNudge(NudgeRequest(budgetData))
            if (response.isSuccessful) {
                response.body()?.nudge ?: "Watch your spend!"
            } else {
                Log.e(TAG, "Nudge error: ${response.message()}")
                "Watch your spend!"
            }
        } catch (e: Exception) {
            "Budget at $percent% with $daysLeft days left."
        }
    }

    suspend fun chatAssistant(
        messages: List<Map<String, String>>
    ): ChatResponse {
        return try {
            val resp = RetrofitClient.apiService.chat(ChatRequest(messages))
            // takeIf discards the body when the status is unsuccessful, so a null body and an
            // error both get the apology.
            resp.body()?.takeIf { resp.isSuccessful }
                ?: ChatResponse("Sorry, I couldn't process that. Please try again.")
        } catch (e: Exception) {
            Log.e(TAG, "Error in chatAssistant: ${e.message}", e)
            // Unlike the fallback above, this one also carries three suggested questions.
            ChatResponse("I'm having trouble connecting to the server. Please check your connection.", suggestedQuestions = listOf("Try again", "Show my budgets", "Check expenses"))
        }
    }

    suspend fun generateMonthlyRetrospective(
        period: String,
        dataSummary: String
    ): MonthlyRetroResult? {
        return try {
            val resp = RetrofitClient.apiService.retro(RetroRequest(dataSummary))
            // HTTP failures and exceptions both return null after logging.
            if (resp.isSuccessful) resp.body()
            else { Log.e(TAG, "Retro error: ${resp.message()}"); null }
        } catch (e: Exception) {
            Log.e(TAG, "Error in generateMonthlyRetrospective: ${e.message}", e)
            null
        }
    }
}
