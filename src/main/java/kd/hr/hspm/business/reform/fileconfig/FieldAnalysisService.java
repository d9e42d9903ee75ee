/*
 * Turns form and entity metadata into rows that describe which fields a personnel-file region can
 * show, must require and may edit. Every public entry point goes through doAnalysisField. It reads
 * the layout controls of a form and maps each control key to an entity property. It drops system,
 * selected, hidden and tab-mismatched controls, recurses into embedded forms, and writes one row
 * per remaining field. Rows go either onto a caller-supplied entry collection or, when hasSet is
 * true, into detached rows built from the hspm_fileviewfield entry; the key set, required list and
 * editable list are threaded through every recursive call.
 */
package kd.hr.hspm.business.reform.fileconfig;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.ext.hr.metadata.field.MulQueryField;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.ImageListAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.metadata.form.control.embedform.EmbedFormShowParam;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;
import kd.sdk.hr.hspm.common.enums.FieldTypeEnum;

/**
 * The only instance state is fieldService; every public call builds its own result collections, so
 * calls share no data through the object.
 */
public class FieldAnalysisService {

    private static final Log LOGGER = LogFactory.getLog(FieldAnalysisService.class);
    /**
     * 过滤的系统预设字段
     */
    private static final Set<String> SYS_FILTER_FIELDS = ImmutableSet.of("creator", "createtime", "modifier", "modifytime",
            "enable", "createorg", "useorg", "ctrlstrategy", "disabler", "disabledate",
            "index", "issyspreset", "vid", "issingle", "certificatecategory", "commuaddressdetail",
            "regresidenceaddressdetail", "liveaddressdetail", "boid", "iscurrentversion", "bsed", "bsled", "datastatus",
            "sourcevid", "firstbsed", "changebsed", "ismodify", "bred", "brled", "brfd", "hisversion",
            "changedescription", "person", "employee", "depemp", "cmpemp", "preemployee",
            "isinsystem", "issystem", "pernontsprop", "initbatch", "batchno", "initdatasource", "initstatus");
    /**
     * Used only by createEmptyDy to build rows that belong to no view model when hasSet is true.
     */
    private HRBaseServiceHelper fieldService = new HRBaseServiceHelper("hspm_fileviewfield");
    /**
     * 此范围内的字段，不过滤
     */
    private static final Map<String, Set<String>> VISIBLE_FIELD_MAP = ImmutableMap.of(
            "hspm_employee_ly", ImmutableSet.of("index")
    );

