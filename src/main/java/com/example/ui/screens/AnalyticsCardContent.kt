package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.Category
import com.example.data.Subscription
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Card content for one subscription: icon, name and category on the left,
 * amount and next billing date on the right.
 */
@Composable
internal fun ColumnScope.AnalyticsCardContent(
    sub: Subscription,
    cat: Category?
) {
    // SpaceBetween pushes the amount column to the right edge.
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth().padding(16.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // clip comes before background so the fill is circular.
            Box(
                modifier = Modifier.size(40.dp)
                    .clip(CircleShape)
                    .background(
                        MaterialTheme.colorScheme.primaryContainer
                    ),
                contentAlignment = Alignment.Center
            ) {
                // A null content description means screen readers skip this decorative icon.
                Icon(
                    Icons.Default.Repeat,
                    null,
                    tint = MaterialTheme.colorScheme.primary
                )
            }
            Spacer(Modifier.width(16.dp))
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    sub.name,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                // With no category, its icon and name are empty, so the line starts with two
                // spaces before the bullet and cycle.
                Text(
                    text = "${cat?.icon ?: ""} ${cat?.name ?: ""} • ${sub.cycle}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
            }
        }
        Column(
            horizontalAlignment = Alignment.End
        ) {
            // Converts paise to rupees. If amountPaisa is an integer type, the remainder is
            // dropped, so 12999 shows as "Rs. 129".
            Text(
                "Rs. ${sub.amountPaisa / 100}",
                color = MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.Bold
            )
            // A new formatter is built on each call and used only here, since SimpleDateFormat is
            // not thread-safe. Month names follow the device locale, and no year is shown.
            // nextBillingDate is read as epoch milliseconds and shown in the default time zone.
            Text(
                text = "Next: ${SimpleDateFormat("MMM dd", Locale.getDefault()).format(Date(sub.nextBillingDate))}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
        }
    }
}
