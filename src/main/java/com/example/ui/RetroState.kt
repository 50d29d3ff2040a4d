/*
 * States of insight generation: idle, generating, success holding the insight, or error with a
 * message.
 */
package com.example.ui

import com.example.data.AIInsight

sealed interface RetroState {
    object Idle : RetroState
    object Generating : RetroState
    data class Success(val insight: AIInsight) : RetroState
    data class Error(val message: String) : RetroState
}
