package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.MainViewModel
import com.example.ui.theme.goldPrimary
import com.example.ui.theme.slateBg
import com.example.ui.theme.slateBorder
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun GeneralSettingsTab(
    viewModel: MainViewModel
) {
    // Captured here so the export click can hand a Context to the view model.
    val context = LocalContext.current
    // Each collected flow recomposes this tab when its value changes, so the radio buttons and
    // labels always mirror view-model state rather than local state.
    val isNepali by viewModel.isNepali.collectAsState()
    val useBS by viewModel.useBS.collectAsState()
    val pin by viewModel.pin.collectAsState()
    // Seeded from the stored PIN on first composition only; since remember has no key, later
    // changes to pin do not reset what the user has typed.
    var pinInput by remember { mutableStateOf(pin) }

    Card {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Language
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Language, contentDescription = "Language", tint = goldPrimary)
                Spacer(Modifier.width(8.dp))
                Text(if (isNepali) "भाषा (Language)" else "Language", color = goldPrimary, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Selection changes only after the view model updates isNepali and the new value
                // flows back; the two buttons stay mutually exclusive because they read the same
                // flag.
                RadioButton(selected = !isNepali, onClick = { viewModel.setLanguage(false) })
                Text("English", color = textPrimary)
                Spacer(Modifier.width(16.dp))
                RadioButton(selected = isNepali, onClick = { viewModel.setLanguage(true) })
                Text("नेपाली", color = textPrimary)
            }

            HorizontalDivider(color = slateBorder)

            // Date Format
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Save, contentDescription = "Date Format", tint = goldPrimary)
                Spacer(Modifier.width(8.dp))
                Text(if (isNepali) "मिति ढाँचा" else "Date Format", color = goldPrimary, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Same pattern as language: useBS is the single source, AD when false, BS when
                // true.
                RadioButton(selected = !useBS, onClick = { viewModel.setDateFormat(false) })
                Text("AD", color = textPrimary)
                Spacer(Modifier.width(16.dp))
                RadioButton(selected = useBS, onClick = { viewModel.setDateFormat(true) })
                Text("BS (Bikram Sambat)", color = textPrimary)
            }

            HorizontalDivider(color = slateBorder)

            // Security & PIN
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Lock, contentDescription = "Security", tint = goldPrimary)
                Spacer(Modifier.width(8.dp))
                Text(if (isNepali) "सुरक्षा" else "Security & App PIN", color = goldPrimary, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            }
            Text(
                if (isNepali) "एप खोल्न 4-अङ्कको PIN सेट गर्नुहोस्।" else "Set a 4-digit PIN to secure the app on launch. Leave empty to disable.",
                color = textSecondary, fontSize = 14.sp
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // KeyboardType.NumberPassword only picks the on-screen keyboard; the field accepts
                // whatever text reaches onValueChange, and the masking comes from
                // PasswordVisualTransformation.
                OutlinedTextField(
                    value = pinInput,
                    onValueChange = { pinInput = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("PIN") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = textPrimary,
                        unfocusedTextColor = textPrimary,
                        focusedBorderColor = goldPrimary,
                        unfocusedBorderColor = slateBorder
                    )
                )
                Spacer(Modifier.width(8.dp))
                // Passes the field text unchanged, including an empty string, which the English
                // hint above describes as disabling the PIN.
                Button(
                    onClick = {
                        viewModel.setPin(pinInput)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = goldPrimary, contentColor = slateBg)
                ) {
                    Text(if (isNepali) "सेट गर्नुहोस्" else "Set PIN")
                }
            }

            HorizontalDivider(color = slateBorder)

            // Export
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Save, contentDescription = "Export Data", tint = goldPrimary)
                Spacer(Modifier.width(8.dp))
                Text(if (isNepali) "डेटा निर्यात" else "Export Data", color = goldPrimary, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            }
            // The export runs on Dispatchers.IO so file work stays off the main thread; the
            // launched job belongs to a new scope, not to this composable, so leaving the screen
            // does not cancel it.
            Button(
                onClick = {
                    CoroutineScope(Dispatchers.IO).launch {
                        viewModel.exportToExcel(context)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = goldPrimary, contentColor = slateBg)
            ) {
                Text(if (isNepali) "सबै लेनदेन Excel मा निर्यात गर्नुहोस्" else "Export All Transactions to Excel")
            }
        }
    }
}
