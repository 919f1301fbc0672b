package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun CentralScreen(
    isDarkMode: Boolean,
    onToggleTheme: () -> Unit,
    onNavigate: (String) -> Unit,
    onNavigateToCredentials: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize().systemBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
    ) {
        Text("Paydrift app", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(if (isDarkMode) "Dark mode" else "Light mode", Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground)
            Switch(checked = isDarkMode, onCheckedChange = { onToggleTheme() })
        }
        Button(onClick = { onNavigate("https://app-portal.example/mobile/login") }, Modifier.fillMaxWidth()) {
            Text("Log in")
        }
        Button(onClick = { onNavigate("https://app-portal.example/mobile/register") }, Modifier.fillMaxWidth()) {
            Text("Register")
        }
        OutlinedButton(onClick = onNavigateToCredentials, Modifier.fillMaxWidth()) {
            Text("Saved credentials")
        }
    }
}
