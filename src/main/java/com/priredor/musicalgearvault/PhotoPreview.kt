/*
 * Decodes an image from a plain path or a URI string and draws it cropped to the modifier's
 * bounds, or a labelled placeholder box when decoding fails.
 */
package com.priredor.musicalgearvault

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import java.io.File

/** Shows the image at a file path or URI string, or a plain box when it cannot be read. */
@Composable
fun PhotoPreview(path: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Keyed on path, so decoding runs once per path rather than on every recomposition; any
    // exception becomes null.
    val bitmap = remember(path) {
        runCatching {
            val uri = Uri.parse(path)
            // A string with no scheme, such as /data/x.jpg, is opened as a file; file: and
            // content: URIs go through the content resolver.
            val input = if (uri.scheme == null) File(path).inputStream() else context.contentResolver.openInputStream(uri)
            input?.use { BitmapFactory.decodeStream(it) }
        }.getOrNull()
    }
    if (bitmap != null) {
        Image(bitmap.asImageBitmap(), contentDescription = path, modifier = modifier, contentScale = ContentScale.Crop)
    } else {
        Box(modifier.background(MaterialTheme.colorScheme.surfaceVariant)) { Text("No image") }
    }
}
