/*
 * Moves files between stored attachments and the temporary file cache. createAttachmentPanelList
 * reads each stored attachment, caches it under a temporary URL with a 7200 timeout, and builds
 * the map an attachment panel uses to show it. createAttachmentFieldArray goes the other way: it
 * caches raw bytes, saves a bd_attachment record pointing at that URL, and links the record to the
 * given entity through its page id. uploadImageFile stores a stream in the image file service
 * under a per-tenant, per-account path.
 */
package kd.hr.hspm.business.util.attachment;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.attachment.util.FileSecurityUtil;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.id.ID;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hspm.business.util.DateUtil;

public class AttachmentFileUtil {


    /**
     * 在附件面板中回显已存在的附件数据
     * @return 附件数据集
     */
    public static List<Map<String, Object>> createAttachmentPanelList(DynamicObject dataEntity, DynamicObjectCollection attachmentFieldCollection) {
        List<Map<String, Object>> attachDataList = new ArrayList<>();
        // Every row must carry a non-null fbasedataid, or the getString calls below throw
        // NullPointerException.
        attachmentFieldCollection.forEach(attach -> {
            // 获取当前行附件信息
            DynamicObject attachObj = attach.getDynamicObject("fbasedataid");
            // 初始化附件参数
            Map<String, Object> attachMap = new HashMap<>();
            attachMap.put("description", attachObj.getString("description"));
            attachMap.put("type", attachObj.getString("type"));
            // 获取文件流
            InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(attachObj.getString("url"));
            // 缓存文件
            String saveUrl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(attachObj.getString("name"), new BufferedInputStream(inputStream), 7200);
            FileSecurityUtil.safeClose(inputStream);
            attachMap.put("url", saveUrl);
            // A fresh uid makes each panel entry distinct. lastModified is the current time, not
            // the file's own time.
            attachMap.put("uid", UUID.randomUUID().toString());
            attachMap.put("name", attachObj.getString("name"));
            attachMap.put("size", attachObj.get("size"));
            attachMap.put("fattachmentpanel", "attachmentpanel");
            attachMap.put("entityNum", dataEntity.getDataEntityType().getName());
            attachMap.put("billPkId", dataEntity.getPkValue());
            attachMap.put("lastModified", new Date().getTime());
            attachMap.put("status", "success");
            attachMap.put("client", null);
            // 将值添加至集合末尾
            attachDataList.add(attachMap);
        });
        return attachDataList;
    }

    public static DynamicObject[] createAttachmentFieldArray(Object entityId, byte[] byteArray, String fileName) {
        // 保存附件至临时文件并返回地址
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        String tempUrl = cache.saveAsUrl(fileName, byteArray, 7200);

        // The type is everything after the last dot, so "report.pdf" gives "pdf". A name with no
        // dot gives lastIndexOf -1, so substring starts at 0 and "readme" yields "readme".
        String type = fileName != null ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";

        // 创建附件
        DynamicObject attachment = BusinessDataServiceHelper.newDynamicObject("bd_attachment");
        attachment.set("name", fileName);
        attachment.set("size", byteArray.length);
        attachment.set("uid", "rc-upload-" + UUID.randomUUID());
        attachment.set("url", tempUrl);
        attachment.set("type", type);
        attachment.set("description", null);
        attachment.set("filesource", 1);
        attachment.set("tempfile", "0");
        // This random page id is the link key passed to saveTempAttachments below.
        attachment.set("pageId", UUID.randomUUID().toString());
        attachment.set("number", ID.genStringId());
        attachment.set("status", "B");

        // 保存
        DynamicObject[] attachmentArray = (DynamicObject[]) SaveServiceHelper.save(new DynamicObject[]{attachment});

        // 保存临时附件与单据的关联
        for (DynamicObject attachmentData : attachmentArray) {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("PkId", entityId);
            paramMap.put("PageId", attachmentData.get("pageId"));
            AttachmentFieldServiceHelper.saveTempAttachments(SerializationUtils.toJsonString(paramMap));
        }
        return attachmentArray;
    }

    public static String uploadImageFile(String entityNumber, InputStream inputStream, String fileName) {
        StringBuilder relativePath = new StringBuilder();
        RequestContext requestContext = RequestContext.get();
        relativePath.append(requestContext.getTenantId());
        relativePath.append("/");
        relativePath.append(requestContext.getAccountId());
        relativePath.append("/");
        // The path is tenant/account/month-and-day/hrpi/entityNumber/images/random UUID/fileName.
        // The UUID segment keeps uploads with the same file name apart.
        relativePath.append(DateUtil.format(new Date(), "MMdd"));
        relativePath.append("/");
        relativePath.append("hrpi");
        relativePath.append("/");
        relativePath.append(entityNumber);
        relativePath.append("/");
        relativePath.append("images");
        relativePath.append("/");
        relativePath.append(UUID.randomUUID());
        relativePath.append("/");
        relativePath.append(fileName);
        FileService imageFileService = FileServiceFactory.getImageFileService();
        FileItem fileItem = new FileItem(fileName, relativePath.toString(), inputStream);
        // The method returns whatever the image file service reports for the uploaded item.
        return imageFileService.upload(fileItem);
    }

}
