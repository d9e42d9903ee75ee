/* Stand-in of the platform for running here: the file service's paths. */
package kd.bos.fileservice.extension;

public class FileServiceExt {

    /** A stored file's real path: in the stand-in its stored path itself. */
    public String getRealPath(String path) {
        return path;
    }
}
