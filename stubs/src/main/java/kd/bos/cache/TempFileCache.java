/* Stand-in of the platform for running here: temporary files, kept in the stand-in's file store under tempfile/. */
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.UUID;

import standin.FileStore;

public class TempFileCache {

    /** Keeps the file and gives a URL that carries id=PATH. */
    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        return "/tempfile/download.do?id=" + FileStore.put("/tempfile/" + UUID.randomUUID() + "/" + name, in);
    }

    public String saveAsUrl(String name, byte[] bytes, int timeoutSeconds) {
        return saveAsUrl(name, new ByteArrayInputStream(bytes), timeoutSeconds);
    }

    public InputStream getInputStream(String url) {
        return FileStore.get(url);
    }
}
