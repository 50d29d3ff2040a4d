package com.example.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarViewMonth
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults.SecondaryIndicator
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.ui.MainViewModel
import com.example.ui.theme.GoldPrimary
import com.example.ui.theme.SaffronPrimary
import com.example.ui.theme.SlateBg
import com.example.ui.theme.SlateBorder
import com.example.ui.theme.SlateCard
import com.example.ui.theme.TextMuted
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import androidx.compose.runtime.collectAsState

/**
 * Settings screen with a header, a tab row and a scrolling body. Only the body for the selected
 * tab is composed, and the language flag is read once here and shared by the header and the tab
 * labels.
 */
@androidx.compose.runtime.Composable
fun SettingsScreen(
    viewModel: MainViewModel,
    onMenuClick: () -> Unit
) {
    val isNepali by viewModel.isNepaliLanguage().collectAsState()
    val tabs = listOf("General", "Shopkeeper", "Account", "Ledger", "Sync Mode")
    // Read with the same index as tabs, so both lists must keep the same length and order. A
    // shorter list here throws while Nepali is on.
    val nepTabs = listOf("सामान्य (General)", "पसल (Shopkeeper)", "खाता (Account)", "खाता खाता (Ledger)", "सिंक मोड (Sync Mode)")
    // rememberSaveable keeps the chosen tab across configuration changes such as rotation. Plain
    // remember would reset it to General.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }

    Column(
        modifier = Modifier.fillMaxSize().background(SlateBg)
    ) {
        // Header
        ScreenHeader(
            title = if (isNepali) "सेटिङहरू (Settings)" else "Settings",
            subtitle = if (isNepali) "पसल, प्रयोगकर्ता र एप प्राथमिकताहरू कन्फिगर गर्नुहोस्" else "Configure shop details, profile and app sync",
            onMenuClick = onMenuClick,
            actions = {}
        )

        // Tabs Navigation
        ScrollableTabRow(
            selectedTabIndex = selectedTab,
            containerColor = SlateCard,
            contentColor = GoldPrimary,
            edgePadding = 0.dp,
            indicator = { tabPositions ->
                SecondaryIndicator(
                    modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTab]),
                    color = GoldPrimary
                )
            }
        ) {
            // tabs alone sets how many tabs appear. The indicator looks up
            // tabPositions[selectedTab], so selectedTab must stay inside this list's range.
            tabs.forEachIndexed { index, title ->
                val isSelected = selectedTab == index
                Tab(
                    selected = isSelected,
                    onClick = { selectedTab = index },
                    text = {
                        Text(
                            text = if (isNepali) nepTabs[index] else title,
                            fontWeight = FontWeight.Bold
                        )
                    },
                    selectedContentColor = GoldPrimary,
                    unselectedContentColor = TextSecondary
                )
            }
        }

        // Main Layout Content
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(12.dp)
        ) {
            // These indices follow the order of tabs. Reordering either one without the other
            // shows the wrong body, and an index outside 0..4 shows an empty body.
            when (selectedTab) {
                0 -> GeneralSettingsTab(viewModel = viewModel)
                1 -> ShopkeeperSettingsTab()
                2 -> AccountSettingsTab()
                3 -> LedgerRemarksTab()
                4 -> SyncModeTab(viewModel = viewModel)
            }
        }
    }
}

/**
 * General tab with the language and calendar switches and the app PIN. Each control writes
 * straight to the view model, and there is no separate save step.
 */
@androidx.compose.runtime.Composable
fun GeneralSettingsTab(
    viewModel: MainViewModel
) {
    val isNepali by viewModel.isNepaliLanguage().collectAsState()
    val useBS by viewModel.useBikramSambat.collectAsState()
    val currentPin by viewModel.appPin.collectAsState()
    val context = LocalContext.current
    
    // Seeded once from the stored PIN at first composition. Later emissions of appPin do not
    // replace what is typed, because remember has no key.
    var pinInput by remember { mutableStateOf(currentPin) }

    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
        colors = CardDefaults.cardColors(containerColor = SlateBg),
        border = BorderStroke(1.dp, SlateBorder)
    ) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
            Text(
                text = if (isNepali) "एप्लिकेशन प्राथमिकताहरू (App Preferences)" else "App Preferences",
                style = MaterialTheme.typography.titleLarge,
                color = GoldPrimary
            )

            // Language Toggle
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(SlateCard, RoundedCornerShape(8.dp))
                    .border(1.dp, SlateBorder, RoundedCornerShape(8.dp))
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Language, contentDescription = null, tint = GoldPrimary)
                    Spacer(modifier = Modifier.width(12.dp))
                    Column {
                        Text("Nepali Language (नेपाली)", color = TextPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
                        Text("Interface in Devanagari", color = TextMuted, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // The switch has no local state. It only changes position once the
                // isNepaliLanguage flow emits the new value.
                Switch(
                    checked = isNepali,
                    onCheckedChange = { viewModel.setNepaliLanguage(it) },
                    colors = SwitchDefaults.colors(checkedTrackColor = SaffronPrimary, checkedThumbColor = Color.White)
                )
            }

            // Bikram Sambat Toggle
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(SlateCard, RoundedCornerShape(8.dp))
                    .border(1.dp, SlateBorder, RoundedCornerShape(8.dp))
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.CalendarViewMonth, contentDescription = null, tint = GoldPrimary)
                    Spacer(modifier = Modifier.width(12.dp))
                    Column {
                        Text("Bikram Sambat Calendar (बि.सं.)", color = TextPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
                        Text("Show BS dates in transactions & bills", color = TextMuted, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // Like the language switch, the position follows useBikramSambat and not the tap
                // itself.
                Switch(
                    checked = useBS,
                    onCheckedChange = { viewModel.setUseBikramSambat(it) },
                    colors = SwitchDefaults.colors(checkedTrackColor = SaffronPrimary, checkedThumbColor = Color.White)
                )
            }

            // PIN Settings
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(SlateCard, RoundedCornerShape(8.dp))
                    .border(1.dp, SlateBorder, RoundedCornerShape(8.dp))
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(
                    text = if (isNepali) "सुरक्षा पिन (Security PIN)" else "Security PIN",
                    color = GoldPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge
                )
                // Clearing the field sends an empty string to setAppPin, since every edit is
                // passed on unchanged.
                Text("Leave empty to disable App Lock", color = TextMuted, style = MaterialTheme.typography.bodySmall)
                
                // The field does not filter input. The NumberPassword keyboard only affects which
                // keys are offered, so length and digit-only rules are not enforced here, and each
                // change is stored as soon as it is typed.
                OutlinedTextField(
                    value = pinInput,
                    onValueChange = { 
                        pinInput = it
                        viewModel.setAppPin(it)
                        Toast.makeText(context, "PIN Saved", Toast.LENGTH_SHORT).show()
                    },
                    label = { Text("Set PIN", color = TextMuted) },
                    placeholder = { Text("Enter 4-6 digit PIN", color = TextMuted) },
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        focusedBorderColor = SaffronPrimary,
                        unfocusedBorderColor = SlateBorder,
                        cursorColor = SaffronPrimary
                    ),
                    visualTransformation = if (pinInput.isNotEmpty()) androidx.compose.ui.text.input.PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
                )
            }
        }
    }
}
