/*
 * Builds the list of embedded-form rows that a personnel file page shows. It walks the runtime
 * metadata of one form and, for self-service, of a second form as well. Each qualifying embedded
 * form becomes a row holding its name, form number, entity number and show type. Flex panels and
 * tab pages only add ordering positions to a shared map, and once both passes finish every row
 * gets an embedseq from that map and the rows are sorted by it. Callers either pass a view, which
 * supplies a selectgroup filter and creates the rows, or a parameter map and get the rows back as
 * maps.
 */
package kd.hr.hspm.business.reform.fileconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.AdvConAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.metadata.form.control.embedform.EmbedFormShowParam;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description: 页面分析服务
 **/
public class PageAnalysisService {
    private static final Log LOGGER = LogFactory.getLog(PageAnalysisService.class);
    /**
     * Shared across instances; its getFieldStatusByMeta result decides whether an embedded form is
     * left out.
     */
    private static final FieldAnalysisService SERVICE = new FieldAnalysisService();
    /**
     * Creates rows when no view is given, using the "entryentity" entry of hspm_fileviewinfogroup
     * as the template.
     */
    private HRBaseServiceHelper PAGE_SERVICE = new HRBaseServiceHelper("hspm_fileviewinfogroup");

    /**
     * 组织管理每页展示的元素信息
     *
     * @param param
     * @return
     */
    public List<Map<String, Object>> getEmbedPageInfo(Map<String, Object> param) {
        String firstFormId = (String) param.get("analyformid");
        String secondFormId = (String) param.get("analyformsecid");
        // "employeeself" must be a non-null Boolean, since unboxing null throws
        // NullPointerException; with no view, no selectgroup filter applies and rows come from
        // PAGE_SERVICE.
        boolean self = (Boolean) param.get("employeeself");
        DynamicObjectCollection showDys = new DynamicObjectCollection();
        doAnalysisPage(null, firstFormId, secondFormId, showDys, self, null);
        List<Map<String, Object>> list = new ArrayList<>();
        for (DynamicObject dy : showDys) {
            Map<String, Object> map = HRDynamicObjectUtils.convertDynamicObjectToMap(dy);
            list.add(map);
        }
        return list;
    }

    /**
     * 解析页面实体类型
     *
     * @param view
     * @param firstFormId
     * @param secondFormId
     * @param showDys
     * @param self
     */
    public void analysisPageEntityType(IFormView view, String firstFormId, String secondFormId, DynamicObjectCollection showDys, boolean self) {
        doAnalysisPage(view, firstFormId, secondFormId, showDys, self, null);
    }

    /**
     * filterGroupList holds entity numbers to drop; null is treated as an empty list.
     */
    public void analysisPageEntityType(IFormView view, String firstFormId, String secondFormId, DynamicObjectCollection showDys, boolean self, List<String> filterGroupList) {
        doAnalysisPage(view, firstFormId, secondFormId, showDys, self, filterGroupList);
    }

