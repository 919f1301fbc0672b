/*
 * Particle record; of its fields, only yRatio can be reassigned.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Color

data class Particle(
    val xRatio: Float,
    var yRatio: Float,
    val speed: Float,
    val radius: Float,
    val color: Color
)
