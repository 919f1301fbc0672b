/*
 * Exposes stored credentials to the UI as state flows, backed by a repository built in init from
 * the app database. Each write (insert, make default, delete) runs in viewModelScope and then
 * reloads the default credential, so defaultCredential follows every change. The list flow is
 * shared only while it has subscribers.
 */
package com.example.ui

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.example.data.AppDatabase
import com.example.data.Credential
import com.example.data.CredentialRepository

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn

class CredentialViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: CredentialRepository

    val allCredentials: StateFlow<List<Credential>>

    // Current default credential value holder
    private val _defaultCredential = MutableStateFlow<Credential?>(null)
    val defaultCredential: StateFlow<Credential?> = _defaultCredential.asStateFlow()

    init {
        val db = AppDatabase.getDatabase(application)
        repository = CredentialRepository(db.credentialDao())

        // The upstream query stays active for 5000 ms after the last collector leaves, so short
        // gaps such as a configuration change do not restart it; until the first emission, readers
        // see an empty list.
        allCredentials = repository.allCredentials.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

        // This runs last because it needs the repository assigned above.
        loadDefault()
    }

    fun loadDefault() {
        viewModelScope.launch {
            _defaultCredential.value = repository.getDefaultCredential()
        }
    }

    fun insertCredential(credential: Credential) {
        viewModelScope.launch {
            repository.insertOrUpdateDefault(credential)
            // The repository write has already returned here, so the reload reads the updated
            // default.
            loadDefault()
        }
    }

    fun makeDefault(id: Int) {
        viewModelScope.launch {
            repository.makeDefault(id)
            loadDefault()
        }
    }

    fun deleteCredential(id: Int) {
        viewModelScope.launch {
            repository.deleteCredentialById(id)
            loadDefault()
        }
    }
}
