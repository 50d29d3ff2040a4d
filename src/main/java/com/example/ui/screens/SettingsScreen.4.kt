package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.MainViewModel
import com.example.ui.theme.slateBg
import com.example.ui.theme.slateBorder

fun newNameChanged(newName: MutableState<String>, it: String) {
    setNewName(newName, it)
}

fun newEmailChanged(newEmail: MutableState<String>, it: String) {
    setNewEmail(newEmail, it)
}

/**
 * "MEMBER" and "ADMIN" are the only role values these helpers set.
 */
fun selectMemberRole(newRole: MutableState<String>) {
    setNewRole(newRole, "MEMBER")
}

fun selectAdminRole(newRole: MutableState<String>) {
    setNewRole(newRole, "ADMIN")
}

@Composable
fun addMemberButton(viewModel: MainViewModel, newName: MutableState<String>, newEmail: MutableState<String>, newRole: MutableState<String>, showAddMemberDialog: MutableState<Boolean>) {
    TextButton(
        onClick = {
            submitNewMember(viewModel, newName, newEmail, newRole, showAddMemberDialog)
        }
    ) {
        Text("Add")
    }
}

// Adds the member only when both name and email are filled in, then closes the dialog.
fun submitNewMember(viewModel: MainViewModel, newName: MutableState<String>, newEmail: MutableState<String>, newRole: MutableState<String>, showAddMemberDialog: MutableState<Boolean>) {
    // If either field is blank or whitespace-only, nothing is added and the dialog stays open so
    // the user can finish typing.
    if (newNameValue(newName).isNotBlank() && newEmailValue(newEmail).isNotBlank()) {
        viewModel.addMember(newNameValue(newName), newEmailValue(newEmail), newRoleValue(newRole))
        // The dialog closes only after addMember has been called, and the entered values are left
        // in their states.
        setShowAddMemberDialog(showAddMemberDialog, false)
    }
}

@Composable
fun cancelButton(showAddMemberDialog: MutableState<Boolean>) {
    TextButton(
        onClick = {
            dismissAddMemberDialog(showAddMemberDialog)
        }
    ) {
        Text("Cancel")
    }
}

/**
 * Hides the dialog without resetting the name, email or role states.
 */
fun dismissAddMemberDialog(showAddMemberDialog: MutableState<Boolean>) {
    setShowAddMemberDialog(showAddMemberDialog, false)
}


@Composable
fun CloudAISettingsTab(viewModel: MainViewModel, onNavigateToLogin: () -> Unit) {
    val isNepaliState = viewModel.isNepaliLanguage.collectAsState()
    // Coroutines launched from this scope are cancelled when this tab leaves the composition.
    val coroutineScope = rememberCoroutineScope()

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp),
        colors = CardDefaults.cardColors(containerColor = slateBg),
        border = BorderStroke(1.dp, slateBorder)
    ) {
        // Here `this` is the Card's ColumnScope, so the content lays out as a column inside the
        // card.
        cloudAiSettingsContent(coroutineScope, onNavigateToLogin, isNepaliState, this)
    }
}

private fun isNepaliValue(isNepaliState: State<Boolean>): Boolean {
    return isNepaliState.value
}
