/*
 * Decodes images from a file path or a resource and shapes them to a requested size. loadFromFd
 * and loadFromResource follow the same two-pass pattern. A bounds-only decode fills the source
 * dimensions, and calculateInSize picks a power-of-two subsample from them. The real decode then
 * runs at that reduced size, and createScaleBitmap stretches the result to exactly the requested
 * width and height. resizeAndCropCenter instead scales a bitmap to cover a square and crops the
 * overflow evenly from both sides.
 */
package cn.dradaria.cloud.storage.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ImageLoaderUtil {
    public static Bitmap loadSrcBitmapFromFd(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Null input gives null, and a bitmap that is already size by size is returned as the same
     * object.
     */
    public static Bitmap resizeAndCropCenter(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == size && height == size) {
            return bitmap;
        }
        // The shorter side is scaled to size so the square is fully covered. Example: 200x100 with
        // size 50 gives scale 0.5 and a 100x50 drawing shifted by -25 on x, so 25 pixels are cut
        // from each side.
        float scale = size / ((float) Math.min(width, height));
        // The target keeps the source's config when it has one.
        Bitmap target = Bitmap.createBitmap(size, size, getConfig(bitmap));
        int scaledWidth = Math.round(((float) bitmap.getWidth()) * scale);
        int scaledHeight = Math.round(((float) bitmap.getHeight()) * scale);
        Canvas canvas = new Canvas(target);
        canvas.translate((size - scaledWidth) / 2.0f, (size - scaledHeight) / 2.0f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint(6));
        return target;
    }

    public static Bitmap.Config getConfig(Bitmap bitmap) {
        if (bitmap != null && bitmap.getConfig() != null) {
            return bitmap.getConfig();
        }
        // Fallback used when the bitmap or its config is null.
        return Bitmap.Config.ARGB_8888;
    }

    public static Bitmap loadFromFd(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight; inJustDecodeBounds must be cleared
        // again before the second decode, or that decode returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        // A failed decode returns null without scaling.
        return decoded != null ? createScaleBitmap(decoded, width, height) : decoded;
    }

    public static Bitmap loadFromResource(Resources resources, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calculateInSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeResource(resources, resId, options);
        return decoded != null ? createScaleBitmap(decoded, width, height) : decoded;
    }

    /**
     * Doubles the sample size while both halved source dimensions, divided by it, stay above the
     * request, so the decoded image remains larger than the request. Example: 4000x3000 with a
     * 500x500 request gives halves 2000x1500, and the size moves 1, 2, 4 and stops because 1500/4
     * = 375 <= 500, so the decode is 1000x750. A source no larger than the request on either side
     * gives 1.
     */
    private static int calculateInSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (true) {
                if (halfHeight / inSampleSize <= reqHeight || halfWidth / inSampleSize <= reqWidth) {
                    break;
                }
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static Bitmap createScaleBitmap(Bitmap bitmap, int width, int height) {
        // Stretches to exactly width by height without keeping the aspect ratio; filter false
        // means no bilinear filtering.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // Recycles the source only when a new bitmap was made, because createScaledBitmap can
        // return the same object when the size already matches.
        if (bitmap != scaled) {
            bitmap.recycle();
        }
        return scaled;
    }

}
