/*
 * Static helpers for personnel attachments, built on the platform's entity metadata, form,
 * dev-config and job-scheduling APIs. getAttachKey, getAttachmentNumberMap, getFieldNumberMap,
 * getFieldProp and getAttFromEntryNumber all resolve the main entity type from the metadata cache.
 * From there they read three places: the runtime form layout for attachment panel controls, header
 * fields for pictures, and the fields of every entity for attachment fields. getFieldNumberMap
 * also reads a JSON exclusion list through queryDevConfigLargeBusinessValueTag. The remaining
 * methods open forms or lists, start a realtime job inside a modal task form, and create or update
 * import/export records. No state is shared except the logger.
 */
package kd.hr.hspm.business.util.attachment;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.form.JobFormInfo;
import kd.hr.hspm.business.infrastructure.client.bos.UserService;
import kd.hr.hspm.business.infrastructure.client.hrpi.DevConfigService;
import kd.hr.hspm.common.entity.attachment.AttachmentRecordInfo;
import kd.hr.hspm.common.enums.attachment.AttachmentTypeEnum;
import kd.hrmp.hrpi.business.application.service.IEmployeeModelConfigApplicationService;
import kd.hrmp.hrpi.common.constants.dto.EmployeeModelConfigDTO;

/**
 * @ClassName: AttachmentUtil
 * @Description: 附件相关
 */
public class AttachmentUtil {

    /**
     * Used only by saveAttachmentRecord, to log failures it swallows.
     */
    private static final Log logger = LogFactory.getLog(AttachmentUtil.class);

    /**
     * 
     * @Description 获取指定附件类型对应的附件种类编码（附件面板、附件字段或图片）
     * @param attachmentType 标准附件类型数据包对象
     * @return java.lang.String
     */
    public static String getAttachKey(DynamicObject attachmentType) {
        // The name is read first only so both validation errors below can mention which attachment
        // type is misconfigured.
        String attachmentTypeName = attachmentType.getString("name");
        DynamicObject entityObject = attachmentType.getDynamicObject("entityobject");
        // The person attachment category is mandatory because its number is what locates the
        // entity metadata below; a null reference throws a KDBizException instead of a
        // NullPointerException.
        if (entityObject == null) {
            throw new KDBizException(String.format(ResManager.loadKDString(
                    "标准附件类型:%s的人员附件分类不能为空。", "AttachmentUtil_0",
                    "hr-hspm-formplugin", new Object[0]), attachmentTypeName));
        }
        String attachmentNumber = attachmentType.getString("attachmentnumber");
        // A blank attachment number is rejected up front; it could never match a panel, field or
        // picture key, so it would otherwise silently return an empty code.
        if(StringUtils.isBlank(attachmentNumber)){
            throw new KDBizException(String.format(ResManager.loadKDString(
                    "标准附件类型:%s的对应附件面板不能为空。", "AttachmentUtil_1",
                    "hr-hspm-formplugin", new Object[0]), attachmentTypeName));
        }
        // The category's number resolves the main entity type, whose name is then used to find the
        // id of the form metadata with the same number.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityObject.getString("number"));

        // 附件面板
        List<String> attPanelNumberList = new ArrayList<>();
        // Attachment panels are layout controls rather than data properties, so they are found in
        // the runtime form metadata, not in the entity's fields.
        FormMetadata taskMeta = (FormMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(entityType.getName(),
                MetaCategory.Form), MetaCategory.Form);
        List<ControlAp<?>> items = taskMeta.getItems();
        for (ControlAp<?> item : items) {
            if (item instanceof AttachmentPanelAp) {
                attPanelNumberList.add(item.getKey());
            }
        }

        // 图片
        List<String> pictureNumberList = new ArrayList<>();
        // Pictures are collected only from the main entity's own fields; a picture property that
        // sits in an entry is not recognised here.
        Map<String, IDataEntityProperty> fields = entityType.getFields();
        for (Map.Entry<String, IDataEntityProperty> entryMap : fields.entrySet()) {
            IDataEntityProperty prop = entryMap.getValue();
            if (prop instanceof PictureProp) {
                pictureNumberList.add(entryMap.getKey());
            }
        }

        // 附件字段
        List<String> attFieldNumberList = new ArrayList<>();
        // Attachment fields are gathered from every entity returned by getAllEntities, so the key
        // list mixes fields from all of them without telling them apart.
        Map<String, EntityType> entryTypes = entityType.getAllEntities();
        for (EntityType entryType : entryTypes.values()) {
            Map<String, IDataEntityProperty> fieldsMap = entryType.getFields();
            for (Map.Entry<String, IDataEntityProperty> entryMap : fieldsMap.entrySet()) {
                IDataEntityProperty prop = entryMap.getValue();
                if (prop instanceof AttachmentProp) {
                    attFieldNumberList.add(entryMap.getKey());
                }
            }
        }
        // 判断属于哪种附件
        String attFlag ="";
        // The checks run in the order panel, field, picture, so a key present in more than one
        // list is classified by the first match. A key matching none of them returns an empty
        // string, not an exception; callers must handle that.
        if (attPanelNumberList.contains(attachmentNumber)) {
            attFlag = AttachmentTypeEnum.ATT_PANEL.getCode();
        }else if (attFieldNumberList.contains(attachmentNumber)) {
            attFlag = AttachmentTypeEnum.ATT_FIELD.getCode();
        }else if(pictureNumberList.contains(attachmentNumber)){
            attFlag = AttachmentTypeEnum.PICTURE.getCode();
        }
        return attFlag;
    }

