/*
 * Deletes attachments that the attachment management records no longer reference from the
 * configured business entities. handleEvent reads the attachment type settings into three lookups
 * keyed by entity number: the entity set, the attachment field keys and the person field. It also
 * collects every URL still held by the management records. processAttachment then loads each
 * configured entity's records and, for each field key, acts on the field type. Picture fields are
 * cleared in memory and saved, while panel files and attachment-field files are removed at once
 * through attachment services. The URL set is the only shared state and is only read.
 */
package kd.hr.hspm.business.application.event.attachment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.mservice.attachment.AttachmentRemoveSource;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentManageDomainService;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentTypeDomainService;
import kd.hr.hspm.business.util.attachment.AttachmentSyncUtil;

/**
 * 附件管理删除同步事件
 */
public class AttachmentManageDeleteSyncEventServicePlugin implements IEventServicePlugin {
    /**
     * Looked up once when the class loads and shared by every event handled.
     */
    private static final IAttachmentManageDomainService I_ATTACHMENT_MANAGE_DOMAIN_SERVICE = IAttachmentManageDomainService.getInstance();
    private static final IAttachmentTypeDomainService I_ATTACHMENT_TYPE_DOMAIN_SERVICE = IAttachmentTypeDomainService.getInstance();

    @Override
    public Object handleEvent(KDBizEvent evt) {
        // 1.获取附件类型中的所有单据类型及其人员字段以及附件字段
        DynamicObject[] attachTypes = I_ATTACHMENT_TYPE_DOMAIN_SERVICE.query(String.join(",", "entityobject", "attachmentnumber", "personfield"), new QFilter[]{});
        // ①获取全部的单据类型
        Set<String> allEntitySet = Arrays.stream(attachTypes).map(s -> s.getString("entityobject.number")).collect(Collectors.toSet());
        // ②获取全部的单据类型-附件字段/图片字段的key
        Map<String, Set<String>> attachKeyMap = Arrays.stream(attachTypes).filter(s -> StringUtils.isNotEmpty(s.getString("attachmentnumber")) && StringUtils.isNotEmpty(s.getString("personfield"))).collect(Collectors.groupingBy(k -> k.getString("entityobject.number"), Collectors.mapping(k -> k.getString("attachmentnumber"), Collectors.toSet())));
        // ③获取全部单据类型-人员字段的字段编号
        Map<String, String> empFieldNumberMap = new HashMap<>();
        // putIfAbsent keeps the first non-empty person field met for each entity; an entity with
        // none is skipped.
        for (DynamicObject attachType : attachTypes) {
            if (StringUtils.isNotEmpty(attachType.getString("personfield"))) {
                empFieldNumberMap.putIfAbsent(attachType.getString("entityobject.number"), attachType.getString("personfield"));
            }
        }

        // 2.查询全部的附件管理
        QFilter qFilter = new QFilter("attachmenturl", "is not null", null);
        DynamicObject[] attManageDys = I_ATTACHMENT_MANAGE_DOMAIN_SERVICE.query(String.join(",", "id", "attachmenturl", "employee", "entityobject", "attachment", "attachmentfield"), new QFilter[]{qFilter});
        // 遍历附件管理单据获取url
        Set<String> allAttachmentUrlSet = new HashSet<>(16);
        // Each record adds its panel file id and its field URL; attachmenturl is added only when
        // both are empty. Example: ffileid "x" with an empty field url adds only "x".
        for (DynamicObject attManageDy : attManageDys) {
            String attPanelUrl = attManageDy.getString("attachment.ffileid");
            String attFieldUrl = attManageDy.getString("attachmentfield.url");
            String pictureUrl = "";
            if (StringUtils.isEmpty(attPanelUrl) && StringUtils.isEmpty(attFieldUrl)) {
                pictureUrl = attManageDy.getString("attachmenturl");
            }
            if (StringUtils.isNotEmpty(attPanelUrl)) {
                allAttachmentUrlSet.add(attPanelUrl);
            }
            if (StringUtils.isNotEmpty(attFieldUrl)) {
                allAttachmentUrlSet.add(attFieldUrl);
            }
            if (StringUtils.isNotEmpty(pictureUrl)) {
                allAttachmentUrlSet.add(pictureUrl);
            }
        }

        // 3.对各单据的附件/图片附件/附件面板进行同步删除
        processAttachment(allEntitySet, attachKeyMap, empFieldNumberMap, allAttachmentUrlSet);

        return null;
    }

