/* Stand-in of the platform for running here: the full address of an image on the image server (setting imageServer.url). */
package kd.hr.hbp.common.util;

import kd.bos.util.ConfigurationUtil;

public final class HRImageUrlUtil {

    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String url) {
        return ConfigurationUtil.getString("imageServer.url", "") + (url.startsWith("/") ? url : "/" + url);
    }
}
