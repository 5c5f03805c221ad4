package app.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Set;

public final class MiscUtils {

    @Nullable private static volatile Handler mainHandler = null;
    public static final int NO_FLAGS = 0;

    private MiscUtils() {
    }

    // Null-safe equality check.
    public static boolean objectsEqual(@Nullable Object a, @Nullable Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int getBitmapByteSize(int width, int height, @Nullable Bitmap.Config config) {
        final int bytesPerPixel;
        switch (config != null ? config : Bitmap.Config.ARGB_8888) {

            case ALPHA_8:
                bytesPerPixel = 1;
                break;
            case RGB_565:
            case ARGB_4444:
                bytesPerPixel = 2;
                break;
            case RGBA_F16:
                bytesPerPixel = 8;
                break;
            default:
                bytesPerPixel = 4;
                break;
        }
        return width * height * bytesPerPixel;
    }

    /**
     * Returns the in-memory size of a Bitmap in bytes, falling back to the row bytes times the
     * height if {@link Bitmap#getAllocationByteCount()} throws.
     *
     * @param bitmap The Bitmap whose size to obtain
     * @return The total number of bytes of memory in use by the Bitmap
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapAllocationSize(@NonNull Bitmap bitmap) {
        if (bitmap.isRecycled()) {
            throw new IllegalStateException("Cannot obtain size for recycled Bitmap: "
                    + bitmap + "[" + bitmap.getWidth() + "x" + bitmap.getHeight() + "] " +
                    bitmap.getConfig());
        }
        try {
            return bitmap.getAllocationByteCount();
        } catch (NullPointerException e) {
            return bitmap.getHeight() * bitmap.getRowBytes();
        }
    }

    /**
     * Converts a Set to an ArrayList, filtering out any null values
     * @param target The Set whose elements are to be placed into this list.
     * @return A new list containing the non-null elements of the given set.
     */
    @NonNull
    public static ArrayList toNonNullList(@NonNull Set target) {
        final ArrayList list = new ArrayList<>(target.size());
        for (Object e : target) { if (e != null) list.add(e); }
        return list;
    }

    private static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (MiscUtils.class) {
                if (mainHandler == null) {
                    // Anything posted to mainHandler will be run on the main thread.
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static int combineHash(int currentHash, @Nullable Object newObj) {
        int result = 31 * currentHash + (newObj == null ? 0 : newObj.hashCode());
        return result;
    }

    public static boolean isNotMainThread() {
        return !(Looper.myLooper() == Looper.getMainLooper());
    }

    // Integer.MIN_VALUE is accepted as well as positive values.
    public static boolean bothPositive(int a, int b) {
        return (a > 0 || a == Integer.MIN_VALUE) && (b > 0 || b == Integer.MIN_VALUE);
    }

    /** Enqueues a {@link Runnable} that is guaranteed to run on the app's main thread */
    public static void postToMainThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void removeFromMainThread(Runnable runnable) {
        getMainHandler().removeCallbacks(runnable);
    }

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    private static final char[] scratchChars = new char[64];

    // Hex-encodes 32-byte input into a shared 64-char buffer; other lengths use their own buffer.
    @NonNull
    public static String bytesToHex(@NonNull byte[] bytes) {
        char[] c = bytes.length * 2 == scratchChars.length ? scratchChars : new char[bytes.length * 2];

        synchronized (c) {
            for (int i = 0; i < bytes.length; ++i) {
                int b = bytes[i] & 255;
                c[i * 2] = HEX_DIGITS[b >>> 4];
                c[i * 2 + 1] = HEX_DIGITS[b & 15];
            }
            return new String(c);
        }
    }
}
