/* Stand-in of the platform for running here: a file service over the stand-in's file store. */
package kd.bos.fileservice;

import java.io.InputStream;

import standin.FileStore;

public class FileService {

    public String upload(FileItem item) {
        return FileStore.put(item.getPath(), item.getInputStream());
    }

    public InputStream getInputStream(String path) {
        return FileStore.get(path);
    }
}
