/*
 * Creates temporary files in a "shared" subdirectory of a caller-given root, and empties the
 * "shared" subdirectory of the application's files directory. Files created with the files
 * directory as root are the ones deleteOrphanTranscriptFiles() later removes.
 */
package app.support;

import com.welvonor.android.application.WelvonorApplication;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FileUtils {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @NotNull
        public static final File createSharedTempFile(@NotNull File root, @NotNull String prefix, @NotNull String suffix) throws IOException {
            Intrinsics.checkNotNullParameter(root, "root");
            Intrinsics.checkNotNullParameter(prefix, "prefix");
            Intrinsics.checkNotNullParameter(suffix, "suffix");

            File sharedDirectory = new File(root, "shared");
            // The result of mkdirs() is ignored because it is also false when the directory
            // already exists. If the directory is unusable, createTempFile reports that by
            // throwing an IOException.
            sharedDirectory.mkdirs();
            // File.createTempFile puts generated characters between prefix and suffix so that
            // repeated calls get distinct names. It throws IllegalArgumentException when prefix is
            // shorter than three characters.
            File createTempFile = File.createTempFile(prefix, suffix, sharedDirectory);
            Intrinsics.checkNotNullExpressionValue(createTempFile, "createTempFile(...)");
            return createTempFile;
        }

        /**
         * Deletes every entry in the directory, with no check of name or age, and ignores each
         * delete result. Any exception is logged instead of thrown, so callers cannot tell whether
         * cleanup happened.
         */
        public static final void deleteOrphanTranscriptFiles() {
            try {
                final File sharedDirectory = new File(WelvonorApplication.Companion.getAppContext().getFilesDir(), "shared");

                if (sharedDirectory.exists()) {
                    final File[] files = sharedDirectory.listFiles();
                    // listFiles() returns null when the path is not a directory or cannot be read.
                    // Both that case and an empty directory end the method early.
                    if ((files == null || files.length == 0)) {
                        return;
                    }
                    for (File file : files) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                AppLogger.INSTANCE.logError("FileUtils", "deleteOrphanTranscriptFiles : exception " + e);
            }
        }

    }
}