    /**
     * 
     * @Description 获取实体下附件面板、图片、附件字段的标识及名称，实体下查找
     * @param entityNumber 实体编码
     * @return java.util.Map<java.lang.String,java.lang.String>
     */
    public static Map<String, String> getAttachmentNumberMap(String entityNumber) {
        //附件字段-实体-》key:标识,value:名称(，分录时需要拼接分录名称)
        Map<String, String> attachmentNumberMap = new LinkedHashMap<>();
        // The LinkedHashMap keeps insertion order: panels first, then pictures, then attachment
        // fields. A later key equal to an earlier one overwrites the label but keeps its original
        // position.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);

        // 附件面板
        FormMetadata taskMeta = (FormMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(entityType.getName(),
                MetaCategory.Form), MetaCategory.Form);
        List<ControlAp<?>> items = taskMeta.getItems();
        items.forEach(item -> {
            if (item instanceof AttachmentPanelAp) {
                // Key is the control key; value is the panel caption in the current locale.
                attachmentNumberMap.put(item.getKey(), item.getName().getLocaleValue());
            }
        });

        // 图片
        Map<String, IDataEntityProperty> fields = entityType.getFields();
        for (IDataEntityProperty prop : fields.values()) {
            if (prop instanceof PictureProp) {
                attachmentNumberMap.put(prop.getName(), prop.getDisplayName().getLocaleValue());
            }
        }

        // 附件字段
        Map<String, EntityType> entryTypes = entityType.getAllEntities();
        for (EntityType entryType : entryTypes.values()) {
            // The entity's display name prefixes each attachment field label; for example an entry
            // shown as "Education" holding a field shown as "Certificate" yields
            // "Education-Certificate".
            String entryName = entryType.getDisplayName().getLocaleValue();
            Map<String, IDataEntityProperty> fieldsMap = entryType.getFields();
            for (IDataEntityProperty prop : fieldsMap.values()) {
                if (prop instanceof AttachmentProp) {
                    attachmentNumberMap.put(prop.getName(), entryName+"-"+prop.getDisplayName().getLocaleValue());
                }
            }
        }
        return attachmentNumberMap;
    }

