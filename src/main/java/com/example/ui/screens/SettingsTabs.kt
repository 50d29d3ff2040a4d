/*
 * Builds the Jetpack Compose settings tabs for language, date format, app PIN, CSV export,
 * household members and categories, all driven by a MainViewModel. The three tab composables read
 * view-model flows with collectAsState, so a new emission recomposes the tab. They write back in
 * two ways: the language and calendar radios assign the flow's value directly, and the other
 * actions call view-model methods such as saveAppPin, exportDataToCsv, addCategory and
 * deleteCategory. Text being typed lives in remember'd mutableStateOf holders, which survive
 * recomposition but start again from their initial values whenever the composable re-enters
 * composition. The member helpers at the end take MutableState holders rather than plain values,
 * so a caller and its child dialog read and write the same state.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.Category
import com.example.data.Member
import com.example.ui.MainViewModel
import com.example.ui.theme.MutedText
import com.example.ui.theme.dangerRed
import com.example.ui.theme.primaryAccent
import com.example.ui.theme.slateBg
import com.example.ui.theme.slateBorder
import com.example.ui.theme.slatePanel
import com.example.ui.theme.textPrimary

/**
 * Stacks four cards: language, date format, PIN and export. The language and calendar radios write
 * straight into the view-model flows. The collected values below then flip every label and
 * selection on the next recomposition.
 */
