// Stand-in for jp.wasabeef:blurry, which no registry serves here. Same entry points as the library
// for what the app calls: Blurry.with(context).radius(r).sampling(s).color(c).capture(view).into(imageView).
// capture draws the view into a bitmap scaled down by the sampling factor, blurs it with a simple
// box blur of the given radius (three passes, horizontal then vertical, approximating a Gaussian),
// paints the overlay colour over it and sets the result on the ImageView.
package jp.wasabeef.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

public final class Blurry {

    private Blurry() {
    }

    public static Composer with(Context context) {
        return new Composer(context);
    }

    /** Options shared by capture: radius in pixels of the down-sampled bitmap, sampling factor, overlay colour. */
    public static final class Composer {
        private final Context context;
        private int radius = 25;
        private int sampling = 1;
        private int color = Color.TRANSPARENT;

        Composer(Context context) {
            this.context = context;
        }

        public Composer radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Composer sampling(int sampling) {
            this.sampling = sampling;
            return this;
        }

        public Composer color(int color) {
            this.color = color;
            return this;
        }

        public ImageComposer capture(View capture) {
            return new ImageComposer(context, capture, radius, sampling, color);
        }
    }

    /** Blurs the captured view into an ImageView. */
    public static final class ImageComposer {
        private final Context context;
        private final View capture;
        private final int radius;
        private final int sampling;
        private final int color;

        ImageComposer(Context context, View capture, int radius, int sampling, int color) {
            this.context = context;
            this.capture = capture;
            this.radius = radius;
            this.sampling = sampling;
            this.color = color;
        }

        public void into(ImageView target) {
            Bitmap blurred = blur(capture, radius, sampling, color);
            if (blurred == null) {
                return;
            }
            target.setImageDrawable(new BitmapDrawable(context.getResources(), blurred));
        }
    }

    /** Returns null for a view that has not been laid out yet (zero width or height). */
    static Bitmap blur(View view, int radius, int sampling, int color) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        int factor = Math.max(1, sampling);
        int scaledWidth = Math.max(1, width / factor);
        int scaledHeight = Math.max(1, height / factor);

        Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / factor, 1f / factor);
        view.draw(canvas);

        int[] pixels = new int[scaledWidth * scaledHeight];
        bitmap.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
        boxBlur(pixels, scaledWidth, scaledHeight, Math.max(0, radius));
        bitmap.setPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);

        if (Color.alpha(color) != 0) {
            new Canvas(bitmap).drawColor(color);
        }
        return bitmap;
    }

    /** Three passes of a horizontal and a vertical running-sum box blur over ARGB pixels, in place. */
    static void boxBlur(int[] pixels, int width, int height, int radius) {
        if (radius < 1) {
            return;
        }
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            blurLine(pixels, buffer, width, height, radius, true);
            blurLine(buffer, pixels, width, height, radius, false);
        }
    }

    private static void blurLine(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            // Edge pixels are repeated beyond the borders.
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] =
                        ((int) (a / window) << 24) | ((int) (r / window) << 16) | ((int) (g / window) << 8) | (int) (b / window);
                int leaving = in[index(line, clamp(i - radius, length), width, horizontal)];
                int entering = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
