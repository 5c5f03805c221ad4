/*
 * Asks each header parser, in list order, for an int result or an image type and returns the first
 * answer that is not the no-answer value (-1 or UNKNOWN). a and c read from one InputStream: it is
 * marked once and reset after every parser, so each parser starts at the same byte. b and d
 * instead open a new FileInputStream on the rewinder's descriptor for each parser, wrap it in w_2
 * and close it afterwards. An empty parser list, or a list where every parser declines, gives -1
 * or UNKNOWN.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.w_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class a_2 {

    public static int a(@NonNull ArrayPool pool, @Nullable InputStream stream, @NonNull List parsers) throws IOException {
        // A null stream gives -1 without consulting any parser.
        if (stream == null) {
            return -1;
        } else {
            // Streams that report no mark support are wrapped in w_2 before mark and reset are
            // called on them.
            if (!stream.markSupported()) {
                stream = new w_2(stream, pool);
            }

            // Allows the stream to be rewound after each parser has read the header.
            stream.mark(5242880);
            // The mark above allows 5242880 bytes (5 MiB) to be read before reset. Under the
            // InputStream contract, a parser that reads further may make reset fail with an
            // IOException.
            int size = parsers.size();

            for (int index = 0; index < size; ++index) {
                ImageHeaderParser parser = (ImageHeaderParser) parsers.get(index);

                int orientation;
                try {
                    orientation = parser.b(stream, pool);
                } finally {
                    // reset sits in finally so the next parser sees the stream at the marked
                    // position even when a parser throws. The exception still propagates and stops
                    // the loop.
                    stream.reset();
                }

                // First answer wins: for parsers [p1, p2], where p1 returns -1 and p2 returns 6,
                // the result is 6 and no later parser runs.
                if (orientation != -1) {
                    return orientation;
                }
            }

            return -1;
        }
    }

    @RequiresApi(21)
    public static int b(@NonNull List<ImageHeaderParser> parsers, @NonNull ParcelFileDescriptorRewinder rewinder, @NonNull ArrayPool pool) throws IOException {
        int size = parsers.size();
        int index = 0;

        while (index < size) {
            ImageHeaderParser parser = parsers.get(index);
            w_2 stream = null;

            int orientation;
            try {
                // Each parser gets its own stream built from the descriptor returned by
                // rewinder.a(), so no mark limit applies here.
                stream = new w_2(new FileInputStream(rewinder.a().getFileDescriptor()), pool);
                orientation = parser.b(stream, pool);
            } finally {
                // stream stays null if building it threw. An IOException from close is dropped so
                // it cannot replace the parser's result or exception.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }

                // rewinder.a() is called again after every attempt, whether the parser returned or
                // threw, before the next parser opens its stream.
                rewinder.a();
            }

            if (orientation != -1) {
                return orientation;
            }

            ++index;
        }

        return -1;
    }

    @NonNull
    public static ImageHeaderParser.ImageType c(@NonNull ArrayPool pool, @Nullable InputStream stream, @NonNull List parsers) throws IOException {
        if (stream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } else {
            // Same mark-and-reset scheme as a, but the answer is an image type and UNKNOWN means
            // the parser declined.
            if (!stream.markSupported()) {
                stream = new w_2(stream, pool);
            }

            // Allows the stream to be rewound after each parser has read the header.
            stream.mark(5242880);
            int size = parsers.size();

            for (int index = 0; index < size; ++index) {
                ImageHeaderParser parser = (ImageHeaderParser) parsers.get(index);

                ImageHeaderParser.ImageType type;
                try {
                    type = parser.c(stream);
                } finally {
                    stream.reset();
                }

                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            }

            return ImageHeaderParser.ImageType.UNKNOWN;
        }
    }

    @NonNull
    @RequiresApi(21)
    public static ImageHeaderParser.ImageType d(@NonNull List<ImageHeaderParser> parsers, @NonNull ParcelFileDescriptorRewinder rewinder, @NonNull ArrayPool pool) throws IOException {
        int size = parsers.size();
        int index = 0;

        while (index < size) {
            ImageHeaderParser parser = parsers.get(index);
            w_2 stream = null;

            ImageHeaderParser.ImageType type;
            try {
                // As in b, a fresh w_2 stream over the descriptor is built for every parser and
                // closed in the finally block below.
                stream = new w_2(new FileInputStream(rewinder.a().getFileDescriptor()), pool);
                type = parser.c(stream);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }

                rewinder.a();
            }

            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }

            ++index;
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