@Composable
fun GeneralSettingsTab(viewModel: MainViewModel) {
    // The `by` delegate unwraps State into a plain Boolean. It is read during composition, so this
    // whole tab subscribes to the flow and recomposes when it changes.
    val isNepali by viewModel.isNepaliLanguage.collectAsState()
    val useBS by viewModel.useBikramSambat.collectAsState()
    
    // Local to this composable and seeded with "" each time it enters composition. Nothing here
    // prefills it from the view model, so the field starts empty even if a PIN has already been
    // saved.
    var pinInput by remember { mutableStateOf("") }
    
    // Captured during composition because LocalContext.current can only be read inside a
    // composable. The export button's onClick lambda then uses this captured value.
    val context = androidx.compose.ui.platform.LocalContext.current

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Language Card
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = slateBg),
            border = BorderStroke(1.dp, slateBorder)
        ) {
            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = if (isNepali) "भाषा छनोट (Language)" else "Language Selection",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = MutedText
                )
                
                // The two radios are a pair: one is selected on !isNepali and the other on
                // isNepali, so exactly one of them shows as selected at any time.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Assigns the flow's value instead of calling a view-model method. The
                    // collectAsState above then yields false, and every label in this tab switches
                    // to English on the next recomposition.
                    RadioButton(
                        selected = !isNepali,
                        onClick = { viewModel.isNepaliLanguage.value = false },
                        colors = RadioButtonDefaults.colors(selectedColor = primaryAccent, unselectedColor = MutedText)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(text = "English (अंग्रेजी)", fontSize = 13.sp, color = Color.White)
                    
                    Spacer(modifier = Modifier.width(12.dp))
                    
                    RadioButton(
                        selected = isNepali,
                        onClick = { viewModel.isNepaliLanguage.value = true },
                        colors = RadioButtonDefaults.colors(selectedColor = primaryAccent, unselectedColor = MutedText)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(text = "नेपाली (Nepali)", fontSize = 13.sp, color = Color.White)
                }
            }
        }
        
        // Calendar Date Format (AD vs BS) Card
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = slateBg),
            border = BorderStroke(1.dp, slateBorder)
        ) {
            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = if (isNepali) "मितिको ढाँचा (Date Format)" else "Preferred Date Format",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = MutedText
                )
                
                // Works the same way as the language pair. One radio is selected on !useBS and the
                // other on useBS, and each click writes useBikramSambat.value directly.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(
                        selected = !useBS,
                        onClick = { 
                            viewModel.useBikramSambat.value = false
                        },
                        colors = RadioButtonDefaults.colors(selectedColor = primaryAccent, unselectedColor = MutedText)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(text = "AD (English/Gregorian)", fontSize = 13.sp, color = Color.White)
                    
                    Spacer(modifier = Modifier.width(12.dp))
                    
                    RadioButton(
                        selected = useBS,
                        onClick = { 
                            viewModel.useBikramSambat.value = true
                        },
                        colors = RadioButtonDefaults.colors(selectedColor = primaryAccent, unselectedColor = MutedText)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(text = "BS (Nepali B.S.)", fontSize = 13.sp, color = Color.White)
                }
            }
        }
        
        // Security PIN Lock Card
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = slateBg),
            border = BorderStroke(1.dp, slateBorder)
        ) {
            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = if (isNepali) "पिन सुरक्षा लक" else "Security PIN Lock",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = MutedText
                )
                
                // Save sends pinInput unchanged, so an empty field reaches saveAppPin as an empty
                // string, which this text describes as removing the lock.
                Text(
                    text = if (isNepali) "पासवर्ड सक्रिय गर्न ४-अंकको पिन लेख्नुहोस्। खाली छोड्दा पासवर्ड हट्छ।" else "Set a 4-digit PIN to lock the app on every launch. Leave blank to remove.",
                    fontSize = 11.sp,
                    color = MutedText
                )
                
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The field masks digits with PasswordVisualTransformation and requests a
                    // numeric password keyboard. It filters its own input, because that keyboard
                    // type does not stop pasted or hardware-typed characters.
                    OutlinedTextField(
                        value = pinInput,
                        onValueChange = { input ->
                            // Only allow digits (numeric), up to 4 characters length
                            if (input.length <= 4) {
                                // The length check runs on the raw edit before filtering. For
                                // example, "12a4" has length 4 and is kept as "124", while any
                                // 5-character edit is dropped entirely and the old value stays.
                                pinInput = input.filter { it.isDigit() }
                            }
                        },
                        modifier = Modifier.weight(1f),
                        label = { Text(if (isNepali) "नयाँ पिन" else "New PIN Code", fontSize = 11.sp) },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.NumberPassword,
                            autoCorrect = false
                        ),
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = primaryAccent,
                            unfocusedBorderColor = slateBorder,
                            focusedLabelColor = primaryAccent,
                            unfocusedLabelColor = MutedText,
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White
                        )
                    )
                    
                    // Save is never disabled, so pinInput can hold zero to four digits when it is
                    // sent. The field is not cleared after saving, so the masked digits stay
                    // visible.
                    Button(
                        onClick = {
                            viewModel.saveAppPin(pinInput)
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = primaryAccent,
                            contentColor = androidx.compose.ui.graphics.Color.Black
                        ),
                        modifier = Modifier.height(48.dp)
                    ) {
                        Text(
                            text = if (isNepali) "बचत" else "Save"
                        )
                    }
                }
            }
        }
        
        // Data Export Card
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = slateBg),
            border = BorderStroke(1.dp, slateBorder)
        ) {
            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = if (isNepali) "डेटा निर्यात (Data CSV Export)" else "Data Export Utility",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = MutedText
                )
                
                Text(
                    text = if (isNepali) 
                        "खाता, खर्च र ऋणका लागि छुट्टाछुट्टै सीएसभी रेकर्ड फाइलहरू ब्याकअपका लागि सिर्जना गर्नुहोस्।" 
                        else "Generate separate CSV backups for Accounts, Expenses, and Loan schedules. Saved directly to your device storage.",
                    fontSize = 11.sp,
                    color = MutedText
                )
                
                // Hands the context captured during composition to the view model, which owns the
                // export itself.
                Button(
                    onClick = { viewModel.exportDataToCsv(context) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = slatePanel,
                        contentColor = primaryAccent
                    ),
                    shape = RoundedCornerShape(8.dp),
                    border = BorderStroke(1.dp, primaryAccent)
                ) {
                    Text(
                        text = if (isNepali) "CSV निर्यात गर्नुहोस्" else "Export to CSV"
                    )
                }
            }
        }
        
        // Leaves 80dp of empty space below the last card. CategoriesSettingsTab ends with the same
        // spacer.
        Spacer(modifier = Modifier.height(80.dp))
    }
}

