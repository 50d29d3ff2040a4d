/*
 * Builds the Compose settings screen: a tab row chooses which of four settings bodies to show, and
 * each label switches between English and Nepali from the view model's language flow.
 * SettingsScreen owns the tab index and the login-dialog flag. The Sync Mode tab asks for the
 * login dialog through a callback that only sets that flag. The member and cloud sections receive
 * State or MutableState holders from their caller and read `.value` during composition, so changes
 * recompose them. The cloud section shows one of two branches from SyncManager's login, email and
 * sync-status flows, and it sends sync, sign-in, sign-up and sign-out calls to SyncManager with
 * the current Context.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults.SecondaryIndicator
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.Member
import com.example.data.SyncManager
import com.example.data.SyncStatus
import com.example.ui.MainViewModel
import com.example.ui.theme.GoldPrimary
import com.example.ui.theme.SlateBg
import com.example.ui.theme.SlateCard
import com.example.ui.theme.TextSecondary
import com.example.ui.theme.emeraldGreen
import com.example.ui.theme.goldPrimary
import com.example.ui.theme.slateBg
import com.example.ui.theme.slateBorder
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The tab index uses rememberSaveable, so it is restored after activity recreation. The login flag
 * uses remember, so recreation closes an open login dialog.
 */
@androidx.compose.runtime.Composable
fun SettingsScreen(
    viewModel: MainViewModel,
    onMenuClick: () -> Unit
) {
    // collectAsState recomposes the screen whenever the language flow emits, so every label below
    // flips at once.
    val isNepali by viewModel.isNepaliLanguage.collectAsState()
    // tabs and nepTabs are read at the same index. nepTabs must have at least as many entries as
    // tabs, or nepTabs[index] throws while Nepali is on. Both lists have four entries.
    val tabs = listOf("General", "Account", "Ledger", "Sync Mode")
    val nepTabs = listOf("सामान्य (General)", "खाता (Account)", "खाता खाता (Ledger)", "सिंक मोड (Sync Mode)")
    // Besides choosing the body, this index feeds tabPositions[selectedTab] in the indicator, so
    // it must stay within 0..3.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    var showLogin by remember { mutableStateOf(false) }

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
            // The loop runs over the English list. The Nepali list is only looked up by the same
            // index, so tabs alone decides how many tabs appear.
            tabs.forEachIndexed { index, title ->
                val isSelected = selectedTab == index
                // A click sets selectedTab. That one write moves the indicator and swaps the body
                // below in the same recomposition.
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
            // shows the wrong body, and an index outside 0..3 shows an empty body.
            when (selectedTab) {
                0 -> GeneralSettingsTab(viewModel = viewModel)
                1 -> MembersSettingsTab(viewModel = viewModel)
                2 -> CategoriesSettingsTab(viewModel = viewModel)
                // The callback only flips showLogin. The dialog itself is composed at the end of
                // SettingsScreen, outside this scrolling column.
                3 -> CloudAISettingsTab(viewModel = viewModel, onNavigateToLogin = { showLogin = true })
            }
        }
    }

    // The dialog is composed only while the flag is true. Dismissing it by Cancel, by a tap
    // outside or by a successful sign-in sets the flag back to false.
    if (showLogin) {
        LoginDialog(onDismiss = { showLogin = false })
    }
}

/**
 * Login form opened from the Sync Mode tab. Sign In and Sign Up call SyncManager; a failure shows
 * its message and success closes the form. The name is used by Sign Up only.
 */
