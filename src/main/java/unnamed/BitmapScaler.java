package unnamed;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for album art (scale) and the blurred wallpaper preview (blur).
 */
public class BitmapScaler {

    /**
     * Scales the bitmap so that its longer side is size pixels, keeping the aspect ratio.
     */
    public static Bitmap scale(Bitmap bitmap, int size) {
        // A null bitmap or a size of zero or less returns the input unchanged.
        if (bitmap == null || size <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For example, 400x200 with size 100 gives ratio 0.25 and 100x50. A larger size scales up.
        float ratio = (float) size / Math.max(width, height);
        // Each side is at least 1 pixel, because createScaledBitmap rejects a side of 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)),
                Math.max(1, Math.round(height * ratio)), true);
    }

    /**
     * Shrinks the bitmap by scale, then box-blurs it with the given radius (one horizontal and
     * one vertical pass).
     */
    public static Bitmap blur(Bitmap bitmap, float scale, int radius) {
        // For example, scale 0.25 turns 1080x1920 into 270x480, with each side at least 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        // The first pass blurs rows into temp. The second blurs columns back into pixels, which
        // then holds the result.
        boxBlur(pixels, temp, width, height, radius, 1, width);
        boxBlur(temp, pixels, height, width, radius, width, 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    // averages each pixel with its neighbours within radius along one direction (step), line by line
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges and count divides by the pixels actually
                // taken. For example, radius 2 at i = 0 averages 3 pixels.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    // >>> keeps alpha unsigned; >> would sign-extend alpha values of 128 or more.
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    count++;
                }
                // Integer division truncates, so each channel rounds down.
                out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
