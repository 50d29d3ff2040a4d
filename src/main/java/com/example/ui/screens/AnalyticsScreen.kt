/*
 * Builds an analytics screen that watches the view model's transactions, categories, subscriptions
 * and language flag, and redraws on each emission. It groups expense transactions by category id
 * and sums each group. It hands the totals and their category names as two index-aligned lists to
 * CustomBarChart, which scales every bar against the largest total. Below the chart it lists
 * subscriptions, and the showAddSub flag opens a dialog whose save button converts the typed
 * amount to whole hundredths before calling viewModel.addSubscription.
 */
package com.example.ui.screens

import android.graphics.Paint
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.MainViewModel

@Composable
fun AnalyticsScreen(viewModel: MainViewModel, modifier: Modifier = Modifier) {
    val transactions by viewModel.transactions.collectAsState()
    val categories by viewModel.categories.collectAsState()
    val subscriptions by viewModel.subscriptions.collectAsState()
    val isNepali by viewModel.isNepaliLanguage.collectAsState()

    /*
     * 🚨 COMPREHENSIVE INSIGHTS CALCULATIONS 🚨
     */
    val expenses = transactions.filter { it.type == "EXPENSE" }
    // groupBy keeps keys in order of first appearance, and mapValues keeps that order, so
    // expenseTotals.values and expensesByCat.keys line up index by index as bar values and bar
    // labels.
    val expensesByCat = expenses.groupBy { it.categoryId }

    // Each group's stored amounts are summed and then divided by 100, so amounts of 1250 and 750
    // give 2000, which becomes 20.0f.
    val expenseTotals = expensesByCat.mapValues { (_, txs) ->
        txs.sumOf { it.amount }.toFloat() / 100f
    }

    /*
     * 🚨 SUBSCRIPTION MANAGING 🚨
     */
    var showAddSub by remember { mutableStateOf(false) }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        item {
            /* Screen title */
            Text(
                text = if (isNepali) "तथ्याङ्क र सदस्यता" else "Analytics & Subscriptions",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onBackground
            )
        }

        item {
            /* Category Distribution Breakdown Card */
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = if (isNepali) "खर्च विवरण" else "Expense Breakdown",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(16.dp))

                    // The map is empty only when no transaction has type "EXPENSE", so the chart
                    // is never drawn with zero bars.
                    if (expensesByCat.isEmpty()) {
                        Text("No data available yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    } else {
                        /* Drawing beautiful custom bar graph natively in Canvas */
                        val chartData = expenseTotals.values.toList()
                        // The list is non-empty in this branch, so the 1f fallback is not reached
                        // here.
                        val maxAmount = chartData.maxOrNull() ?: 1f
                        // A category id with no matching category is labelled "Other", and several
                        // such ids each still get their own bar.
                        val catNames = expensesByCat.keys.map { catId -> categories.find { it.id == catId }?.name ?: "Other" }

                        CustomBarChart(
                            values = chartData,
                            labels = catNames,
                            maxVal = maxAmount,
                            modifier = Modifier.fillMaxWidth().height(200.dp)
                        )
                    }
                }
            }
        }

        item {
            /* Subscriptions header with add button */
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = if (isNepali) "सदस्यताहरू" else "Recurring Subscriptions",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                // Setting the flag shows the dialog declared after the LazyColumn, so the dialog
                // sits outside the list's items.
                IconButton(onClick = { showAddSub = true }) {
                    Icon(Icons.Default.Add, contentDescription = "Add Subscription", tint = MaterialTheme.colorScheme.primary)
                }
            }
        }

        if (subscriptions.isEmpty()) {
            item {
                Text(
                    "No active subscriptions. Click + to register.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            // The category lookup can come back null, and it is passed as is to
            // AnalyticsCardContent.
            items(subscriptions) { sub ->
                val cat = categories.find { it.id == sub.categoryId }
                Card(modifier = Modifier.fillMaxWidth()) {
                    AnalyticsCardContent(sub, cat)
                }
            }
        }
    }

    // The field states are remembered inside this branch, so they are dropped when the dialog
    // closes and start empty the next time it opens.
    if (showAddSub) {
        var name by remember { mutableStateOf("") }
        var amount by remember { mutableStateOf("") }
        // This defaults to the first category's id, and nothing in the dialog changes it
        // afterwards.
        var selectedCat by remember { mutableStateOf(categories.firstOrNull()?.id ?: "") }

        AlertDialog(
            onDismissRequest = { showAddSub = false },
            confirmButton = {
                TextButton(onClick = {
                    val amt = Math.round((amount.toDoubleOrNull() ?: 0.0) * 100)
                    if (name.isNotEmpty() && amt > 0) {
                        // Reached only with a non-empty name and a positive amount. Typed "12.5"
                        // becomes round(1250.0) = 1250, while unparseable text gives 0 and keeps
                        // the dialog open. The next billing date is 30 days of 86,400,000 ms after
                        // the current time.
                        viewModel.addSubscription(
                            name = name,
                            amount = amt,
                            categoryId = selectedCat,
                            cycle = "MONTHLY",
                            nextBillingDate = System.currentTimeMillis() + 86400000L * 30
                        )
                        // The dialog closes only after a successful save, and invalid input leaves
                        // it showing.
                        showAddSub = false
                    }
                }) {
                    Text("Save Subscription")
                }
            },
            dismissButton = {
                TextButton(onClick = { showAddSub = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Add Subscription") },
            text = {
                Column {
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        label = { Text("Subscription Name") },
                        singleLine = true
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedTextField(
                        value = amount,
                        onValueChange = { amount = it },
                        label = { Text("Monthly Amount") },
                        singleLine = true
                    )
                }
            }
        )
    }
}

/**
 * Draws one rounded bar per entry in values, labelled from labels at the same index, with heights
 * scaled so that maxVal fills the usable chart height. Each value eases to its new height over
 * 1000 ms through animateFloatAsState.
 */
@Composable
fun CustomBarChart(
    values: List<Float>,
    labels: List<String>,
    maxVal: Float,
    modifier: Modifier = Modifier
) {
    val barColor = MaterialTheme.colorScheme.primary
    val labelColor = MaterialTheme.colorScheme.onSurfaceVariant.hashCode()

    /*
     * 🚨 RENDER SMOOTH ANIMATION 🚨
     */
    val animatedValues = values.map { v ->
        animateFloatAsState(v, tween(1000)).value
    }
    // Density is captured here so that the Paint text size can be converted from sp to pixels.
    val density = LocalDensity.current

    Canvas(modifier = modifier) {
        val width = size.width
        val height = size.height

        val barSpacing = 16.dp.toPx()
        val totalBars = animatedValues.size
        // Spacing is subtracted once for each gap between bars and once for each outer edge. For
        // example, a width of 1000 px, spacing of 40 px and 4 bars leave 1000 - 200 = 800 px.
        val availableWidth = width - (barSpacing * (totalBars + 1))
        // Continuing the example, 800 / 4 = 200 px per bar, which is capped at 60 dp (150 px at
        // the same density).
        val barWidth = (availableWidth / totalBars).coerceAtMost(60.dp.toPx())

        // This centres the bar group. With the example, (1000 - (4×150 + 3×40)) / 2 = (1000 - 720)
        // / 2 = 140 px of left margin.
        val startOffset = (width - (totalBars * barWidth + (totalBars - 1) * barSpacing)) / 2f

        /* paint for the subtle labels */
        val paint = Paint().apply {
            color = labelColor
            textSize = density.run { 12.sp.toPx() }
            textAlign = Paint.Align.CENTER
        }

        // 40 dp of height is reserved and the bar bottoms sit 20 dp above the canvas edge. With a
        // height of 500 px, 40 dp = 100 px and 20 dp = 50 px, a value of 10 against a max of 20
        // gives a bar height of 200 px and y = 500 - 200 - 50 = 250.
        animatedValues.forEachIndexed { index, value ->
            val barHeight = if (maxVal > 0) (value / maxVal) * (height - 40.dp.toPx()) else 0f
            // Each bar starts one bar width plus one spacing to the right of the previous one.
            val x = startOffset + index * (barWidth + barSpacing)
            val y = height - barHeight - 20.dp.toPx()

            drawRoundRect(
                color = barColor,
                topLeft = Offset(x, y),
                size = Size(barWidth, barHeight),
                cornerRadius = CornerRadius(4.dp.toPx(), 4.dp.toPx())
            )

            // A value without a matching label draws an empty string instead of failing on the
            // index.
            val label = if (index < labels.size) labels[index] else ""
            // Labels longer than 6 characters are cut to 5 and given a trailing dot, so
            // "Groceries" becomes "Groce.".
            val shortLabel = if (label.length > 6) label.take(5) + "." else label

            // The text baseline is the canvas bottom, centred horizontally under its bar, inside
            // the 20 dp left below the bars.
            drawContext.canvas.nativeCanvas.drawText(
                shortLabel,
                x + barWidth / 2f,
                height,
                paint
            )
        }
    }
}