    /**
     * 对各单据的附件/图片附件/附件面板进行同步删除
     *
     * @param allEntitySet      所有实体
     * @param attachKeyMap      实体对应的附件字段编码
     * @param empFieldNumberMap 人员字段
     * @param allAttachmentUrlSet 附件管理中的所有附件url
     */
    private static void processAttachment(Set<String> allEntitySet, Map<String, Set<String>> attachKeyMap, Map<String, String> empFieldNumberMap, Set<String> allAttachmentUrlSet) {
        // Entities without field keys or without a person field are skipped before any data is
        // loaded.
        for (String entity : allEntitySet) {
            Set<String> attachKeySet = attachKeyMap.get(entity);
            if (attachKeySet == null || attachKeySet.isEmpty()) {
                continue;
            }
            // 获取附件字段类型
            Map<String, String> attachFieldTypeMap = AttachmentSyncUtil.getFieldType(entity, attachKeySet);
            String empField = empFieldNumberMap.get(entity);
            if (StringUtils.isEmpty(empField)) {
                continue;
            }
            // 获取附件字段所属分录字段名称
            Map<String, String> attFromEntryNumber = AttachmentSyncUtil.getAttFromEntryNumber(entity, attachKeySet);
            // 单据需要查询的字段
            String selectFields = AttachmentSyncUtil.buildSelectProperties(attachKeySet.stream().filter(s -> !"attPanel".equals(attachFieldTypeMap.get(s))).collect(Collectors.toSet()), empField, attFromEntryNumber);

            HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
            // Loads every record of the entity, since no filter is applied.
            DynamicObject[] dataDys = helper.load(selectFields, new QFilter[]{});
            for (String attachKey : attachKeySet) {
                // An empty entry number means the field is on the header; otherwise it lives in
                // that entry.
                String entryNumber = AttachmentSyncUtil.getAttFromEntryNumber(entity, attachKey);
                String attachFieldType = attachFieldTypeMap.get(attachKey);
                for (DynamicObject dynamicObject : dataDys) {
                    deleteAttachmentByFieldType(entity, dynamicObject, entryNumber, attachKey, attachFieldType, allAttachmentUrlSet);
                }
            }
            // Stores the cleared picture fields; removals for the other types were already made by
            // the service calls.
            SaveServiceHelper.save(dataDys);
        }
    }

    private static void deleteAttachmentByFieldType(String entity, DynamicObject dynamicObject, String entryNumber, String attachKey, String attachFieldType, Set<String> allAttachmentUrlSet) {
        // Keys with no resolved type, or with a type other than the three handled, are left alone.
        if (StringUtils.isEmpty(attachFieldType)) {
            return;
        }
        switch (attachFieldType) {
            case "picture":
                processPictureType(dynamicObject, entryNumber, attachKey, allAttachmentUrlSet);
                break;
            case "attPanel":
                processAttPanelType(entity, dynamicObject, attachKey, allAttachmentUrlSet);
                break;
            case "attField":
                processAttFieldType(entity, dynamicObject, entryNumber, attachKey, allAttachmentUrlSet);
                break;
            default:
                break;
        }
    }

