/* Stand-in of the platform for running here: closes and deletes quietly. */
package kd.bos.attachment.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public final class FileSecurityUtil {

    private FileSecurityUtil() {
    }

    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // closing quietly
            }
        }
    }

    public static void safeDeleteFile(File file) {
        if (file != null && !file.delete()) {
            file.deleteOnExit();
        }
    }
}
