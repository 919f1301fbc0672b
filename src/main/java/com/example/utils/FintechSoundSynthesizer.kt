package com.example.utils

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack

import java.nio.ByteBuffer
import java.nio.ByteOrder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.min
import kotlin.math.sin

/**
 * Synthesizes the splash's startup chime in code: a rising C-major arpeggio of bell-like tones,
 * each under a short attack and an exponential decay. No sound file is shipped.
 */
object FintechSoundSynthesizer {
    private const val SAMPLE_RATE = 44100
    private val NOTES = doubleArrayOf(523.25, 659.25, 783.99, 1046.50)
    private const val NOTE_GAP_SECONDS = 0.09
    private const val LENGTH_SECONDS = 0.9

    /** Computes the samples off the main thread and returns as soon as playback has started. */
    suspend fun playSleekStartup() = withContext(Dispatchers.Default) {
        val frames = (SAMPLE_RATE * LENGTH_SECONDS).toInt()
        val pcm = ByteBuffer.allocate(frames * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until frames) {
            val t = i.toDouble() / SAMPLE_RATE
            var mix = 0.0
            NOTES.forEachIndexed { n, freq ->
                val dt = t - n * NOTE_GAP_SECONDS
                if (dt >= 0) {
                    val envelope = min(1.0, dt / 0.005) * exp(-dt * 5)
                    mix += envelope * (sin(2 * PI * freq * dt) + 0.3 * sin(4 * PI * freq * dt))
                }
            }
            pcm.putShort((mix * 0.2 * Short.MAX_VALUE).toInt().coerceIn(-Short.MAX_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
        }
        val track = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(SAMPLE_RATE)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build()
            )
            .setTransferMode(AudioTrack.MODE_STATIC)
            .setBufferSizeInBytes(pcm.capacity())
            .build()
        track.write(pcm.array(), 0, pcm.capacity())
        // Frees the track once the last frame has played.
        track.notificationMarkerPosition = frames
        track.setPlaybackPositionUpdateListener(object : AudioTrack.OnPlaybackPositionUpdateListener {
            override fun onMarkerReached(t: AudioTrack) = t.release()
            override fun onPeriodicNotification(t: AudioTrack) = Unit
        })
        track.play()
    }
}
