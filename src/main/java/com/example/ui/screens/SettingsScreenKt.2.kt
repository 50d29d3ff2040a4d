package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.Member
import com.example.ui.MainViewModel
import com.example.ui.theme.textPrimary

/**
 * Property whose value is a receiver lambda, so isNepali.isNepaliValue() reads State.value and
 * recomposes the caller when the language flag changes.
 */
private val isNepaliValue: androidx.compose.runtime.State<Boolean>.() -> Boolean
    get() = { value }

/**
 * These accessors only forward to value; newName, newEmail and newRole behave the same on any
 * MutableState<String>.
 */
private var MutableState<Boolean>.visible: Boolean
    get() = value
    set(v) { value = v }

private var MutableState<String>.newName: String
    get() = value
    set(v) { value = v }

private var MutableState<String>.newEmail: String
    get() = value
    set(v) { value = v }

private var MutableState<String>.newRole: String
    get() = value
    set(v) { value = v }

fun deleteMemberAction(viewModel: MainViewModel, member: Member) { viewModel.deleteMember(member) }

fun showAddMemberDialogAction(showAddMemberDialog: MutableState<Boolean>) { showAddMemberDialog.visible = true }

fun onNewNameChange(newName: MutableState<String>, it: String) { newName.value = it }

fun onNewEmailChange(newEmail: MutableState<String>, it: String) { newEmail.value = it }

/**
 * Role strings must match the comparisons in AddMemberFields exactly; any other value leaves both
 * radio buttons unselected.
 */
fun selectMemberRole(newRole: MutableState<String>) { newRole.value = "MEMBER" }

fun selectAdminRole(newRole: MutableState<String>) { newRole.value = "ADMIN" }

fun hideAddMemberDialogAction(showAddMemberDialog: MutableState<Boolean>) { showAddMemberDialog.visible = false }

@Composable
fun RowScope.AddNewMemberLabel(isNepali: androidx.compose.runtime.State<Boolean>) {
    // Nepali text when the flag is true, English otherwise.
    Text(if (isNepali.isNepaliValue()) "\u0928\u092f\u093e\u0901 \u0938\u0926\u0938\u094d\u092f \u0925\u092a\u094d\u0928\u0941\u0939\u094b\u0938\u094d" else "Add New Member")
}

@Composable
fun AddMemberLabel(isNepali: androidx.compose.runtime.State<Boolean>) {
    Text(if (isNepali.isNepaliValue()) "\u0938\u0926\u0938\u094d\u092f \u0925\u092a\u094d\u0928\u0941\u0939\u094b\u0938\u094d" else "Add Member", color = textPrimary)
}

@Composable
fun AddMemberFields(newName: MutableState<String>, newEmail: MutableState<String>, newRole: MutableState<String>) {
    Column {
        // Each keystroke is written to state unchanged, with no trimming or validation, so an
        // empty name or email can reach whoever reads these states.
        OutlinedTextField(
            value = newName.newName,
            onValueChange = { newName.newName = it },
            label = { Text("Name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = textPrimary, unfocusedTextColor = textPrimary)
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = newEmail.newEmail,
            onValueChange = { newEmail.newEmail = it },
            label = { Text("Email") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = textPrimary, unfocusedTextColor = textPrimary)
        )
        Spacer(Modifier.height(8.dp))
        // Only one radio button can be selected because both compare against the same single role
        // value.
        Row(verticalAlignment = Alignment.CenterVertically) {
            RadioButton(
                selected = newRole.newRole == "MEMBER",
                onClick = { newRole.newRole = "MEMBER" }
            )
            Text("Member", color = textPrimary)
            Spacer(Modifier.width(16.dp))
            RadioButton(
                selected = newRole.newRole == "ADMIN",
                onClick = { newRole.newRole = "ADMIN" }
            )
            Text("Admin", color = textPrimary)
        }
    }
}
