/*
 * Turns an image from the image file service into a one-entry list of attachment maps for an
 * attachment panel. It copies the image into the temporary file cache, builds a preview URL and
 * fills in name, type, size, newly generated ids and fixed panel fields.
 */
package kd.hr.hspm.business.util;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.attachment.util.FileSecurityUtil;
import kd.bos.cache.CacheFactory;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.AttachmentModel;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRStringUtils;

public class AttachmentUtil {
    private static final Log LOGGER = LogFactory.getLog(AttachmentUtil.class);


    public static List<Map<String, Object>> changePicToAttachment(String picUrl, String formId){
        Map<String, Object> attachMap = new HashMap<>(8);
        LOGGER.info(MessageFormat.format("picUrl：{0}", picUrl));
        // The name is the text after the last "/", e.g. "x/y/photo.png" gives "photo.png"; with no
        // slash it is the whole URL. The cached copy is given a lifetime argument of 60 * 120 =
        // 7200.
        InputStream inputStream = FileServiceFactory.getImageFileService().getInputStream(picUrl);
        //获取文件名

        String fieldName = picUrl.substring(picUrl.lastIndexOf("/") + 1);
        // The bytes are read once, for the cached copy and for the size, and the stream is closed;
        // size stays 0 if reading the stream throws.
        byte[] bytes = new byte[0];
        try {
            bytes = ByteStreams.toByteArray(inputStream);
        } catch (IOException ex) {
            LOGGER.error("available error", ex);
        } finally {
            FileSecurityUtil.safeClose(inputStream);
        }
        //放入附件缓存
        String saveUrl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fieldName, bytes, 60 * 120);
        String tempFilePreviewUrl = new AttachmentModel().getTempFilePreviewUrl(saveUrl);
        int size = bytes.length;
        attachMap.put("url", saveUrl);
        attachMap.put("previewurl", tempFilePreviewUrl);
        // uid and billPkId are fresh ids generated for formId on every call.
        attachMap.put("uid", ORM.create().genStringId(formId));
        attachMap.put("name", fieldName);
        if (HRStringUtils.isNotEmpty(fieldName)) {
            int idx = fieldName.lastIndexOf(".");
            // Requires a dot after the first character: "photo.png" gives "png", while ".png" or a
            // name without a dot adds no type key.
            if (idx > 0) {
                attachMap.put("type", fieldName.substring(idx + 1));
            }
        }
        attachMap.put("size", size + "");
        attachMap.put("fattachmentpanel", "attachmentpanel");

        attachMap.put("entityNum", formId);
        attachMap.put("billPkId", String.valueOf(ORM.create().genLongId(formId)));
        attachMap.put("lastModified", System.currentTimeMillis());
        attachMap.put("status", "success");
        attachMap.put("client", null);
        attachMap.put("visible", "1111");

        List<Map<String, Object>> attachmentDataPanels = new ArrayList<>();
        attachmentDataPanels.add(attachMap);
        return attachmentDataPanels;
    }
}