    /**
     * 设置字段头区域对应所有字段
     *
     * @param view
     * @return
     */
    public Set<String> getHeadAllFields(IFormView view) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Set<String> allFields = new HashSet<>(16);
        // Region "fieldfield" makes createFieldData stop after naming the row, so no editability
        // is computed; rows go to a throwaway collection and only the collected keys are returned.
        doAnalysisField(new DynamicObjectCollection(), "fieldfield",
                "hspm_dynfileheadreform", "hspm_dynfileheadreform", null, new HashSet<>(),
                formShowParameter, allFields, new DynamicObjectCollection(), new DynamicObjectCollection(), false);
        return allFields;
    }

    /**
     * 获取必填字段
     *
     * @param view
     * @param embedNumber
     * @param entityNumber
     * @return
     */
    public DynamicObjectCollection getMustInputFields(IFormView view, String embedNumber, String entityNumber) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        // hasSet true keeps rows detached; a row reaches the returned list only when
        // setControlCustomProp set isrequired true from the property's must-input flag, including
        // rows found inside embedded forms.
        doAnalysisField(new DynamicObjectCollection(), "groupfield", embedNumber,
                entityNumber, null, new HashSet<>(), formShowParameter, new HashSet<>(), dynamicObjects, new DynamicObjectCollection(), true);
        return dynamicObjects;
    }

    /**
     * 获取可编辑字段
     *
     * @param view
     * @param embedNumber
     * @param entityNumber
     * @return
     */
    public DynamicObjectCollection getEditFields(IFormView view, String embedNumber, String entityNumber) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        // Same walk as getMustInputFields, but the returned list is the one filled by
        // createFieldData with rows whose layout lock leaves new or edit unlocked.
        doAnalysisField(new DynamicObjectCollection(), "groupfield", embedNumber,
                entityNumber, null, new HashSet<>(), formShowParameter, new HashSet<>(), new DynamicObjectCollection(), dynamicObjects, true);
        return dynamicObjects;
    }

    /**
     * 获取分组区域对应所有可配置字段
     *
     * @param param
     * @return
     */
    public Set<String> getAllCanCnfFields(Map<String, Object> param) {
        String embedNumber = (String) param.get("embednumber");
        String entityNumber = (String) param.get("entitynumber");
        // Both numbers are needed to locate the layout and the entity; if either is missing the
        // result is an empty set and no metadata is read.
        if (HRStringUtils.isEmpty(embedNumber) || HRStringUtils.isEmpty(entityNumber)) {
            return new HashSet<>();
        }
        Set<String> allFields = new HashSet<>(16);
        doAnalysisField(new DynamicObjectCollection(), "groupfield", embedNumber,
                entityNumber, null, new HashSet<>(), null, allFields, new DynamicObjectCollection(), new DynamicObjectCollection(), true);
        return allFields;
    }

    /**
     * @param view
     * @description 解析实体 单据表单 布局区域
     */
    public void analysisDataEntityType(IFormView view) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // These custom parameters choose the region, the embedded layout form, the entity to
        // analyse and the tab type that keeps only images, attachments or text fields.
        String regionPage = (String) formShowParameter.getCustomParam("fieldregiontype");
        String embedFormId = (String) formShowParameter.getCustomParam("analyregion");
        String entityFormId = (String) formShowParameter.getCustomParam("analyregionentityaumber");
        String tabType = (String) formShowParameter.getCustomParam("tabtype");
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Set<String> selectSet = new HashSet<>();
        // selectfield is a comma-separated list of keys that doAnalysisField skips; for example
        // "name,gender" excludes both controls from the rows.
        if (customParams.containsKey("selectfield")) {
            String field = (String) customParams.get("selectfield");
            if (HRStringUtils.isNotEmpty(field)) {
                String[] split = field.split(",");
                selectSet = new HashSet<>(Arrays.asList(split));
            }
        }
        // In the field region no required or editable values are computed, so those columns are
        // hidden.
        if ("fieldfield".equals(regionPage)) {
            view.setVisible(false, "isrequired", "isedit");
        }
        // 获取条目
        String entryKey = (String) formShowParameter.getCustomParam("entryentity");
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        // The entry key comes from the entryentity parameter and defaults to "entryentity".
        if (HRStringUtils.isNotEmpty(entryKey)) {
            dynamicObjects = view.getModel().getEntryEntity(entryKey);
        } else {
            dynamicObjects = view.getModel().getEntryEntity("entryentity");
        }
        // Cleared first because hasSet false makes doAnalysisField append rows to this collection
        // through addNew; without clearing, a second call would duplicate every row.
        dynamicObjects.clear();
        doAnalysisField(dynamicObjects, regionPage, embedFormId, entityFormId, tabType, selectSet, formShowParameter, new HashSet<>(), new DynamicObjectCollection(), new DynamicObjectCollection(), false);
    }

    /**
     * @param modeDys         条目模型
     * @param regionPage      对应页签
     * @param embedFormId     表单配置
     * @param entityFormId    分析实体
     * @param tabType         数据页签类型
     * @param selectSet       选中字段
     * @param formShowParameter
     * @param allFields       包含条目所有字段
     * @param mustList        必录字段明细
     * @param editList        可编辑字段明细
     * @param hasSet          获取完整字段
     * @Description 解析根据config depform分析实体
     */
    private void doAnalysisField(DynamicObjectCollection modeDys, String regionPage,
                                 String embedFormId, String entityFormId, String tabType, Set<String> selectSet,
                                 FormShowParameter formShowParameter, Set<String> allFields, DynamicObjectCollection mustList, DynamicObjectCollection editList,
                                 boolean hasSet) {
        List<ControlAp<?>> allAp = new ArrayList<>(16);
        try {
            // The same metadata id is read both as a form layout and as an entity; only the form's
            // controls, collected in allAp, are iterated below.
            String keyId = MetadataDao.getIdByNumber(embedFormId, MetaCategory.Form);
            AbstractMetadata formMetadata = MetadataDao.readRuntimeMeta(keyId, MetaCategory.Form);
            if (formMetadata instanceof FormMetadata) {
                List<ControlAp<?>> apList = ((FormMetadata) formMetadata).getItems();
                if (!CollectionUtils.isEmpty(apList)) {
                    allAp.addAll(apList);
                }
            }
            //配置为实体的情况
            AbstractMetadata entityMetadata = MetadataDao.readRuntimeMeta(keyId, MetaCategory.Entity);
            // When the embed form has no entity of its own, the analysis entity supplies the
            // metadata used by getSpecailFieldPropAp, and its form layout is used only to align
            // keys.
            if (entityMetadata == null) {
                //获取分析实体
                String entityKeyId = MetadataDao.getIdByNumber(entityFormId, MetaCategory.Form);
                entityMetadata = MetadataDao.readRuntimeMeta(entityKeyId, MetaCategory.Entity);
                AbstractMetadata entityData = MetadataDao.readRuntimeMeta(entityKeyId, MetaCategory.Form);
                if (entityData instanceof FormMetadata) {
                    List<ControlAp<?>> apList = ((FormMetadata) entityData).getItems();
                    // existKey indexes collected control keys and fieldIdMap indexes collected
                    // field controls by field id, keeping the first control when two share an id.
                    Set<String> existKey = allAp.stream().map(AbstractElement::getKey).collect(Collectors.toSet());
                    Map<String, ? extends ControlAp<?>> fieldIdMap = allAp.stream()
                            .filter(ap -> ap instanceof FieldAp).collect(Collectors.toMap(fieldAp -> ((FieldAp) fieldAp).getFieldId(), fieldAp -> fieldAp, (k1, k2) -> k1));
                    if (!CollectionUtils.isEmpty(apList)) {
                        // For each entity-form control whose key is absent from allAp, a collected
                        // FieldAp whose field id equals that control's id takes the control's key,
                        // so the later lookup by key finds the entity property; entity-form
                        // controls themselves are never added to allAp.
                        for (ControlAp ap : apList) {
                            String key = ap.getKey();
                            String fieldId = ap.getId();
                            if (!existKey.contains(key)) {
                                if (ap instanceof FieldAp) {
                                    FieldAp controlAp = (FieldAp) fieldIdMap.get(fieldId);
                                    if (controlAp != null && !controlAp.getKey().equals(key)) {
                                        controlAp.setKey(key);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // propertyMap is keyed by field key; getSpecailFieldPropAp adds synthetic entries to
            // it and records date-range and multi-query details in customEntityMetaMap before the
            // loop starts.
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityFormId);
            Map<String, IDataEntityProperty> propertyMap = dataEntityType.getAllFields();
            Map<String, Object> customEntityMetaMap = new HashMap<>(16);
            getSpecailFieldPropAp(entityMetadata, propertyMap, customEntityMetaMap);
            for (ControlAp ap : allAp) {
                String key = ap.getKey();
                //属性过滤
                Set<String> filterFields = Sets.newHashSet(getFilterFields());
                Set<String> visibleFields = VISIBLE_FIELD_MAP.get(embedFormId);
                if(visibleFields != null){
                    filterFields.removeAll(visibleFields);
                }
                if (selectSet.contains(key) || filterFields.contains(key)) {
                    continue;
                }
                //获取隐藏控件
                if (ap.isInvisible() || getFieldStatusByMeta("new,edit,view,init", ap.getVisible())) {
                    continue;
                }
                // rejectreason and entrymodifyexceptional are excluded whatever the configuration
                // says.
                if (specialField(key)) {
                    continue;
                }
                //分析 布局字段 处理嵌套表单
                if (ap instanceof EmbedFormAp) {
                    EmbedFormAp embedFormAp = (EmbedFormAp) ap;
                    EmbedFormShowParam showParam = embedFormAp.getShowParam();
                    String refEntityNumber = showParam.getRefEntityNumber();
                    String embedNumber = showParam.getRefFormNumber();
                    doAnalysisField(modeDys, regionPage, embedNumber, refEntityNumber, tabType, selectSet, formShowParameter, allFields, mustList, editList, hasSet);
                }
                IDataEntityProperty property = propertyMap.get(key);
                // A true result means skip: the tab type decides whether images, attachments or
                // other fields are kept.
                if (filterCurrFieldType(tabType, ap, property)) {
                    //不属于当前数据页签类型的字段跳过
                    continue;
                }
                // Controls with no entity property become rows only when createSpecialField
                // recognises them as image, date-range or attachment-panel controls.
                if (property == null) {
                    //特殊字段处理
                    createSpecialField(customEntityMetaMap, regionPage, ap, hasSet, embedFormId, entityFormId, allFields, modeDys, formShowParameter, editList);
                    continue;
                }
                // createFieldData runs first so that setControlCustomProp can overwrite its
                // category and isedit defaults with property-specific values.
                DynamicObject showDy = createEmptyDy(hasSet, modeDys);
                createFieldData(showDy, regionPage, embedFormId, entityFormId, ap, formShowParameter, editList);
                //设置属性
                setControlCustomProp(customEntityMetaMap, ap, property, showDy);
                // isrequired has just been set from getFieldMustInput, so this check follows the
                // property's must-input flag.
                if ((Boolean) showDy.get("isrequired")) {
                    mustList.add(showDy);
                }
                allFields.add(key);
            }
        } catch (Exception ex) {
            LOGGER.error("doAnalysisField_error", ex);
        }
    }


    private boolean specialField(String fieldKey) {
        // The set is rebuilt on every call.
        return getFixSpecialField().contains(fieldKey);
    }

    private Set<String> getFixSpecialField() {
        Set<String> specialFields = new HashSet<>(4);
        specialFields.add("rejectreason");
        specialFields.add("entrymodifyexceptional");
        return specialFields;
    }

    /**
     * @param showFieldVisibleParam 自定义要过滤的状态
     * @param att                   页面规则设置的过滤字段
     * @return boolean
     * @Description Aop获取字段隐藏属性
     */
    public boolean getFieldStatusByMeta(String showFieldVisibleParam, String att) {
        // An empty att returns true at once, so a control with no visibility setting counts as
        // hidden and one with no lock setting counts as editable.
        if (HRStringUtils.isEmpty(att)) {
            return true;
        }
        // True when att lacks any listed state: param "new,edit" with att "new,view" misses edit
        // and returns true, while att "new,edit,view" returns false; an empty param with non-empty
        // att returns false.
        if (HRStringUtils.isNotEmpty(showFieldVisibleParam) && HRStringUtils.isNotEmpty(att)) {
            String[] split = att.split(",");
            Set<String> pageAttSet = new HashSet<>(Arrays.asList(split));
            String[] cusSplit = showFieldVisibleParam.split(",");
            Set<String> customVisibleSet = new HashSet<>(Arrays.asList(cusSplit));
            //求出自定义要隐藏的set
            return !pageAttSet.containsAll(customVisibleSet);
        }
        return false;
    }

    /**
     * 设置字段自定义属性
     *
     * @param customEntityMetaMap
     * @param ap
     * @param property
     * @param showDy
     */
    private void setControlCustomProp(Map<String, Object> customEntityMetaMap, ControlAp ap, IDataEntityProperty property, DynamicObject showDy) {
        // Category 2 marks pictures and 3 attachments, replacing the 1 that createFieldData sets
        // for plain fields; maxcount comes from the property's image or attachment limit.
        showDy.set("isrequired", getFieldMustInput(property));
        if (property instanceof PictureProp) {
            showDy.set("category", "2");
            showDy.set("maxcount", ((PictureProp) property).getMaxImgSize());
        } else if (property instanceof AttachmentProp) {
            showDy.set("category", "3");
            showDy.set("maxcount", ((AttachmentProp) property).getMaxAtmCount());
        } else if (property instanceof QueryProp) {
            showDy.set("baseentityid", ((QueryProp) property).getBillFormId());
        } else if (property instanceof BasedataProp) {
            showDy.set("baseentityid", ((BasedataProp) property).getBaseEntityId());
            Set<String> customPropertyKeys = ((BasedataProp) property).getCustomPropertyKeys();
            // This custom key marks the properties synthesised by getSpecailFieldPropAp for
            // base-data property fields, so their rows are listed but shown as not editable.
            if (customPropertyKeys.contains("filebase_propcustomfieldone")) {
                showDy.set("isedit", false);
            }
        } else if (property instanceof MulQueryProp) {
            // For multi-query fields the bill form recorded in querycusprop under the control id
            // wins, and the property's own base entity is the fallback when no entry exists.
            if (customEntityMetaMap.containsKey("querycusprop")) {
                Map<String, String> queryMap = (Map<String, String>) customEntityMetaMap.get("querycusprop");
                if (HRMapUtils.isNotEmpty(queryMap) && HRStringUtils.isNotEmpty(queryMap.get(ap.getId()))) {
                    showDy.set("baseentityid", queryMap.get(ap.getId()));
                } else {
                    showDy.set("baseentityid", ((MulQueryProp) property).getBaseEntityId());
                }
            } else {
                showDy.set("baseentityid", ((MulQueryProp) property).getBaseEntityId());
            }
        } else if (property instanceof MulBasedataProp) {
            showDy.set("baseentityid", ((MulBasedataProp) property).getBaseEntityId());
        }
        //记录类型
        FieldTypeEnum fieldTypeEnum = FieldTypeEnum.getFieldTypeByCode(property.getClass().getName());
        if (fieldTypeEnum != null) {
            showDy.set("fieldtype", fieldTypeEnum.getType());
        } else {
            LOGGER.warn("fieldTypeEnum_not find-->{}", property.getClass().getName());
        }
    }

    /**
     * 组装字段并且设置数据可编辑字段
     *
     * @param showDy          字段
     * @param regionPage      页面区域字段
     * @param embedId         页面关系字段
     * @param analFormId      分析实体
     * @param ap
     * @param formShowParameter
     * @param editDys         分析实体下 字段集合
     */
    private DynamicObject createFieldData(DynamicObject showDy, String regionPage, String embedId,
                                          String analFormId, ControlAp ap, FormShowParameter formShowParameter, DynamicObjectCollection editDys) {
        String key = ap.getKey();
        LocaleString displayName = ap.getName();
        showDy.set("fieldname", displayName);
        showDy.set("fieldnumber", key);
        showDy.set("embednumber", embedId);
        showDy.set("entitynumber", analFormId);
        showDy.set("category", "1");
        // Field-region rows need only names and numbers, so editability is skipped; callers ignore
        // the return value.
        if ("fieldfield".equals(regionPage)) {
            return null;
        }
        // Editable unless the lock covers both new and edit: lock "new" gives true, "new,edit"
        // gives false, and an empty lock gives true.
        boolean edit = getFieldStatusByMeta("new,edit", ap.getLock());
        showDy.set("isedit", edit);
        // Attachment panels have no entity property, so their max count, category 3 and fieldtype
        // 18 are set here rather than in setControlCustomProp.
        if (ap instanceof AttachmentPanelAp) {
            showDy.set("maxcount", ((AttachmentPanelAp) ap).getMaxAtmCount());
            showDy.set("category", "3");
            showDy.set("fieldtype", "18");
        }
        // Editable rows are collected whether or not they are attached to the view's entry.
        if (edit) {
            editDys.add(showDy);
        }
        return showDy;
    }

    /**
     * @param customEntityMetaMap customEntityMetaMap
     * @param regionPage          regionPage
     * @param ap                  ap
     * @param hasSet              hasSet
     * @param embedId             embedId
     * @param analFormId          analFormId
     * @param allFields           allFields
     * @Description 特殊字段存放处理
     */
    private void createSpecialField(Map<String, Object> customEntityMetaMap, String regionPage, ControlAp ap, boolean hasSet, String embedId, String analFormId, Set<String> allFields, DynamicObjectCollection modeDys, FormShowParameter formShowParameter, DynamicObjectCollection editDys) {
        String key = ap.getKey();
        Set<String> dataRangeSet = new HashSet(16);
        // Holds the ids of DateRangeField items found by getSpecailFieldPropAp; it stays empty
        // when the entity has none.
        if (customEntityMetaMap.containsKey("timerangeprop")) {
            dataRangeSet = (Set<String>) customEntityMetaMap.get("timerangeprop");
        }
        // Image rows are never required and get category 2; image lists also carry their maximum
        // image count.
        if (ap instanceof ImageAp || ap instanceof ImageListAp) {
            //为图片附件特殊字段
            DynamicObject fieldData = createEmptyDy(hasSet, modeDys);
            createFieldData(fieldData, regionPage, embedId, analFormId, ap, formShowParameter, editDys);
            fieldData.set("isrequired", false);
            fieldData.set("category", "2");
            if (ap instanceof ImageListAp) {
                fieldData.set("maxcount", ((ImageListAp) ap).getMaxImgSize());
            }
            allFields.add(key);
        } else if ((!CollectionUtils.isEmpty(dataRangeSet) && ap instanceof FieldAp &&
                dataRangeSet.contains(((FieldAp) ap).getFieldId())) || ap instanceof AttachmentPanelAp) {
            //时间段特殊字段处理
            DynamicObject fieldData = createEmptyDy(hasSet, modeDys);
            // Date-range and attachment-panel rows get only the values from createFieldData;
            // createSpecialField never adds to the required list, and controls matching neither
            // branch produce no row or key.
            createFieldData(fieldData, regionPage, embedId, analFormId, ap, formShowParameter, editDys);
            allFields.add(key);
        }
    }

    /**
     * @param hasSet hasSet
     * @return DynamicObject
     * @Description 判断字段应该存放实体
     */
    private DynamicObject createEmptyDy(boolean hasSet, DynamicObjectCollection modeDys) {
        DynamicObject fieldData = null;
        // With hasSet the row is detached from any view; otherwise addNew appends it to modeDys,
        // which for analysisDataEntityType is the view's entry, so rows appear on the form as they
        // are built.
        if (hasSet) {
            fieldData = fieldService.generateEmptyEntryDynamicObject("entryentity");
        } else {
            fieldData = modeDys.addNew();
        }
        return fieldData;
    }

    /**
     * @param tabType        tabType
     * @param ap             ap
     * @param property
     * @Description 真正过滤字段
     */
    private boolean filterCurrFieldType(String tabType, ControlAp ap, IDataEntityProperty property) {
        // An empty tab type keeps every control; "tabimg" keeps images, "tabattach" attachments,
        // "tabtext" everything that is neither, and any other value skips every control.
        if (HRStringUtils.isNotEmpty(tabType)) {
            if ("tabimg".equals(tabType)) {
                if (isImage(property, ap)) {
                    return false;
                }
            }
            if ("tabattach".equals(tabType)) {
                if (isAttach(property, ap)) {
                    return false;
                }
            }
            if ("tabtext".equals(tabType)) {
                if (!isImage(property, ap) && !isAttach(property, ap)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * @param property property
     * @param ap       ap
     * @return boolean
     * @Description 判断是否为附件
     */
    private boolean isAttach(IDataEntityProperty property, ControlAp ap) {
        // An attachment panel counts by control type even without a property; otherwise the
        // property type decides, and a null property counts as no attachment.
        if (ap instanceof AttachmentPanelAp) {
            return true;
        }
        if (property != null) {
            return property instanceof AttachmentProp;
        }
        return false;
    }

    /**
     * @param property property
     * @param ap       ap
     * @return boolean
     * @Description 判断是否为图片
     */
    private boolean isImage(IDataEntityProperty property, ControlAp ap) {
        // Image and image-list controls count by control type; otherwise only a PictureProp
        // counts, and a null property counts as no image.
        if (ap instanceof ImageAp || ap instanceof ImageListAp) {
            return true;
        }
        if (property != null) {
            return property instanceof PictureProp;
        }
        return false;
    }

    /**
     * 获取必录情况
     *
     * @param field
     * @return
     */
    private static boolean getFieldMustInput(IDataEntityProperty field) {
        // Only these property types carry a must-input flag; any other type, or a null property,
        // is treated as optional.
        if (field instanceof MulBasedataProp) {
            return ((MulBasedataProp) field).isMustInput();
        }
        if (field instanceof BasedataProp) {
            return ((BasedataProp) field).isMustInput();
        }
        if (field instanceof FieldProp) {
            return ((FieldProp) field).isMustInput();
        }
        if (field instanceof AttachmentProp) {
            return ((AttachmentProp) field).isMustInput();
        }
        return false;
    }

    /**
     * 获取特殊字段信息
     *
     * @param entityMetadata
     * @param propertyMap
     * @param customEntityMetaMap
     */
    private void getSpecailFieldPropAp(AbstractMetadata entityMetadata, Map<String, IDataEntityProperty> propertyMap, Map<String, Object> customEntityMetaMap) {
        List<BasedataField> baseDataFieldList = new ArrayList(10);
        List<BasedataPropField> propList = new ArrayList<>(10);
        List<DateRangeField> dateRangePropList = new ArrayList<>(10);
        List<MulQueryField> queryPropList = new ArrayList<>(10);
        Set<String> dataRangeSet = new HashSet<>(16);
        if (entityMetadata instanceof EntityMetadata) {
            List<EntityItem<?>> items = ((EntityMetadata) entityMetadata).getItems();
            if (!CollectionUtils.isEmpty(items)) {
                // Each item lands in at most one list, with BasedataPropField tested before
                // BasedataField.
                for (EntityItem field : items) {
                    if (field instanceof BasedataPropField) {
                        propList.add((BasedataPropField) field);
                    } else if (field instanceof BasedataField) {
                        baseDataFieldList.add((BasedataField) field);
                    } else if (field instanceof DateRangeField) {
                        dateRangePropList.add((DateRangeField) field);
                    } else if (field instanceof MulQueryField) {
                        queryPropList.add((MulQueryField) field);
                    }
                }
            }
            // Collectors.toMap throws on duplicate ids or null bill form ids, and
            // doAnalysisField's catch then logs the failure and ends that analysis.
            Map<String, String> billFormMap = queryPropList.stream().collect(Collectors.toMap(AbstractElement::getId, MulQueryField::getBillFormId));
            if (HRMapUtils.isNotEmpty(billFormMap)) {
                customEntityMetaMap.put("querycusprop", billFormMap);
            }
            for (DateRangeField dateRangeField : dateRangePropList) {
                dataRangeSet.add(dateRangeField.getId());
            }
            if (!CollectionUtils.isEmpty(dataRangeSet)) {
                customEntityMetaMap.put("timerangeprop", dataRangeSet);
            }

            //构成字段
            Map<String, BasedataField> baseDataMap = baseDataFieldList.stream().collect(Collectors.toMap(AbstractElement::getId, dy -> dy));
            // Each base-data property field that refers to a base field present in this entity
            // becomes a BasedataProp under its own key. The new property is not required, carries
            // the marker that setControlCustomProp checks, and takes the base entity of the
            // referenced field's property. Fields whose reference is missing get no property.
            List<BasedataProp> props = new ArrayList<>(10);
            for (BasedataPropField basedataPropField : propList) {
                String refBaseFieldId = basedataPropField.getRefBaseFieldId();
                BasedataProp basedataProp = new BasedataProp();
                basedataProp.setMustInput(false);
                basedataProp.setCustomProperty("filebase_propcustomfieldone", "filebase_propcustomfieldone");
                basedataProp.setName(basedataPropField.getKey());
                basedataProp.setDisplayName(basedataPropField.getName());
                BasedataField basedataField = baseDataMap.get(refBaseFieldId);
                if (basedataField != null) {
                    String key = basedataField.getKey();
                    IDataEntityProperty property = propertyMap.get(key);
                    if (property instanceof BasedataProp) {
                        basedataProp.setBaseEntityId(((BasedataProp) property).getBaseEntityId());
                    }
                    props.add(basedataProp);
                }
            }
            // Registering these in propertyMap lets the main loop find a property for these keys
            // instead of handing them to createSpecialField.
            for (BasedataProp prop : props) {
                propertyMap.put(prop.getName(), prop);
            }
        }
    }

    /**
     * 判断是否获取系统预制字段
     *
     * @return
     */
    private Set<String> getFilterFields() {
        Set<String> ignoreSet = new HashSet<>(16);
        // The filesystemfieldinfo setting, when empty or "1", keeps the default system set; any
        // other value is a comma list that replaces it entirely. For example, "creator,modifier"
        // filters only those two keys, so createtime becomes listable. doAnalysisField calls this
        // once per control.
        String hasSysField = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("filesystemfieldinfo");
        if (HRStringUtils.isEmpty(hasSysField) || "1".equals(hasSysField)) {
            return SYS_FILTER_FIELDS;
        }
        String[] split = hasSysField.split(",");
        if (split != null && split.length > 0) {
            ignoreSet = new HashSet<>(Arrays.asList(split));
        }
        return ignoreSet;
    }

}
