/* Stand-in of the platform for running here: the address of this platform. */
package kd.bos.url;

public final class UrlService {

    private UrlService() {
    }

    /** The download address of a stored file, on the attachment server (setting attachmentServer.url). */
    public static String getAttachmentFullUrl(String path) {
        return System.getProperty("attachmentServer.url", "") + "/attachment/download.do?path=" + path;
    }

    public static String getAttachmentDownloadUrl(String encodedPath) {
        return System.getProperty("attachmentServer.url", "") + "/attachment/download.do?path=" + encodedPath;
    }

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://127.0.0.1/ierp");
    }
}
