/*
 * Scheduled task that writes attachment type ids onto attachment management records, taking a map
 * from attachment URL to type id in the "urlAndTypeMap" parameter. URLs are handled in batches of
 * 100, and each batch is loaded, updated and saved on its own.
 */
package kd.hr.hspm.business.application.task.attachment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 同步附件类型定时任务
 */
public class AttachmentSyncTypeTask extends AbstractTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        @SuppressWarnings("unchecked")
        Map<String,Long> urlAndTypeMap = (Map<String,Long>)map.get("urlAndTypeMap");
        // The counter resets each time a batch of 100 is flushed; e.g. 250 URLs give two batches
        // of 100 inside the loop and the last 50 after it.
        int i = 0;
        Set<String> urlSet = new HashSet<>(16);
        for (Map.Entry<String, Long> entry : urlAndTypeMap.entrySet()) {
            String key = entry.getKey();
            urlSet.add(key);
            i++;
            if (i == 100){
                processBatch(urlSet,urlAndTypeMap);
                i = 0;
                urlSet.clear();
            }
        }
        if (!urlSet.isEmpty()){
            processBatch(urlSet,urlAndTypeMap);
        }
    }

    /**
     * Loads the management records whose URL is in the batch, sets attachtype from the map and
     * updates them.
     */
    private void processBatch(Set<String> urlSet, Map<String, Long> urlAndTypeMap) throws KDException {
        DynamicObject[] attManageDys = new DynamicObject[0];
        int retryCount = 0;
        int maxRetries  = 3;
        int retryGap = 2000;
        // Loading is retried only while nothing at all is found, for up to three attempts two
        // seconds apart with no wait after the last; a partial result is accepted as it is.
        while (retryCount < maxRetries && attManageDys.length == 0){
            attManageDys = BusinessDataServiceHelper.load("hspm_attachmentmanage",
                    "attachmenturl,attachtype,id",
                    new QFilter("attachmenturl", "in", urlSet).toArray());
            if (attManageDys.length == 0){
                retryCount++;
                if (retryCount < maxRetries){
                    try {
                        Thread.sleep(retryGap); // 等待指定的时间后重试
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored before the task fails with a business
                        // exception.
                        Thread.currentThread().interrupt(); // 恢复中断状态
                        throw new KDBizException("AttachmentSyncTypeTask interrupted during retry" + e);
                    }
                }
            }
        }
        if (attManageDys.length == 0){
            return;
        }
        // The whole loaded batch is sent to update, including records whose URL has no type in the
        // map; those keep their current type.
        for (DynamicObject object : attManageDys) {
            String attachmentUrl = object.getString("attachmenturl");
            Long attType = urlAndTypeMap.get(attachmentUrl);
            if (attType != null){
                object.set("attachtype",attType);
            }
        }
        SaveServiceHelper.update(attManageDys);
    }
}
