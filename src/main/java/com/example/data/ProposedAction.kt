/*
 * Pairs an action type string with its payload.
 */
package com.example.data

data class ProposedAction(val type: String, val payload: ActionPayload)