/**
 * Unlike the other tabs, this one collects without `by`, so it keeps the State objects themselves.
 * The dialog flag is remembered here, starts false, and resets whenever this tab leaves
 * composition.
 */
@Composable
fun MembersSettingsTab(viewModel: MainViewModel) {
    // Passing the State object instead of .value moves the actual read into
    // MembersSettingsContent. That composable is then the one subscribed to language and
    // member-list changes.
    val isNepali = viewModel.isNepaliLanguage.collectAsState()
    val members = viewModel.members.collectAsState()
    val showAddMemberDialog = remember { mutableStateOf(false) }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = slateBg),
        border = BorderStroke(1.dp, slateBorder)
    ) {
        // The content runs in the Card's ColumnScope. The flags and lists are handed over as the
        // state objects themselves, not their values, so the content can open and close the dialog.
        MembersSettingsContent(
            isNepali,
            members,
            viewModel,
            showAddMemberDialog
        )
    }
}

/**
 * Shows an Expense/Income selector above one AddCategorySubPanel. The selected sub-tab is held as
 * the string "expense" or "income" and starts at "expense" each time the tab enters composition.
 */
@Composable
fun CategoriesSettingsTab(viewModel: MainViewModel) {
    val isNepali by viewModel.isNepaliLanguage.collectAsState()
    val activeSubTabState = remember { mutableStateOf("expense") }
    // Read once per recomposition. A click writes activeSubTabState, which triggers a
    // recomposition that reads the new string here, and both buttons compare against it.
    val activeSubTab = activeSubTabState.value

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Sub-tab selector (Expense vs Income)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(slatePanel, RoundedCornerShape(8.dp))
                .border(1.dp, slateBorder, RoundedCornerShape(8.dp))
                .padding(4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The selected button gets the accent fill and black text, while the other stays
            // transparent with muted text. Zero elevation keeps the unselected button flat against
            // the panel.
            Button(
                onClick = { activeSubTabState.value = "expense" },
                modifier = Modifier.weight(1f).height(42.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (activeSubTab == "expense") primaryAccent else Color.Transparent,
                    contentColor = if (activeSubTab == "expense") Color.Black else MutedText
                ),
                shape = RoundedCornerShape(6.dp),
                elevation = ButtonDefaults.buttonElevation(0.dp)
            ) {
                Text(
                    text = if (isNepali) "खर्च (Expense)" else "Expenses",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            
            // Mirrors the expense button. Each button sets its own literal, and every check below
            // compares against exactly these two strings.
            Button(
                onClick = { activeSubTabState.value = "income" },
                modifier = Modifier.weight(1f).height(42.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (activeSubTab == "income") primaryAccent else Color.Transparent,
                    contentColor = if (activeSubTab == "income") Color.Black else MutedText
                ),
                shape = RoundedCornerShape(6.dp),
                elevation = ButtonDefaults.buttonElevation(0.dp)
            ) {
                Text(
                    text = if (isNepali) "आम्दानी (Income)" else "Incomes",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Render sub-panel
        if (activeSubTab == "expense") {
            // The two calls sit in different branches, so Compose treats them as separate
            // instances. Switching sub-tabs therefore discards the remembered newName and newIcon,
            // and the form starts empty.
            AddCategorySubPanel(viewModel = viewModel, type = "expense", isNepali = isNepali)
        } else {
            AddCategorySubPanel(viewModel = viewModel, type = "income", isNepali = isNepali)
        }
        
        Spacer(modifier = Modifier.height(80.dp))
    }
}

/**
 * One sub-tab's panel: the household's categories, each a CategoryItem, and a name and icon form
 * that adds a category. Category has no type, so type only labels the panel.
 */
@Composable
fun AddCategorySubPanel(viewModel: MainViewModel, type: String, isNepali: Boolean) {
    // The full list from the view model, recollected on each emission. Both sub-tabs show the same
    // entries.
    val categories by viewModel.categories.collectAsState()
    // The form state belongs to this panel instance and is reset to "" after each add.
    var newName by remember { mutableStateOf("") }
    var newIcon by remember { mutableStateOf("") }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = slateBg),
        border = BorderStroke(1.dp, slateBorder)
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = if (type == "expense") {
                    if (isNepali) "खर्च वर्गहरू (Expense Categories)" else "Expense Categories"
                } else {
                    if (isNepali) "आम्दानी वर्गहरू (Income Categories)" else "Income Categories"
                },
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                color = MutedText
            )

            // Each onDelete lambda captures its own category. The list has no keys, so items are
            // matched to their slots by position when the list changes.
            categories.forEach { category ->
                CategoryItem(category = category, isNepali = isNepali, onDelete = { viewModel.deleteCategory(category) })
            }

            // Stores the text as typed. Trimming happens only when Add is pressed.
            OutlinedTextField(
                value = newName,
                onValueChange = { newName = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(if (isNepali) "वर्गको नाम" else "Category Name", fontSize = 11.sp) },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
            )
            OutlinedTextField(
                value = newIcon,
                onValueChange = { newIcon = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(if (isNepali) "आइकन (Emoji)" else "Icon (Emoji)", fontSize = 11.sp) },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
            )
            // The enabled check runs on the untrimmed name, and both fields are trimmed on submit.
            // For example, "  " keeps the button disabled, " Food " is added as "Food", and an
            // untouched icon field is sent as "".
            Button(
                onClick = {
                    viewModel.addCategory(newName.trim(), newIcon.trim())
                    newName = ""
                    newIcon = ""
                },
                enabled = newName.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = primaryAccent, contentColor = Color.Black)
            ) {
                // Both fields are cleared right after addCategory returns, whatever that call
                // does.
                Text(if (isNepali) "वर्ग थप्नुहोस्" else "Add Category")
            }
        }
    }
}