    /**
     * 
     * @Description 获取实体下所有字段的标识及名称（排除配置的过滤字段），分录下字段的标识和名称需要拼接分录标识和分录名称
     * @param entityNumber 实体编码
     * @return java.util.Map<java.lang.String,java.lang.String>
     */
    public static Map<String, String> getFieldNumberMap(String entityNumber) {
        // 配置的过滤字段
        List<String> invalidFiledList = new ArrayList<>();
        // The config value is expected to be a JSON object keyed by entity number, each value an
        // array of field names to hide, e.g. {"e1":["f1","f2"]}. A blank value leaves the
        // exclusion list empty.
        String invalidFiled = queryDevConfigLargeBusinessValueTag("employee_ap_invalid_filed");
        if (StringUtils.isNotBlank(invalidFiled)) {
            JSONObject invalidFiledObj = JSONObject.parseObject(invalidFiled);
            // When the object has no key for this entity, getString yields null and the resulting
            // list can be null. The null checks below treat that as no exclusions. Malformed JSON
            // throws out of this method.
            invalidFiledList = JSONObject.parseArray(invalidFiledObj.getString(entityNumber), String.class);
        }

        // 所有字段
        Map<String, String> fieldNumberMap = new LinkedHashMap<>();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        Map<String, IDataEntityProperty> fieldMap = entityType.getFields();
        for (IDataEntityProperty prop : fieldMap.values()) {
            String number = prop.getName();
            // 先判断是否有过滤字段
            if (invalidFiledList == null || invalidFiledList.isEmpty()) {
                fieldNumberMap.put(number, prop.getDisplayName().getLocaleValue());
                continue;
            }
            if (!invalidFiledList.contains(number)) {
                fieldNumberMap.put(number, prop.getDisplayName().getLocaleValue());
            }
        }

        // 所有分录的字段
        Map<String, EntityType> entryTypeMap = entityType.getAllEntities();
        for (EntityType entryType : entryTypeMap.values()) {
            // Only EntryType instances are walked, so the header fields added above are not
            // repeated with an entry prefix.
            if (!(entryType instanceof EntryType)) {
                continue;
            }
            // 分录名称、分录标识
            String entryName = entryType.getDisplayName().getLocaleValue();
            String entryNumber = entryType.getName();
            Map<String, IDataEntityProperty> entryFieldMap = entryType.getFields();
            for (IDataEntityProperty prop : entryFieldMap.values()) {
                String number = prop.getName();
                // 先判断是否有过滤字段
                if (invalidFiledList == null || invalidFiledList.isEmpty()) {
                    // Entry fields get a composite key "entryNumber.fieldNumber" and label
                    // "EntryName-FieldName". getRealFieldNumber strips the key back to the bare
                    // field name.
                    fieldNumberMap.put(entryNumber + "." + number, entryName + "-" + prop.getDisplayName().getLocaleValue());
                    continue;
                }
                // Exclusion compares the bare field name, so one listed name removes that field
                // from the header and from every entry that has it.
                if (!invalidFiledList.contains(number)) {
                    fieldNumberMap.put(entryNumber + "." + number, entryName + "-" + prop.getDisplayName().getLocaleValue());
                }
            }
        }
        return fieldNumberMap;
    }

    /**
     * 
     * @Description 根据字段获取字段对象，实体下查找
     * @param entityNumber 实体编码
     * @param fieldNumber  字段编码
     * @return kd.bos.dataentity.metadata.IDataEntityProperty
     */
    public static IDataEntityProperty getFieldProp(String entityNumber, String fieldNumber) {
        // Header fields are searched before any entity from getAllEntities, so on a name clash the
        // header property wins. The first match is returned, and null when nothing matches, which
        // callers must check.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        Map<String, IDataEntityProperty> fields = entityType.getFields();
        for (IDataEntityProperty prop : fields.values()) {
            if (prop.getName().equals(fieldNumber)) {
                return prop;
            }
        }
        Map<String, EntityType> entryTypes = entityType.getAllEntities();
        for (EntityType entryType : entryTypes.values()) {
            Map<String, IDataEntityProperty> fieldsMap = entryType.getFields();
            for (IDataEntityProperty prop : fieldsMap.values()) {
                if (prop.getName().equals(fieldNumber)) {
                    return prop;
                }
            }
        }
        return null;
    }

    /**
     * 
     * @Description 根据附件字段获取其所在的分录标识，实体下查找
     * @param entityNumber            实体标识
     * @param attachmentFieldNumber   附件字段标识
     * @return java.lang.String
     */
    public static String getAttFromEntryNumber(String entityNumber, String attachmentFieldNumber) {
        // Only AttachmentProp fields are matched. The result is the map key of the first entity
        // containing the field, which serves as the entry number.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        Map<String, EntityType> entryTypeMap = entityType.getAllEntities();
        for (Map.Entry<String, EntityType> entryTypeMapEntry : entryTypeMap.entrySet()) {
            String entryNumber = entryTypeMapEntry.getKey();
            EntityType entryType = entryTypeMapEntry.getValue();
            Map<String, IDataEntityProperty> fieldsMap = entryType.getFields();
            for (IDataEntityProperty prop : fieldsMap.values()) {
                if (prop instanceof AttachmentProp) {
                    if (prop.getName().equals(attachmentFieldNumber)) {
                        return entryNumber;
                    }
                }
            }
        }
        // An empty string, not null, signals that no entity holds an attachment field with that
        // name.
        return "";
    }

