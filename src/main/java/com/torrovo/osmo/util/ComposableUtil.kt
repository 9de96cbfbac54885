/*
 * Hosts a classic ImageView inside Compose so Glide can load a remote image into it, with a single
 * avatar drawable shown while loading and on failure. The factory block builds the view once and
 * fixes its scale type, and the update block issues the Glide request after the view is created
 * and again on later recompositions.
 */
package com.torrovo.osmo.util

import android.widget.ImageView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.Glide
import com.torrovo.osmo.R

@Composable
fun GlideImage(
    url: String,
    altText: String?,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Crop
) {
    // The composition's context, not the view's own, is what the Glide request is bound to.
    val context = LocalContext.current
    AndroidView(
        factory = { ctx ->
            ImageView(ctx).apply {
                // Only Crop and Fit are mapped; any other ContentScale, such as Inside or
                // FillBounds, falls back to FIT_CENTER, the same as Fit.
                scaleType = when(scale) {
                    ContentScale.Crop -> ImageView.ScaleType.CENTER_CROP
                    ContentScale.Fit -> ImageView.ScaleType.FIT_CENTER
                    else -> ImageView.ScaleType.FIT_CENTER
                }
            }
        },
        modifier = modifier,
        update = { imageView ->
            Glide.with(context)
                .load(url)
                .placeholder(R.drawable.ic_avatar_single)
                .fallback(R.drawable.ic_avatar_single)
                .error(R.drawable.ic_avatar_single)
                .into(imageView)
        }
    )
}
