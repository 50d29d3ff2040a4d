package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Dark slate and gold palette. The screens import some names in two spellings; each lower-case
// name is the same colour as its capitalised twin, with its own JVM getter name so the two
// getters do not clash.

// Slate backgrounds
val SlateBg = Color(0xFF0F172A)
@get:JvmName("slateBg") val slateBg = SlateBg
val SlateCard = Color(0xFF1E293B)
val slateSurface = Color(0xFF1E293B)
val slatePanel = Color(0xFF172033)
val SlateBorder = Color(0xFF334155)
@get:JvmName("slateBorder") val slateBorder = SlateBorder

// Gold and saffron accents
val GoldPrimary = Color(0xFFD4AF37)
@get:JvmName("goldPrimary") val goldPrimary = GoldPrimary
val primaryAccent = Color(0xFFD4AF37)
val SaffronPrimary = Color(0xFFFF9933)

// Text
val TextPrimary = Color(0xFFF1F5F9)
@get:JvmName("textPrimary") val textPrimary = TextPrimary
val TextSecondary = Color(0xFFCBD5E1)
@get:JvmName("textSecondary") val textSecondary = TextSecondary
val TextMuted = Color(0xFF94A3B8)
@get:JvmName("textMuted") val textMuted = TextMuted
val MutedText = Color(0xFF94A3B8)

// Status
val emeraldGreen = Color(0xFF10B981)
val crimsonRed = Color(0xFFDC2626)
val crimsonLight = Color(0xFFF87171)
val dangerRed = Color(0xFFEF4444)
