/*
 * Imports one uploaded file into an employee's attachment-field record during batch attachment
 * import. upload reloads the naming rule and the attachment type, finds the person sub-entity
 * entry that holds the type's attachment field, and fetches the employee attachment record through
 * IAAttachmentEmployeeRelationTableDomainService. It narrows that record's entry rows by the
 * type's field-value filters and by values parsed from the file name, and requires exactly one row
 * to remain. It can drop same-named files, then appends the file's bytes as new attachment
 * objects. Every rejection is raised as a KDBizException with a localized message.
 */
package kd.hr.hspm.business.domain.attachment.service.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.attachment.util.FileSecurityUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hspm.business.domain.attachment.service.IAAttachmentEmployeeRelationTableDomainService;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentBatchImportDomainService;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentNameRuleDomainService;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentTypeDomainService;
import kd.hr.hspm.business.helper.attachment.AttachmentNameRuleHelper;
import kd.hr.hspm.business.util.attachment.AttachmentFileUtil;
import kd.hr.hspm.business.util.attachment.AttachmentUtil;
import kd.hr.hspm.common.enums.attachment.AttachNameRuleAttributeTypeEnum;
import kd.hr.hspm.common.enums.attachment.AttachmentAddNewOnDuplicateEnum;
import kd.hr.hspm.common.enums.attachment.AttachmentImportTypeEnum;
import kd.hr.hspm.common.enums.attachment.AttachmentTypeFilterTypeEnum;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 附件批量导入 附件字段附件解析服务类
 */
public class AttachmentBatchImportAttFieldDomainServiceImpl implements IAttachmentBatchImportDomainService {

    /**
     * 日志
     */
    private static final Log logger = LogFactory.getLog(AttachmentBatchImportAttFieldDomainServiceImpl.class);