    /**
     * 
     * @Description 获取字段标识，如：载具.载具信息载具标识,获取载具信息载具标识
     * @param fieldNumber     原字段标识
     * @return java.lang.String
     */
    public static String getRealFieldNumber(String fieldNumber) {
        if (StringUtils.isBlank(fieldNumber)) {
            return "";
        }
        // Only the part after the last dot is kept, e.g. "entry1.field1" becomes "field1". A value
        // without a dot, or ending in a dot such as "field1.", is returned unchanged.
        int lastIndex = fieldNumber.lastIndexOf('.');
        if (lastIndex != -1 && lastIndex != fieldNumber.length() - 1) {
            return fieldNumber.substring(lastIndex + 1);
        } else {
            return fieldNumber;
        }
    }

    /**
     * 
     * @Description 获取文件后缀名
     * @param fileName    文件名
     * @return java.lang.String
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return "";
        }

        // The text after the last dot is the extension, e.g. "report.tar.gz" gives "gz". A name
        // with no dot or ending in a dot gives "", and ".profile" gives "profile".
        int lastDotIndex = fileName.lastIndexOf(".");
        if (lastDotIndex == -1 || lastDotIndex == fileName.length() - 1) {
            return "";
        }

        return fileName.substring(lastDotIndex + 1);
    }
    
    /**
     * 
     * @Description 获取最后一个参数之后的数据
     * @param str
     * @param param
     * @return java.lang.String
     */
    public static String getLastParamStr(String str, String param) {
        if (str == null || str.isEmpty()) {
            return "";
        }

        // The result starts one character after the last occurrence of param, e.g. "a/b/c" with
        // "/" gives "c". A missing separator, or one that is the final character, returns "".
        int lastIndex = str.lastIndexOf(param);
        if (lastIndex == -1 || lastIndex == str.length() - 1) {
            return "";
        }

        return str.substring(lastIndex + 1);
    }

    /**
     * 
     * @Description 查询标识
     * @param businessKey
     * @return java.lang.String
     */
    public static String queryDevConfigBusinessValue(String businessKey) {
        // Only the businessvalue column is selected for the row whose businesskey equals the
        // argument. No matching row returns "" rather than null.
        DynamicObject devConfig = DevConfigService.getInstance().queryOne("businessvalue", new QFilter[]{
                new QFilter("businesskey", "=", businessKey)
        });
        if (devConfig != null) {
            return devConfig.getString("businessvalue");
        }
        return "";
    }

    /**
     * @Description 查询标识
     * @param businessKey
     * @return java.lang.String
     */
    public static String queryDevConfigLargeBusinessValueTag(String businessKey) {
        // Same lookup as queryDevConfigBusinessValue but reads largebusinessvalue_tag, which holds
        // the JSON exclusion config used by getFieldNumberMap.
        DynamicObject devConfig = DevConfigService.getInstance().queryOne("largebusinessvalue_tag", new QFilter[]{
            new QFilter("businesskey", "=", businessKey)
        });
        if (devConfig != null) {
            return devConfig.getString("largebusinessvalue_tag");
        }
        return "";
    }

    /**
     * 
     * @Description 打开form页面
     * @param formId
     * @param customParams
     * @param showType
     * @param view
     * @param caption
     */
    public static void showForm(String formId, Map<String, Object> customParams, ShowType showType, IFormView view, String caption) {
        // Custom params are passed through to the opened form; the caption is set only when
        // non-blank, otherwise the form keeps its own title.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.setCustomParams(customParams);
        if (StringUtils.isNotBlank(caption)) {
            formShowParameter.setCaption(caption);
        }
        formShowParameter.getOpenStyle().setShowType(showType);
        view.showForm(formShowParameter);
    }

    /**
     * 
     * @Description 单据列表不带过滤条件
     * @param billFormId 单据标识
     * @param showType   打开类型
     * @param view       当前页面
     */
    public static void showList(String billFormId, ShowType showType, IFormView view) {
        // No filter is attached, so the list opens with its default contents.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(billFormId);
        OpenStyle openStyle = listShowParameter.getOpenStyle();
        openStyle.setShowType(showType);
        view.showForm(listShowParameter);
    }

    
    /**
     * 
     * @Description 获取人员附件维度类型
     * @param entityNumber
     * @return kd.hrmp.hrpi.common.constants.dto.EmployeeModelConfigDTO
     */
    public static EmployeeModelConfigDTO getEmployeeApType(String entityNumber) {
        // Delegates to the employee model config service; whatever it returns for an unknown
        // entity number is passed straight back.
        return IEmployeeModelConfigApplicationService.getInstance().queryConfigByEntityNumber(entityNumber);
    }

    
    /**
     * 
     * @Description  获取所有的人员附件维度配置
     * @return java.util.List<kd.hrmp.hrpi.common.constants.dto.EmployeeModelConfigDTO>
     */
    public static List<EmployeeModelConfigDTO> getEmployeeApTypeAll() {
        // Delegates to the same service to list every configuration.
        return IEmployeeModelConfigApplicationService.getInstance().listAllConfig();
    }

