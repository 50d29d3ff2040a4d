/*
 * Draws a full-width bar on the SlateCard background. The title is shown in bold GoldPrimary text
 * and the subtitle in smaller TextMuted text.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.GoldPrimary
import com.example.ui.theme.SlateCard
import com.example.ui.theme.TextMuted

/**
 * Screen header row: a menu button that calls onMenuClick, the title over the subtitle, and the
 * actions at the end.
 */
@Composable
fun ScreenHeader(
    title: String,
    subtitle: String,
    onMenuClick: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {}
) {
    Row(
        modifier = Modifier.fillMaxWidth().background(SlateCard).padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The button only forwards the click. "Menu" is its accessibility label.
        IconButton(onClick = onMenuClick) {
            Icon(Icons.Default.Menu, contentDescription = "Menu", tint = GoldPrimary)
        }
        // weight(1f) gives the text column all the width left after the button and actions. This
        // pushes the actions to the trailing edge, and a long title shrinks instead of crowding
        // them.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, color = GoldPrimary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(text = subtitle, color = TextMuted, style = MaterialTheme.typography.bodySmall)
        }
        // actions runs in RowScope, so callers can use weight or align. With the default empty
        // lambda, the text column fills the rest of the row.
        actions()
    }
}
