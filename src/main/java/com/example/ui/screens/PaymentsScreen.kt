/*
 * Lets a student submit a bank slip and see their payment history, both going through the view
 * model. The slip form appears only for ONLINE students and keeps its fields in rememberSaveable
 * state, starting from the view model's current month and an amount of "2500". On submit the
 * fields are trimmed or converted before submitOnlineSlip is called. The list below renders
 * studentPayments as cards, with amounts formatted by lkr.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.model.StudentType
import com.example.ui.viewmodel.AppScreen
import com.example.ui.viewmodel.EScienceViewModel

@Composable
fun PaymentsScreen(viewModel: EScienceViewModel, modifier: Modifier = Modifier) {
    val student by viewModel.loggedInStudent.collectAsState()
    val payments by viewModel.studentPayments.collectAsState()

    // getCurrentMonth is used only when the state is first created; after that the saved field
    // value wins.
    var month by rememberSaveable { mutableStateOf(viewModel.getCurrentMonth()) }
    var amount by rememberSaveable { mutableStateOf("2500") }
    var refNumber by rememberSaveable { mutableStateOf("") }
    var bankName by rememberSaveable { mutableStateOf("") }
    var note by rememberSaveable { mutableStateOf("") }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        OutlinedButton(onClick = { viewModel.navigateTo(AppScreen.HOME) }) { Text("Back") }
        Text("Payments", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)

        FeedbackRow(viewModel)

        // A null student, like a PHYSICAL one, hides the whole slip form, while the payment list
        // below still shows.
        if (student?.studentType == StudentType.ONLINE) {
            Text("Bank slip", style = MaterialTheme.typography.titleMedium)
            SlipField("Month", month) { month = it }
            SlipField("Amount (LKR)", amount, KeyboardType.Decimal) { amount = it }
            SlipField("Reference number", refNumber) { refNumber = it }
            SlipField("Bank name", bankName) { bankName = it }
            SlipField("Note", note) { note = it }
            Button(
                onClick = {
                    viewModel.submitOnlineSlip(
                        month = month,
                        amountLkr = amount.toDoubleOrNull() ?: 2500.0,
                        refNumber = refNumber.trim(),
                        bankName = bankName.trim(),
                        notes = note.ifBlank { null }
                    )
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text("Submit slip") }
        }

        Text("My payments", style = MaterialTheme.typography.titleMedium)
        if (payments.isEmpty()) Text("No payments yet")
        payments.forEach { p ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text(p.month, fontWeight = FontWeight.Bold)
                    Text("LKR ${lkr(p.amountLkr)}")
                    Text(p.paymentMethod.name)
                    Text(p.status.name)
                    // Admin notes appear only when present and not blank.
                    p.adminNotes?.takeIf { it.isNotBlank() }?.let { Text(it) }
                }
            }
        }
    }
}

@Composable
private fun SlipField(
    label: String,
    value: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    onChange: (String) -> Unit
) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Whole amounts print without decimals, so 2500.0 gives "2500". Others get exactly two places with
 * a dot separator, so 1500.5 gives "1500.50".
 */
private fun lkr(value: Double): String =
    if (value % 1.0 == 0.0) value.toLong().toString() else String.format(java.util.Locale.US, "%.2f", value)
