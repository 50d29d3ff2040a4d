/*
 * Immutable user record of id, email and name, with equality and copying based on all three
 * fields.
 */
package com.example.data

data class UserInfo(
    val id: String,
    val email: String,
    val name: String
)
