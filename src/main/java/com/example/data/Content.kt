/*
 * Holds a list of Part values as one content block.
 */
package com.example.data

data class Content(val parts: List<Part>)