@Composable
fun LoginDialog(onDismiss: () -> Unit) {
    // The Context from composition is handed to every SyncManager call in this dialog.
    val context = LocalContext.current
    // This scope is cancelled when the dialog leaves composition. A successful call dismisses the
    // dialog only after its Result has arrived.
    val coroutineScope = rememberCoroutineScope()
    // These fields use remember inside the dialog, which leaves composition when closed, so each
    // opening starts with empty fields and no error.
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // A null error hides the error line. Nothing here resets it, so an old message stays until
    // another failure replaces it or the dialog closes.
    var error by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Row {
                // Sign Up sends name, email and password exactly as typed; there is no blank check
                // here. A failure with no message falls back to "Sign up failed".
                TextButton(onClick = {
                    coroutineScope.launch {
                        SyncManager.signUp(context, name, email, password)
                            .onSuccess { onDismiss() }
                            .onFailure { error = it.message ?: "Sign up failed" }
                    }
                }) { Text("Sign Up") }
                // Sign In passes only email and password, so whatever is in the name field is
                // ignored on this path.
                TextButton(onClick = {
                    coroutineScope.launch {
                        SyncManager.signIn(context, email, password)
                            .onSuccess { onDismiss() }
                            .onFailure { error = it.message ?: "Sign in failed" }
                    }
                }) { Text("Sign In") }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Cloud Account") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Name (for Sign Up)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(value = email, onValueChange = { email = it }, label = { Text("Email") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // PasswordVisualTransformation only masks what is drawn. The password state still
                // holds the plain text that is passed to SyncManager.
                OutlinedTextField(value = password, onValueChange = { password = it }, label = { Text("Password") }, singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        containerColor = SlateBg
    )
}

// Content of the members settings card: header row, member list with a remove action for
// non-admin members, the add button and the add-member dialog.
@Composable
fun ColumnScope.MembersSettingsContent(
    isNepali: State<Boolean>,
    members: State<List<Member>>,
    viewModel: MainViewModel,
    showAddMemberDialog: MutableState<Boolean>
) {

    // The function takes a ColumnScope receiver but lays out its own padded Column, so the spacing
    // comes from this Column, not from the caller's.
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
            // Reading members.value here subscribes this block, so adding or deleting a member
            // redraws the list in the list's own order.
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
                    // The comparison is exact and case-sensitive. Only a role equal to "ADMIN"
                    // hides the remove button; "admin" would still show it.
                    if (member.role != "ADMIN") {
                        // The whole Member object is passed to deleteMember, and the list
                        // refreshes through the members state.
                        IconButton(onClick = { viewModel.deleteMember(member) }) {
                            Icon(Icons.Default.Delete, contentDescription = "Remove")
                        }
                    }
                }
            }
        }

        // The button writes the MutableState supplied by the caller, so the caller also sees that
        // the dialog is open.
        Button(
            onClick = { showAddMemberDialog.value = true },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = slateBorder, contentColor = textPrimary)
        ) {
            Text(if (isNepali.value) "+ नयाँ सदस्य थप्नुहोस्" else "+ Add Member")
        }

        // The dialog and its fields exist only while this flag is true.
        if (showAddMemberDialog.value) {
            // These remember calls sit inside the if block, so closing the dialog drops them. Type
            // "abc" and press Cancel, and the name field is empty again on the next opening.
            var newName by remember { mutableStateOf("") }
            var newEmail by remember { mutableStateOf("") }
            // Nothing in this dialog changes newRole, so every member added through it gets the
            // role "MEMBER".
            var newRole by remember { mutableStateOf("MEMBER") }

            // Add is enabled only when both fields are non-blank, and whitespace counts as blank:
            // a name of "  " keeps the button disabled.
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

/**
 * These private wrappers read or write a MutableState passed in by reference, so the public
 * helpers below change state owned by their caller.
 */
private fun setNewName(newName: MutableState<String>, v: String) { newName.value = v }

private fun setNewEmail(newEmail: MutableState<String>, v: String) { newEmail.value = v }

private fun setNewRole(newRole: MutableState<String>, v: String) { newRole.value = v }

private fun newNameValue(newName: MutableState<String>): String = newName.value

private fun newEmailValue(newEmail: MutableState<String>): String = newEmail.value

private fun newRoleValue(newRole: MutableState<String>): String = newRole.value

private fun setShowAddMemberDialog(showAddMemberDialog: MutableState<Boolean>, v: Boolean) { showAddMemberDialog.value = v }

fun newNameChanged(newName: MutableState<String>, it: String) {
    setNewName(newName, it)
}

fun newEmailChanged(newEmail: MutableState<String>, it: String) {
    setNewEmail(newEmail, it)
}

/**
 * This string and the one set by selectAdminRole are the role strings that the remove-button check
 * compares against.
 */
fun selectMemberRole(newRole: MutableState<String>) {
    setNewRole(newRole, "MEMBER")
}

fun selectAdminRole(newRole: MutableState<String>) {
    setNewRole(newRole, "ADMIN")
}

/**
 * The composable is a plain TextButton whose click goes to submitNewMember with the same state
 * holders it was given.
 */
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
    // When either field is blank, nothing happens and the dialog stays open. After a successful
    // add, the name, email and role are left as they were; only the dialog flag is cleared.
    if (newNameValue(newName).isNotBlank() && newEmailValue(newEmail).isNotBlank()) {
        viewModel.addMember(newNameValue(newName), newEmailValue(newEmail), newRoleValue(newRole))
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
 * Only the dialog flag is cleared, so any typed values remain in the holders the caller owns.
 */
fun dismissAddMemberDialog(showAddMemberDialog: MutableState<Boolean>) {
    setShowAddMemberDialog(showAddMemberDialog, false)
}


/**
 * The language flow is kept as a State object, not delegated with by, so it can be passed down and
 * the content reads .value itself.
 */
@Composable
fun CloudAISettingsTab(viewModel: MainViewModel, onNavigateToLogin: () -> Unit) {
    val isNepaliState = viewModel.isNepaliLanguage.collectAsState()
    // This scope belongs to CloudAISettingsTab and is handed to the content for the logout
    // coroutine. It is cancelled when this tab leaves composition, for example when another tab is
    // chosen.
    val coroutineScope = rememberCoroutineScope()

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp),
        colors = CardDefaults.cardColors(containerColor = slateBg),
        border = BorderStroke(1.dp, slateBorder)
    ) {
        // The content lays out its own column inside the card.
        cloudAISettingsTabContent(coroutineScope, onNavigateToLogin, isNepaliState)
    }
}

