/* Stand-in of the platform for running here: the file service's path helpers. */
package kd.bos.fileservice.extension;

public final class FileServiceExtFactory {

    private static final FileServiceExt IMAGE = new FileServiceExt();

    private FileServiceExtFactory() {
    }

    public static FileServiceExt getImageFileServiceExt() {
        return IMAGE;
    }

    public static FileServiceExt getAttachFileServiceExt() {
        return IMAGE;
    }
}
