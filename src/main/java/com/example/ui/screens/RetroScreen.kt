/*
 * Renders the monthly AI retrospective screen from three flows collected from MainViewModel: the
 * language flag, the generation state and the insight list. It shows only the first insight and
 * parses that insight's plan text by hand into category limits, caching the result per insight.
 * Every card sits in one LazyColumn, ordered as intro card, optional error card, then the report
 * or a placeholder. The generate button calls triggerMonthlyRetrospective and is disabled while
 * the state is Generating. Parsed suggestions are mapped to RetroPlanBudgetSuggestion and passed
 * to applySuggestedBudgets, and the apply button then stays disabled for that insight's id.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.RetroPlanBudgetSuggestion
import com.example.ui.MainViewModel
import com.example.ui.RetroState
import com.example.ui.theme.crimsonLight
import com.example.ui.theme.crimsonRed
import com.example.ui.theme.emeraldGreen
import com.example.ui.theme.goldPrimary
import com.example.ui.theme.slateBg
import com.example.ui.theme.slateBorder
import com.example.ui.theme.slateSurface
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

// A local data class holding one parsed budget suggestion
private data class RetroPlanSuggestion(
    val categoryName: String,
    val suggestedLimit: Long
)

/**
 * Holds no state of its own beyond the cached parse and the applied flag, so each emission from
 * the three collected flows recomposes the screen from scratch.
 */
