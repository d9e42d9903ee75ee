/*
 * Finds the single employee sub-table record that an uploaded attachment belongs to. It loads the
 * naming rule and the attachment type and splits the file name by the rule's separator. The
 * employee model config of the type's target entity decides the owning key: an employee field, an
 * assignment field, or the employee's own id. One filter is then built from that key plus each
 * type entry, using either fixed field values or parts of the file name located by a naming rule
 * entry's sequence. Exactly one match is required.
 */
package kd.hr.hspm.business.domain.attachment.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hspm.business.domain.attachment.service.IAAttachmentEmployeeRelationTableDomainService;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentNameRuleDomainService;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentTypeDomainService;
import kd.hr.hspm.business.helper.attachment.AttachmentNameRuleHelper;
import kd.hr.hspm.business.util.attachment.AttachmentUtil;
import kd.hr.hspm.common.enums.attachment.AttachNameRuleAttributeTypeEnum;
import kd.hr.hspm.common.enums.attachment.AttachmentEmployeeModelEnum;
import kd.hr.hspm.common.enums.attachment.AttachmentTypeFilterTypeEnum;
import kd.hrmp.hrpi.common.constants.dto.EmployeeModelConfigDTO;

/**
 * @description: 人员附表域服务 - 实现类
 */
public class AttachmentEmployeeRelationTableDomainServiceImpl implements IAAttachmentEmployeeRelationTableDomainService {