    private void doAnalysisPage(IFormView view, String firstFormId, String secondFormId, DynamicObjectCollection showDys, boolean self, List<String> filterGroupList) {
        // Maps a form number to its page position; both passes share it, and
        // sortShowList reads it at the end.
        Map<String, Integer> embedAndFlexMap = new HashMap<>(16);
        Set<String> selectSet = new HashSet<>();
        if (null == filterGroupList) {
            filterGroupList = new ArrayList<>();
        }
        if (view != null) {
            FormShowParameter formShowParameter = view.getFormShowParameter();
            Map<String, Object> customParams = formShowParameter.getCustomParams();
            // selectgroup is a comma-separated list of form numbers, split without trimming; the
            // forms it names are hidden only in the first pass.
            if (customParams.containsKey("selectgroup")) {
                String field = (String) customParams.get("selectgroup");
                if (HRStringUtils.isNotEmpty(field)) {
                    String[] split = field.split(",");
                    selectSet = new HashSet<>(Arrays.asList(split));
                }
            }
        }
        // existFormId gets every entity reached in the first pass; pcExistFormId gets the entities
        // added in the second pass; together they keep the second form from repeating a group.
        Set<String> existFormId = new HashSet<>(16);
        Set<String> pcExistFormId = new HashSet<>(16);
        String keyId = MetadataDao.getIdByNumber(firstFormId, MetaCategory.Form);
        AbstractMetadata formMetadata = MetadataDao.readRuntimeMeta(keyId, MetaCategory.Form);
        if (formMetadata instanceof FormMetadata) {
            List<ControlAp<?>> apList = ((FormMetadata) formMetadata).getItems();
            if (CollectionUtils.isEmpty(apList)) {
                // If the first form has no items, the method returns here, so the second form is
                // never read and nothing is sorted.
                return;
            }
            // Indexes AdvConAp containers by id, keeping the first on duplicate ids, so a flex
            // panel inside one can take the container's position.
            Map<String, ? extends ControlAp<?>> advMap = apList.stream().filter(item -> item instanceof AdvConAp).collect(Collectors.toMap(AbstractElement::getId, control -> control, (first, second) -> first));
            for (ControlAp ap : apList) {
                analysisPageInfo(view, showDys, selectSet, existFormId, pcExistFormId, ap, "0", embedAndFlexMap, advMap, filterGroupList);
            }
        }
        // Without self-service only the first form contributes rows.
        if (!self) {
            sortShowList(showDys, embedAndFlexMap, "number");
            return;
        }
        String pcKey = MetadataDao.getIdByNumber(secondFormId, MetaCategory.Form);
        AbstractMetadata pcFormMetadata = MetadataDao.readRuntimeMeta(pcKey, MetaCategory.Form);
        if (pcFormMetadata instanceof FormMetadata) {
            List<ControlAp<?>> apList = ((FormMetadata) pcFormMetadata).getItems();
            if (CollectionUtils.isEmpty(apList)) {
                sortShowList(showDys, embedAndFlexMap, "number");
                return;
            }
            Map<String, ? extends ControlAp<?>> advMap = apList.stream().filter(item -> item instanceof AdvConAp).collect(Collectors.toMap(AbstractElement::getId, control -> control, (first, second) -> first));
            for (ControlAp ap : apList) {
                analysisPageInfo(view, showDys, selectSet, existFormId, pcExistFormId, ap, "1", embedAndFlexMap, advMap, filterGroupList);
            }
        }
        sortShowList(showDys, embedAndFlexMap, "number");
    }

    /**
     * Writes each row's position into embedseq, which can be null when unmapped, then sorts
     * ascending with unmapped rows counted as 0; e.g. map {A:3, B:1} and rows A, B, C sort to
     * C(0), B(1), A(3).
     */
    public void sortShowList(DynamicObjectCollection showDys, Map<String, Integer> embedAndFlexMap, String embedNumber) {
        try {
            for (DynamicObject showDy : showDys) {
                Integer integer = embedAndFlexMap.get(showDy.getString(embedNumber));
                showDy.set("embedseq", integer);
            }
            showDys.sort(Comparator.comparingInt(dy -> {
                Integer index = embedAndFlexMap.get(dy.getString(embedNumber));
                return index == null ? 0 : index;
            }));
        } catch (Exception ec) {
            // Errors are logged and swallowed, so rows may be left partly updated.
            LOGGER.error("sortShowList_error" ,ec);
        }
    }

