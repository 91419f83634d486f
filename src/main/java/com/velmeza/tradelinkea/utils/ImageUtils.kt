package com.velmeza.tradelinkea.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Loads a bitmap from whatever form an image reference takes in the app: a web URL, a
 * content:// / file:// / android.resource:// URI, or a plain file path.
 */
object ImageUtils {

    private const val TAG = "ImageUtils"

    // Returns null for an empty source or one that cannot be loaded.
    suspend fun loadImageFromAnySource(context: Context, source: String?): Bitmap? {
        if (source.isNullOrEmpty()) return null
        return withContext(Dispatchers.IO) {
            try {
                val model: Any = when {
                    source.startsWith("http://") || source.startsWith("https://") -> source
                    source.contains("://") -> Uri.parse(source)
                    else -> File(source)
                }
                Glide.with(context.applicationContext).asBitmap().load(model).submit().get()
            } catch (e: Exception) {
                Log.e(TAG, "Cannot load image from $source: ${e.message}")
                null
            }
        }
    }
}