    @Override
    public DynamicObject queryAttachmentRelationalTable(DynamicObject dataEntity, DynamicObject entry) {

        // 附件命名规则
        DynamicObject attachmentNameRule = dataEntity.getDynamicObject("attachmentnamerule");
        // 附件命名规则分割标识符
        attachmentNameRule = IAttachmentNameRuleDomainService.getInstance().load(attachmentNameRule.getPkValue());
        String splitting = attachmentNameRule.getString("splitsign");
        // 附件命名规则中属性类型为人员附件字段的分录
        DynamicObjectCollection attachNameRuleEntryCollection = attachmentNameRule.getDynamicObjectCollection("ruleentity");
        // Only entries whose attribute type is employee attachment field can supply name-based
        // filter values below; their seq gives a position in the split file name.
        List<DynamicObject> attachNameRuleEntryList = attachNameRuleEntryCollection.stream().filter(a->
                AttachNameRuleAttributeTypeEnum.EMPLOYEE_ATTACHMENT_FIELD.getCode().equals(a.getString("attributetype"))).collect(Collectors.toList());

        // 人员与组织分配
        DynamicObject employee = entry.getDynamicObject("employee");
        DynamicObject assignment = entry.getDynamicObject("assignment");

        // 组装Q过滤器
        DynamicObject attachmentType = entry.getDynamicObject("attachmenttype");
        // Reloaded by primary key to read the target entity object and the filter entries.
        attachmentType = IAttachmentTypeDomainService.getInstance().load(attachmentType.getPkValue());
        String attachmentTypeName = attachmentType.getString("name");
        DynamicObject entityObject = attachmentType.getDynamicObject("entityobject");
        String entityObjectName = entityObject.getString("name");
        String entityObjectNumber = entityObject.getString("number");

        // 附件字段
        DynamicObjectCollection attachmentFieldCollection = entry.getDynamicObjectCollection("empattachment");
        DynamicObject attachmentObj = attachmentFieldCollection.get(0);
        String attName = attachmentObj.getDynamicObject("fbasedataid").getString("name");
        // 去除文件扩展名，如：1.doc
        attName = AttachmentNameRuleHelper.removeFileExtension(attName);
        // 按分割标识符拆分附件名
        String[] attNameSplitArray = attName.split(Pattern.quote(splitting));

        // 附件所属人员附表的员工模型配置
        EmployeeModelConfigDTO dto = AttachmentUtil.getEmployeeApType(entityObjectNumber);
        if(dto == null){
            throw new KDBizException(String.format(ResManager.loadKDString("附件类型:%1$s的人员附件分类:%2$s没有员工模型配置。", "AttachmentEmployeeRelationTableDomainServiceImpl_0", "hr-hspm-business"), attachmentTypeName, entityObjectName));
        }
        // 根据员工模型判断所属人员/人员任职/人员组织关系
        String employeeModel = dto.getEmployeeModel();
        DynamicObject obj;
        String objFieldNumber;
        // EMPLOYEE_AP and ASSIGNMENT_AP filter on the config's field pointing to the employee or
        // the assignment. EMPLOYEE filters the employee entity itself by id.
        if(AttachmentEmployeeModelEnum.EMPLOYEE_AP.getCode().equals(employeeModel)){
            obj = employee;
            objFieldNumber = dto.getEmployeeField();
        }else if(AttachmentEmployeeModelEnum.ASSIGNMENT_AP.getCode().equals(employeeModel)){
            // An assignment is required only for the assignment model.
            if(assignment == null){
                throw new KDBizException(ResManager.loadKDString("组织分配不能为空。", "AttachmentEmployeeRelationTableDomainServiceImpl_1", "hr-hspm-business"));
            }
            obj = assignment;
            objFieldNumber = dto.getAssignmentField();
        }else if(AttachmentEmployeeModelEnum.EMPLOYEE.getCode().equals(employeeModel)){
            obj = employee;
            objFieldNumber = "id";
        }else{
            throw new KDBizException(String.format(ResManager.loadKDString("附件类型:%1$s的人员附件分类:%2$s的员工模型配置的人员模型为空。", "AttachmentEmployeeRelationTableDomainServiceImpl_2", "hr-hspm-business"), attachmentTypeName, entityObjectName));
        }

        // Every later condition is ANDed onto this one, so the record must belong to the owner and
        // also satisfy every type entry.
        QFilter qFilter = new QFilter(objFieldNumber, "=", obj.getPkValue());
        // 获取到所属人员附表qfilter
        DynamicObjectCollection attTypeEntryCollection = attachmentType.getDynamicObjectCollection("entryentity");
        for (DynamicObject attTypeEntry : attTypeEntryCollection) {
            String fieldName = attTypeEntry.getString("fieldname");
            String fieldNumber = attTypeEntry.getString("fieldnumber");

            // Entries with any other filter type add no condition.
            String filterType = attTypeEntry.getString("filtertype");
            if(AttachmentTypeFilterTypeEnum.FIELD_VALUE_FILTER.getCode().equals(filterType)){
                // 截取实际人员附表的字段编码
                String actualFieldNumber = AttachmentUtil.getRealFieldNumber(fieldNumber);
                // 判断是基础资料字段，还是普通字段
                IDataEntityProperty prop = AttachmentUtil.getFieldProp(entityObjectNumber,actualFieldNumber);
                if(prop instanceof BasedataProp){
                    // Base data fields are matched by their stored id, parsed from fieldvalid as a
                    // long; other fields are matched by the text in fieldval. A non-numeric
                    // fieldvalid makes parseLong throw NumberFormatException.
                    qFilter.and(fieldNumber,"=", Long.parseLong(attTypeEntry.getString("fieldvalid")));
                }else {
                    qFilter.and(fieldNumber,"=", attTypeEntry.getString("fieldval"));
                }
            }else if(AttachmentTypeFilterTypeEnum.FIELD_FILTER.getCode().equals(filterType)){
                // 获取所属附件命名规则参数字段的顺序
                DynamicObject attachNameRuleEntry = attachNameRuleEntryList.stream().filter(a-> fieldNumber.equals(a.getString("fieldnumber"))).findFirst().orElse(null);
                if(attachNameRuleEntry == null){
                    throw new KDBizException(String.format(ResManager.loadKDString("附件类型的字段名称%s匹配不到附件命名规则的自定义值", "AttachmentEmployeeRelationTableDomainServiceImpl_3", "hr-hspm-business"), fieldName));
                }
                // seq is 1-based; for example, seq 2 reads attNameSplitArray[1], which is
                // "contract" in the example above. A file name with fewer parts than seq throws
                // ArrayIndexOutOfBoundsException.
                int index = attachNameRuleEntry.getInt("seq") - 1;
                String customValue = attNameSplitArray[index];
                qFilter.and(fieldNumber,"=", customValue);
            }
        }
        // 在人员附表中查询
        Map<Object ,DynamicObject> employeeApMap = BusinessDataServiceHelper.loadFromCache(entityObjectNumber, new QFilter[]{qFilter});
        List<DynamicObject> employeeApList = new ArrayList<>(employeeApMap.values());
        if(CollectionUtils.isEmpty(employeeApList)){
            throw new KDBizException(ResManager.loadKDString("根据员工+附件类型+命名规则匹配不到人员附表数据。", "AttachmentEmployeeRelationTableDomainServiceImpl_4", "hr-hspm-business"));
        }
        // Several matches mean the filters cannot single out one record, so the upload is refused.
        if(employeeApList.size() > 1){
            throw new KDBizException(ResManager.loadKDString("根据员工+附件类型+命名规则匹配到多个人员附表数据。", "AttachmentEmployeeRelationTableDomainServiceImpl_5", "hr-hspm-business"));
        }
        return employeeApList.get(0);
    }
}