    /**
     * type "0" marks the first form's pass and "1" the second's; the two sets let the second pass
     * skip entities already handled.
     */
    private void analysisPageInfo(IFormView view, DynamicObjectCollection dys, Set<String> selectSet, Set<String> existFormId, Set<String> pcExistFormId, ControlAp ap, String type, Map<String, Integer> embedAndFlexMap, Map<String, ? extends ControlAp<?>> advMap, List<String> filterGroupList) {
        if (ap instanceof EmbedFormAp) {
            EmbedFormAp embedFormAp = (EmbedFormAp) ap;
            EmbedFormShowParam showParam = embedFormAp.getShowParam();
            if (showParam == null) {
                return;
            }
            String refEntityNumber = showParam.getRefEntityNumber();
            String showFormId = showParam.getRefFormNumber();
            String showType = showParam.getShowType();
            // "form" maps to "1"; "list" and any other or null show type map to "2".
            String showTypeValue = "2";
            if ("form".equals(showType)) {
                showTypeValue = "1";
            } else if ("list".equals(showType)) {
                showTypeValue = "2";
            }
            int index = embedFormAp.getIndex();
            // The embed branch only records the first position seen for a form number, while
            // panels and tab pages overwrite with put, keyed by form number too.
            if (!embedAndFlexMap.containsKey(showFormId)) {
                embedAndFlexMap.put(showFormId, index);
            }
            // Header forms and filtered groups get no row, but their position above is already
            // recorded.
            if ("hspm_dynfileheadreform".equals(refEntityNumber) || "hspm_headmobile".equals(refEntityNumber) || "hspm_myermanfileheadref".equals(refEntityNumber) || filterGroupList.contains(refEntityNumber)) {
                return;
            }
            // A true result over the statuses new, edit, view and init for this control's visible
            // setting skips the form.
            boolean visible = SERVICE.getFieldStatusByMeta("new,edit,view,init", ap.getVisible());
            if (visible) {
                return;
            }
            if ("0".equals(type)) {
                // Recorded before the selectgroup check, so a hidden form is also kept out of the
                // second pass.
                existFormId.add(refEntityNumber);
                if (selectSet.contains(showFormId)) {
                    return;
                }
            } else if ("1".equals(type) && (existFormId.contains(refEntityNumber) || pcExistFormId.contains(refEntityNumber))) {
                // The second pass skips entities reached in the first pass or already added in
                // this pass.
                return;
            }
            LocaleString name = embedFormAp.getName();
            // An empty entity number yields no row.
            if (HRStringUtils.isNotEmpty(refEntityNumber)) {
                DynamicObject showDy = createEmptyDy(view, dys);
                showDy.set("name", name);
                showDy.set("number", showFormId);
                showDy.set("sourcenumber", refEntityNumber);
                showDy.set("showtype", showTypeValue);
                // Only second-pass rows are tracked, so duplicates within the first form are not
                // suppressed.
                if ("1".equals(type)) {
                    pcExistFormId.add(refEntityNumber);
                }
            }
        } else if (ap instanceof FlexPanelAp) {
            FlexPanelAp flexPanelAp = (FlexPanelAp) ap;
            List<ControlAp<?>> childItems = flexPanelAp.getItems();
            if (HRCollUtil.isEmpty(childItems)) {
                return;
            }
            String parentId = flexPanelAp.getParentId();
            ControlAp<?> controlAp = advMap.get(parentId);
            // A panel directly inside an AdvConAp sorts at the container's position; otherwise it
            // uses its own index.
            int index = flexPanelAp.getIndex();
            if (controlAp != null) {
                index = controlAp.getIndex();
            }
            setEmbedAndParentMap(embedAndFlexMap, childItems, index);
        } else if (ap instanceof TabPageAp) {
            TabPageAp tabPageAp = (TabPageAp) ap;
            List<ControlAp<?>> childItems = tabPageAp.getItems();
            if (HRCollUtil.isEmpty(childItems)) {
                return;
            }
            setEmbedAndParentMap(embedAndFlexMap, childItems, tabPageAp.getIndex());
        }
    }

    /**
     * Gives every embedded child with a show parameter the container's position, keyed by its form
     * number, which matches the "number" field that sortShowList looks up.
     */
    private void setEmbedAndParentMap(Map<String, Integer> embedAndFlexMap, List<ControlAp<?>> childItems, int controlIndex) {
        for (ControlAp childControlAp : childItems) {
            if (childControlAp instanceof EmbedFormAp) {
                EmbedFormAp embedFormAp = (EmbedFormAp) childControlAp;
                EmbedFormShowParam showParam = embedFormAp.getShowParam();
                if (showParam == null) {
                    continue;
                }
                String refEntityNumber = showParam.getRefFormNumber();
                embedAndFlexMap.put(refEntityNumber, controlIndex);
            }
        }
    }

    /**
     * Both branches append the new row to dys; with a view the collection makes a row of its own
     * type, and without one PAGE_SERVICE builds an empty entry.
     */
    private DynamicObject createEmptyDy(IFormView view, DynamicObjectCollection dys) {
        DynamicObject fieldData = null;
        if (view == null) {
            fieldData = PAGE_SERVICE.generateEmptyEntryDynamicObject("entryentity");
            dys.add(fieldData);
        } else {
            fieldData = dys.addNew();
        }
        return fieldData;
    }

}
