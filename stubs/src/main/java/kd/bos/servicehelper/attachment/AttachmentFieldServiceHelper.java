/* Stand-in of the platform for running here: attachment fields, their files rows of bd_attachment. */
package kd.bos.servicehelper.attachment;

import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mservice.attachment.AttachmentRemoveSource;
import kd.bos.orm.query.QFilter;
import standin.FileStore;
import standin.Store;

public final class AttachmentFieldServiceHelper {

    private AttachmentFieldServiceHelper() {
    }

    /** Keeps the temp files of the bd_attachment rows of a page ({"PkId", "PageId"}) under attachment/PkId/. */
    public static void saveTempAttachments(String json) {
        JSONObject param = JSON.parseObject(json);
        for (DynamicObject file : Store.load("bd_attachment", new QFilter("pageId", "=", param.getString("PageId")).toArray(), null)) {
            file.set("url", FileStore.put("attachment/" + param.get("PkId") + "/" + file.getString("uid") + "/" + file.getString("name"), FileStore.get(file.getString("url"))));
            Store.save(file);
        }
    }

    /** Removes the files (bd_attachment ids) from the attachment fields of the header or entry rows whose ids are given. */
    public static void batchRemoveAtt(String formId, String tableName, Object[] attachmentIds, Object[] pkIds,
                                      AttachmentRemoveSource source, boolean deleteFile) {
        List<Object> files = Arrays.asList(attachmentIds);
        List<Object> rows = Arrays.asList(pkIds);
        for (DynamicObject row : Store.load(formId, null, null)) {
            if (source == AttachmentRemoveSource.HEAD && rows.contains(row.getPkValue())) {
                removeFiles(row, files);
            }
            row.standinValues().values().stream().filter(v -> v instanceof DynamicObjectCollection)
                    .flatMap(v -> ((DynamicObjectCollection) v).stream())
                    .filter(entry -> source == AttachmentRemoveSource.ENTRY && rows.contains(entry.getPkValue()))
                    .forEach(entry -> removeFiles(entry, files));
            Store.save(row);
        }
        files.forEach(file -> Store.delete("bd_attachment", file));
    }

    private static void removeFiles(DynamicObject row, List<Object> files) {
        row.standinValues().values().stream().filter(v -> v instanceof DynamicObjectCollection).forEach(v ->
                ((DynamicObjectCollection) v).removeIf(item -> item.get("fbasedataid") instanceof DynamicObject
                        && files.contains(item.getDynamicObject("fbasedataid").getPkValue())));
    }
}
