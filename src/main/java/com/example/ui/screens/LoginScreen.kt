/*
 * Collects a student identifier and type, or an admin PIN, and passes them to the view model.
 * Login progress, errors and device-lock details are drawn from its state flows. Form fields live
 * in rememberSaveable state, so typed text and the chosen type survive recreation such as
 * rotation. Student login reports back only through isLoggingIn, loginErrorMessage and
 * deviceLockInfo, while admin login uses the Boolean that loginAdmin returns directly.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.data.model.StudentType
import com.example.ui.viewmodel.EScienceViewModel
import java.net.URLEncoder

@Composable
fun LoginScreen(viewModel: EScienceViewModel, modifier: Modifier = Modifier) {
    val isLoggingIn by viewModel.isLoggingIn.collectAsState()
    val loginError by viewModel.loginErrorMessage.collectAsState()
    val lockInfo by viewModel.deviceLockInfo.collectAsState()
    val uriHandler = LocalUriHandler.current

    // Starts on PHYSICAL. Here the choice only changes the field label, and it is passed along
    // with the identifier on login.
    var studentType by rememberSaveable { mutableStateOf(StudentType.PHYSICAL) }
    var identifier by rememberSaveable { mutableStateOf("") }
    var adminPin by rememberSaveable { mutableStateOf("") }
    var adminPinWrong by rememberSaveable { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("eScience", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        Text("Student login", style = MaterialTheme.typography.titleMedium)

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(
                selected = studentType == StudentType.PHYSICAL,
                onClick = { studentType = StudentType.PHYSICAL },
                label = { Text("Physical") }
            )
            FilterChip(
                selected = studentType == StudentType.ONLINE,
                onClick = { studentType = StudentType.ONLINE },
                label = { Text("Online") }
            )
        }

        OutlinedTextField(
            value = identifier,
            onValueChange = { identifier = it },
            label = {
                Text(
                    if (studentType == StudentType.PHYSICAL) "Student ID or card number"
                    else "WhatsApp number or Student ID"
                )
            },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )

        // The identifier is trimmed so leading or trailing spaces never reach loginStudent. The
        // button is disabled while isLoggingIn is true, which blocks repeat submissions during a
        // login.
        Button(
            onClick = { viewModel.loginStudent(identifier.trim(), studentType) },
            enabled = !isLoggingIn,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Login") }

        if (isLoggingIn) CircularProgressIndicator()
        loginError?.let { Text(it, color = MaterialTheme.colorScheme.error) }

        // The lock card shows whenever deviceLockInfo is non-null and stays until Dismiss calls
        // clearDeviceLockInfo.
        lockInfo?.let { info ->
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Device locked", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Text(info.message)
                    Text("Bound device: ${info.boundDevice}")
                    Text(info.studentName)
                    Text("ID: ${info.studentId}")
                    // URLEncoder applies form encoding, which turns spaces into "+", so those are
                    // swapped for %20 to read as spaces in the chat link. For example, "Need help"
                    // becomes "Need+help" and then "Need%20help". A literal plus in the text is
                    // already encoded as %2B, so the replace leaves it alone.
                    Button(onClick = {
                        val text = URLEncoder.encode(info.helpText, "UTF-8").replace("+", "%20")
                        runCatching { uriHandler.openUri("https://wa.me/${info.helpWhatsapp}?text=$text") }
                    }) { Text("Contact help on WhatsApp") }
                    TextButton(onClick = { viewModel.clearDeviceLockInfo() }) { Text("Dismiss") }
                }
            }
        }

        HorizontalDivider()
        Text("Admin", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = adminPin,
            onValueChange = { adminPin = it; adminPinWrong = false },
            label = { Text("Admin PIN") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Button(onClick = {
            adminPinWrong = !viewModel.loginAdmin(adminPin.trim())
            if (!adminPinWrong) adminPin = ""
        }) { Text("Admin login") }
        if (adminPinWrong) Text("Wrong admin PIN", color = MaterialTheme.colorScheme.error)
    }
}
