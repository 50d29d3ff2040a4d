/*
 * States of a receipt scan: idle, scanning, success holding the scan result, or error with a
 * message.
 */
package com.example.ui

import com.example.data.ReceiptScanResult

sealed interface ScanState {
    object Idle : ScanState
    object Scanning : ScanState
    data class Success(val result: ReceiptScanResult) : ScanState
    data class Error(val message: String) : ScanState
}
