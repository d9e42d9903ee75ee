/* Stand-in of the platform for running here: a file service over the stand-in's file store. */
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

import standin.FileStore;

public class FileService {

    public String upload(FileItem item) {
        return FileStore.put(item.getPath(), item.getInputStream());
    }

    public InputStream getInputStream(String path) {
        return FileStore.get(path);
    }

    /** Writes the requested files into a zip, in the request's folders. */
    public void batchDownload(BatchDownloadRequest request, OutputStream out, String userAgent) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(out);
        write(zip, "", request.getFiles(), request.getDirs());
        zip.finish();
    }

    private void write(ZipOutputStream zip, String folder, BatchDownloadRequest.File[] files, BatchDownloadRequest.Dir[] dirs) throws IOException {
        for (BatchDownloadRequest.File file : files) {
            zip.putNextEntry(new ZipEntry(folder + file.getName()));
            IOUtils.copy(FileStore.get(file.getUrl()), zip);
            zip.closeEntry();
        }
        for (BatchDownloadRequest.Dir dir : dirs) {
            write(zip, folder + dir.getName() + "/", dir.getFiles(), dir.getDirs());
        }
    }
}
