/*
 * Builds the mobile layout that shows an employee's change log. It queries log entries, caches
 * which embedded pages map to which business entities and whether each entity is time-based, and
 * turns one entry's JSON change content into nested flex panels of labels. createTabPanelContainer
 * builds one entry. It stores a shared recursion panel, a tab panel and a title panel on the
 * ChangeRecordEntity, and the private builders read them back from it, so the setters must run
 * before createFieldContentContainer. Nested list values become child entries in the shared
 * recursion panel, which is appended after the parent's own content. Field values are filtered by
 * the ignore list and formatted by user date, time and time-zone settings before they become label
 * text.
 */
package kd.hr.hspm.business.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.ImmutableSet;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.PictureField;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.KDDateUtils;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.reform.fileconfig.PageAnalysisService;
import kd.hr.hspm.common.entity.ChangeRecordEntity;
import kd.hrmp.hrpi.business.application.service.INoTimeChgRecordApplicationService;
import kd.hrmp.hrpi.business.domain.config.IDevParamConfigDomainService;
import kd.hrmp.hrpi.business.infrastructure.client.changerecord.service.ITimeChgRecordDomainService;
import kd.sdk.hr.hspm.common.utils.CommonUtil;

/**
 * @Description 变动记录构建界面Ap帮助类
 */
public class ChangeRecordHelper {

    /**
     * Suffixes appended to the tab key to form the key prefixes of the before and after rows, so
     * tab key "t1" gives "t1before" and "t1after".
     */
    private static final String BEFORE = "before";
    private static final String AFTER = "after";
    /**
     * Used both as the key suffix of the before/after cards and as the JSON key that holds a
     * field's display caption inside each change value map.
     */
    private static final String TITLE = "title";

    /**
     * Key suffix of the row that holds the coloured before/after badge; CHANGLABEL is the key of
     * the badge label itself.
     */
    private static final String CHANGLABEL_ROW = "changlabelrow";
    private static final String CHANGLABEL = "changlabel";

    /**
     * ROW and CONTENT sit between the field key and the running number in control keys: with key
     * "t1before", field "name" and number 3, the row is named "t1beforenamerow3" and the content
     * label is "namecontent3".
     */
    private static final String ROW = "row";


    private static final String CONTENT = "content";

    private static final Log LOGGER = LogFactory.getLog(ChangeRecordHelper.class);
    /**
     * 统一的不显示变动记录配置前端 需要显示从页面参数中获取
     */
    private static final Set<String> IGNORE_FIELD = ImmutableSet.of("modifier", "modifytime", "id", "seq", "bsed", "bsled",
            "firstbsed", "hisversion", "iscurrentdata", "creator", "createtime", "initbatch", "initstatus", "initdatasource", "issingle",
            "isdeleted", "sourcevid", "employee", "assignment");

    /**
     * 获取忽略显示的字段集合
     *
     * @return 忽略显示的字段集合
     */
    public static Set<String> getIgnoreField() {
        // The configured value is read again on every call and replaces the default set entirely
        // rather than adding to it; it is split on commas without trimming, so "a, b" yields "a"
        // and " b".
        String ignoreFields = IDevParamConfigDomainService.getInstance().queryBusinessValueByBusinessKey("chg_record_ignore_fields");
        if (HRStringUtils.isNotEmpty(ignoreFields)) {
            String[] split = ignoreFields.split(",");
            if (HRArrayUtils.isNotEmpty(split)) {
                return new HashSet<>(Arrays.asList(split));
            }
        }
        // An unset or empty setting falls back to the fixed default set, which is immutable.
        return IGNORE_FIELD;
    }

    /**
     * 查询是否存在日志
     *
     * @param timeLine      是否为时态
     * @param entityNumList 列表数据
     * @param employeeId    人员id
     * @return 结果
     */
    public static boolean queryExistLog(boolean timeLine, List<String> entityNumList, long employeeId) {
        //当前登录用户
        long currUserId = RequestContext.get().getCurrUserId();
        // Time-based and non-time-based entities keep their logs in different services; both
        // lookups are limited to the given employee and the current user id.
        if (timeLine) {
            return ITimeChgRecordDomainService.getInstance().queryExistLog(entityNumList, employeeId, currUserId);
        }
        return INoTimeChgRecordApplicationService.getInstance().queryExistLog(entityNumList, employeeId, currUserId);
    }