@Composable
fun RetroScreen(viewModel: MainViewModel, modifier: Modifier = Modifier) {
    /**
     * Each collectAsState subscription is tied to this composition, so the screen reads the view
     * model's latest values on every recomposition instead of copying them once.
     */
    val isNepali by viewModel.isNepaliLanguage.collectAsState()
    val retroState by viewModel.retroState.collectAsState()
    val insights by viewModel.aiInsights.collectAsState()

    // The first insight in the list is the one shown
    val currentInsight = insights.firstOrNull()

    // Parse the nextPlanJson manually using simple string splitting
    val parsedSuggestions = remember(currentInsight) {
        // Keyed on currentInsight, so the parse runs again only when a different insight is first
        // in the list, not on every recomposition caused by language or state changes.
        if (currentInsight != null) {
            try {
                // Manual parse of JSON array format: [{"categoryName":"X","suggestedLimit":Y},...]
                val list = mutableListOf<RetroPlanSuggestion>()
                // trim with characters removes every leading and trailing bracket, not just one
                // pair, so an empty array "[]" becomes "" and splits into a single blank piece
                // that is then skipped, giving an empty list.
                val content = currentInsight.nextPlanJson.trim('[', ']')
                // Splitting on "}" and "{" with a comma and any whitespace between them accepts the
                // compact, the spaced and the pretty-printed form. The example above becomes
                // {"categoryName":"Food","suggestedLimit":12000 and
                // "categoryName":"Rent","suggestedLimit":25000}.
                val pieces = content.split(Regex("\\}\\s*,\\s*\\{"))
                // Pieces that lack either key are dropped silently, so the list can be shorter
                // than the number of objects in the plan text.
                for (piece in pieces) {
                    // Whitespace may surround the colon. The name ends at the next quote, so a
                    // category name containing an escaped quote is cut short at that quote.
                    val name = Regex("\"categoryName\"\\s*:\\s*\"([^\"]*)\"").find(piece)?.groupValues?.get(1).orEmpty()
                    // Takes the text from just after the key and colon up to the next closing
                    // brace, for example " 25000" from the last piece, then trims it to "25000".
                    val limitStr = piece.substringAfter("\"suggestedLimit\":").substringBefore("}").trim()
                    // Both values must be present before a suggestion is kept. toLong throws on
                    // any non-integer text such as "12000.5", and that single throw reaches the
                    // catch below.
                    if (name.isNotBlank() && limitStr.isNotBlank()) {
                        list.add(RetroPlanSuggestion(name, limitStr.toLong()))
                    }
                }
                // Order of suggestions follows their order in the plan text.
                list
            } catch (e: Exception) {
                // Any parse failure discards every suggestion from this insight, including ones
                // already added, so the suggestions section is simply not shown.
                emptyList()
            }
        } else {
            emptyList()
        }
    }

    /**
     * Item blocks are added conditionally inside this builder, so which cards appear depends on
     * retroState, on whether an insight exists and on whether parsing found anything.
     */
    LazyColumn(
        modifier = modifier.fillMaxSize().background(slateBg),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // 1. Initiation Card
        item {
            Card(
                colors = CardDefaults.cardColors(containerColor = slateSurface),
                border = androidx.compose.foundation.BorderStroke(1.dp, slateBorder)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.AutoAwesome, contentDescription = "AI", tint = goldPrimary)
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = if (isNepali) "मासिक सिंहावलोकन र नयाँ योजना" else "Monthly AI Retrospective & Planning",
                            color = goldPrimary,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    Text(
                        text = if (isNepali) "यस महिनाको कुल खर्च र बचतको आधारमा एआईले परिवारको लागि प्रतिवेदन र अर्को महिनाको बजेट सिफारिस गर्नेछ।" else "Our Smart AI analyzes your household's actual transactions and savings goals, offering professional, friendly retrospectives and optimal category budgets for next month.",
                        color = textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )

                    Spacer(Modifier.height(4.dp))

                    // Pressing the button only asks the view model to start. The screen learns the
                    // outcome through retroState and aiInsights changing.
                    Button(
                        onClick = { viewModel.triggerMonthlyRetrospective() },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = retroState !is RetroState.Generating,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = goldPrimary,
                            contentColor = slateBg
                        )
                    ) {
                        // The spinner replaces the label for the same Generating check that
                        // disables the button, so a disabled button always shows progress.
                        if (retroState is RetroState.Generating) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = slateBg)
                        } else {
                            Icon(Icons.Default.AutoAwesome, contentDescription = "Spark", modifier = Modifier.size(18.dp))
                            Spacer(Modifier.width(8.dp))
                            Text(if (isNepali) "एआई विश्लेषण सुरु गर्नुहोस्" else "Generate AI Retrospective", fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }

        // The error card is inserted between the intro card and the report, so an earlier insight
        // can still be shown under a failed new attempt.
        if (retroState is RetroState.Error) {
            item {
                Card(
                    colors = CardDefaults.cardColors(containerColor = crimsonRed.copy(alpha = 0.15f)),
                    border = androidx.compose.foundation.BorderStroke(1.dp, crimsonRed.copy(alpha = 0.4f))
                ) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Info, contentDescription = "Error", tint = crimsonLight)
                        Spacer(Modifier.width(8.dp))
                        // The cast is guarded by the Error check above, but retroState is read
                        // again here inside the item lambda rather than captured from the check.
                        Text(text = (retroState as RetroState.Error).message, color = textPrimary, fontSize = 12.sp)
                    }
                }
            }
        }

        // 2. Display Latest Insight
        if (currentInsight != null) {
            // Report header and summary appear whenever an insight exists, even when its plan text
            // yields no suggestions.
            item {
                Card(
                    colors = CardDefaults.cardColors(containerColor = slateSurface),
                    border = androidx.compose.foundation.BorderStroke(1.dp, slateBorder)
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(modifier = Modifier.size(24.dp).background(goldPrimary.copy(alpha = 0.2f), CircleShape), contentAlignment = androidx.compose.ui.Alignment.Center) {
                                Text("✍️", fontSize = 12.sp)
                            }
                            Spacer(Modifier.width(8.dp))
                            // The period is inserted as stored on the insight, and this heading is
                            // English only, unlike the intro and placeholder texts that switch on
                            // isNepali.
                            Text(
                                text = "AI Retrospective Report (${currentInsight.period})",
                                color = textPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        Text(
                            text = currentInsight.summary,
                            color = textPrimary,
                            lineHeight = 20.sp,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }

            // 3. Display Budget Suggestions (Interactive list)
            if (parsedSuggestions.isNotEmpty()) {
                // The heading and the cards below it are separate lazy items, so they scroll and
                // are composed independently.
                item {
                    Text(
                        text = "Smart Budgeting Recommendations for Next Month",
                        color = emeraldGreen,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Each parsed suggestion becomes one card, with name and caption on the left
                // taking the spare width and the amount on the right.
                items(parsedSuggestions) { suggest ->
                    Card(
                        colors = CardDefaults.cardColors(containerColor = slateSurface),
                        border = androidx.compose.foundation.BorderStroke(1.dp, slateBorder)
                    ) {
                        Row(
                            modifier = Modifier.padding(12.dp).fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = suggest.categoryName,
                                    color = textPrimary,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 13.sp
                                )
                                Text(
                                    text = "Optimal Plan Limit Recommendation",
                                    color = textMuted,
                                    fontSize = 10.sp
                                )
                            }
                            // Locale.US fixes the grouping separator to a comma whatever the
                            // device locale, so 25000 shows as "NPR 25,000" and 1250000 as "NPR
                            // 1,250,000".
                            Text(
                                text = "NPR ${String.format(java.util.Locale.US, "%,d", suggest.suggestedLimit)}",
                                color = textPrimary,
                                fontWeight = FontWeight.Bold,
                                fontSize = 14.sp
                            )
                        }
                    }
                }

                // The apply button is its own item after every suggestion card, so it appears only
                // when at least one suggestion was parsed.
                item {
                    // applied is saved with the list, so it survives scrolling out of view, and is
                    // keyed to currentInsight, so a new report can be applied again.
                    var applied by rememberSaveable(currentInsight?.id) { mutableStateOf(false) }
                    // The click sends the list parsed at composition time, so it applies exactly
                    // the limits shown on the cards above.
                    Button(
                        onClick = {
                            val mappedSuggestions = parsedSuggestions.map { 
                                // Name and limit are copied over field by field, keeping the parse
                                // order.
                                RetroPlanBudgetSuggestion(it.categoryName, it.suggestedLimit) 
                            }
                            viewModel.applySuggestedBudgets(mappedSuggestions)
                            applied = true
                        },
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        enabled = !applied,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = emeraldGreen,
                            contentColor = slateBg
                        )
                    ) {
                        Icon(Icons.Default.CheckCircle, contentDescription = "Check", modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = if (applied) "Proposed Limits Applied!" else "Apply Proposed Budgets to Next Month",
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        } else {
            // Shown whenever the insight list is empty, including while the first generation is
            // still running or after it fails.
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = slateSurface),
                    border = androidx.compose.foundation.BorderStroke(1.dp, slateBorder)
                ) {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = if (isNepali) "कुनै प्रतिवेदन उपलब्ध छैन" else "No Retrospective Available Yet",
                            color = textSecondary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            text = if (isNepali) "माथिको बटन क्लिक गरी पहिलो एआई विश्लेषण सुरु गर्नुहोस्!" else "Tap the 'Generate AI Retrospective' button above. The AI will gather your household's actual totals and deliver an inspiring diagnostic feedback report!",
                            modifier = Modifier.padding(horizontal = 12.dp),
                            color = textMuted,
                            fontSize = 12.sp,
                            lineHeight = 18.sp
                        )
                    }
                }
            }
        }
    }
}
