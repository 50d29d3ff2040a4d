/*
 * Pairs an email with a password, both as non-null strings.
 */
package com.example.data

data class LoginRequest(
    val email: String,
    val password: String
)