    /**
     * 查询列表日志
     *
     * @param timeLine      是否为时态
     * @param entityNumList 列表数据
     * @param employeeId    人员id
     * @return 结果
     */
    public static List<DynamicObject> querySortLog(boolean timeLine, List<String> entityNumList, long employeeId) {
        // Only these columns are loaded, and ordering by opdate descending returns the newest
        // change first.
        String queryProps = "modifycontent,entitynumber,opname,operatetype,username,opdate,userid";
        String orderBy = "opdate desc";
        //当前登录用户
        long currUserId = RequestContext.get().getCurrUserId();
        if (timeLine) {
            DynamicObject[] dynamicObjects = ITimeChgRecordDomainService.getInstance().querySortLog(queryProps, entityNumList, employeeId, currUserId,
                    orderBy);
            // The service returns an array, which is collected into a new List for callers.
            return Arrays.stream(dynamicObjects).collect(Collectors.toList());
        }
        DynamicObject[] dynamicObjects = INoTimeChgRecordApplicationService.getInstance().querySortLog(queryProps, entityNumList, employeeId, currUserId,
                orderBy);
        return Arrays.stream(dynamicObjects).collect(Collectors.toList());
    }

    /**
     * 统一解析配置
     *
     * @param view 表单视图
     * @return 执行结果
     */
    public static boolean analysisConfigParams(IFormView view) {
        // The service fills pageDys with one row per sub-page of the mobile file form; each row is
        // read below for its number, name and sourcenumber.
        PageAnalysisService service = new PageAnalysisService();
        DynamicObjectCollection pageDys = new DynamicObjectCollection();
        //目前是写死的参数 表单页面metadataId（hspm_ermanfilemob），表单页面cacheId（hspm_myermanfilereform）
        //1 从表单mobile页面对象中获取所有子表单显示名称和表单内码
        service.analysisPageEntityType(null, "hspm_ermanfilemob", "hspm_myermanfilereform", pageDys, true);
        // With no sub-pages nothing is written to the page cache and false is returned, so callers
        // must not read the cached maps in that case.
        if (CollectionUtils.isEmpty(pageDys)) {
            LOGGER.warn("ChangeRecordMobPlugin_Get_tab_empty");
            return false;
        }
        //查询数据源实体
        Map<String, String> embedAndNameMap =
                pageDys.stream().collect(Collectors.toMap(dy -> dy.getString("number"), dy -> dy.getString("name"), (k1, k2) -> k1));
        // The merge function keeps the first row when two sub-pages share a number; each map is
        // stored as JSON under a fixed page-cache key so later requests on the same view can read
        // it.
        view.getPageCache().put("embedAndNameMap", SerializationUtils.toJsonString(embedAndNameMap));

        Map<String, String> embedAndEntityNumMap =
                pageDys.stream().collect(Collectors.toMap(dy -> dy.getString("number"), dy -> dy.getString("sourcenumber"), (k1, k2) -> k1));
        view.getPageCache().put("embedAndEntityNumMap", SerializationUtils.toJsonString(embedAndEntityNumMap));
        //查询业务模型 map<嵌套表单标识,　业务实体标识>
        Map<String, String> originNumMap = new HashMap<>(16);
        //查询业务实体信息是否为时态
        Map<String, String> timeLineMap = new HashMap<>(16);
        // All entity configs are loaded once and then searched per sub-page, rather than queried
        // once per entity.
        List<Map<String, Object>> entityList = CommonUtil.listAllConfig();
        for (Map.Entry<String, String> entries : embedAndEntityNumMap.entrySet()) {
            String embedNumber = entries.getKey();
            //entityNumber
            String entityNumber = entries.getValue();
            //根据实体标识获取业务实习表名和业务模型id
            Map<String, Object> originNumberInfo = CommonUtil.getOriginNumberInfo(entityNumber, entityList);
            // Maps each embedded page number to the business entity number resolved from its
            // source entity.
            originNumMap.put(embedNumber, (String) originNumberInfo.get("entityNumber"));
            //modelType 授权类型，值为0或者为空代表非时态，值为2代表时态
            String timeLine = "2".equals((String) originNumberInfo.get("modelType")) ? "1" : "0";
            timeLineMap.put(embedNumber, timeLine);
        }
        LOGGER.debug("ChangeRecordMobPlugin_param_origin->{}", originNumMap);
        LOGGER.debug("ChangeRecordMobPlugin_param_timeline->{}", timeLineMap);
        //3 确定所有可拓展页签后，再分别获取实体起始编码，
        view.getPageCache().put("embedAndOriginMap", SerializationUtils.toJsonString(originNumMap));
        //二开模型作为最终的判断是否为时态
        view.getPageCache().put("timelineMap", SerializationUtils.toJsonString(timeLineMap));
        // true is returned only after all four maps (embedAndNameMap, embedAndEntityNumMap,
        // embedAndOriginMap, timelineMap) are cached.
        return true;
    }