/**
 * One category row: icon, name and a delete button that is disabled for the protected loan
 * category.
 */
@Composable
fun CategoryItem(
    category: Category,
    isNepali: Boolean,
    onDelete: () -> Unit
) {
    // Matches "loan" in any letter case or the one Nepali literal compared exactly. "Loan" and
    // "LOAN" are protected, "Loans" is not. The flag drives both the disabled button, whose
    // onClick is also an empty lambda, and the muted tint.
    val isProtected = category.name.equals("loan", ignoreCase = true) || category.name == "ऋण"
    
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(androidx.compose.ui.graphics.Color.White.copy(alpha = 0.04f), RoundedCornerShape(8.dp))
            .border(1.dp, slateBorder, RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The icon string is drawn as text at 20sp, so an emoji shows as a glyph.
            Text(text = category.icon, fontSize = 20.sp)
            Column {
                // The name is shown as the main title in both languages, and again underneath it
                // in a smaller monospace font.
                Text(
                    text = category.name,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = androidx.compose.ui.graphics.Color.White
                )
                // Uppercases only the first character, for example "food" becomes "Food". A
                // Devanagari name has no case and shows unchanged.
                Text(
                    text = category.name.replaceFirstChar { it.uppercase() },
                    fontSize = 10.sp,
                    color = MutedText,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
        
        // Delete button (Protected if loan)
        IconButton(
            onClick = if (isProtected) { { } } else onDelete,
            modifier = Modifier.size(24.dp),
            enabled = !isProtected
        ) {
            // Muted when protected and red at 80% alpha otherwise, so the disabled state is
            // visible as well as inert.
            Icon(
                imageVector = Icons.Filled.Delete,
                contentDescription = if (isNepali) "मेटाउनुहोस्" else "Delete",
                tint = if (isProtected) MutedText else dangerRed.copy(alpha = 0.8f),
                modifier = Modifier.size(16.dp)
            )
        }
    }
}

/**
 * A private property whose value is an extension lambda on State<Boolean>. Calling
 * isNepali.isNepaliValue() reads .value inside the calling composable, which subscribes that
 * composable to the flag.
 */
private val isNepaliValue: androidx.compose.runtime.State<Boolean>.() -> Boolean
    get() = { value }

/**
 * Forwards to value so callers can write showAddMemberDialog.visible = true instead of touching
 * value directly.
 */
private var MutableState<Boolean>.visible: Boolean
    get() = value
    set(v) { value = v }

/**
 * Same forwarding pattern for a name holder. Inside AddMemberFields, newName.newName means this
 * extension on the parameter of the same name.
 */
private var MutableState<String>.newName: String
    get() = value
    set(v) { value = v }

/**
 * Forwarding accessor for the email holder used by AddMemberFields.
 */
private var MutableState<String>.newEmail: String
    get() = value
    set(v) { value = v }

/**
 * Forwarding accessor for the role holder. The radios below compare it with "MEMBER" and "ADMIN".
 */
private var MutableState<String>.newRole: String
    get() = value
    set(v) { value = v }

/**
 * A plain function, not a composable, so a click lambda can call it. It only forwards to
 * deleteMember.
 */
fun deleteMemberAction(viewModel: MainViewModel, member: Member) { viewModel.deleteMember(member) }

/**
 * Sets the shared flag, which recomposes every composable that reads the same holder.
 */
fun showAddMemberDialogAction(showAddMemberDialog: MutableState<Boolean>) { showAddMemberDialog.visible = true }

/**
 * Writes the raw text with no trimming or validation, as onValueChange does in AddMemberFields.
 */
fun onNewNameChange(newName: MutableState<String>, it: String) { newName.value = it }

/**
 * Like onNewNameChange, it stores the email text exactly as typed.
 */
fun onNewEmailChange(newEmail: MutableState<String>, it: String) { newEmail.value = it }

/**
 * Clears the shared flag. Use the same MutableState instance that showAddMemberDialogAction set,
 * or the change is not seen.
 */
fun hideAddMemberDialogAction(showAddMemberDialog: MutableState<Boolean>) { showAddMemberDialog.visible = false }

/**
 * The RowScope receiver means this can only be called inside a Row-scoped content lambda, such as
 * a Button's content. It shows the escaped string when the flag is true and "Add New Member"
 * otherwise.
 */
@Composable
fun RowScope.AddNewMemberLabel(isNepali: androidx.compose.runtime.State<Boolean>) {
    Text(if (isNepali.isNepaliValue()) "\u0928\u092f\u093e\u0901 \u0938\u0926\u0938\u094d\u092f \u0925\u092a\u094d\u0928\u0941\u0939\u094b\u0938\u094d" else "Add New Member")
}

/**
 * Has no scope receiver, so it can be placed anywhere. It uses textPrimary and picks between the
 * escaped string and "Add Member" by the flag.
 */
@Composable
fun AddMemberLabel(isNepali: androidx.compose.runtime.State<Boolean>) {
    Text(if (isNepali.isNepaliValue()) "\u0938\u0926\u0938\u094d\u092f \u0925\u092a\u094d\u0928\u0941\u0939\u094b\u0938\u094d" else "Add Member", color = textPrimary)
}

/**
 * All three holders are owned by the caller, and every edit writes straight into them so the
 * caller can read the typed values later. Labels here are English only and do not follow the
 * language flag.
 */
@Composable
fun AddMemberFields(newName: MutableState<String>, newEmail: MutableState<String>, newRole: MutableState<String>) {
    Column {
        // Shows and edits the name holder through the newName accessor. Input is stored untrimmed.
        OutlinedTextField(
            value = newName.newName,
            onValueChange = { newName.newName = it },
            label = { Text("Name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = textPrimary, unfocusedTextColor = textPrimary)
        )
        Spacer(Modifier.height(8.dp))
        // Works the same way as the name field, writing through the newEmail accessor with no
        // format check.
        OutlinedTextField(
            value = newEmail.newEmail,
            onValueChange = { newEmail.newEmail = it },
            label = { Text("Email") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = textPrimary, unfocusedTextColor = textPrimary)
        )
        Spacer(Modifier.height(8.dp))
        // Each radio is selected only on an exact string match. If newRole holds anything other
        // than "MEMBER" or "ADMIN", for example "", neither shows as selected until one is
        // clicked.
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