/**
 * Returns the current language flag from the state holder.
 */
private fun isNepaliValue(isNepaliState: State<Boolean>): Boolean {
    return isNepaliState.value
}

// ===============================================================================
// CLOUD SYNC AND AI SETTINGS TAB
// ===============================================================================
@Composable
fun cloudAISettingsTabContent(
    coroutineScope: CoroutineScope,
    onNavigateToLogin: () -> Unit,
    isNepaliState: State<Boolean>
) {
    // The cards show one of two branches: status, sync and logout when logged in, or a single
    // login button otherwise.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.CloudSync, contentDescription = "Cloud Sync", tint = goldPrimary)
            Spacer(Modifier.width(8.dp))
            // Reading isNepaliState.value during composition subscribes to it, so switching
            // language recomposes every localized label in this tab.
            Text(
                text = if (isNepaliState.value) "क्लाउड सिंक र AI" else "Cloud Sync & AI",
                color = goldPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Text(
            text = if (isNepaliState.value) {
                "तपाईंको डाटा सुरक्षित रूपमा ब्याकअप गरिन्छ र AI सुविधाहरू अनलक गरिन्छ।"
            } else {
                "Your data is securely backed up to the cloud and AI features are powered by our remote servers."
            },
            color = textSecondary,
            fontSize = 14.sp
        )

        // collectAsState is called without an initial value, which the library allows only on
        // StateFlow, so each state starts from the flow's current value.
        val isLoggedIn = SyncManager.isLoggedIn.collectAsState()
        val userEmail = SyncManager.currentUserEmail.collectAsState()
        val syncStatus = SyncManager.syncStatus.collectAsState()
        val context = LocalContext.current

        HorizontalDivider(color = slateBorder)

        // This branch reads isLoggedIn.value, so signing in or out through SyncManager switches
        // the branches without any callback.
        if (isLoggedIn.value) {
            Text(text = "Logged in as: ${userEmail.value}", color = emeraldGreen, fontWeight = FontWeight.Bold)
            Row(modifier = Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Sync Status: ", color = textSecondary)
                // The status is read once so that the text and its colour come from the same
                // value. status.name is the enum constant's name, so it is not translated.
                val status = syncStatus.value
                Text(
                    text = status.name,
                    color = when (status) {
                        // SUCCESS is green, ERROR uses the theme's error colour, SYNCING is gold,
                        // and any other status uses the primary text colour.
                        SyncStatus.SUCCESS -> emeraldGreen
                        SyncStatus.ERROR -> MaterialTheme.colorScheme.error
                        SyncStatus.SYNCING -> goldPrimary
                        else -> textPrimary
                    },
                    fontWeight = FontWeight.Bold
                )
            }

            // remember keyed on context keeps the same lambda across recompositions and rebuilds
            // it only when the Context changes. The sync is called directly, not in a coroutine.
            val onSyncNowClick = remember(context) { { SyncManager.triggerImmediateSync(context) } }
            Button(
                onClick = onSyncNowClick,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = goldPrimary, contentColor = slateBg)
            ) {
                Text(if (isNepaliState.value) "क्लाउड सिंक गर्नुहोस्" else "Sync Now")
            }

            // Keyed on both scope and context, so the lambda is rebuilt when either one changes.
            // signOut runs in the tab's scope, and if that scope is cancelled an unfinished
            // sign-out is cancelled too.
            val onLogoutClick = remember(coroutineScope, context) {
                {
                    coroutineScope.launch {
                        SyncManager.signOut(context)
                    }
                    // launch returns a Job. This explicit Unit makes the lambda's type () -> Unit,
                    // which is what Button's onClick expects.
                    Unit
                }
            }
            Button(
                onClick = onLogoutClick,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
            ) {
                Text(if (isNepaliState.value) "लगआउट" else "Logout")
            }
        } else {
            // In SettingsScreen this callback only sets showLogin, which opens LoginDialog.
            Button(
                onClick = onNavigateToLogin,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = goldPrimary, contentColor = slateBg)
            ) {
                Text(if (isNepaliState.value) "लगइन वा साइन अप" else "Login / Sign Up")
            }
        }
    }
}