    /**
     * 组装数据为空的提示界面
     *
     * @param contentFlexKey flex标识
     * @return panel对象
     */
    public static FlexPanelAp createNotDataFlext(String contentFlexKey) {
        //主容器
        FlexPanelAp flexPanelAp = new HRFlexPanelAp.Builder(contentFlexKey)
                .setName(contentFlexKey)
                .setDirection("column")
                .setJustifyContent("center")
                .setAlignItems("center")
                .setWrap(true)
                .setAlignContent("center")
                .setBackColor("#ffffff")
                .setMarginTop("1px")
                .setPaddingBottom("156px")
                .build();
        //图标
        ImageAp imageAp = new HRImageAp.Builder(contentFlexKey + "_img")
                .setImageKey("/images/pc/emotion/fxjd_no_data.png")
                .setWidth("224px")
                .setHeight("128px")
                .setMarginBottom("16px")
                .build();
        //label
        LabelAp labelAp = new HRLabelAp.Builder(contentFlexKey + "_lab")
                .setName(ResManager.loadKDString("暂无数据", "CardDrawHelper_2", "hr-hspm-business"))
                .setForeColor("#666")
                .setFontSize(14)
                .build();

        //主容器添加子控件 图标和label
        flexPanelAp.getItems().add(imageAp);
        // The image and the localized no-data label stack vertically and are centred by the
        // panel's column direction and centre alignment.
        flexPanelAp.getItems().add(labelAp);
        return flexPanelAp;
    }

    /**
     * 创建数据面板展示
     *
     * @param changeRecordEntity 变动实体封装
     */
    public static void createTabPanelContainer(ChangeRecordEntity changeRecordEntity) {
        //卡片大容器 用户取消嵌套信息日志 父容器记忆
        FlexPanelAp recursionNewPanelAp = createCardBigContainer(changeRecordEntity);
        // The recursion panel is set before the tab content is built, because nested list values
        // found during the build are added to it.
        changeRecordEntity.setRecursionPanelAp(recursionNewPanelAp);
        //创建子标签和内容container
        createTabPanelAndContentContainer(changeRecordEntity);
        //取消嵌套信息日志公用现有的panel容器
        FlexPanelAp recursionPanelAp = changeRecordEntity.getRecursionPanelAp();
        // The nested entries gathered in the recursion panel are appended to this entity's tab
        // panel, so they appear below the parent's own title and before/after cards.
        if (!CollectionUtils.isEmpty(recursionPanelAp.getItems())) {
            changeRecordEntity.getTabPanelAp().getItems().addAll(recursionPanelAp.getItems());
        }
    }

    /**
     * 创建单个Tab页面容器
     *
     * @return 标签容器
     */
    private static FlexPanelAp createTabPanelAndContentContainer(ChangeRecordEntity changeRecordEntity) {
        //创建本页面主容器 每个容器使用独立的Panel进行存放内容
        FlexPanelAp tabPanelAp = createCardBigContainer(changeRecordEntity);
        // The tab panel and title panel are stored on the entity because
        // createFieldContentContainer reads both back from it; building the content first would
        // find them null.
        changeRecordEntity.setTabPanelAp(tabPanelAp);
        //顶部标题容器
        FlexPanelAp titleContainer = createTopTitleContainer(changeRecordEntity);
        changeRecordEntity.setTitlePanelAp(titleContainer);
        //内容的容器面板
        return createFieldContentContainer(changeRecordEntity);
    }

    /**
     * 卡片子容器创建
     *
     * @param contentFlexKey 容器key
     * @return 结果
     */
    public static FlexPanelAp createContainer(String contentFlexKey) {
        // Unlike the card containers, this one grows into free space (grow 1) as a full-width,
        // non-wrapping column.
        return new HRFlexPanelAp.Builder(contentFlexKey).setName(contentFlexKey)
                .setShrink(1)
                .setGrow(1)
                //撑满容器宽度
                .setWidth("100%")
                .setWrap(false)
                .setDirection("column")
                .build();
    }

    /**
     * 创建卡片的大的容器
     *
     * @param changeRecordEntity 单条变动实体
     * @return 大容器
     */
    private static FlexPanelAp createCardBigContainer(ChangeRecordEntity changeRecordEntity) {
        // The key is the tab key with System.currentTimeMillis() appended, so tab key "t1" at time
        // 123 gives "t1123".
        String key = changeRecordEntity.getTabKey() + System.currentTimeMillis();
        return new HRFlexPanelAp.Builder(key).setName(key).setGrow(0).setShrink(1).setWidth("100%").setWrap(false).setDirection("column").build();
    }

