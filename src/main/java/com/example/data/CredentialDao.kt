package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import kotlinx.coroutines.flow.Flow

@Dao
abstract class CredentialDao {
    @Query("SELECT * FROM credentials ORDER BY id")
    abstract fun getAll(): Flow<List<Credential>>

    @Query("SELECT * FROM credentials WHERE isDefault = 1 LIMIT 1")
    abstract suspend fun getDefault(): Credential?

    // REPLACE: a credential whose id is already saved overwrites that row.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(credential: Credential): Long

    // Sets the flag on the given row and clears it on every other one.
    @Query("UPDATE credentials SET isDefault = (id = :id)")
    abstract suspend fun makeDefault(id: Int)

    @Query("DELETE FROM credentials WHERE id = :id")
    abstract suspend fun deleteById(id: Int)

    @Transaction
    open suspend fun insertOrUpdateDefault(credential: Credential) {
        val id = insert(credential)
        if (credential.isDefault) makeDefault(id.toInt())
    }
}
