/*
 * States of a parse: idle, parsing, success holding the parse result, or error with a message.
 */
package com.example.ui

import com.example.data.NLPParseResult

sealed interface NLPState {
    object Idle : NLPState
    object Parsing : NLPState
    data class Success(val result: NLPParseResult) : NLPState
    data class Error(val message: String) : NLPState
}
