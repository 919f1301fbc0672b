package com.example.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CredentialRepositoryTest {
    private val repository = CredentialRepository(
        Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .build().credentialDao()
    )

    private suspend fun defaults() = repository.allCredentials.first().filter { it.isDefault }.map { it.username }

    @Test
    fun onlyOneCredentialIsEverDefault() = runBlocking {
        assertNull(repository.getDefaultCredential())
        repository.insertOrUpdateDefault(Credential(username = "a", password = "1", isDefault = false))
        assertNull(repository.getDefaultCredential())
        repository.insertOrUpdateDefault(Credential(username = "b", password = "2", isDefault = true))
        repository.insertOrUpdateDefault(Credential(username = "c", password = "3", isDefault = true))
        assertEquals(listOf("c"), defaults())
        val a = repository.allCredentials.first().first { it.username == "a" }
        repository.makeDefault(a.id)
        assertEquals(listOf("a"), defaults())
        assertEquals("a", repository.getDefaultCredential()?.username)
    }

    @Test
    fun insertWithSavedIdReplacesThatRow() = runBlocking {
        repository.insertOrUpdateDefault(Credential(username = "a", password = "1"))
        val saved = repository.allCredentials.first().single()
        repository.insertOrUpdateDefault(saved.copy(password = "new", isDefault = true))
        assertEquals(listOf(saved.copy(password = "new", isDefault = true)), repository.allCredentials.first())
    }
}
