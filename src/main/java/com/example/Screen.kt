/*
 * Destinations MainActivity switches on; only Web carries data, its URL.
 */
package com.example

sealed class Screen {
    object Splash : Screen()
    object Central : Screen()
    object CredentialManager : Screen()
    data class Web(val url: String) : Screen()
}
