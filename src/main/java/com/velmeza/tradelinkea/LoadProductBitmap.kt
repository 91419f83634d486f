package com.velmeza.tradelinkea

import android.graphics.Bitmap
import com.velmeza.tradelinkea.utils.ImageUtils

// Loads the product image used by MainActivity.loadProductImages
internal suspend fun loadProductBitmap(activity: MainActivity): Bitmap? {
    // May return null, so callers must handle a missing image.
    return ImageUtils.loadImageFromAnySource(activity, activity.productImagePath)
}
