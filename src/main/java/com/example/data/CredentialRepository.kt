package com.example.data

import kotlinx.coroutines.flow.Flow

class CredentialRepository(private val dao: CredentialDao) {
    val allCredentials: Flow<List<Credential>> = dao.getAll()

    suspend fun getDefaultCredential(): Credential? = dao.getDefault()

    suspend fun insertOrUpdateDefault(credential: Credential) = dao.insertOrUpdateDefault(credential)

    suspend fun makeDefault(id: Int) = dao.makeDefault(id)

    suspend fun deleteCredentialById(id: Int) = dao.deleteById(id)
}
