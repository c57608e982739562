/*
 * Loads an image from a Uri into an ImageView through Glide, cropped to a circle, with caching
 * turned off.
 */
package com.miterix.supersonic.utils

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

object ImageUtils {
    /**
     * 以圆形裁剪显示图片，不使用磁盘和内存缓存
     * */
    fun showImage(context: Context, uri: Uri, imageView: ImageView) {
        // Glide.with ties the request to the given context's lifecycle, and with both caches
        // skipped each call decodes the uri afresh.
        Glide.with(context)
            .load(uri)
            .apply(RequestOptions.bitmapTransform(CircleCrop()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
            .into(imageView)
    }
}
