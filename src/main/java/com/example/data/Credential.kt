package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One saved portal login; at most one row has isDefault set.
 */
@Entity(tableName = "credentials")
data class Credential(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val username: String,
    val password: String,
    val isDefault: Boolean = false
)
