/* Stand-in of the platform for running here: the address of this platform. */
package kd.bos.url;

public final class UrlService {

    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://127.0.0.1/ierp");
    }
}