    /**
     * Expects dataEntity to carry attachmentnamerule, importtype and addnewonduplicate, and entry
     * to carry attachmenttype plus at least one file in empattachment. Both references are
     * reloaded by primary key before their entries are read.
     */
    @Override
    public DynamicObject upload(DynamicObject dataEntity, DynamicObject entry) {
        DynamicObject attachmentNameRule = dataEntity.getDynamicObject("attachmentnamerule");
        attachmentNameRule = IAttachmentNameRuleDomainService.getInstance().load(attachmentNameRule.getPkValue());
        String splitsign = attachmentNameRule.getString("splitsign");
        DynamicObjectCollection attachNameRuleEntryCollection = attachmentNameRule.getDynamicObjectCollection("ruleentity");
        String importType = dataEntity.getString("importtype");
        String addNewOnDuplicate = dataEntity.getString("addnewonduplicate");

        DynamicObject attachmentType = entry.getDynamicObject("attachmenttype");
        attachmentType = IAttachmentTypeDomainService.getInstance().load(attachmentType.getPkValue());
        // entityobject names the person sub-entity whose metadata and entries are searched;
        // attachmentnumber is the attachment field inside one of its entries.
        DynamicObject entityobject = attachmentType.getDynamicObject("entityobject");
        String entityNumber = entityobject.getString("number");
        String attachNumber = attachmentType.getString("attachmentnumber");
        DynamicObjectCollection attachTypeEntryCollection = attachmentType.getDynamicObjectCollection("entryentity");

        DynamicObjectCollection attachmentFieldCollection = entry.getDynamicObjectCollection("empattachment");
        // Only the first file is used; an empty empattachment makes get(0) throw
        // IndexOutOfBoundsException.
        DynamicObject attObj = attachmentFieldCollection.get(0).getDynamicObject("fbasedataid");
        String attName = attObj.getString("name");
        String attUrl = attObj.getString("url");
        // splitsign is quoted, so it splits as plain text; trailing empty parts are dropped.
        // For example, if removeFileExtension yields E001_Diploma and splitsign is _, the array is
        // [E001, Diploma], which naming-rule rows later index by seq.
        String[] attNameSplitArray = AttachmentNameRuleHelper.removeFileExtension(attName).split(Pattern.quote(splitsign));

        String entryNumber = AttachmentUtil.getAttFromEntryNumber(entityNumber, attachNumber);
        // A blank result means no entry of the person entity holds that attachment field, so there
        // is nowhere to put the file.
        if (StringUtils.isBlank(entryNumber)) {
            throw new KDBizException(String.format(ResManager.loadKDString("人员附表:%s的分录不存在附件。", "AttachmentBatchImportAttFieldDomainServiceImpl_0", "hr-hspm-business"), entityNumber));
        }

        DynamicObject employeeAp = IAAttachmentEmployeeRelationTableDomainService.getInstance().queryAttachmentRelationalTable(dataEntity, entry);

        // Names are gathered from every entry row, so the duplicate check covers the whole record
        // and not just the row matched later. When addnewonduplicate equals the FALSE code, any
        // existing file with the same name rejects the import.
        List<String> fileNameSumList = new ArrayList<>();
        DynamicObjectCollection employeeApEntryCollection = employeeAp.getDynamicObjectCollection(entryNumber);
        for (DynamicObject employeeApEntry : employeeApEntryCollection) {
            List<String> fileNameList = employeeApEntry.getDynamicObjectCollection(attachNumber).stream()
                    .map(item -> item.getDynamicObject("fbasedataid").getString("name"))
                    .collect(Collectors.toList());
            fileNameSumList.addAll(fileNameList);
        }
        if (AttachmentAddNewOnDuplicateEnum.FALSE.getCode().equals(addNewOnDuplicate) && fileNameSumList.contains(attName)) {
            throw new KDBizException(String.format(ResManager.loadKDString("检测到重名附件:%s。", "AttachmentBatchImportAttFieldDomainServiceImpl_1", "hr-hspm-business"), attName));
        }

        List<DynamicObject> attachTypeEntryList = new ArrayList<>();
        List<DynamicObject> attachNameRuleEntryList = new ArrayList<>();
        // 根据人员子实体区分
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        Map<String, EntityType> entryTypeMap = entityType.getAllEntities();
        EntityType entryType = entryTypeMap.get(entryNumber);
        Map<String, IDataEntityProperty> fieldsMap = entryType.getFields();
        // For each field of the target entry, the first field-value filter from the attachment
        // type and the first employee-attachment-field rule from the naming rule are kept, so each
        // field yields at most one of each. Entries that name fields outside this entry are never
        // collected.
        for (String entryFiledNumber : fieldsMap.keySet()) {
            // 附件附表字段
            attachTypeEntryCollection.stream()
                    .filter(item -> AttachmentTypeFilterTypeEnum.FIELD_VALUE_FILTER.getCode().equals(item.getString("filtertype")))
                    .filter(item -> entryFiledNumber.equals(AttachmentUtil.getRealFieldNumber(item.getString("fieldnumber"))))
                    .findFirst().ifPresent(attachTypeEntryList::add);
            // 人员附件字段
            attachNameRuleEntryCollection.stream()
                    .filter(item -> AttachNameRuleAttributeTypeEnum.EMPLOYEE_ATTACHMENT_FIELD.getCode().equals(item.getString("attributetype")))
                    .filter(item -> entryFiledNumber.equals(AttachmentUtil.getRealFieldNumber(item.getString("fieldnumber"))))
                    .findFirst().ifPresent(attachNameRuleEntryList::add);
        }

        // The filters are chained onto one lazy stream, so a row survives only if it meets every
        // collected condition. Nothing is evaluated until collect.
        Stream<DynamicObject> stream = employeeApEntryCollection.stream();
        // 过滤人员附表与附件附表一致的条件
        for (DynamicObject attachTypeEntry : attachTypeEntryList) {
            String fieldNumber = attachTypeEntry.getString("fieldnumber");
            String actualFieldNumber = AttachmentUtil.getRealFieldNumber(fieldNumber);
            IDataEntityProperty prop = AttachmentUtil.getFieldProp(entityNumber, actualFieldNumber);
            // Basedata fields are matched by the referenced record's id, as a string, against
            // fieldvalid; other fields match their string value against fieldval.
            if (prop instanceof BasedataProp) {
                stream = stream.filter(item -> attachTypeEntry.getString("fieldvalid").equals(item.getString(actualFieldNumber + ".id")));
            } else {
                stream = stream.filter(item -> attachTypeEntry.getString("fieldval").equals(item.getString(actualFieldNumber)));
            }
        }

        // 过滤人员附表与命名规则一致的条件
        for (DynamicObject attachRuleEntry : attachNameRuleEntryList) {
            // seq is one-based, so rule row 2 reads array element 1. A file name with fewer parts
            // than seq makes the array access throw.
            int index = attachRuleEntry.getInt("seq") - 1;
            String customValue = attNameSplitArray[index];
            String fieldNumber = attachRuleEntry.getString("fieldnumber");
            String actualFieldNumber = AttachmentUtil.getRealFieldNumber(fieldNumber);
            IDataEntityProperty prop = AttachmentUtil.getFieldProp(entityNumber, actualFieldNumber);
            if (prop instanceof BasedataProp) {
                stream = stream.filter(item -> customValue.equals(item.getString(actualFieldNumber + ".id")));
            } else {
                stream = stream.filter(item -> customValue.equals(item.getString(actualFieldNumber)));
            }
        }
        List<DynamicObject> empApEntryList = stream.collect(Collectors.toList());

        // Exactly one row must remain; with none or several, the file cannot be placed without
        // ambiguity.
        if (CollectionUtils.isEmpty(empApEntryList)) {
            throw new KDBizException(ResManager.loadKDString("匹配不到人员附表的分录附件。", "AttachmentBatchImportAttFieldDomainServiceImpl_2", "hr-hspm-business"));
        }
        if (empApEntryList.size() > 1) {
            throw new KDBizException(ResManager.loadKDString("匹配到人员附表多个分录附件。", "AttachmentBatchImportAttFieldDomainServiceImpl_3", "hr-hspm-business"));
        }

        DynamicObject empApEntry = empApEntryList.get(0);
        DynamicObjectCollection attFieldObjCollection = empApEntry.getDynamicObjectCollection(attachNumber);

        // 当导入方式为更新且当重新命名重名附件为是时，删除重名的附件字段
        if (AttachmentImportTypeEnum.UPDATE.getCode().equals(importType) && AttachmentAddNewOnDuplicateEnum.TRUE.getCode().equals(addNewOnDuplicate)) {
            // In every other combination nothing is removed. With TRUE under another import type,
            // the new file is added next to its namesake.
            List<DynamicObject> attFieldObjList = attFieldObjCollection.stream()
                    .filter(item -> attName.equals(item.getDynamicObject("fbasedataid").getString("name")))
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(attFieldObjList)) {
                attFieldObjCollection.removeAll(attFieldObjList);
            }
        }