    /**
     * 创建顶部操作记录容器内容
     *
     * @param changeRecordEntity 单条变动实体
     * @return Panel
     */
    private static FlexPanelAp createTopTitleContainer(ChangeRecordEntity changeRecordEntity) {
        String key = changeRecordEntity.getTabKey();
        //行显示
        FlexPanelAp titleContainer = new HRFlexPanelAp.Builder(key).setName(key).setGrow(0).setShrink(1).setDirection("row").setWrap(true).setHeight("44px")
                .setWidth("100%")
                .build();

        Date opDate = changeRecordEntity.getOpDate();
        // The date part uses the user's date pattern and the time part a fixed HH:mm:ss; with no
        // opDate both parts are empty and the label shows an empty value.
        String modifyTimeFormat = opDate != null ? getFormatDate(opDate) : "";
        String modifyTimeStr = opDate != null ? modifyTimeFormat : "";
        if (opDate != null && HRStringUtils.isNotEmpty(modifyTimeStr)) {
            // This SimpleDateFormat uses the JVM default time zone, not the user time zone that
            // handleTimeZone applies to datetime field values.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            modifyTimeStr = modifyTimeStr + " " + sdf.format(opDate);
        }
        //变更生效日期：{0}
        String modifyTimeContent = MessageFormat.format(ResManager.loadKDString("变更生效日期：{0}",
                "ChangeRecordHelper_2", "hr-hspm-business"), modifyTimeStr);
        titleContainer.getItems().add(createTitleLabel(key + "modifytime", modifyTimeContent));
        //变更人
        String userName = changeRecordEntity.getUserName();
        //变更人：{0}
        String modifierContent = MessageFormat.format(ResManager.loadKDString("变更人：{0}",
                "ChangeRecordHelper_3", "hr-hspm-business"), userName);
        titleContainer.getItems().add(createTitleLabel(key + "modifier", modifierContent));
        //操作：{0}
        String opName = changeRecordEntity.getOpName();
        // getOpName maps the raw log operation to a localized word; an unknown or null operation
        // shows as empty text.
        String opNameContent = MessageFormat.format(ResManager.loadKDString("操作：{0}",
                "ChangeRecordHelper_4", "hr-hspm-business"), getOpName(opName));
        titleContainer.getItems().add(createTitleLabel(key + "opname", opNameContent));
        return titleContainer;
    }

    /**
     * 日志操作类型转换
     *
     * @param opName 操作类型
     * @return 后的操作名
     */
    private static String getOpName(String opName) {
        // Only the codes new, modify and delete are recognised; anything else, including null,
        // yields an empty string.
        String opShowName = "";
        if ("new".equals(opName)) {
            //新增
            opShowName = ResManager.loadKDString("新增", "ChangeRecordHelper_5",
                    "hr-hspm-business");
        } else if ("modify".equals(opName)) {
            //修改
            opShowName = ResManager.loadKDString("修改", "ChangeRecordHelper_6",
                    "hr-hspm-business");
        } else if ("delete".equals(opName)) {
            //删除
            opShowName = ResManager.loadKDString("删除", "ChangeRecordHelper_7",
                    "hr-hspm-business");
        }
        return opShowName;
    }

    /**
     * Builds a small grey caption label with fixed left, top and bottom margins; the content is
     * shown as given, already formatted by the caller.
     */
    private static LabelAp createTitleLabel(String key, String content) {
        LabelAp titleLabelAp = new LabelAp();
        titleLabelAp.setId(key);
        titleLabelAp.setKey(key);
        titleLabelAp.setShrink(1);
        titleLabelAp.setGrow(0);
        titleLabelAp.setFontSize(12);
        titleLabelAp.setForeColor("#666666");
        titleLabelAp.setLineHeight("18px");
        titleLabelAp.setName(new LocaleString(content));
        Style style = new Style();
        Margin margin = new Margin();
        margin.setLeft("12px");
        margin.setTop("18px");
        margin.setBottom("8px");
        style.setMargin(margin);
        titleLabelAp.setStyle(style);
        return titleLabelAp;
    }

