/* Stand-in of the platform for running here: attachment panels, their files rows of bos_attachment (finterid, fbilltype, fattachmentpanel, ffileid, fattachmentname, fuid, fextname, fattachmentsize). */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.FileStore;
import standin.Store;

public final class AttachmentServiceHelper {

    private static final String PANEL_FILE = "bos_attachment";

    private AttachmentServiceHelper() {
    }

    private static QFilter panel(String formId, Object pkValue) {
        return new QFilter("fbilltype", "=", formId).and("finterid", "=", String.valueOf(pkValue));
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pkValue, String attachKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject file : Store.load(PANEL_FILE, panel(formId, pkValue).and("fattachmentpanel", "=", attachKey).toArray(), null)) {
            Map<String, Object> attachment = new HashMap<>();
            attachment.put("attPkId", file.getPkValue());
            attachment.put("uid", file.getString("fuid"));
            attachment.put("name", file.getString("fattachmentname"));
            attachment.put("type", file.getString("fextname"));
            attachment.put("size", file.get("fattachmentsize"));
            attachment.put("relativeUrl", file.getString("ffileid"));
            attachment.put("url", file.getString("ffileid"));
            attachments.add(attachment);
        }
        return attachments;
    }

    /** Keeps the panel files given as temp files (maps with url, uid, name, type, size), under appId/formId/pk/. */
    public static void saveTempAttachments(String formId, Object pkValue, String appId, Map<String, Object> attachments) {
        attachments.forEach((panelKey, files) -> {
            for (Object item : (List<?>) files) {
                Map<?, ?> attachment = (Map<?, ?>) item;
                DynamicObject file = BusinessDataServiceHelper.newDynamicObject(PANEL_FILE);
                file.set("fbilltype", formId);
                file.set("finterid", String.valueOf(pkValue));
                file.set("fattachmentpanel", panelKey);
                file.set("fuid", attachment.get("uid"));
                file.set("fattachmentname", attachment.get("name"));
                file.set("fextname", attachment.get("type"));
                file.set("fattachmentsize", attachment.get("size"));
                file.set("ffileid", FileStore.put(appId + "/" + formId + "/" + pkValue + "/" + attachment.get("name"), FileStore.get((String) attachment.get("url"))));
                Store.save(file);
            }
        });
    }

    /** Keeps a temp file in the file service, under appId/formId/pk/name, and gives its path. */
    public static String saveTempToFileService(String tempUrl, String appId, String formId, String attachKey, Object pkId, String name,
                                               boolean encrypt, boolean checkSize) {
        // attachKey, encrypt and checkSize are ignored, so the file is copied as is, with no size
        // check or encryption, both of which the platform's helper applies when asked.
        return FileStore.put(appId + "/" + formId + "/" + pkId + "/" + name, FileStore.get(tempUrl));
    }

    public static void remove(String formId, Object pkValue, Object uid) {
        for (DynamicObject file : Store.load(PANEL_FILE, panel(formId, pkValue).and("fuid", "=", uid).toArray(), null)) {
            Store.delete(PANEL_FILE, file.getPkValue());
        }
    }
}
