/*
 * Carries a name, email and password for a registration request.
 */
package com.example.data

data class RegisterRequest(
    val name: String,
    val email: String,
    val password: String
)
