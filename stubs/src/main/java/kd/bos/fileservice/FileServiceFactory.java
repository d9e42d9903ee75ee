/* Stand-in of the platform for running here: the image and attachment file services, one file store. */
package kd.bos.fileservice;

public final class FileServiceFactory {

    private static final FileService SERVICE = new FileService();

    private FileServiceFactory() {
    }

    public static FileService getImageFileService() {
        return SERVICE;
    }

    public static FileService getAttachmentFileService() {
        return SERVICE;
    }
}
