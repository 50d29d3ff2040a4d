/*
 * Pairs the token returned by the login and register calls with its user.
 */
package com.example.data

data class AuthResponse(
    val token: String,
    val user: UserInfo
)
