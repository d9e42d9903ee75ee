/* The stand-in's own file store, for running here: file bytes by path, for the file services and the temp file cache. */
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;

import kd.bos.form.control.UrlUtil;

public final class FileStore {

    private static final Map<String, byte[]> FILES = new TreeMap<>();

    private FileStore() {
    }

    public static Map<String, byte[]> all() {
        return FILES;
    }

    public static void clear() {
        FILES.clear();
    }

    /** Keeps the bytes under the path; a URL that carries id=PATH stands for that path. */
    public static String put(String path, InputStream in) {
        try {
            FILES.put(path(path), IOUtils.toByteArray(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return path;
    }

    /** The stored bytes of a path or a URL carrying id=PATH; a missing file fails. */
    public static InputStream get(String pathOrUrl) {
        byte[] bytes = FILES.get(path(pathOrUrl));
        if (bytes == null) {
            throw new IllegalStateException("no such file: " + pathOrUrl);
        }
        return new ByteArrayInputStream(bytes);
    }

    /** The path a URL stands for: its id= or path= parameter, or the path of an address on this machine. */
    public static String path(String pathOrUrl) {
        for (String parameter : new String[]{"id", "path"}) {
            String value = UrlUtil.getParam(pathOrUrl, parameter);
            if (value != null) {
                return value;
            }
        }
        return pathOrUrl.startsWith("http://127.0.0.1:") ? pathOrUrl.substring(pathOrUrl.indexOf('/', 7)) : pathOrUrl;
    }
}
