/*
 * Defines a fixed set of screens. Each screen has an English title, a second label, and two
 * Material icons: a filled one for the selected state and an outlined one for the unselected
 * state. The entries hold only these constant values and no mutable state.
 */
package com.example

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Psychology
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Declaration order sets each entry's ordinal and the order that values() and entries return.
 * Inserting or moving an entry shifts every later ordinal.
 */
enum class KoshScreen(
    val title: String,
    val nepTitle: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
) {
    HOME(
        title = "Home",
        nepTitle = "गृह",
        selectedIcon = Icons.Filled.Home,
        unselectedIcon = Icons.Outlined.Home
    ),
    FINANCE(
        title = "Finance",
        nepTitle = "वित्त",
        selectedIcon = Icons.Filled.AccountBalanceWallet,
        unselectedIcon = Icons.Outlined.AccountBalanceWallet
    ),
    /**
     * Uses the AutoAwesome icon pair, which keeps it visually distinct from AI below, which uses
     * Psychology.
     */
    AI_ENTRY(
        title = "Smart Entry",
        nepTitle = "प्रविष्टि",
        selectedIcon = Icons.Filled.AutoAwesome,
        unselectedIcon = Icons.Outlined.AutoAwesome
    ),
    /**
     * This is the only entry whose two labels are the same string.
     */
    AI(
        title = "AI",
        nepTitle = "AI",
        selectedIcon = Icons.Filled.Psychology,
        unselectedIcon = Icons.Outlined.Psychology
    ),
    SETTINGS(
        title = "Settings",
        nepTitle = "सेटिङहरू",
        selectedIcon = Icons.Filled.Settings,
        unselectedIcon = Icons.Outlined.Settings
    )
}
