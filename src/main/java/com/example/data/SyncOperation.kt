/*
 * Holds one change's entity type, id, operation and payload text.
 */
package com.example.data

data class SyncOperation(val type: String, val id: String, val op: String, val payload: String)
