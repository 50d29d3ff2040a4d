/*
 * Declares the Retrofit calls the app makes to its backend: login and registration under public
 * paths, and data sync plus AI helpers under protected paths. Each call is a suspend function that
 * returns a Response, so a non-2xx status comes back as a value for the caller to inspect. Network
 * failures still throw.
 */
package com.example.data

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The leading slash makes each path resolve from the host root, ignoring any path segment in the
 * base URL.
 */
interface BackendApiService {
    // Auth
    @POST("/api/public/mobile/login")
    suspend fun login(@Body request: LoginRequest): Response<AuthResponse>

    @POST("/api/public/mobile/register")
    suspend fun register(@Body request: RegisterRequest): Response<AuthResponse>

    @POST("/api/public/mobile/google-login")
    suspend fun googleLogin(@Body request: GoogleAuthRequest): Response<AuthResponse>

    // Sync (full payload)
    @POST("/api/protected/sync")
    suspend fun syncData(@Body payload: SyncPayload): Response<SyncResponse>

    // Sync (operations)
    @POST("/api/protected/sync")
    suspend fun syncOperations(@Body payload: SyncOperationsPayload): Response<SyncResponse>


    // AI
    @POST("/api/protected/mobile/ai/smart-entry")
    suspend fun smartEntry(@Body request: SmartEntryRequest): Response<NLPParseResult>

    @POST("/api/protected/mobile/ai/chat")
    suspend fun chat(@Body request: ChatRequest): Response<ChatResponse>

    @POST("/api/protected/mobile/ai/retro")
    suspend fun retro(@Body request: RetroRequest): Response<MonthlyRetroResult>

    @POST("/api/protected/mobile/ai/receipt")
    suspend fun scanReceipt(@Body request: ReceiptRequest): Response<ReceiptScanResult>

    @POST("/api/protected/mobile/ai/nudge")
    suspend fun overspendNudge(@Body request: NudgeRequest): Response<NudgeResponse>
}
