/*
 * Turns a string into gzip-compressed bytes held in memory. The string is encoded as UTF-8 and
 * written through a GZIPOutputStream into a byte buffer, and a debug line is logged under the
 * class's simple name. Any failure is rethrown unchecked.
 */
package app.support;

import org.jetbrains.annotations.NotNull;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import kotlin.jvm.internal.Intrinsics;

public final class GzipCompressor {
    @NotNull
    private final String tag;

    @NotNull
    public final byte[] compress(@NotNull String data) {
        try {
            Intrinsics.checkNotNullParameter(data, "data");
            AppLogger appLogger = AppLogger.INSTANCE;
            String str = this.tag;
            Intrinsics.checkNotNull(str);
            appLogger.logDebug(str, "compress");

            // The initial capacity is the string's character count. This is only a starting size,
            // and the buffer grows if the output is larger.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length());
            final OutputStream outputStream = new GZIPOutputStream(baos);

            final byte[] bytes = data.getBytes(kotlin.text.Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");

            outputStream.write(bytes);
            // The stream has to be closed before the bytes are read, because close writes the
            // remaining deflated data and the gzip trailer. Read before that, the result would be
            // a truncated gzip stream.
            outputStream.close();

            final byte[] toByteArray = baos.toByteArray();

            baos.close();
            Intrinsics.checkNotNull(toByteArray);

            return toByteArray;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public GzipCompressor() {
        this.tag = GzipCompressor.class.getSimpleName();
    }
}
