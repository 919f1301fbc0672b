package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val Gold = Color(0xFFEBAC24)

private val DarkColors = darkColorScheme(primary = Gold, onPrimary = Color.Black, background = Color(0xFF020617), surface = Color(0xFF0B132B))

private val LightColors = lightColorScheme(primary = Gold, onPrimary = Color.Black, background = Color(0xFFF8FAFC), surface = Color.White)

@Composable
fun MyApplicationTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}