        FileService attachmentFileService = FileServiceFactory.getAttachmentFileService();
        InputStream inputStream = attachmentFileService.getInputStream(attUrl);

        // The whole file is read into memory and the stream closed. An IOException is logged and
        // rethrown as a KDBizException carrying its message, so no attachment is added.
        byte[] byteArray = new byte[0];
        try {
            byteArray = IOUtils.toByteArray(inputStream);
        } catch (IOException e) {
            logger.error(e);
            throw new KDBizException(String.format(ResManager.loadKDString("输入流转换成字节数组失败，%s", "AttachmentBatchImportAttFieldDomainServiceImpl_4", "hr-hspm-business"), e.getMessage()));
        } finally {
            FileSecurityUtil.safeClose(inputStream);
        }
        // createAttachmentFieldArray receives the employee record's primary key, the bytes and the
        // original name. Each object it returns becomes a new row of the matched row's attachment
        // field.
        DynamicObject[] attachmentFieldArray = AttachmentFileUtil.createAttachmentFieldArray(employeeAp.getPkValue(), byteArray, attName);
        for (DynamicObject attField : attachmentFieldArray) {
            DynamicObject attFieldObj = attFieldObjCollection.addNew();
            attFieldObj.set("fbasedataid", attField);
        }

        // The returned record carries the removals and additions made to its entry row; this
        // method does not save it.
        return employeeAp;
    }
}