    private static void processAttFieldType(String entity, DynamicObject dynamicObject, String entryNumber, String attachKey, Set<String> allAttachmentUrlSet) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entity);
        // The header's table alias is passed to the removal call for header-level fields.
        String tableName = dataEntityType.getAlias();
        if (entryNumber.isEmpty()) {
            DynamicObjectCollection attachmentCol = dynamicObject.getDynamicObjectCollection(attachKey);
            for (DynamicObject attachment : attachmentCol) {
                // Each collection row wraps the attachment record in fbasedataId, and rows without
                // one are skipped.
                DynamicObject attachmentDy = attachment.getDynamicObject("fbasedataId");
                if (attachmentDy == null) {
                    continue;
                }
                String url = attachmentDy.getString("url");
                // Attachments whose URL is still in a management record are kept.
                if (allAttachmentUrlSet.contains(url)) {
                    continue;
                }
                long attachmentId = attachmentDy.getLong("id");
                // One removal call per unreferenced attachment, keyed by the record id, with HEAD
                // as the source.
                AttachmentFieldServiceHelper.batchRemoveAtt(entity, tableName, new Object[]{attachmentId}, new Object[]{dynamicObject.getLong("id")}, AttachmentRemoveSource.HEAD, false);
            }
        } else {
            String entryTableName = "";
            // Scans the properties for the entry named entryNumber and takes the alias of its
            // attachKey property as the entry table name.
            for (IDataEntityProperty iDataEntityProperty : dataEntityType.getProperties()) {
                if (!(iDataEntityProperty instanceof EntryProp)) {
                    continue;
                }
                String name = iDataEntityProperty.getName();
                if (entryNumber.equals(name)) {
                    DynamicObjectType propertyType = ((EntryProp) iDataEntityProperty).getDynamicCollectionItemPropertyType();
                    DataEntityPropertyCollection entryProperties = propertyType.getProperties();
                    for (IDataEntityProperty entryProperty : entryProperties) {
                        if (entryProperty.getName().equals(attachKey)) {
                            entryTableName = entryProperty.getAlias();
                        }
                    }
                }
            }
            // If the field is not found inside that entry, the entry's attachments are not
            // touched.
            if (StringUtils.isEmpty(entryTableName)) {
                return;
            }
            DynamicObjectCollection dyCol = dynamicObject.getDynamicObjectCollection(entryNumber);
            for (DynamicObject entry : dyCol) {
                DynamicObjectCollection attachmentCol = entry.getDynamicObjectCollection(attachKey);
                long entryId = entry.getLong("id");
                for (DynamicObject attachment : attachmentCol) {
                    DynamicObject attachmentDy = attachment.getDynamicObject("fbasedataId");
                    if (attachmentDy == null) {
                        continue;
                    }
                    String url = attachmentDy.getString("url");
                    if (allAttachmentUrlSet.contains(url)) {
                        continue;
                    }
                    long attachmentId = attachmentDy.getLong("id");
                    // Removal at entry level uses the entry row id, with ENTRY as the source.
                    AttachmentFieldServiceHelper.batchRemoveAtt(entity, entryTableName, new Object[]{attachmentId}, new Object[]{entryId}, AttachmentRemoveSource.ENTRY, false);
                }
            }
        }
    }

    private static void processAttPanelType(String entity, DynamicObject dynamicObject, String attachKey, Set<String> allAttachmentUrlSet) {
        // Panel attachments are fetched by entity, primary key text and panel key, then compared
        // on relativeUrl.
        List<Map<String, Object>> attachmentMapList = AttachmentServiceHelper.getAttachments(entity, dynamicObject.getPkValue().toString(), attachKey);
        for (Map<String, Object> attachmentMap : attachmentMapList) {
            String relativeUrl = String.valueOf(attachmentMap.get("relativeUrl"));
            if (!allAttachmentUrlSet.contains(relativeUrl)) {
                // Removed by the uid taken from the returned map.
                AttachmentServiceHelper.remove(entity, dynamicObject.getPkValue(), attachmentMap.get("uid"));
            }
        }
    }

    private static void processPictureType(DynamicObject dynamicObject, String entryNumber, String attachKey, Set<String> allAttachmentUrlSet) {
        if (entryNumber.isEmpty()) {
            // Picture fields hold the URL text itself, so an unreferenced value is simply set to
            // null; the change is stored only by the save in processAttachment.
            if (!allAttachmentUrlSet.contains(dynamicObject.getString(attachKey))) {
                dynamicObject.set(attachKey, null);
            }
        } else {
            DynamicObjectCollection dyCol = dynamicObject.getDynamicObjectCollection(entryNumber);
            for (DynamicObject entry : dyCol) {
                if (!allAttachmentUrlSet.contains(entry.getString(attachKey))) {
                    entry.set(attachKey, null);
                }
            }
        }
    }
}
