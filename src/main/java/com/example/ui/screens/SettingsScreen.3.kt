package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.Member
import com.example.ui.MainViewModel
import com.example.ui.theme.goldPrimary
import com.example.ui.theme.slateBg
import com.example.ui.theme.slateBorder
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

// Content of the members settings card: header row, member list with a remove action for
// non-admin members, the add button and the add-member dialog.
@Composable
fun ColumnScope.MembersSettingsContent(
    isNepali: State<Boolean>,
    members: State<List<Member>>,
    viewModel: MainViewModel,
    showAddMemberDialog: MutableState<Boolean>
) {

    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Person, contentDescription = "Manage Members", tint = goldPrimary)
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = if (isNepali.value) "सदस्यहरू प्रबन्ध गर्नुहोस्" else "Manage Household Members",
                color = goldPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // With an empty list this column renders nothing, leaving only the header and the add
            // button.
            members.value.forEach { member ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        Text(text = member.name, color = textPrimary, fontWeight = FontWeight.Bold)
                        Text(text = member.role + " • " + member.email, color = textSecondary, fontSize = 12.sp)
                    }
                    // The check is an exact, case-sensitive match on "ADMIN". Admin rows get no
                    // remove button, while every other row can be removed with one tap and no
                    // confirmation.
                    if (member.role != "ADMIN") {
                        IconButton(onClick = { viewModel.deleteMember(member) }) {
                            Icon(Icons.Default.Delete, contentDescription = "Remove")
                        }
                    }
                }
            }
        }

        Button(
            onClick = { showAddMemberDialog.value = true },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = slateBorder, contentColor = textPrimary)
        ) {
            Text(if (isNepali.value) "+ नयाँ सदस्य थप्नुहोस्" else "+ Add Member")
        }

        // The fields are remembered inside this branch, so their state is dropped whenever the
        // dialog closes, whether by confirm, Cancel or outside tap. Each opening therefore starts
        // from a blank name and email and role "MEMBER".
        if (showAddMemberDialog.value) {
            var newName by remember { mutableStateOf("") }
            var newEmail by remember { mutableStateOf("") }
            // No control here changes newRole, so every member added through this dialog gets role
            // "MEMBER".
            var newRole by remember { mutableStateOf("MEMBER") }

            // Add is enabled only when both name and email contain a non-whitespace character. The
            // values are passed to addMember as typed, without trimming. The fields are cleared
            // before the flag is lowered.
            AlertDialog(
                onDismissRequest = { showAddMemberDialog.value = false },
                confirmButton = {
                    TextButton(
                        enabled = newName.isNotBlank() && newEmail.isNotBlank(),
                        onClick = {
                            viewModel.addMember(newName, newEmail, newRole)
                            newName = ""
                            newEmail = ""
                            newRole = "MEMBER"
                            showAddMemberDialog.value = false
                        }
                    ) { Text("Add") }
                },
                dismissButton = { TextButton(onClick = { showAddMemberDialog.value = false }) { Text("Cancel") } },
                title = { Text(if (isNepali.value) "नयाँ सदस्य थप्नुहोस्" else "Add Household Member") },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(value = newName, onValueChange = { newName = it }, label = { Text("Full Name") }, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(value = newEmail, onValueChange = { newEmail = it }, label = { Text("Email Address") }, modifier = Modifier.fillMaxWidth())
                    }
                },
                containerColor = slateBg
            )
        }
    }
}