    /**
     * @description 附件上传任务调度
     * @param view 视图
     * @param params 参数
     * @param closeCallBack 回调函数
     * @param appId 应用Id
     * @param taskClassName 任务类名
     * @param clickClassName 日志处理类
     * @param caption 调度管理显示名称
     * @param canBackground 是否允许后台执行
     * @param canStop 是否允许中止
     */
    public static void dispatcher(IFormView view, Map<String, Object> params, CloseCallBack closeCallBack,
        String appId, String taskClassName, String clickClassName, String caption, boolean canBackground, boolean canStop) {
        // The job is REALTIME and runs as the current request's user. A fresh random UUID as its
        // id keeps each dispatch distinct.
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId(appId);
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setTaskClassname(taskClassName);
        jobInfo.setParams(params);

        // JobFormInfo wraps the job with the UI options for the progress form: caption, close
        // callback, background and stop permissions, and the click handler class.
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCaption(caption);
        jobFormInfo.setCloseCallBack(closeCallBack);
        jobFormInfo.setCanBackground(canBackground);
        jobFormInfo.setCanStop(canStop);
        jobFormInfo.setClickClassName(clickClassName);
        jobFormInfo.setJobInfo(jobInfo);
        // Root and parent page ids tie the task form to the page that started it.
        jobFormInfo.setRootPageId(view.getFormShowParameter().getRootPageId());
        jobFormInfo.setParentPageId(view.getPageId());

        FormShowParameter showParameter = new FormShowParameter();
        // The task form is opened as a modal dialog using this form id exactly as written.
        showParameter.setFormId("hspm_attachmnetuploadtask");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        JobInfo job = jobFormInfo.getJobInfo();
        // Caption precedence is the explicit caption, then the job's lName if non-blank, otherwise
        // none is set.
        if (StringUtils.isNotBlank(jobFormInfo.getCaption())) {
            showParameter.setCaption(jobFormInfo.getCaption());
        } else if (StringUtils.isNotBlank((job.getlName() == null ? "" : job.getlName().toString()))) {
            showParameter.setCaption(job.getlName() == null ? "" : job.getlName().toString());
        }
        // The caller's service app id is forwarded so the task form runs under the same
        // application context.
        showParameter.getCustomParams().put("ServiceAppId", view.getFormShowParameter().getServiceAppId());
        // The whole JobFormInfo is serialized to JSON and handed to the task form through the
        // sch_clientjobinfo custom parameter. The callback is also set on the show parameter so it
        // fires when the modal closes.
        String jobInfoStr = SerializationUtils.toJsonString(jobFormInfo);
        showParameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
        showParameter.setCloseCallBack(jobFormInfo.getCloseCallBack());

        view.showForm(showParameter);
    }

    /**
     * @description 保存导入导出记录
     * @params recordInfo 记录信息
     * @return 记录id
     */
    public static String saveAttachmentRecord(AttachmentRecordInfo recordInfo) {
        // A blank id means a new record: saveRecord creates it and supplies the id. Otherwise the
        // existing record is updated by that id.
        String attachmentRecordId = recordInfo.getId();
        try {
            // 保存导入导出记录
            long userId = RequestContext.get().getCurrUserId();
            // The current user is loaded before branching, although only the create path passes it
            // on.
            DynamicObject bosUser = UserService.getInstance().loadSingle(userId);
            if (StringUtils.isBlank(attachmentRecordId)) {
                attachmentRecordId = AttachmentRecordUtils.saveRecord(recordInfo, bosUser);
            } else {
                recordInfo.setId(attachmentRecordId);
                AttachmentRecordUtils.updateRecordById(recordInfo);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the caller gets back the incoming id, which
            // may be blank, and is never told the save failed.
            logger.error(e);
            logger.error(String.format("记录导入导出记录失败，%s", e.getMessage()));
        }
        return attachmentRecordId;
    }
}
