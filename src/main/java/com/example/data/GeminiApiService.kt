/*
 * An empty interface: it declares no methods to implement.
 */
package com.example.data

interface GeminiApiService