// Helpers for the settings screen's cloud and AI section: they read the login, email and sync
// state, give the sync, sign-out and sign-in button labels, and hold the click actions.

private fun isNepali(nepaliState: State<Boolean>): Boolean = nepaliState.value

/**
 * Reads the login flag from its state holder.
 */
private fun isLoggedInValue(isLoggedIn: State<Boolean>): Boolean {
    return isLoggedIn.value
}

private fun currentEmailValue(currentEmail: State<String>): String {
    return currentEmail.value
}

private fun syncStatusValue(syncStatus: State<SyncStatus>): SyncStatus {
    return syncStatus.value
}

/**
 * Starts an immediate sync for the given Context through SyncManager.
 */
private fun cloudSyncAction(context: Context): Unit {
    SyncManager.triggerImmediateSync(context)
}

/**
 * The RowScope receiver means this label can only be used inside row content, such as a Button's
 * content lambda.
 */
@Composable
fun RowScope.syncDataLabel(nepaliState: State<Boolean>) {
    Text(text = if (isNepali(nepaliState)) "डाटा सिंक गर्नुहोस्" else "Sync Data to Cloud")
}

/**
 * The sync call runs in a coroutine on the given scope, and cancelling that scope before it starts
 * skips the sync.
 */
private fun launchCloudSync(coroutineScope: CoroutineScope, context: Context) {
    coroutineScope.launch { cloudSyncAction(context) }
}

/**
 * Shows the localized sign-in label, chosen by the same language flag as the other labels.
 */
@Composable
fun RowScope.signInLabel(nepaliState: State<Boolean>) {
    Text(text = if (isNepali(nepaliState)) "लगइन गर्नुहोस्" else "Sign In / Sign Up")
}

/**
 * Shows the localized sign-out label, also chosen by the language flag.
 */
@Composable
fun RowScope.signOutLabel(nepaliState: State<Boolean>) {
    Text(text = if (isNepali(nepaliState)) "लग आउट गर्नुहोस्" else "Sign Out")
}
