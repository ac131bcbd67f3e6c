package com.brirevik.spire.share.convert

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import com.brirevik.spire.R
import com.brirevik.spire.common.utils.BitmapUtils
import com.brirevik.spire.common.utils.zerror
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper methods for drawing text on top of Android bitmaps
 */
object BitmapTextDrawUtils {

  /**
   * Helper method for drawing text to bitmap
   *
   * Draw directly on the provided [bitmap]
   */
  private fun drawTextOnBitmap(
    context: Context,
    bitmap: Bitmap,
    text: String,
    y: Int,
    margin: Int
  ): Bitmap {
    // Build pixel values based upon display density
    val scale = context.resources.displayMetrics.density
    val canvas = Canvas(bitmap)

    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    textPaint.color = context.getColor(R.color.colorWhite)
    textPaint.typeface = Typeface.DEFAULT_BOLD
    // Text size 14 is scaled by density: at density 3 this is 42 px.
    textPaint.textSize = 14f * scale
    textPaint.setShadowLayer(1f, 0f, 1f, Color.WHITE)

    // The scaled margin is subtracted once and split by centering. Width 1080, margin 20, density
    // 3 gives 1020 px of text width and textX 30.
    val textWidth = canvas.width - (margin * scale).toInt()
    // Long text wraps to at most three centered lines, ellipsized at the end.
    val staticLayout = StaticLayout.Builder
        .obtain(text, 0, text.length, textPaint, textWidth)
        .setAlignment(Layout.Alignment.ALIGN_CENTER)
        .setMaxLines(3)
        .setEllipsize(TextUtils.TruncateAt.END)
        .build()
    val textX = (bitmap.width - textWidth) / 2
    val textY = y

    // Render the text layout onto the canvas
    canvas.save()
    // y is used as raw pixels, unlike margin, which is density-scaled.
    canvas.translate(textX.toFloat(), textY.toFloat())
    staticLayout.draw(canvas)
    canvas.restore()

    return bitmap
  }

  /**
   * A helper method for drawing some text onto an image of type PNG.
   *
   * Returns false if the file is not a PNG or the image could not be written back.
   *
   * NOTE: the implementation follows a naive approach that directly draws text onto the image file.
   */
  suspend fun drawTextToImageFile(
    context: Context,
    file: File,
    text: String,
    y: Int,
    margin: Int
  ): Boolean {
    // Only the extension is checked, ignoring case; the file contents are not inspected.
    if (file.extension.lowercase() != "png") {
      zerror("Provided image file is not a PNG")
      return false
    }

    return withContext(Dispatchers.Default) {
      // Canvas needs a mutable bitmap, because drawTextOnBitmap draws on this instance in place.
      val bitmap = BitmapUtils.getBitmapFromFile(file, true)
      drawTextOnBitmap(context, bitmap, text, y, margin)

      var output: OutputStream? = null
      return@withContext try {
        // This overwrites the source image with the version that has the text on it.
        output = FileOutputStream(file)
        // The result of compress is returned; PNG is lossless, so the quality of 100 has no
        // effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
      } catch (ex: IOException) {
        zerror("Failed to compress bitmap with text overlay")
        false
      } finally {
        // If opening the stream threw, output is still null and both calls are skipped.
        output?.flush()
        output?.close()
      }
    }
  }
}