    /**
     * 创建内容容器
     *
     * @param changeRecordEntity 单条变动实体
     * @return 被赋值的内容容器
     */
    private static FlexPanelAp createFieldContentContainer(ChangeRecordEntity changeRecordEntity) {
        //每次构建前初始化标签下的容器内容
        String key = changeRecordEntity.getTabKey();
        //格式为{"old":"a","new":"b"}
        String modifyContent = changeRecordEntity.getModifyContent();
        // These values are copied off the parent so that every child ChangeRecordEntity built
        // below shares the parent's key, entity type, view, date, user and recursion panel.
        MainEntityType dataEntityType = changeRecordEntity.getDataEntityType();
        IFormView view = changeRecordEntity.getView();
        Date opDate = changeRecordEntity.getOpDate();
        String userName = changeRecordEntity.getUserName();
        String opName = changeRecordEntity.getOpName();
        FlexPanelAp recursionPanelAp = changeRecordEntity.getRecursionPanelAp();
        //字段内容容器
        FlexPanelAp flex = createContentContainer(key);
        //变更前标签容器
        String keyBefore = key + BEFORE;
        // The before and after cards start with only their badge row; field rows are added below,
        // and a card is shown only if it gets at least one row.
        FlexPanelAp beforeFlex = getChangeShowFlex(key, true);
        //变更后标签容器
        String keyAfter = key + AFTER;
        FlexPanelAp afterFlex = getChangeShowFlex(key, false);
        // Parsing into a LinkedHashMap keeps the JSON field order, so rows appear in stored order.
        // Each entry is then wrapped as a single-entry map, the shape createRowData expects:
        // {"name":{"title":"Name","old":"A","new":"B"}} becomes one map keyed "name".
        LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent, new TypeReference<LinkedHashMap<String, Object>>() {
        });
        List<Map<String, Object>> fieldList =
                modifyContentMap.entrySet().stream().map(entry -> Collections.singletonMap(entry.getKey(), entry.getValue())).collect(Collectors.toList());
        // num counts from 1 and is incremented for every top-level entry, including nested lists
        // and ignored fields, so control keys stay distinct within the tab even when numbers skip.
        long num = 1L;
        //是否有变更前数据
        boolean beforeHasData = false;
        //是否有变更后数据
        boolean afterHasData = false;
        for (Map<String, Object> changedMap : fieldList) {
            Map.Entry<String, Object> next = changedMap.entrySet().iterator().next();
            //多层嵌套
            Object fieldValueObj = next.getValue();
            // A list value holds child records; each element becomes its own entry, and its tab
            // panel is added to the shared recursion panel only if it produced content. Children
            // carry the same recursion panel, so deeper lists land in that one panel too, ahead of
            // the child that contains them.
            if (fieldValueObj instanceof List) {
                List<Map<String, Object>> valueList = (List<Map<String, Object>>) fieldValueObj;
                for (Map<String, Object> valueTempMap : valueList) {
                    //子标签内容对于父容器为子属性关系
                    String opNameTmp = valueTempMap.containsKey("op") ? (String) valueTempMap.get("op") : opName;
                    ChangeRecordEntity recursionChangeRecordEntity =
                            new ChangeRecordEntity(key, dataEntityType, view, opDate, userName, opNameTmp, JSON.toJSONString(valueTempMap),
                                    recursionPanelAp);
                    FlexPanelAp tabPanelAp = createTabPanelAndContentContainer(recursionChangeRecordEntity);
                    if (!CollectionUtils.isEmpty(tabPanelAp.getItems())) {
                        recursionPanelAp.getItems().add(tabPanelAp);
                    }

                }

            } else {
                //标签对应的panel上的key与按序号递增的值 变更前后添加
                FlexPanelAp beforeRowData = createRowData(true, changedMap, keyBefore, num, view, dataEntityType);
                // createRowData returns null for ignored fields and an empty row when the value is
                // not a map; neither case marks the card as having data.
                if (beforeRowData != null && !CollectionUtils.isEmpty(beforeRowData.getItems())) {
                    beforeFlex.getItems().add(beforeRowData);
                    //有数据;
                    beforeHasData = true;
                }
                FlexPanelAp afterRowData = createRowData(false, changedMap, keyAfter, num, view, dataEntityType);
                if (afterRowData != null && !CollectionUtils.isEmpty(afterRowData.getItems())) {
                    afterFlex.getItems().add(afterRowData);
                    afterHasData = true;

                }
            }
            //自增
            num++;
        }
        // The title row is added only when at least one side has rows, so an entry whose fields
        // were all ignored leaves the tab panel without content.
        if (beforeHasData || afterHasData) {
            //添加标签的日志时间一些固定变量数据
            flex.getItems().add(changeRecordEntity.getTitlePanelAp());
        }
        //判断变更前是否存在数据
        if (beforeHasData) {
            flex.getItems().add(beforeFlex);
        }
        if (afterHasData) {
            flex.getItems().add(afterFlex);
        }
        if (beforeHasData || afterHasData) {
            changeRecordEntity.getTabPanelAp().getItems().add(flex);
        }
        // The tab panel is returned so nested callers can test whether anything was added to it.
        return changeRecordEntity.getTabPanelAp();
    }

    /**
     * 卡片子容器创建
     *
     * @param key 容器key
     * @return 结果
     */
    private static FlexPanelAp createContentContainer(String key) {
        // The 12px side padding insets the before/after cards from the edge of the tab.
        return new HRFlexPanelAp.Builder(key).setName(key).setGrow(0).setShrink(1).setWrap(false).setDirection("column")
                //撑满容器宽度
                .setWidth("100%").setPaddingLeft("12px").setPaddingRight("12px")
                .build();
    }

    /**
     * 根据标签key 创建标签容器
     *
     * @param preKey   标签key
     * @param isBefore 是否为变更前
     * @return 标签容器
     */
    private static FlexPanelAp getChangeShowFlex(String preKey, boolean isBefore) {
        String key = preKey + TITLE;
        // The badge text is the localized "before" or "after" word; the before badge is coloured
        // #47C3D1 and the after badge #276FF5, each with a 1px border of the same colour on all
        // sides.
        String labelName = isBefore ? ResManager.loadKDString("变更前", "ChangeRecordHelper_0",
                "hr-hspm-business") : ResManager.loadKDString("变更后", "ChangeRecordHelper_1",
                "hr-hspm-business");
        //可以进行垂直拉伸 分隔
        HRFlexPanelAp.Builder builder = new HRFlexPanelAp.Builder(key);
        builder.setName(key).setGrow(0).setShrink(0).setWrap(false).setDirection("column")
                .setAlignItems("stretch")
                //撑满容器宽度
                .setWidth("100%")
                //圆角
                .setRadius("8px")
                //黑白基底
                .setBackColor("#ffffff");

        // Only the after card gets a 12px top margin, which spaces it below the before card.
        if (!isBefore) {
            //变更后margin-top: 12px
            builder.setMarginTop("12px");
        }
        FlexPanelAp changeShowFlex = builder.build();
        //标签行容器
        FlexPanelAp rowFlex = new HRFlexPanelAp.Builder(key + CHANGLABEL_ROW).setGrow(1).setShrink(1).setWrap(false).setDirection("row")
                .setAlignItems("stretch").setMarginBottom("12px")
                .build();
        String backColor = isBefore ? "#47C3D1" : "#276FF5";
        String border = isBefore ? "1px_solid_#47C3D1" : "1px_solid_#276FF5";
        //标签label
        LabelAp content = new HRLabelAp.Builder(CHANGLABEL).setShrink(1).setGrow(0).setFontSize(12).setAutoTextWrap(true)
                .setBorderLeft(border).setBorderTop(border).setBorderRight(border).setBorderBottom(border).setBackColor(backColor)
                .setForeColor("#ffffff").setPaddingLeft("12px").setPaddingRight("12px").setPaddingTop("2px").setPaddingBottom("2px")
                .setName(labelName).setHeight(new LocaleString("22px"))
                .build();
        rowFlex.getItems().add(content);
        changeShowFlex.getItems().add(rowFlex);
        return changeShowFlex;
    }

    /**
     * 创建字段label的flex容器和值panel的Flex容器 封装为一个panel行数据
     *
     * @param isBefore  是否为变更前
     * @param changedMap 承载变化字段的信息
     * @param key       KEY主体
     * @param num       自增的值
     * @param formView  当前视图
     * @param dataEntityType        实体类型
     * @return 行面板
     */
    private static FlexPanelAp createRowData(boolean isBefore, Map<String, Object> changedMap,
                                             String key, long num, IFormView formView, MainEntityType dataEntityType) {
        // changedMap always holds exactly one entry, as built by createFieldContentContainer, so
        // only the first entry is read.
        Map.Entry<String, Object> next = changedMap.entrySet().iterator().next();
        String fieldKey = next.getKey();
        Object fieldValueObj = next.getValue();
        //进行过滤不显示的字段
        if (getIgnoreField().contains(fieldKey)) {
            return null;
        }
        //每个字段内容的行容器
        FlexPanelAp rowFlex = createTotalPanel(key, num, fieldKey);
        //字段属性
        IDataEntityProperty property = dataEntityType.getAllFields().get(
                fieldKey);
        //包括at标签 只包含新值和旧值 别的内容为字段表头多语言
        if (fieldValueObj instanceof Map) {
            Map<String, Object> valueTempMap = (Map<String, Object>) fieldValueObj;
            //左侧标题
            createLeftTitle(key, num, fieldKey, rowFlex, valueTempMap);
            // The value map carries title (caption), old and new; isBefore selects old for the
            // before card and new for the after card.
            Object value = isBefore ? valueTempMap.get("old") : valueTempMap.get("new");
            //用户头像使用FieldAp
            if (property instanceof PictureProp) {
                // Picture properties render as a locked FieldAp showing the stored value; every
                // other property, including a field unknown to the entity type (null property),
                // becomes a text label.
                createPicAp(key, num, formView, fieldKey, rowFlex, value);
            } else {
                LabelAp fieldAp = createFieldAp(num, formView, dataEntityType, fieldKey, property, value);
                rowFlex.getItems().add(fieldAp);

            }
        }
        // The row is returned even when the value was not a map; it then has no items and the
        // caller drops it.
        return rowFlex;
    }

    private static FlexPanelAp createTotalPanel(String key, long num, String fieldKey) {
        return new HRFlexPanelAp.Builder(key + fieldKey + ROW).setName(key + fieldKey
                        + ROW + num).setGrow(1).setShrink(1).setWrap(false).setDirection("row")
                .setAlignItems("stretch")
                .setMarginBottom("12px")
                .setPaddingLeft("12px")
                .setPaddingRight("12px")
                .build();
    }

    private static LabelAp createFieldAp(long num, IFormView formView, MainEntityType dataEntityType, String fieldKey, IDataEntityProperty property,
        Object value) {
        //时间修改时区后值
        Object transValue = handleTimeZone(fieldKey, value, dataEntityType, formView);
        String fieldValue = String.valueOf(transValue);
        // Emptiness is judged on the raw value, so an empty value shows as blank text.
        if (CommonUtil.objIsEmpty(value)) {
            fieldValue = "";
        }
        //最大日期显示为空
        try {
            if (null != value && property instanceof DateTimeProp && HRStringUtils.isNotEmpty(fieldValue)) {
                //反解析日期类型字符串
                boolean maxDate = CommonUtil.getMaxDate(HRDateTimeUtils.parseDate(value.toString()));
                if (maxDate) {
                    fieldValue = "";
                }
            }
        } catch (Exception ex) {
            LOGGER.error("createRowData_error", ex);
        }

        //回显内容label对象
        LabelAp rightContentLab = new LabelAp();
        // The content label key is fieldKey + "content" + num without the tab key prefix, for
        // example "namecontent3".
        rightContentLab.setId(fieldKey + CONTENT + num);
        rightContentLab.setKey(fieldKey + CONTENT + num);
        rightContentLab.setShrink(1);
        rightContentLab.setGrow(0);
        rightContentLab.setFontSize(14);
        rightContentLab.setForeColor("#212121");
        Style style = new Style();
        Margin margin = new Margin();
        margin.setLeft("16px");
        style.setMargin(margin);
        rightContentLab.setStyle(style);
        rightContentLab.setName(new LocaleString(fieldValue));
        rightContentLab.setAutoTextWrap(true);
        return rightContentLab;
    }

    private static void createPicAp(String key, long num, IFormView formView, String fieldKey, FlexPanelAp rowFlex, Object value) {
        String fieldValue = String.valueOf(value);
        // Picture values follow the same rule as text fields: an empty value shows as "".
        if (CommonUtil.objIsEmpty(value)) {
            fieldValue = "";
        }
        FieldAp fieldAp = new FieldAp();
        String fieldApKey = key + fieldKey + CONTENT + num;
        fieldAp.setId(fieldApKey);
        fieldAp.setKey(fieldApKey);
        //回显值
        fieldAp.setName(new LocaleString(fieldValue));
        //添加禁用属性
        fieldAp.setLock("view,edit,new,submit,audit");
        fieldAp.setShrink(1);
        fieldAp.setGrow(0);
        //设置style样式
        Style style = new Style();
        Margin margin = new Margin();
        margin.setLeft("16px");
        style.setMargin(margin);
        fieldAp.setStyle(style);
        fieldAp.setAutoTextWrap(true);

        // The picture field uses the key pattern key + fieldKey + "row" + num, which differs from
        // the FieldAp key key + fieldKey + "content" + num.
        String picApKey = key + fieldKey + ROW + num;
        PictureField pictureField = new PictureField();
        pictureField.setId(picApKey);
        pictureField.setKey(picApKey);
        pictureField.setName(new LocaleString(fieldValue));
        //设置字段字段
        fieldAp.setField(pictureField);
        IClientViewProxy proxy = formView.getService(IClientViewProxy.class);
        // The value is also sent to the client as property "v" of the FieldAp key through the
        // view's IClientViewProxy, so formView must provide that service.
        proxy.setFieldProperty(fieldApKey, "v", fieldValue);
        rowFlex.getItems().add(fieldAp);
    }

    private static void createLeftTitle(String key, long num, String fieldKey, FlexPanelAp rowFlex, Map<String, Object> valueTemp) {

        LabelAp leftTitleAp = new LabelAp();
        leftTitleAp.setId(key + fieldKey + num);
        leftTitleAp.setKey(key + fieldKey + num);
        leftTitleAp.setShrink(0);
        leftTitleAp.setGrow(0);
        // A fixed 80px width with no shrinking keeps the captions aligned in one column; the
        // caption text comes from the value map's title entry.
        leftTitleAp.setWidth(new LocaleString("80px"));
        leftTitleAp.setFontSize(14);
        leftTitleAp.setForeColor("#666666");
        leftTitleAp.setFontWeight("400");
        leftTitleAp.setName(new LocaleString(String.valueOf(valueTemp.get(TITLE))));
        leftTitleAp.setAutoTextWrap(true);
        rowFlex.getItems().add(leftTitleAp);
    }

    /**
     * 处理时区转换
     *
     * @param field     字段标识
     * @param value     字段值
     * @param entityType 实体类型
     * @param formView  当前视图
     * @return 转换后的值
     */
    private static Object handleTimeZone(String field, Object value, MainEntityType entityType, IFormView formView) {
        // Null or empty-text values are returned untouched, and createFieldAp then shows them as
        // blank.
        if (value == null || HRStringUtils.isEmpty(value.toString())) {
            return value;
        }
        IDataEntityProperty property = entityType.getAllFields().get(field);
        // Date-only fields are parsed and shown with the user's date pattern; on a parse failure
        // the error is logged and the raw value is returned.
        if (property instanceof DateProp) {
            try {
                Date date = HRDateTimeUtils.parseDate(value.toString());
                return getFormatDate(date);
            } catch (ParseException e) {
                LOGGER.error("ChangeRecordHelper handleTimeZone error: ", e);
                return value;
            }
        }
        if (property instanceof DateTimeProp) {
            // A transform type of 1 means the field is shown in the user's time zone; any other
            // type is formatted in the JVM default zone.
            if (((DateTimeProp) property).getTimeZoneTransType() == 1) {
                // 按用户时区转换
                try {
                    Date date = HRDateTimeUtils.parseDate(value.toString());
                    IPageCache pageCache = formView.getPageCache();
                    // 缓存当前用户时区
                    String currUserTimeZone = pageCache.get("currUserTimeZone");
                    if (HRStringUtils.isEmpty(currUserTimeZone)) {
                        IInteService service = ServiceFactory.getService(IInteService.class);
                        DynamicObject dyo = service.getUserTimezone(RequestContext.get().getCurrUserId());
                        String userTimeZone = dyo.getString("number");
                        pageCache.put("currUserTimeZone", userTimeZone);
                        currUserTimeZone = userTimeZone;
                    }
                    // TimeZone.getTimeZone falls back to GMT for an id it does not recognise.
                    return getUserDateTimeFormat(TimeZone.getTimeZone(currUserTimeZone)).format(date);
                } catch (Exception e) {
                    LOGGER.error("ChangeRecordHelper handleTimeZone error: ", e);
                    return value;
                }
            } else {
                //格式化为用户格式
                try {
                    Date date = HRDateTimeUtils.parseDate(value.toString());
                    return getUserDateTimeFormat().format(date);
                } catch (ParseException e) {
                    LOGGER.error("ChangeRecordHelper handleTimeZone error: ", e);
                    return value;
                }
            }
        }
        return value;
    }

    /**
     * 根据用户参数获取日期格式
     *
     * @return 用户参数日期格式
     */
    private static DateFormat getUserDateTimeFormat() {
        IInteService service = ServiceFactory.getService(IInteService.class);
        String dateFormatStr = service.getDateFormat(RequestContext.get().getCurrUserId());
        Map<String, String> timeFormatMap = service.getTimeFormat(RequestContext.get().getCurrUserId());
        // The pattern is the user's date pattern, a space, then the timeFormat entry of the user's
        // time format map; no zone is set, so SimpleDateFormat uses the JVM default.
        return new SimpleDateFormat(dateFormatStr + " " + timeFormatMap.get("timeFormat"));
    }

    /**
     * 根据用户参数获取日期格式
     *
     * @param timeZone 时区
     * @return 用户参数日期格式
     */
    private static DateFormat getUserDateTimeFormat(TimeZone timeZone) {
        IInteService service = ServiceFactory.getService(IInteService.class);
        String dateFormatStr = service.getDateFormat(RequestContext.get().getCurrUserId());
        Map<String, String> timeFormatMap = service.getTimeFormat(RequestContext.get().getCurrUserId());
        DateFormat dateFormat = new SimpleDateFormat(dateFormatStr + " " + timeFormatMap.get("timeFormat"));
        // A null zone falls back to the system time zone from KDDateUtils rather than the JVM
        // default.
        if (timeZone != null) {
            dateFormat.setTimeZone(timeZone);
        } else {
            dateFormat.setTimeZone(KDDateUtils.getSysTimeZone());
        }
        return dateFormat;
    }

    /**
     * 根据用户参数获取日期格式
     *
     * @param modifyTime 待格式化日期
     * @return 格式化后日期
     */
    private static String getFormatDate(Date modifyTime) {
        IInteService service = ServiceFactory.getService(IInteService.class);
        String dateFormatStr = service.getDateFormat(RequestContext.get().getCurrUserId());
        // Formats the date part only; each call asks the service for the pattern again and builds
        // a new SimpleDateFormat.
        return new SimpleDateFormat(dateFormatStr).format(modifyTime);
    }

}
