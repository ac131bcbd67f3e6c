// Stand-in for com.theartofdev.edmodo:android-image-cropper's CropImageView, which no registry serves here. Only what
// the app calls: an ImageView that loads an image from a Uri (off the main thread), and crops it on a background thread to
// the largest centred rectangle of the fixed aspect ratio (1:1 unless set otherwise) no smaller than the minimum result
// size, scaled to the requested size; the result reaches the listener on the main thread. No crop overlay is drawn.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import java.io.InputStream;

public class CropImageView extends ImageView {

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public boolean isSuccessful() { return error == null; }
        public Bitmap getBitmap() { return bitmap; }
        public Exception getError() { return error; }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private Bitmap image;
    private int minWidth = 40, minHeight = 40, aspectX = 1, aspectY = 1;
    private boolean fixedAspectRatio, showCropOverlay = true;
    private OnCropImageCompleteListener listener;

    public CropImageView(Context context) { this(context, null); }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setMinCropResultSize(int width, int height) { minWidth = width; minHeight = height; }
    public void setFixedAspectRatio(boolean fixed) { fixedAspectRatio = fixed; }
    public void setAspectRatio(int x, int y) { aspectX = x; aspectY = y; fixedAspectRatio = true; }
    public void setShowCropOverlay(boolean show) { showCropOverlay = show; invalidate(); }
    public boolean isShowCropOverlay() { return showCropOverlay; }
    public void setOnCropImageCompleteListener(OnCropImageCompleteListener l) { listener = l; }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setImageUriAsync(Uri uri) {
        new Thread(() -> {
            Bitmap loaded = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                loaded = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            Bitmap result = loaded;
            // A stream that cannot be opened or decoded keeps the old image and reports nothing
            // here; the library reports each load, errors included, to an
            // OnSetImageUriCompleteListener.
            main.post(() -> { if (result != null) setImageBitmap(result); });
        }, "CropImageView-load").start();
    }

    public void getCroppedImageAsync(int reqWidth, int reqHeight) {
        Bitmap source = image;
        new Thread(() -> {
            CropResult result;
            try {
                if (source == null) throw new IllegalStateException("No image to crop");
                int w = source.getWidth(), h = source.getHeight();
                if (fixedAspectRatio) {
                    if ((long) w * aspectY > (long) h * aspectX) w = h * aspectX / aspectY; else h = w * aspectY / aspectX;
                }
                if (w < minWidth || h < minHeight) throw new IllegalStateException("Crop smaller than the minimum size");
                Bitmap crop = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
                // The crop is stretched to exactly reqWidth by reqHeight, enlarging it if needed;
                // the library's two-argument getCroppedImageAsync uses
                // RequestSizeOptions.RESIZE_INSIDE, which only shrinks and keeps the aspect ratio.
                result = new CropResult(Bitmap.createScaledBitmap(crop, reqWidth > 0 ? reqWidth : w, reqHeight > 0 ? reqHeight : h, true), null);
            } catch (Exception e) {
                result = new CropResult(null, e);
            }
            CropResult done = result;
            main.post(() -> { if (listener != null) listener.onCropImageComplete(this, done); });
        }, "CropImageView-crop").start();
    }
}
