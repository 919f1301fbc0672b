/*
 * Shows a startup splash and calls onAnimationFinished on a timer that does not depend on
 * animation progress. A one-shot transition from state 0 to state 1 drives two floats. slideOffset
 * brings two logo cards in from 120 dp either side. mergeProgress, which starts once the slide
 * ends, fades out the right card, enlarges the left one, brightens a glow and swaps the caption
 * for the wordmark. An infinite pulse adds a gentle breathing scale. Behind everything, 25 random
 * particles drift upward, moved by a per-frame loop whose tick state forces the Canvas to redraw.
 */
package com.example.ui.screens

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.rememberTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.R
import com.example.utils.FintechSoundSynthesizer

import kotlinx.coroutines.delay

@Composable
fun SplashScreen(onAnimationFinished: () -> Unit) {
    // 1. Synthesized startup sound, then finish after a short delay
    LaunchedEffect(Unit) {
        // The 1400 ms delay only starts once this call returns, because the two steps run in
        // sequence in one coroutine.
        FintechSoundSynthesizer.playSleekStartup()
        // The fuse ends 1150 ms after the transition starts (650 ms of slide plus 500 ms of fuse),
        // so 1400 ms leaves a short hold on the finished logo. Changing those durations does not
        // move this timer.
        delay(1400)
        onAnimationFinished()
    }

    // 2. Animation State Transitions
    val animationState = remember {
        // Current and target state both start at 0, so nothing animates until the effect below
        // raises the target.
        MutableTransitionState(0)
    }
    LaunchedEffect(Unit) {
        // Raising the target after the first composition makes every transition.animateFloat run
        // from its state-0 value to its state-1 value. If the state started at 1, nothing would
        // animate.
        animationState.targetState = 1
    }

    // Both values below come from this one transition. The fuse's delayMillis of 650 matches the
    // slide's duration, so the fuse starts right as the slide settles.
    val transition = rememberTransition(animationState, label = "SplashTransition")

    // Slide Transition Keyframes (Spring in from sides)
    val slideOffset by transition.animateFloat(
        transitionSpec = { tween(650, easing = CubicBezierEasing(0.34f, 1.56f, 0.64f, 1f)) }, // Spring/Bounce
        label = "Slide"
    ) { state ->
        if (state == 0) 0f else 1f
    }

    // Interlocking Fuse Transition Keyframe (Fragments click into place)
    val mergeProgress by transition.animateFloat(
        transitionSpec = { tween(500, delayMillis = 650, easing = FastOutSlowInEasing) },
        label = "Fuse"
    ) { state ->
        if (state == 0) 0f else 1f
    }

    // Runs for as long as the screen is composed, independent of the transition.
    val infiniteTransition = rememberInfiniteTransition(label = "GlowPulse")
    // Reverses between 1 and 1.08 every 800 ms. It only shows through the glow and through the
    // left card's scale once mergeProgress is above 0.
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse
        ), label = "ScalePulse"
    )

    // 3. Floating particle background drawn via Canvas
    val particles = remember {
        // The particles are created once per composition lifetime. Each starts with yRatio between
        // 1.0 and 2.0, so all begin at or below the bottom edge and rise into view.
        List(25) {
            // speed is between 10/1200 ≈ 0.0083 and 30/1200 = 0.025 of the screen height. The
            // frame loop scales it by 1.5, so each frame a particle moves about 0.0125 to 0.0375
            // of the height.
            Particle(
                xRatio = (0..100).random() / 100f,
                yRatio = (100..200).random() / 100f,
                speed = (10..30).random() / 1200f,
                radius = (4..12).random().toFloat(),
                color = when ((0..3).random()) {
                    0 -> Color(0xFFEBAC24).copy(alpha = 0.45f) // Gold
                    1 -> Color(0xFFFF8C00).copy(alpha = 0.45f) // Orange
                    2 -> Color(0xFF00C853).copy(alpha = 0.35f) // Green
                    else -> Color(0xFF29B6F6).copy(alpha = 0.35f) // Light blue
                }
            )
        }
    }

    // Holds the latest frame time only to invalidate the Canvas. The particle positions themselves
    // are computed from yRatio, not from this value.
    var tick by remember { mutableLongStateOf(0L) }
    LaunchedEffect(Unit) {
        // Loops until the LaunchedEffect is cancelled when the screen leaves composition.
        // withFrameMillis suspends until the next frame, so there is one update per frame.
        while (true) {
            withFrameMillis { frameTime ->
                tick = frameTime
                particles.forEach { particle ->
                    particle.yRatio -= particle.speed * 1.5f
                    // A particle wraps once it is fully above the top (< -0.1). It re-enters at
                    // 1.1, just below the bottom, and keeps its own speed, radius and colour.
                    if (particle.yRatio < -0.1f) {
                        particle.yRatio = 1.1f
                    }
                }
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFF020617), Color(0xFF0B132B))
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // Draw the particle Canvas animations
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Reading tick here makes each frame of the loop above redraw the moved particles.
            tick
            // Ratios are mapped to the current canvas size each draw, so positions adapt to any
            // screen size. The radius is in dp, converted to pixels here.
            particles.forEach { p ->
                drawCircle(
                    color = p.color,
                    radius = p.radius.dp.toPx(),
                    center = Offset(
                        x = p.xRatio * size.width,
                        y = p.yRatio * size.height
                    )
                )
            }
        }

        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Frame box holding the two interlocking logo cards
            Box(
                modifier = Modifier
                    .size(240.dp)
                    .padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                // Background glowing aura that brightens as the logos fuse
                val glowAlpha = mergeProgress * 0.45f

                // Its alpha is mergeProgress × 0.45, so the glow stays invisible until the fuse
                // begins and peaks at 0.45.
                Box(
                    modifier = Modifier
                        .size(140.dp)
                        .graphicsLayer {
                            alpha = glowAlpha
                            // With the pulse this gives a scale of 1.3 to about 1.404. It is
                            // applied in the layer, so it does not change the 140 dp layout size.
                            scaleX = scale * 1.3f
                            scaleY = scale * 1.3f
                        }
                        .background(
                            Brush.radialGradient(
                                listOf(Color(0xFFEBAC24).copy(alpha = 0.6f), Color.Transparent)
                            )
                        )
                )

                // First logo slides in from the left side
                val afrisubX = (-120f) * (1f - slideOffset)
                
                // The guard means scale is not read before the fuse starts. At full fuse the value
                // ranges from 1 + 0.15 × 1 = 1.15 to 1 + 0.15 × 1.08 = 1.162.
                val afrisubScale = if (mergeProgress > 0f) 1f + (0.15f * mergeProgress * scale) else 1f
                
                // Card container holding the logo icon
                Card(
                    modifier = Modifier
                        .size(90.dp)
                        .offset { IntOffset(afrisubX.dp.roundToPx(), 0) }
                        .scale(afrisubScale)
                        .shadow(
                            elevation = (6f + 12f * mergeProgress).dp,
                            shape = RoundedCornerShape(24.dp),
                            ambientColor = Color(0xFFEBAC24),
                            spotColor = Color(0xFFEBAC24)
                        ),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(8.dp)
                ) {
                    // ContentScale.Crop fills the 90 dp card, trimming the image's edges if its
                    // aspect ratio differs.
                    Image(
                        painter = painterResource(id = R.drawable.afrisub_logo),
                        contentDescription = "Paydrift Logo",
                        contentScale = ContentScale.Crop
                    )
                }

                // Second logo slides in from the right side and fades out as the logos fuse
                val zashtraxX = 120f * (1f - slideOffset)
                // Goes from 1 to 0 over the fuse. The card's offset still follows slideOffset,
                // which has settled by then.
                val fadeAlpha = 1f - mergeProgress
                
                // At mergeProgress above 0.99 the card is removed from composition entirely rather
                // than drawn at near-zero alpha.
                if (fadeAlpha > 0.01f) {
                    Card(
                        modifier = Modifier
                            .size(90.dp)
                            .offset { IntOffset(zashtraxX.dp.roundToPx(), 0) }
                            .alpha(fadeAlpha),
                        shape = RoundedCornerShape(24.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(6.dp)
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.zashtrax_corp_logo),
                            contentDescription = "Veltrio Logo",
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            }

            // The caption below targets 0.8 only while slideOffset > 0.8 and mergeProgress < 0.9.
            // So it fades in near the end of the slide and fades out late in the fuse, each time
            // over its own 500 ms tween.
            Spacer(modifier = Modifier.height(24.dp))

            // Wordmark & Tagline Typography
            val captionAlpha by animateFloatAsState(
                targetValue = if (slideOffset > 0.8f && mergeProgress < 0.9f) 0.8f else 0f,
                animationSpec = tween(500), label = "PowerText"
            )
            
            // Targets 1 once mergeProgress passes 0.8. The wordmark therefore starts fading in
            // slightly before the caption's target drops at 0.9, giving a brief overlap.
            val finalizedAppNameAlpha by animateFloatAsState(
                targetValue = if (mergeProgress > 0.8f) 1f else 0f,
                animationSpec = tween(600), label = "BrandText"
            )

            // Stacks the caption and the wordmark column in the same centred spot, so the
            // cross-fade swaps one for the other without shifting the layout.
            Box(contentAlignment = Alignment.Center) {
                // Stage 1: powered-by caption
                Text(
                    text = "Paydrift is powered by Veltrio Works.",
                    modifier = Modifier.alpha(captionAlpha),
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )

                // Stage 2: wordmark reveal
                Column(
                    modifier = Modifier.alpha(finalizedAppNameAlpha),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Uses the same gold as the glow and shadow so the revealed name matches the
                    // fused logo.
                    Text(
                        text = "Paydrift app",
                        color = Color(0xFFEBAC24),
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 1.sp
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "Reliability Redefined",
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 2.sp
                    )
                }
            }
        }
    }
}
