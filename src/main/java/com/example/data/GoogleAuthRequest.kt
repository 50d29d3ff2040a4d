/*
 * Data class holding one idToken string, with generated equals, hashCode and copy.
 */
package com.example.data

data class GoogleAuthRequest(
    val idToken: String
)
