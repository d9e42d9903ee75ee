/*
 * Keeps the hspm_attachpersonfield rows in step with the field controls of each employee model
 * form, one row per form field. The forms come from the employee model configuration service. A
 * JSON dev setting names, per form, the field keys to leave out, and only forms named in that
 * setting are processed. A form with no rows gets a row for every field control not left out. When
 * rows exist but none carries the configured metadata version, new fields are added, vanished
 * fields are flagged through isdelete, and every existing row is stamped with the new version.
 */
package kd.hr.hspm.business.application.task.attachment;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hspm.business.util.attachment.AttachmentUtil;
import kd.hrmp.hrpi.common.constants.dto.EmployeeModelConfigDTO;

import org.apache.commons.lang3.StringUtils;

/**
 * 人员附件关联字段
 */
public class AttachmentPersonFieldTask extends AbstractTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        List<EmployeeModelConfigDTO> employeeModelConfigDTOS = (List<EmployeeModelConfigDTO>) HRMServiceHelper
                .invokeBizService("hrmp", "hrpi", "IHRPIEmployeeModelConfigService", "listAllConfig");
        // Entity numbers of all configured forms, used only to look up their hbp_entityobject ids
        // in one query.
        Set<String> numberSet = employeeModelConfigDTOS.stream().map(EmployeeModelConfigDTO::getEntityNumber).collect(Collectors.toSet());
        DynamicObjectCollection numberCol = QueryServiceHelper.query("hbp_entityobject"
                , "id,number,name", new QFilter[]{new QFilter("number", "in", numberSet)});
        // Maps form number to entity object id for the entityobject reference of new rows;
        // Collectors.toMap throws IllegalStateException if two rows share a number.
        Map<String, String> numberAndIdMap = numberCol.stream().collect(Collectors.toMap(dataObj -> dataObj.getString("number"), dataObj -> dataObj.getString("id")));
        // 不需要生成字段
        String invalidFiled = AttachmentUtil.queryDevConfigLargeBusinessValueTag("attachpersonfield_invalid");
        // Without this setting nothing is generated at all: the task ends before touching any
        // form, rather than running with no exclusions.
        if (StringUtils.isBlank(invalidFiled)) {
            return;
        }
        JSONObject invalidFiledObj = JSONObject.parseObject(invalidFiled);
        for (EmployeeModelConfigDTO employeeModelConfigDTO : employeeModelConfigDTOS) {
            String version = employeeModelConfigDTO.getVersion();
            String entityNumber = employeeModelConfigDTO.getEntityNumber();
            // The setting is a JSON object keyed by form number whose values are arrays of field
            // keys; e.g. {"formA":["f1"]} gives fieldList ["f1"] for formA.
            List<String> fieldList = JSONObject.parseArray(invalidFiledObj.getString(entityNumber), String.class);
            // A form absent from the setting has a null list and is skipped entirely, so a form
            // needs an entry (an empty array is enough) to get rows.
            if (fieldList == null) {
                continue;
            }
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
            // The runtime form metadata is read through the form id found by the entity name, and
            // its FieldAp items are the candidate fields.
            final FormMetadata metedata = (FormMetadata) MetadataDao.readRuntimeMeta(
                    MetadataDao.getIdByNumber(entityType.getName(), MetaCategory.Form),
                    MetaCategory.Form);
            QFilter qfIsExists = new QFilter("entityobject.number", "=", entityNumber);
            // Any row for the form decides between the first-time path, which writes all fields,
            // and the version path below.
            boolean isExists = QueryServiceHelper.exists("hspm_attachpersonfield", new QFilter[]{qfIsExists});
            List<ControlAp<?>> itemList = metedata.getItems();
            List<FieldAp> itemFidldApList = new ArrayList<>();
            for(ControlAp<?> item : itemList) {
                if (item instanceof FieldAp) {
                    itemFidldApList.add((FieldAp) item);
                }
            }
            List<DynamicObject> saveList = new ArrayList<>();
            List<DynamicObject> updateList = new ArrayList<>();
            if (!isExists) {
                saveList = newPersonFieLdObjectSave(numberAndIdMap, version, entityNumber, itemFidldApList, fieldList);
            } else {
                QFilter qfVersion = new QFilter("entityobject.number", "=", entityNumber);
                qfVersion.and("metadataversion", "=", version);
                // If a row already carries the current version, the form is left untouched for
                // this run, so repeated runs with the same version cause no writes.
                boolean isExistsVersion = QueryServiceHelper.exists("hspm_attachpersonfield", new QFilter[]{qfVersion});
                if (!isExistsVersion) {
                    // The stored rows, whole, are what the flags and the version are set on, so the
                    // update keeps their other values.
                    Collection<DynamicObject> queryPersonCol = BusinessDataServiceHelper.loadFromCache("hspm_attachpersonfield", new QFilter[]{qfIsExists}).values();
                    // Deletion is judged against the keys of all controls, not only FieldAp, so a
                    // recorded key still used by any control is kept.
                    Set<String> itemKeys = itemList.stream().map(AbstractElement::getKey).collect(Collectors.toSet());
                    Set<String> queryKeys = queryPersonCol.stream().map(dataObj -> dataObj.getString("fieldnumber")).collect(Collectors.toSet());
                    // New rows are made only for field controls whose key is neither recorded nor
                    // excluded; e.g. recorded {f1}, excluded {f2} and fields f1, f2, f3 give f3.
                    List<FieldAp> newDataInNumber = itemFidldApList.stream().filter(item -> !queryKeys.contains(item.getKey()) && !fieldList.contains(item.getKey())).collect(Collectors.toList());
                    // Recorded rows whose key no longer appears on the form; they are flagged
                    // through isdelete rather than removed.
                    List<DynamicObject> updateDataInNumber = queryPersonCol.stream().filter(queryObj -> !itemKeys.contains(queryObj.getString("fieldnumber"))).collect(Collectors.toList());
                    if (!newDataInNumber.isEmpty()) {
                        saveList = newPersonFieLdObjectSave(numberAndIdMap, version, entityNumber, newDataInNumber, fieldList);
                    }
                    if (!updateDataInNumber.isEmpty()) {
                        for (DynamicObject obj : updateDataInNumber) {
                            obj.set("isdelete", "true");
                        }
                    }
                    // Every recorded row is given the new version, so the form counts as synced on
                    // later runs; each row is updated once, with its isdelete flag set above.
                    for (DynamicObject obj : queryPersonCol) {
                        obj.set("metadataversion", version);
                        updateList.add(obj);
                    }
                }
            }
            // Inserts and updates are written per form, so a failure on one form leaves the
            // earlier forms already saved.
            if (!saveList.isEmpty()) {
                SaveServiceHelper.save(saveList.toArray(new DynamicObject[0]));
            }
            if (!updateList.isEmpty()) {
                SaveServiceHelper.update(updateList.toArray(new DynamicObject[0]));
            }
        }
    }

    /**
     * Builds unsaved hspm_attachpersonfield objects for the given controls and skips keys in
     * fieldList. Each row stores the entity object id for entityNumber, the control key and its
     * localized name, the version, and isdelete false. An entity number missing from
     * numberAndIdMap leaves the entityobject reference null.
     */
    private List<DynamicObject> newPersonFieLdObjectSave(Map<String, String> numberAndIdMap, String version, String entityNumber, List<FieldAp> items, List<String> fieldList){
        List<DynamicObject> newObjList = new ArrayList<>(8);
        for(ControlAp<?> item : items) {
            DynamicObject entity = BusinessDataServiceHelper.newDynamicObject("hspm_attachpersonfield");
            String number = item.getKey();
            if (!fieldList.contains(number)) {
                LocaleString name = item.getName();
                entity.set("entityobject", numberAndIdMap.get(entityNumber));
                entity.set("fieldnumber", number);
                entity.set("fieldname", name);
                entity.set("metadataversion", version);
                entity.set("isdelete", false);
                newObjList.add(entity);
            }
        }
        return newObjList;
    }
}
