/*
 * Runs AI recognition on certificate images and attachments in HR personnel forms, turns the
 * results into tips shown on the page, and writes recognised values back into the form model. Each
 * entry point builds a list of url maps (url, attachname, uid), submits one task per map to a
 * shared pool, and hands the futures to dealResult. dealResult replaces that certificate type's
 * entries in the page cache (the attachment-field path replaces only its own files' entries) and
 * re-renders tips from the whole cache. parseAiResult checks
 * certificate type, field validity and consistency with stored employee data, and writes values
 * into the form only on a clean result. Removal paths clear cache entries and saved logs by uid,
 * while the audit path reads saved logs per data id, recognises on demand where none match, and
 * renders tips per entity.
 */
package kd.hr.hspm.business.domain.airecognition.service.impl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.ServiceFactory;
import kd.hr.hspm.business.domain.airecognition.entity.ICertAiFieldMapService;
import kd.hr.hspm.business.domain.airecognition.entity.ICertAiRecognitionLog;
import kd.hr.hspm.business.domain.airecognition.service.ICetAiRecognitionDomainService;
import kd.hr.hspm.business.util.CertAiRecognitionUtils;
import kd.hr.hspm.common.enums.CertAiRecognitionTypeEnum;
import kd.sdk.hr.hspm.common.enums.FieldTypeEnum;
import kd.sdk.hr.hspm.common.utils.CommonUtil;

/**
 * 证件AI识别
 */
public class CetAiRecognitionDomainServiceImpl implements ICetAiRecognitionDomainService {

    /**
     * Saves, queries and deletes recognition logs by data id and by attachment uid. The removal
     * paths delete through it, and showAiTipByDataId and aiAudit rebuild tips from what it
     * returns.
     */
    private final ICertAiRecognitionLog aiCertLogService = ServiceFactory.getService(ICertAiRecognitionLog.class);

    /**
     * Supplies field mapping rows grouped by certificate type code. Each row carries ai_key,
     * billkey, billname, billfieldtype, ai_fieldtype and mappingtype, and these drive validation,
     * back-fill and the consistency check.
     */
    private final ICertAiFieldMapService aiCertFieldMapService = ServiceFactory.getService(ICertAiFieldMapService.class);

    private static final Log LOG = LogFactory.getLog(CetAiRecognitionDomainServiceImpl.class);

    /**
     * Static, so every instance and request shares the same 30 workers. When more recognition
     * calls are submitted at once than there are workers, the extra calls wait in the pool until a
     * worker is free.
     */
    private static final ThreadPool threadPool = ThreadPools.newFixedThreadPool("CetAiRecognitionDomainServiceImpl", 30);

    /**
     * 核心业务-图片识别
     *
     * @param imageUrl   图片地址
     * @param view       当前维度的view
     * @param certType   证件类型
     */
    @Override
    public void aiRecognitionByImage(String imageUrl, IFormView view, CertAiRecognitionTypeEnum certType) {
        // certType is dereferenced before any check, so a null enum throws here rather than
        // reaching the blank-url branch.
        LOG.info("aiRecognitionByImage start, certType:{}, imageUrl:{}", certType.getCode(), imageUrl);
        // Both a blank url and the literal text "null" count as having no image, and both fall
        // through to the cache-clearing branch.
        if (HRStringUtils.isNotBlank(imageUrl) && !"null".equals(imageUrl)) {
            // The mask is shown before the blocking recognition and removed at the end of this
            // branch, once dealResult has rendered the tips.
            view.showLoading(ResManager.getLocaleString("AI智能识别中，请稍候。", "CetAiRecognitionDomainServiceImpl_0", "hr-hspm-business"));
            // 获取图片完整地址
            String imageFullUrl = CertAiRecognitionUtils.getRealImageUrl(imageUrl);
            // 调用AI识别服务
            List<Map<String, String>> urlMapList = buildImageUrlMap(imageFullUrl);
            // The enum's display name is passed as the attachment name because the single-image
            // url map has no attachname of its own. The attachment paths pass null here instead.
            doRecognition(urlMapList, view, certType.getCode(), certType.getName());

            view.hideLoading();
        } else {
            // When the image is cleared, stale results for this type must leave the cache.
            // Otherwise the tips would still describe the old picture.
            LOG.info("aiRecognitionByImage: imageUrl is blank or null, clear cache and refresh tips, certType:{}", certType.getCode());
            // 图片为空，清理该证件类型的缓存并刷新提示信息
            CertAiRecognitionUtils.removeCacheMapByCertType(view.getPageCache(), certType.getCode());
            // Back-fill is off here, so re-rendering only refreshes the tips and never writes
            // values into the form.
            showAiTips(view, certType.getCode(), false);
        }
    }

    /**
     * 核心业务-列表图层添加与删除时判定类型，决定是否AI识别
     *
     * @param urls         调用附件控件获取附件列表返回的Object对象数组
     * @param view         当前维度的view
     * @param certType     证件类型
     * @param optionType   操作类型，目前支持：upload（上传）、remove（删除）
     */

    @Override
    public void aiRecognitionByAttachmentFlex(Object[] urls, IFormView view, CertAiRecognitionTypeEnum certType, String optionType) {
        // A null array is logged as a count of 0 so that the log line cannot fail before the guard
        // below.
        LOG.info("aiRecognitionByAttachmentFlex start, certType:{}, optionType:{}, urlCount:{}",
                certType.getCode(), optionType, urls == null ? 0 : urls.length);

        // With nothing to process, neither the cache nor the tips are touched. This holds for both
        // upload and remove.
        if (urls == null || urls.length == 0) {
            return;
        }

        // 上传图层
        if ("upload".equals(optionType)) {
            // Shown only for uploads, and hidden after the tips are rendered. An optionType other
            // than upload or remove does nothing at all.
            view.showLoading(ResManager.getLocaleString("AI智能识别中，请稍候。", "CetAiRecognitionDomainServiceImpl_0", "hr-hspm-business"));
            // 解析附件获取三个字段
            List<Map<String, String>> urlMapList = buildAttachmentFlexUrlMap(urls, view.getEntityId());
            // 调用AI识别服务
            doRecognition(urlMapList, view, certType.getCode(), null);

            // Hidden after doRecognition has finished every step, including cache update, tip
            // rendering and any back-fill.
            view.hideLoading();
        } else if ("remove".equals(optionType)) {
            // Only Map elements contribute uids. A Map without a uid yields the text "null", which
            // matches no cache entry.
            LOG.info("aiRecognitionByAttachmentFlex: remove operation, certType:{}, urlCount:{}", certType.getCode(), urls.length);
            // 删除图层
            List<String> uidList = Arrays.stream(urls)
                    .filter(url -> url instanceof Map)
                    .map(url -> String.valueOf(((Map) url).get("uid")))
                    .collect(Collectors.toList());
            // Clears the same uids from the page cache and from the stored logs. This keeps live
            // tips, showAiTipByDataId and audit from showing results of removed files.
            CertAiRecognitionUtils.removeCacheMapByUid(view.getPageCache(), uidList);
            // Deletes the persisted logs for these uids. After this, the audit path no longer
            // finds them and would recognise the files again if they are still attached.
            aiCertLogService.deleteAiCertLogByUid(uidList);
            // 增加AiTips提示
            showAiTips(view, certType.getCode(), false);
        }
    }

    /**
     * 核心业务-附件字段新增与删除时判定类型，决定是否AI识别
     * 支持一个或多个AI识别
     *
     * @param attCollection        附件字段新增对象
     * @param oldAttCollectionList 附件字段删除对象
     * @param view                 当前维度的view
     * @param rowIndex             当前行号
     */
    @Override
    public void aiRecognitionByAttachmentField(DynamicObjectCollection attCollection, List<DynamicObjectCollection> oldAttCollectionList, IFormView view, int rowIndex) {
        // 新增附件
        if (attCollection != null && attCollection.size() > 0) {
            // New attachments take priority. The deleted list is only consulted when nothing was
            // added in this call.
            LOG.info("aiRecognitionByAttachmentField start, attSize:{}, rowIndex:{}", attCollection.size(), rowIndex);
            // Looks up the attachment sub-page under "att_page_id" so that the mask covers the
            // dialog the user is working in. If no sub-page is found, the parent view is used.
            IFormView attView = getAttachmentPageView(view, "att_page_id");
            attView.showLoading(ResManager.getLocaleString("AI智能识别中，请稍候。", "CetAiRecognitionDomainServiceImpl_0", "hr-hspm-business"));

            // The parent of the first attachment is taken as the entry row holding certtype. All
            // attachments in the collection are treated as belonging to that row.
            DynamicObject parent = (DynamicObject) attCollection.get(0).getParent();
            // Without a parent row there is no certificate type, so the mask is removed and
            // nothing is recognised.
            if (parent == null) {
                LOG.warn("aiRecognitionByAttachmentField: parent is null, rowIndex:{}", rowIndex);
                attView.hideLoading();
                return;
            }
            // The certtype base data is turned into a type code by getCertType. A missing value
            // becomes "", which checkCertType rejects.
            DynamicObject certTypeDyn = parent.getDynamicObject("certtype");
            String certType = getCertType(certTypeDyn);
            // Whether the form carries a certificate type field is checked once per call. Both
            // this check and the type itself must pass before recognition runs.
            boolean hasCertTypeField = CertAiRecognitionUtils.hasCertTypeField(view);
            LOG.info("aiRecognitionByAttachmentField: certType:{}, rowIndex:{}", certType, rowIndex);
            // Only diploma and degree certificates are recognised here. For any other type, only
            // the mask is shown and hidden.
            if (checkCertType(certType, hasCertTypeField)) {
                // 执行识别
                doRecognitionAttachmentField(attCollection, view, certType, rowIndex);
            }
            // Runs whether or not recognition happened, so the mask shown above is always removed
            // on this path.
            attView.hideLoading();
        } else if (oldAttCollectionList != null && oldAttCollectionList.size() > 0) {
            // 删除附件时，修改缓存对应值
            LOG.info("aiRecognitionByAttachmentField: delete operation, oldListSize:{}", oldAttCollectionList.size());
            // Collects the uid of every deleted attachment across all old collections. Attachments
            // whose fbasedataid is null are skipped.
            List<String> uidList = new ArrayList<>();
            oldAttCollectionList.forEach(attachmentCollection -> {
                attachmentCollection.forEach(attachment -> {
                    DynamicObject attDyn = attachment.getDynamicObject("fbasedataid");
                    if (attDyn != null) {
                        uidList.add(attDyn.getString("uid"));
                    }
                });
            });
            // Removes the deleted uids from the cache before the tips are re-rendered, so their
            // tips disappear.
            CertAiRecognitionUtils.removeCacheMapByUid(view.getPageCache(), uidList);
            // Removes the persisted logs for the same uids, matching the cache clean-up above.
            aiCertLogService.deleteAiCertLogByUid(uidList);
            // No certificate type is passed, and back-fill is off. The tips are rebuilt from all
            // remaining cached results without writing any form values.
            showAiTips(view, null, false);
        }


    }


    /**
     * 核心业务：对分录中尚未识别的附件字段批量进行AI识别
     *
     * @param entryEntityCollection 附件字段对象
     */
    @Override
    public void aiRecognitionByAttachmentField(DynamicObjectCollection entryEntityCollection, IFormView view) {
        // An empty or null entry collection ends before any mask or cache read.
        if (entryEntityCollection == null || entryEntityCollection.size() == 0) {
            return;
        }
        LOG.info("aiRecognitionByAttachmentField(batch) start, entryCount:{}", entryEntityCollection.size());
        // 收集缓存中已识别的uid
        String cache = CertAiRecognitionUtils.getAiRecognitionCache(view.getPageCache());
        Set<String> cacheUidSet = new HashSet<>();
        if (HRStringUtils.isNotEmpty(cache)) {
            // Deserialised as raw maps, so the uid values are converted with String.valueOf before
            // they are compared.
            List<Map<String, Object>> cacheList = SerializationUtils.fromJsonString(cache, List.class);
            cacheList.forEach(cacheMap -> {
                Object uid = cacheMap.get("uid");
                if (uid != null) {
                    cacheUidSet.add(String.valueOf(uid));
                }
            });
        }
        // Uses a different page-cache key from the single-row path when looking up the sub-page
        // for the mask.
        IFormView attView = getAttachmentPageView(view, "hspm_neweduattach_pageid");
        attView.showLoading(ResManager.getLocaleString("AI智能识别中，请稍候。", "CetAiRecognitionDomainServiceImpl_0", "hr-hspm-business"));

        // Computed once for all rows, since it depends on the view and not on the row.
        boolean hasCertTypeField = CertAiRecognitionUtils.hasCertTypeField(view);
        for (int i = 0; i < entryEntityCollection.size(); i++) {
            DynamicObject entity = entryEntityCollection.get(i);
            DynamicObject certTypeDyn = entity.getDynamicObject("certtype");
            String certType = getCertType(certTypeDyn);
            if (checkCertType(certType, hasCertTypeField)) {
                DynamicObjectCollection attachmentField = entity.getDynamicObjectCollection("attachmentfield");
                // Gathers the uids of the row's attachments. Entries without fbasedataid are
                // ignored.
                List<String> uidList = attachmentField.stream()
                        .map(attachment -> attachment.getDynamicObject("fbasedataid"))
                        .filter(Objects :: nonNull)
                        .map(attDyn -> attDyn.getString("uid"))
                        .collect(Collectors.toList());
                // Skips a row only when every one of its uids is cached. For example, with cache
                // {a,b}, row [a] is skipped, but row [a,c] is processed again in full, including
                // a. A row with no attachments gives an empty list, which containsAll accepts, so
                // that row is skipped.
                if (cacheUidSet.containsAll(uidList)) {
                    // 该行本次已经识别过、无需重复识别
                    LOG.debug("aiRecognitionByAttachmentField(batch): row {} already cached, skip. certType:{}", i, certType);
                    continue;
                }
                LOG.info("aiRecognitionByAttachmentField(batch): processing row:{}, certType:{}, attSize:{}", i, certType, attachmentField.size());
                // The loop index is passed as the row index so that a recognised certificate
                // number is written into this row.
                doRecognitionAttachmentField(attachmentField, view, certType, i);
            }
        }
        // Removed only after every qualifying row has been recognised one after another, so the
        // mask covers the whole batch.
        attView.hideLoading();
    }

    /**
     * 获取附件子页面视图，如未找到则返回父视图
     */
    private IFormView getAttachmentPageView(IFormView view, String cacheKey) {
        // The sub-page id is stored in the page cache under the given key by code outside this
        // class.
        IPageCache pageCache = view.getPageCache();
        String attPageId = pageCache.get(cacheKey);
        LOG.info("getAttachmentPageView, attPageId:{}", attPageId);
        // The parent view is the default. It is replaced only when a page id exists and
        // view.getView resolves it to a view.
        IFormView attView = view;
        if (HRStringUtils.isNotEmpty(attPageId)) {
            attView = view.getView(attPageId);
        }
        // view.getView may return null for a page id that no longer resolves, so the parent view
        // is used again.
        if (attView == null) {
            LOG.info("getAttachmentPageView, attView is null");
            attView = view;
        }
        return attView;
    }

    /**
     * 根据证件类型基础资料获取证件类型编码
     *
     * @return 证件类型编码
     */
    private String getCertType(DynamicObject certType) {
        // A missing certificate type becomes "". This never matches a supported code, so such rows
        // are skipped.
        if (certType == null) {
            return "";
        }
        long certTypeId = certType.getLong("id");
        String certTypeStr;
        // Base data ids 1010 and 1020 map directly to the DIPLOMA and DEGREE_CERTIFICATE codes
        // without reading the number.
        if (1010L == certTypeId) {
            certTypeStr = CertAiRecognitionTypeEnum.DIPLOMA.getCode();
        } else if (1020L == certTypeId) {
            certTypeStr = CertAiRecognitionTypeEnum.DEGREE_CERTIFICATE.getCode();
        } else {
            // 其他证件类型取编码
            certTypeStr = certType.getString("number");
            LOG.warn("getCertType: non-standard certTypeStr:{}", certTypeStr);
        }
        return certTypeStr;
    }

    /**
     * 判断是否是支持AI识别的证件类型
     *
     * @param certType 证件类型
     * @return 如果是支持AI识别的证件类型
     */
    private boolean checkCertType(String certType, boolean hasCertTypeField) {
        // True only when the form has a certificate type field and the code is the degree or
        // diploma code. ID card and separation certificate codes never pass this check; those
        // types are recognised only through aiRecognitionByImage, aiRecognitionByAttachmentFlex
        // and the audit path.
        boolean result = hasCertTypeField && (HRStringUtils.equals(certType, CertAiRecognitionTypeEnum.DEGREE_CERTIFICATE.getCode())
                || HRStringUtils.equals(certType, CertAiRecognitionTypeEnum.DIPLOMA.getCode()));
        if (!result) {
            LOG.info("checkCertType: skipped AI recognition, certType:{}, hasCertTypeField:{}", certType, hasCertTypeField);
        }
        return result;
    }

    /**
     * 将uid对应的行号rowIndex放入页面缓存
     * 用于回填时定位行
     */
    private void cacheRowIndex(DynamicObjectCollection attachmentCollection, int rowIndex, IFormView view) {
        // Every attachment in the row is mapped to the same row index. backFill later finds the
        // row through the result's uid, and fillFieldValue uses it for certnumber.
        LOG.info("cacheRowIndex: rowIndex:{}, attachmentCount:{}", rowIndex, attachmentCollection.size());
        // Uses the same uid extraction as the batch path, so the stored row indexes match the uids
        // found in the cache.
        List<String> uidList = attachmentCollection.stream()
                .map(attachment -> attachment.getDynamicObject("fbasedataid"))
                .filter(Objects :: nonNull)
                .map(attDyn -> attDyn.getString("uid"))
                .collect(Collectors.toList());
        CertAiRecognitionUtils.putRowIndexToPageCache(uidList, rowIndex, view.getPageCache());
    }

    /**
     * 附件字段AiRecognition执行
     *
     * @param attachmentCollection 附件集合
     * @param view                 当前视图
     * @param certType             证件类型
     * @param rowIndex             行号
     */
    private void doRecognitionAttachmentField(DynamicObjectCollection attachmentCollection, IFormView view, String certType, int rowIndex) {
        // 加入当前uid，对应行号
        cacheRowIndex(attachmentCollection, rowIndex, view);
        // 多附件根据view入口处理url
        List<Map<String, String>> urlMapList = buildAttachmentFieldUrlMap(attachmentCollection, view.getEntityId());
        //  调用AI识别: only these files' earlier results are replaced, so the other rows and files
        //  of the same certificate type keep theirs (removed files leave the cache by their uid)
        CertAiRecognitionUtils.removeCacheMapByUid(view.getPageCache(), urlMapList.stream().map(urlMap -> urlMap.get("uid")).collect(Collectors.toList()));
        CertAiRecognitionUtils.putAiResultToPageCache(callAiRecognitionService(urlMapList), certType, view.getPageCache(), null);
        showAiTips(view, certType, true);
    }

    /**
     * 调用AI识别平台服务进行识别，并缓存结果
     *
     * @param urlMapList     识别的url列表
     * @param view           页面视图
     * @param certType       证件类型
     * @param attachmentName 附件名称，可为null
     */
    private void doRecognition(List<Map<String, String>> urlMapList, IFormView view, String certType, String attachmentName) {
        // One task per url map is submitted, and the pending futures go straight to dealResult.
        // Recognition, caching and tip rendering therefore happen within a single call.
        List<Future<Map<String, Object>>> resultList = callAiRecognitionService(urlMapList);
        dealResult(resultList, view, certType, attachmentName);
    }

    /**
     * 根据cache展示AI提示信息
     *
     * @param view       视图通过该对象拿到cache
     * @param certType   证件类型
     * @param isBackFill 是否回填数据
     */
    private void showAiTips(IFormView view, String certType, Boolean isBackFill) {
        // The tip list is built from the entire page cache, not only the newest result. It is then
        // rendered into the view.
        List<String> aiFieldTipsList = parseAiResultCache(view, certType, isBackFill);
        // The tip controls are reset and refilled on every call, so the display always matches the
        // current cache.
        handleAiCertTipsInfo(view, aiFieldTipsList);
    }

    /**
     * 根据数据上的业务单据Id展示提示信息
     *
     * @param dataId 数据单据Id
     * @param view   当前维度的view
     */
    @Override
    public void showAiTipByDataId(Long dataId, IFormView view) {
        // Rebuilds the on-page state of an existing record from its saved recognition logs instead
        // of calling the service again.
        LOG.info("showAiTipByDataId: dataId:{}", dataId);
        // 查询识别日志
        DynamicObject[] aiCertLogs = aiCertLogService.queryAiCertLogByDataId(dataId);
        // A record without logs leaves the cache and the tips untouched.
        if (aiCertLogs == null || aiCertLogs.length == 0) {
            LOG.info("showAiTipByDataId: no ai cert logs found for dataId:{}", dataId);
            return;
        }
        LOG.info("showAiTipByDataId: found {} ai cert logs for dataId:{}", aiCertLogs.length, dataId);
        // Each log is added to the page cache and the tips are re-rendered after each one. With n
        // logs the tips render n times, and the last render covers all of them. Back-fill is off,
        // so no form values change.
        Arrays.stream(aiCertLogs).forEach(aiCertLog -> {
            Map<String, Object> cacheMap = CertAiRecognitionUtils.buildMapByDyn(aiCertLog);
            String certType = aiCertLog.getString("certtype");
            CertAiRecognitionUtils.putCacheMapToPageCache(cacheMap, view.getPageCache());
            showAiTips(view, certType, false);
        });
    }

    /**
     * 审核时展示AI识别提示信息
     */
    @Override
    public void aiAudit(IFormView view, Long employeeId, List<DynamicObject> currentGroupDys) {
        // A null group list is logged as size 0 before the guard below returns.
        LOG.info("aiAudit start, employeeId:{}, groupSize:{}", employeeId, currentGroupDys == null ? 0 : currentGroupDys.size());
        // Without changed rows in the group there is nothing to check, so no tip controls are
        // touched.
        if (currentGroupDys == null || currentGroupDys.size() == 0) {
            LOG.info("aiAudit: currentGroupDys is empty, skip");
            return;
        }
        // 只保留配置为证件附件字段的数据
        Map<Long, List<DynamicObject>> dataIdDynMap = currentGroupDys.stream()
                .filter(group -> CertAiRecognitionUtils.entityAttFieldMap.getOrDefault(group.getString("entityname"), new ArrayList<>()).contains(group.getString("fieldname")))
                .collect(Collectors.groupingBy(group -> group.getLong("dataid")));
        // Only rows whose entityname and fieldname appear in entityAttFieldMap survive the filter.
        // They are grouped by dataid. For example, two changed attachment fields on the same
        // record end up in one list under that record's id.
        if (dataIdDynMap.size() == 0) {
            LOG.info("aiAudit: no matching cert types found after filtering, skip");
            return;
        }

        // 根据 dataid 查询识别日志
        DynamicObject[] certLogs = aiCertLogService.queryAiCertLogByDataId(new ArrayList<>(dataIdDynMap.keySet()));
        // Logs are fetched in one query for all data ids, then matched to each changed row in
        // dealHasNoResultCert.
        LOG.info("aiAudit: queried {} cert logs for {} dataIds", certLogs == null ? 0 : certLogs.length, dataIdDynMap.size());
        // May call the recognition service synchronously and save new logs for rows that have
        // none. It returns the logs to report on.
        List<DynamicObject> certLogList = dealHasNoResultCert(dataIdDynMap, certLogs);

        // Keyed by entity name, so tips from several certificate types of the same entity are
        // merged into one panel.
        Map<String, List<String>> allAiTipMap = new HashMap<>(certLogList.size());

        for (DynamicObject certLog : certLogList) {
            // Each log is turned into the same map shape used by the page cache, so the same
            // parser handles both.
            Map<String, Object> cacheMap = CertAiRecognitionUtils.buildMapByDyn(certLog);
            String certType = certLog.getString("certtype");

            // 解析结果（cache + RuleCheck）转成提示信息
            List<String> aiTipList = parseAiResult(null, Collections.singletonList(cacheMap), employeeId, certType, false);
            // Certificate types that getEntityByCertType does not know are grouped under "", and
            // their tips add to the count without any panel of their own.
            String entity = getEntityByCertType(certType);
            allAiTipMap.computeIfAbsent(entity, k -> new ArrayList<>()).addAll(aiTipList);
        }
        // Each entity's tips go into its own panel.
        handleAiAuditTipsInfo(view, allAiTipMap);
    }

    /**
     * 处理没有缓存结果的证件
     */
    private List<DynamicObject> dealHasNoResultCert(Map<Long, List<DynamicObject>> dataIdDynMap, DynamicObject[] certLogs) {
        // A null log array is logged as 0 and replaced by an empty array on the next step.
        LOG.info("dealHasNoResultCert: dataIdDynMap size:{}, certLogs count:{}", dataIdDynMap.size(),
                certLogs == null ? 0 : certLogs.length);
        List<DynamicObject> resultCertLogList = new ArrayList<>(dataIdDynMap.size());
        // Treating null as empty lets the grouping below run unchanged.
        certLogs = certLogs == null ? new DynamicObject[0] : certLogs;
        // Grouped by dataid so each changed row can look up the logs of its own record.
        Map<Long, List<DynamicObject>> dataIdCertLogMap = Arrays.stream(certLogs)
                .collect(Collectors.groupingBy(certLog -> certLog.getLong("dataid")));
        // 处理没有缓存结果的证件
        dataIdDynMap.forEach((dataId, dynList) -> {
            dynList.forEach(dyn -> {
                // Rows whose attachment was deleted or is empty are skipped, so no recognition is
                // run for them.
                if (!hasAttachmenData(dyn)) {
                    return;
                }
                // A record without logs starts from an empty list. It is then routed to on-demand
                // recognition below.
                List<DynamicObject> certLogList = dataIdCertLogMap.getOrDefault(dataId, new ArrayList<>(0));

                // Only ID card image fields return a type. For them, the logs are narrowed to the
                // matching side, face or reverse. Other fields keep all logs of the record.
                String certType = getAuditDataCertType(dyn);
                if (HRStringUtils.isNotEmpty(certType)) {
                    certLogList = certLogList.stream()
                            .filter(certLog -> certType.equals(certLog.getString("certtype")))
                            .collect(Collectors.toList());
                }
                // The logs are narrowed to the uids of the attachments being audited. An empty uid
                // list keeps every log that is left.
                List<String> auditDataUidList = getAuditDataUid(dyn);
                if (HRCollUtil.isNotEmpty(auditDataUidList)) {
                    certLogList = certLogList.stream()
                            .filter(certLog -> auditDataUidList.contains(certLog.getString("uid")))
                            .collect(Collectors.toList());
                }
                // 没有识别日志时调用识别接口
                if (HRCollUtil.isEmpty(certLogList)) {
                    resultCertLogList.addAll(dealCertAiRecognition(dataId, certType, auditDataUidList, dyn));
                } else {
                    resultCertLogList.addAll(certLogList);
                }
            });
        });
        return resultCertLogList;
    }

    private List<String> getAuditDataUid(DynamicObject dyn) {
        // These columns come from the audited change row. newvalue holds the new attachment
        // reference.
        String fieldType = dyn.getString("fieldtype");
        String fieldName = dyn.getString("fieldname");
        String value = dyn.getString("newvalue");
        String entityName = dyn.getString("entityname");
        List<String> uidList = new ArrayList<>();
        // Only attachment-type fields yield uids. For any other type the list stays empty, and the
        // uid filter in dealHasNoResultCert is then skipped.
        if (!FieldTypeEnum.ATTACHMENT.getType().equals(fieldType)) {
            LOG.info("getAuditDataUid: field type is not attachment, return empty list");
            return uidList;
        }

        String extInfo = dyn.getString("extrainfo");
        // Without extrainfo, the attachments are read from the attachment panel. The entity name
        // is first mapped to its origin number through the configuration list.
        if (HRStringUtils.isEmpty(extInfo)) {
            // 无扩展信息时按附件面板查询
            List<Map<String, Object>> maps = CommonUtil.listAllConfig();
            String originName = CommonUtil.getOriginNumber(entityName, maps);
            List<Map<String, Object>> attachmentDataList = AttachmentServiceHelper.getAttachments(originName, value, fieldName);
            // Each attachment's uid is read with toString, so an entry without a uid throws here.
            attachmentDataList.forEach(attachmentData -> uidList.add(attachmentData.get("uid").toString()));
            LOG.info("getAuditDataUid: attachment data list size:{}, uid:{}", attachmentDataList.size(), uidList);
        } else {
            // 按附件id加载附件
            String[] queryIds = new String[]{value};
            if (value.contains(";")) {
                queryIds = value.split(";");
            }
            Long[] queryIdArr = Arrays.stream(queryIds).map(Long :: valueOf).toArray(Long[] :: new);
            // Loads the ids as bd_attachment records. Their uid values become the audit uids.
            DynamicObject[] sourceAttachments = BusinessDataServiceHelper.load(queryIdArr, EntityMetadataCache.getDataEntityType("bd_attachment"));
            Arrays.stream(sourceAttachments).forEach(attachment -> uidList.add(attachment.getString("uid")));
            LOG.info("getAuditDataUid: source attachments size:{}, uid:{}", sourceAttachments.length, uidList);
        }
        return uidList;
    }

    /**
     * 获取审计数据的证件类型
     */
    private String getAuditDataCertType(DynamicObject auditData) {
        // Only the personal credential entity has typed image fields. Every other entity gets
        // null, which disables the cert-type filter.
        String entityName = auditData.getString("entityname");
        if (!"hspm_percre_e".equals(entityName)) {
            return null;
        }
        String fieldName = auditData.getString("fieldname");
        // The face image maps to the portrait type and the reverse image to the emblem type. Any
        // other field of that entity gets null.
        if ("faceimage".equals(fieldName)) {
            return CertAiRecognitionTypeEnum.ID_CARD_PORTRAIT.getCode();
        }
        if ("reverseimage".equals(fieldName)) {
            return CertAiRecognitionTypeEnum.ID_CARD_EMBLEM.getCode();
        }
        return null;
    }

    /**
     * 判定数据上是否还有附件
     */
    private Boolean hasAttachmenData(DynamicObject dyn) {
        // A newly added row always counts as having an attachment, before any field check.
        boolean isNew = dyn.getBoolean("isnew");
        // 新增的都有附件
        if (isNew) {
            return true;
        }
        // A deleted row never counts, even if newvalue holds something.
        boolean isDel = dyn.getBoolean("isdel");
        // 删除的都没有附件
        if (isDel) {
            return false;
        }
        String entity = dyn.getString("entityname");
        String fieldName = dyn.getString("fieldname");
        // Apart from new and deleted rows, the field must be a configured attachment field of its
        // entity and its newvalue must be non-empty.
        List<String> attachFieldList = CertAiRecognitionUtils.entityAttFieldMap.get(entity);
        if (HRCollUtil.isEmpty(attachFieldList)) {
            return false;
        }
        if (!attachFieldList.contains(fieldName)) {
            return false;
        }
        Object newValue = dyn.get("newvalue");

        return !HRObjectUtils.isEmpty(newValue);
    }

    /**
     * 处理证件AiRecognition
     */
    private List<DynamicObject> dealCertAiRecognition(Long dataId, String certType, List<String> uidList, DynamicObject dyn) {
        LOG.info("dealCertAiRecognition: dataId:{}, entity:{}", dataId, dyn.getString("entityname"));
        String entity = dyn.getString("entityname");
        List<DynamicObject> certLogList;
        // Dispatches on the changed row's entity. An entity not listed here yields no logs, so its
        // attachments get no tips.
        switch (entity) {
            case "hspm_pereduexp_e":
                certLogList = dealPereduExp(dataId, dyn, uidList);
                break;
            case "hspm_percre_e":
                certLogList = dealPercre(dataId, certType);
                break;
            case "hspm_preworkexp_e":
                certLogList = dealPreworkExp(dataId, uidList);
                break;
            default:
                LOG.warn("dealCertAiRecognition: unknown entity:{}, dataId:{}", entity, dataId);
                certLogList = new ArrayList<>(0);
                break;
        }
        return certLogList;
    }

    /**
     * 教育经历证件识别
     */
    private List<DynamicObject> dealPereduExp(Long dataId, DynamicObject dyn, List<String> uidList) {
        // Recognises education certificates of one record, limited to the audited uids.
        LOG.info("dealPereduExp: dataId:{}", dataId);
        List<DynamicObject> resultList = new ArrayList<>(10);
        // The record is loaded by primary key. A missing record or an empty uid list returns no
        // logs.
        DynamicObject pereduExpDyn = CertAiRecognitionUtils.getDynamicObjectByPkId(dataId, "certtype,attachmentfield", "hspm_pereduexp_e");
        if (pereduExpDyn == null || HRCollUtil.isEmpty(uidList)) {
            LOG.info("dealPereduExp: pereduExpDyn not found for dataId:{},uid:{}", dataId, uidList);
            return resultList;
        }
        DynamicObjectCollection expcert = pereduExpDyn.getDynamicObjectCollection("expcert");
        if (expcert == null || expcert.size() == 0) {
            LOG.info("dealPereduExp: no expcert entries for dataId:{},uid:{}", dataId, uidList);
            return resultList;
        }
        // The employee and assignment ids come from the audit row's parent. Without one, both stay
        // 0 and are still passed to hasCertTypeField.
        Object parent = dyn.getParent();
        long employeeId = 0L;
        long assignmentId = 0L;
        if (parent instanceof DynamicObject) {
            employeeId = ((DynamicObject) parent).getLong("employee.id");
            assignmentId = ((DynamicObject) parent).getLong("assignment.id");
        }
        boolean hasCertTypeField = CertAiRecognitionUtils.hasCertTypeField(employeeId, assignmentId);
        // Each certificate entry is checked on its own. Only diploma and degree entries are
        // recognised.
        for (DynamicObject entity : expcert) {
            DynamicObject certTypeDyn = entity.getDynamicObject("certtype");
            String certType = getCertType(certTypeDyn);
            if (checkCertType(certType, hasCertTypeField)) {
                DynamicObjectCollection attachmentField = entity.getDynamicObjectCollection("attachmentfield");
                // Only attachments whose file uid (under fbasedataid) is among the audited uids are
                // sent. An entry without such attachments is skipped.
                List<DynamicObject> attachmentFieldList = attachmentField.stream()
                        .filter(attachment -> uidList.contains(attachment.getString("fbasedataid.uid")))
                        .collect(Collectors.toList());
                if (HRCollUtil.isEmpty(attachmentFieldList)) {
                    continue;
                }
                DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
                dynamicObjects.addAll(attachmentFieldList);
                // The entity is passed explicitly because there is no view on the audit path. It
                // selects the education-record url resolution in buildAttachmentFieldUrlMap.
                List<Map<String, String>> urlMapList = buildAttachmentFieldUrlMap(dynamicObjects, "hspm_pereduexp_e");
                // Each qualifying entry is recognised and logged separately, and the saved logs
                // are collected.
                resultList.addAll(callServiceAndSaveLog(urlMapList, certType, dataId));
            }
        }
        return resultList;
    }

    /**
     * 证件信息识别
     */
    private List<DynamicObject> dealPercre(Long dataId, String certType) {
        // Loads only the credential type and the two image fields of the record.
        DynamicObject percreDyn = CertAiRecognitionUtils.getDynamicObjectByPkId(dataId, "credentialstype,faceimage,reverseimage", "hspm_percre_e");
        // A missing record or an empty certificate type yields no logs.
        if (percreDyn == null || HRStringUtils.isEmpty(certType)) {
            LOG.warn("dealPercre: percreDyn not found for dataId:{}, certType:{}", dataId, certType);
            return new ArrayList<>(0);
        }
        List<DynamicObject> resultList = new ArrayList<>(10);
        // The emblem type reads the reverse image. Any other non-empty type falls to the face
        // image and is logged with the portrait code.
        if (CertAiRecognitionTypeEnum.ID_CARD_EMBLEM.getCode().equals(certType)) {
            // 反面
            String reverseImageUrl = percreDyn.getString("reverseimage");
            if (HRStringUtils.isNotEmpty(reverseImageUrl)) {
                LOG.info("dealPercre: processing reverse image, dataId:{}, certType:{}", dataId, certType);
                // The stored image path is expanded to a full url before recognition, as
                // aiRecognitionByImage does.
                String imageFullUrl = CertAiRecognitionUtils.getRealImageUrl(reverseImageUrl);
                List<Map<String, String>> urlMapList = buildImageUrlMap(imageFullUrl);
                resultList.addAll(callServiceAndSaveLog(urlMapList, CertAiRecognitionTypeEnum.ID_CARD_EMBLEM.getCode(), dataId));
            }
        } else {
            // 正面
            String faceImageUrl = percreDyn.getString("faceimage");
            if (HRStringUtils.isNotEmpty(faceImageUrl)) {
                LOG.info("dealPercre: processing face image, dataId:{}, certType:{}", dataId, certType);
                String imageFullUrl = CertAiRecognitionUtils.getRealImageUrl(faceImageUrl);
                List<Map<String, String>> urlMapList = buildImageUrlMap(imageFullUrl);
                resultList.addAll(callServiceAndSaveLog(urlMapList, CertAiRecognitionTypeEnum.ID_CARD_PORTRAIT.getCode(), dataId));
            }
        }
        return resultList;
    }

    /**
     * 离职证明核心处理
     */
    private List<DynamicObject> dealPreworkExp(Long dataId, List<String> uidList) {
        LOG.info("dealPreworkExp: dataId:{}, uid:{}", dataId, uidList);
        // A null or zero data id, or an empty uid list, returns no logs without querying anything.
        if (dataId == null || dataId == 0L || HRCollUtil.isEmpty(uidList)) {
            return new ArrayList<>(0);
        }

        // Attachments are read from the standard attachment panel using the data id as text.
        DynamicObject[] attachmentDatas = CertAiRecognitionUtils.getAttachmentPanelData(String.valueOf(dataId), "attachmentpanelap_std");
        if (attachmentDatas == null || attachmentDatas.length == 0) {
            LOG.info("dealPreworkExp: no attachments found for dataId:{}", dataId);
            return new ArrayList<>(0);
        }

        List<Map<String, String>> urlMapList = new ArrayList<>(attachmentDatas.length);
        Arrays.stream(attachmentDatas).forEach(attachmentData -> {
            // Here the attachment's fnumber is compared with the audit uids and stored as the uid
            // of the url map.
            String uidData = attachmentData.getString("fnumber");
            if (!uidList.contains(uidData)) {
                return;
            }
            Map<String, String> map = new HashMap<>();
            // ffileid is used directly as the url, without the full-url resolution used by the
            // other paths.
            String url = attachmentData.getString("ffileid");
            String attachmentName = attachmentData.getString("fattachmentname");
            map.put("url", url);
            map.put("attachname", attachmentName);
            map.put("uid", uidData);
            urlMapList.add(map);
        });
        // Every matching attachment is recognised and logged as a separation certificate.
        return callServiceAndSaveLog(urlMapList, CertAiRecognitionTypeEnum.SEPARATION_CERTIFICATE.getCode(), dataId);
    }

    /**
     * 调用Ai Recognition服务获取识别结果并保存日志的封装函数
     *
     * @param urlMapList 识别url
     * @param certType   证件类型
     * @param dataId     被识别数据上dataId
     */
    private List<DynamicObject> callServiceAndSaveLog(List<Map<String, String>> urlMapList, String certType, Long dataId) {
        // Used only by the audit path. The results go into persisted logs instead of the page
        // cache.
        LOG.info("callServiceAndSaveLog: certType:{}, dataId:{}, urlCount:{}", certType, dataId, urlMapList.size());
        List<Future<Map<String, Object>>> resultList = callAiRecognitionService(urlMapList);
        // parseResult receives a null attachment name, so each result keeps the name from its own
        // url map where one was set.
        List<Map<String, Object>> result = CertAiRecognitionUtils.parseResult(resultList, certType, null);
        // The saved logs are returned so that aiAudit can build tips from them in the same call.
        return aiCertLogService.saveAiCertLog(dataId, result);
    }

    /**
     * 获取Entity根据证件类型
     *
     * @param certType 证件类型
     * @return 实体标识
     */
    private String getEntityByCertType(String certType) {
        // Maps a certificate type code to the entity whose tip panel shows it. An unknown code
        // returns "" and logs a warning.
        CertAiRecognitionTypeEnum typeEnum = CertAiRecognitionTypeEnum.getByCode(certType);
        if (typeEnum == null) {
            LOG.warn("getEntityByCertType: unknown certType:{}", certType);
            return "";
        }
        // The two ID card sides share the credential panel, and diploma and degree share the
        // education panel.
        switch (typeEnum) {
            case ID_CARD_PORTRAIT:
            case ID_CARD_EMBLEM:
                return "hspm_percre_e";
            case DEGREE_CERTIFICATE:
            case DIPLOMA:
                return "hspm_pereduexp_e";
            case SEPARATION_CERTIFICATE:
                return "hspm_preworkexp_e";
            default:
                return "";
        }
    }

    /**
     * 展示审核的AI提示信息
     */
    private void handleAiAuditTipsInfo(IFormView view, Map<String, List<String>> allAiTipMap) {
        // Renders audit tips into one panel per entity, plus a shared counter.
        LOG.info("handleAiAuditTipsInfo: entityCount:{}", allAiTipMap.size());
        // 设置隐藏
        view.setVisible(false, "tipscount", "aitips_cre", "aitips_eduexp", "aitips_prework", "airesultpanel");
        // An AtomicInteger is used because the lambda below cannot change a local int.
        AtomicInteger tipsCount = new AtomicInteger();
        // The key is the entity name produced by getEntityByCertType, not a certificate type code.
        allAiTipMap.forEach((certType, aiRuleTipsList) -> {
            // 拼装AI提示信息
            StringBuilder tipsInfo = new StringBuilder();
            if (aiRuleTipsList.size() > 0) {
                StringBuilder aiRuleTipsInfo = new StringBuilder();
                for (String tips : aiRuleTipsList) {
                    // Lines containing "●" become headings, empty strings become spacer
                    // paragraphs, and all other lines are indented. Every text is passed through
                    // escapeHtml first.
                    if (tips.contains("●")) {
                        // 主标题
                        aiRuleTipsInfo.append("<p style=\"line-height:20px;margin-bottom:4px\"+>").append(escapeHtml(tips)).append("</p>");
                    } else if (HRStringUtils.isEmpty(tips)) {
                        // 空行
                        aiRuleTipsInfo.append("<p style=\"margin-bottom:4px\"+>").append("</p>");
                    } else {
                        // 正常提示行
                        aiRuleTipsInfo.append("<p style=\"margin-left:12px;line-height:15px\"+>").append(escapeHtml(tips)).append("</p>");
                    }
                }
                tipsInfo.append(aiRuleTipsInfo);
            }
            LOG.info("handleAiAuditTipsInfo: tipsInfo:{}", tipsInfo.toString());
            // An entity whose list is empty produces no HTML, so its panel stays hidden.
            if (tipsInfo.length() > 0) {
                view.setVisible(true, "aitips");
                String htmlLabel = "";
                // Picks the panel and HTML control for the entity. Any other key leaves htmlLabel
                // empty and shows no entity panel.
                if ("hspm_percre_e".equals(certType)) {
                    view.setVisible(true, "aitips_cre");
                    htmlLabel = "htmlap_cre";
                } else if ("hspm_pereduexp_e".equals(certType)) {
                    view.setVisible(true, "aitips_eduexp");
                    htmlLabel = "htmlap_eduexp";
                } else if ("hspm_preworkexp_e".equals(certType)) {
                    view.setVisible(true, "aitips_prework");
                    htmlLabel = "htmlap_prework";
                }
                LOG.info("handleAiAuditTipsInfo: certType:{}, htmlLable:{}", certType, htmlLabel);

                // The control may be absent from the form, so a null lookup simply skips setting
                // the content.
                Html label = (Html) view.getControl(htmlLabel);
                if (label != null) {
                    label.setConent(tipsInfo.toString());
                }
            }
            // Every line counts here, including blank spacer lines. For example, one mismatch tip
            // followed by its blank line adds 2. handleAiCertTipsInfo counts only heading lines.
            tipsCount.addAndGet(aiRuleTipsList.size());
        });
        LOG.info("handleAiAuditTipsInfo: tipsCount:{}", tipsCount.get());

        // The counter, close button and result panel appear only when at least one line was
        // produced.
        if (tipsCount.get() > 0) {
            view.setVisible(true, "tipscount", "aitips", "close", "airesultpanel");
            Label control = (Label) view.getControl("tipscount");
            if (control != null) {
                // The count is shown in parentheses, for example "(3)".
                control.setText("(" + tipsCount + ")");
            }
        }
    }

    /**
     * 调用AI识别服务得到返回结果，保存到cache中
     *
     * @param resultList     结果列表
     * @param view           页面视图
     * @param certType       证件类型
     * @param attachmentName 附件名称，可为null
     */
    private void dealResult(List<Future<Map<String, Object>>> resultList, IFormView view, String certType, String attachmentName) {
        // Called at the end of every recognition on the form. The futures are passed on to the
        // cache utility unchanged.
        LOG.info("dealResult: certType:{}, attachmentName:{}, resultCount:{}", certType, attachmentName, resultList.size());
        // The page cache is the shared state between recognition, tip rendering, row lookup and
        // back-fill.
        IPageCache pageCache = view.getPageCache();
        // 清理该证件类型的cache，防止已删除图层的识别结果影响显示
        CertAiRecognitionUtils.removeCacheMapByCertType(pageCache, certType);
        // 放入cache
        CertAiRecognitionUtils.putAiResultToPageCache(resultList, certType, pageCache, attachmentName);
        // Back-fill is on here. A clean result of this certificate type writes its values into the
        // form as part of rendering the tips.
        showAiTips(view, certType, true);
    }

    /**
     * 处理Ai Recognition提示信息
     *
     * @param view  当前维度view
     * @param aiRuleTipsList AI提示信息
     */
    private void handleAiCertTipsInfo(IFormView view, List<String> aiRuleTipsList) {
        // Renders form tips into the single "htmlap" control.
        LOG.info("handleAiCertTipsInfo, aiTips:{}", String.join(".", aiRuleTipsList));
        // 设置隐藏
        view.setVisible(false, "tipscount", "aitips");
        // Only lines containing "●" count. For example, ["● A", "", "● B"] shows (2). The
        // service-failure tip has no "●", so it is displayed but not counted.
        List<String> ruleTipsInAiList = aiRuleTipsList.stream().filter(tips -> tips.contains("●")).collect(Collectors.toList());

        int tipsCount = ruleTipsInAiList.size();
        if (tipsCount > 0) {
            view.setVisible(true, "tipscount");
            Label control = (Label) view.getControl("tipscount");
            if (control != null) {
                control.setText("(" + tipsCount + ")");
            }
        }

        // 拼装AI提示信息
        StringBuilder tipsInfo = new StringBuilder();
        // Uses the same heading, spacer and indented line rules as the audit panels.
        if (aiRuleTipsList.size() > 0) {
            StringBuilder aiRuleTipsInfo = new StringBuilder();
            for (String tips : aiRuleTipsList) {
                if (tips.contains("●")) {
                    // 主标题
                    aiRuleTipsInfo.append("<p style=\"line-height:20px;margin-bottom:4px\"+>").append(escapeHtml(tips)).append("</p>");
                } else if (HRStringUtils.isEmpty(tips)) {
                    // 空行
                    aiRuleTipsInfo.append("<p style=\"margin-bottom:4px\"+>").append("</p>");
                } else {
                    // 正常提示行
                    aiRuleTipsInfo.append("<p style=\"margin-left:12px;line-height:15px\"+>").append(escapeHtml(tips)).append("</p>");
                }
            }
            tipsInfo.append(aiRuleTipsInfo);
        }
        LOG.info("handleAiCertTipsInfo, tipsInfo:{}", tipsInfo.toString());
        // The tip area is shown only if some HTML was built.
        if (tipsInfo.length() > 0) {
            view.setVisible(true, "aitips");
            Html label = (Html) view.getControl("htmlap");
            if (label != null) {
                label.setConent(tipsInfo.toString());
            }
        }
    }

    /**
     * 解析页面缓存中的AI识别结果
     *
     * @param view         当前维度的view
     * @param currCertType 当前证件类型
     * @param isBackFill   是否回填数据
     * @return AI提示信息
     */
    private List<String> parseAiResultCache(IFormView view, String currCertType, Boolean isBackFill) {
        // Reads the cached results for the whole page. No cache means no tips.
        IPageCache pageCache = view.getPageCache();
        List<String> aiTipsList = new ArrayList<>();
        String cache = CertAiRecognitionUtils.getAiRecognitionCache(pageCache);
        if (HRStringUtils.isEmpty(cache)) {
            return aiTipsList;
        }
        // The employee id comes from the form's own data entity, and the consistency check
        // compares against that employee's stored data.
        DynamicObject dataEntity = view.getModel().getDataEntity();
        Long employeeId = dataEntity.getLong("employee.id");
        // Without an employee, no tips are produced at all, not even failure tips.
        if (employeeId == 0L) {
            LOG.warn("parseAiResultCache: employeeId is 0, skip parse, certType:{}", currCertType);
            return aiTipsList;
        }
        // The cache is a JSON list of result maps. Each map holds success, responsedata, certtype,
        // attachname and uid.
        List<Map<String, Object>> cacheList = SerializationUtils.fromJsonString(cache, List.class);
        return parseAiResult(view, cacheList, employeeId, currCertType, isBackFill);
    }

    /**
     * 解析Ai Recognition识别结果
     *
     * @param view          当前维度的view
     * @param aiResultList  AI识别结果列表
     * @param employeeId    人员Id
     * @param currCertType  当前证件类型
     * @param isBackFill    是否回填数据
     * @return AI提示信息
     */
    private List<String> parseAiResult(IFormView view, List<Map<String, Object>> aiResultList, Long employeeId, String currCertType, Boolean isBackFill) {
        // Builds the tips for every result in turn. The order of checks decides which single kind
        // of tip a result produces.
        List<String> aiTipsList = new ArrayList<>();
        // All field mappings are fetched once per call and then looked up per certificate type.
        Map<String, List<DynamicObject>> certTypeDynMap = aiCertFieldMapService.queryFieldMapByCertType();
        for (Map<String, Object> cacheMap : aiResultList) {
            List<String> currentAiTipsList = new ArrayList<>();
            // Only Boolean TRUE counts as success. A missing or false flag produces the
            // service-error tip, which has no "●" heading.
            boolean success = Boolean.TRUE.equals(cacheMap.get("success"));
            String attachName = (String) cacheMap.get("attachname");
            if (!success) {
                LOG.warn("parseAiResult: AI recognition failed, attachName:{}, certType:{}", attachName, currCertType);
                currentAiTipsList.add(MessageFormat.format(ResManager.loadKDString("【{0}】识别服务异常，请稍后重试。",
                        "CetAiRecognitionDomainServiceImpl_6", "hr-hspm-business", new Object[]{}), attachName));
                aiTipsList.addAll(currentAiTipsList);
                continue;
            }

            String responseData = (String) cacheMap.get("responsedata");
            // A successful result with no response data produces no tip.
            if (HRStringUtils.isEmpty(responseData)) {
                LOG.debug("parseAiResult: responseData is empty, attachName:{}, certType:{}", attachName, currCertType);
                continue;
            }
            Map<String, Object> resultMap = SerializationUtils.fromJsonString(responseData, HashMap.class);
            Object fieldsObj = resultMap.get("fields");
            // Results whose fields value is not a non-empty list produce no tip.
            if (!(fieldsObj instanceof List)) {
                continue;
            }
            List<Map<String, Object>> fields = (List<Map<String, Object>>) fieldsObj;
            if (fields.size() == 0) {
                continue;
            }
            String certType = (String) cacheMap.get("certtype");
            String aiCertType = (String) resultMap.get("certificateType");
            String uid = (String) cacheMap.get("uid");
            // 校验是否证件类型相同
            if (!HRObjectUtils.equals(certType, aiCertType)) {
                LOG.warn("parseAiResult: certType mismatch, expected:{}, aiResult:{}, attachName:{}", certType, aiCertType, attachName);
                currentAiTipsList.add(MessageFormat.format(ResManager.loadKDString("● 【{0}】不是有效的证件类型。",
                        "CetAiRecognitionDomainServiceImpl_1", "hr-hspm-business", new Object[]{}), attachName));
                aiTipsList.addAll(currentAiTipsList);
                continue;
            }

            List<DynamicObject> fieldMapList = certTypeDynMap.get(certType);
            // Missing or invalid fields take precedence. When any are found, the consistency check
            // and back-fill are skipped for this result.
            List<String> aiFieldTipsList = getAiFieldTipsList(fields, attachName, fieldMapList);
            if (aiFieldTipsList.size() > 0) {
                currentAiTipsList.addAll(aiFieldTipsList);
                aiTipsList.addAll(aiFieldTipsList);
                continue;
            }
            // The comparison with the employee's stored data runs only for results whose fields
            // all passed validation.
            List<String> ruleTipsList = getRuleTipsList(employeeId, fields, attachName, fieldMapList);
            if (ruleTipsList.size() > 0) {
                currentAiTipsList.addAll(ruleTipsList);
                aiTipsList.addAll(ruleTipsList);
            }
            // The success tip and back-fill need a view, no earlier tips, back-fill on, and the
            // result's type equal to the current type. For example, after a diploma upload a
            // cached degree result is not written to the form again.
            if (view != null && currentAiTipsList.size() == 0 && Boolean.TRUE.equals(isBackFill) && HRStringUtils.isNotEmpty(currCertType) && aiCertType.equals(currCertType)) {
                LOG.info("parseAiResult: AI recognition success and passed compliance, certType:{}, attachName:{}", certType, attachName);
                currentAiTipsList.add(MessageFormat.format(ResManager.loadKDString("● 【{0}】完成识别，相关信息已自动回填至页面。",
                        "CetAiRecognitionDomainServiceImpl_2", "hr-hspm-business", new Object[]{}), attachName));
                aiTipsList.addAll(currentAiTipsList);
                // 回填
                backFill(fields, fieldMapList, view, uid);
            }
        }

        return aiTipsList;
    }

    /**
     * 校验是否缺失/不符合规范
     *
     * @return 缺失或不符合规范的字段名列表
     */
    private List<String> getInvalidFieldNames(List<Map<String, Object>> fields, List<DynamicObject> fieldMapList) {
        // Mapping rows are keyed by ai_key. When two rows share a key, the later one wins.
        Map<String, DynamicObject> certFieldNameMap = fieldMapList.stream().collect(
                Collectors.toMap(
                        fieldMap -> fieldMap.getString("ai_key"),
                        fieldMap -> fieldMap, (k1, k2) -> k2
                ));

        List<String> invalidFieldNames = new ArrayList<>();
        for (Map<String, Object> field : fields) {
            // 不校验的字段，跳过
            if ("isNegotiation".equals(field.get("fieldKey"))
                    || "fullTime".equals(field.get("fieldKey"))) {
                continue;
            }
            // A missing isValid counts as invalid.
            boolean isValid = Boolean.TRUE.equals(field.get("isValid"));
            if (!isValid) {
                String fieldKey = field.get("fieldKey") == null ? "" : field.get("fieldKey").toString();
                // Invalid keys without a mapping row are dropped. Only mapped fields are reported,
                // by their billname.
                DynamicObject fieldMap = certFieldNameMap.get(fieldKey);
                if (fieldMap != null) {
                    String fieldName = fieldMap.getString("billname");
                    invalidFieldNames.add(fieldName);
                }
            }
        }
        return invalidFieldNames;
    }

    /**
     * 判定后回填数据
     *
     * @param fieldList    字段列表
     * @param fieldMapList 字段对应关系DynamicObject列表
     * @param view         视图
     * @param uid          当前识别结果uid，用于定位回填的行
     */
    private void backFill(List<Map<String, Object>> fieldList, List<DynamicObject> fieldMapList, IFormView view, String uid) {
        // Writes valid recognised values into the mapped form fields.
        LOG.info("backFill: fieldCount:{}, fieldMapCount:{}", fieldList == null ? 0 : fieldList.size(),
                fieldMapList == null ? 0 : fieldMapList.size());
        // Nothing is written without both a mapping list and recognised fields.
        if (fieldMapList == null || fieldMapList.size() == 0 || fieldList == null || fieldList.size() == 0) {
            return;
        }
        // 属性集合，用于判定是否是基础资料
        DataEntityPropertyCollection entityProperties = view.getModel().getDataEntity().getDataEntityType().getProperties();
        // Recognised fields are keyed by fieldKey. If a key repeats, the later field wins.
        Map<String, Map<String, Object>> fieldKeyMap = fieldList.stream().collect(Collectors.toMap(
                fieldMap -> String.valueOf(fieldMap.get("fieldKey")),
                fieldMap -> fieldMap, (k1, k2) -> k2
        ));
        fieldMapList.forEach(fieldMapDyn -> {
            String mappingType = fieldMapDyn.getString("mappingtype");
            // Only mapping rows whose mappingtype contains "0" are written back. Rows containing
            // "1" drive the consistency check in getRuleTipsList, and a value containing both is
            // used by both.
            if (HRStringUtils.isEmpty(mappingType) || !mappingType.contains("0")) {
                // 不映射的跳过
                return;
            }
            String aiKey = fieldMapDyn.getString("ai_key");
            Map<String, Object> fieldMap = fieldKeyMap.get(aiKey);
            if (fieldMap == null || fieldMap.size() == 0) {
                return;
            }
            // Fields the service marked invalid are never written, even though the success tip was
            // shown.
            if (!Boolean.TRUE.equals(fieldMap.get("isValid"))) {
                // 不合法的字段跳过
                return;
            }
            String billKey = fieldMapDyn.getString("billkey");
            String billFieldType = fieldMapDyn.getString("billfieldtype");
            Object value = fieldMap.get("value");
            // The row is found through the uid cached by cacheRowIndex. It is null for image paths
            // that carry no uid, and then certnumber is set without a row.
            Integer rowIndex = CertAiRecognitionUtils.getRowIndexByUid(String.valueOf(uid), view.getPageCache());
            fillFieldValue(view, billKey, billFieldType, value, entityProperties, rowIndex);
        });
    }


    /**
     * 填充字段值
     */
    private void fillFieldValue(IFormView view, String billKey, String billFieldType, Object value, DataEntityPropertyCollection entityProperties, Integer row) {
        // Empty values are not written. An empty expiration date instead sets isnofixedterm to
        // true.
        if (value == null || HRStringUtils.isEmpty(String.valueOf(value))) {
            LOG.debug("fillFieldValue: value is null for field:{}, check isNoFixedTerm", billKey);
            if ("expirationdate".equals(billKey)) {
                // 有效期为空，视为无固定期限
                view.getModel().setValue("isnofixedterm", true);
            }
            return;
        }
        // The mapped field type chooses the write method. An unknown type is written as text.
        switch (billFieldType.toLowerCase(Locale.ROOT)) {
            case "date":
                // An unparseable date is logged and the field keeps its old value.
                Date date = CertAiRecognitionUtils.parseDate(String.valueOf(value));
                if (date == null) {
                    LOG.warn("fillFieldValue: date parse failed for field:{}, value:{}", billKey, value);
                }
                if (date != null) {
                    LOG.debug("fillFieldValue: set date field:{}, value:{}", billKey, date);
                    view.getModel().setValue(billKey, date);
                    // A valid expiration date clears isnofixedterm, undoing the empty-date case
                    // above.
                    if ("expirationdate".equals(billKey)) {
                        // 设置为非无固定期限
                        view.getModel().setValue("isnofixedterm", false);
                    }
                }
                break;
            case "basedata":
                // billKey格式为：基础资料字段.子字段
                String[] keys = billKey.split("\\.");
                if (keys.length != 2) {
                    return;
                }
                String fieldKey = keys[0];
                String subFieldKey = keys[1];
                IDataEntityProperty fieldProperty = entityProperties.get(fieldKey);
                // The first part must be a base data property on the form. Its target entity is
                // then searched for a record whose sub field equals the value.
                if (fieldProperty instanceof BasedataProp) {
                    BasedataProp basedataProp = (BasedataProp) fieldProperty;
                    // 获取基础资料实体标识
                    String baseEntityId = basedataProp.getBaseEntityId();
                    // When a record is found, it is written to the field. Otherwise nothing is
                    // written, except for the school field below.
                    DynamicObject dynamicObject = CertAiRecognitionUtils.getAuditBaseData(baseEntityId, subFieldKey, String.valueOf(value));
                    if (dynamicObject != null) {
                        view.getModel().setValue(fieldKey, dynamicObject);
                        LOG.debug("fillFieldValue: set basedata field:{}, value:{}", fieldKey, value);
                    } else if ("graduateschool".equals(fieldKey)) {
                        // 未找到毕业院校基础资料时，回填院校文本
                        view.getModel().setValue("schoolrecord", String.valueOf(value));
                        LOG.warn("fillFieldValue: basedata not found for field:{}, subField:{}, value:{}", fieldKey, subFieldKey, value);
                    } else {
                        LOG.warn("fillFieldValue: basedata not found for field:{}, subField:{}, value:{}", fieldKey, subFieldKey, value);
                    }
                }
                break;
            case "boolean":
                // Boolean.valueOf gives true only for the text "true", ignoring case. Any other
                // value writes false.
                view.getModel().setValue(billKey, Boolean.valueOf(String.valueOf(value)));
                break;
            case "string":
            default:
                // 证件号码按行回填
                if ("certnumber".equals(billKey) && row != null) {
                    view.getModel().setValue(billKey, String.valueOf(value), row);
                } else {
                    view.getModel().setValue(billKey, String.valueOf(value));
                }
                break;
        }
    }

    /**
     * 识别结果与人员信息一致性检查提示
     *
     * @return 检查结果提示
     */
    private List<String> getRuleTipsList(Long employeeId, List<Map<String, Object>> fieldInfoList, String attachName, List<DynamicObject> fieldMapList) {
        // Compares recognised values with the employee's stored data. Each difference becomes a
        // "●" tip line.
        List<String> ruleTipsList = new ArrayList<>();
        // 获取映射关系
        Map<String, DynamicObject> billKeyDynMap = fieldMapList.stream()
                .filter(fieldMap -> fieldMap.getString("mappingtype").contains("1")) // 过滤出人员信息对应关系字段信息
                .collect(Collectors.toMap(
                        fieldMap -> fieldMap.getString("billkey"),
                        fieldMap -> fieldMap, (k1, k2) -> k2
                ));
        // With no mapping row marked for comparison, there is nothing to check and no query is
        // made.
        if (billKeyDynMap.size() == 0) {
            return ruleTipsList;
        }
        // The comparable bill keys are joined with commas and used as the fields to read from the
        // employee record.
        String queryFields = String.join(",", billKeyDynMap.keySet());

        // 根据检索值结果进行对比人员信息及提示
        DynamicObject employeeInfo = CertAiRecognitionUtils.getEmployeeInfo(employeeId, queryFields);
        // A missing employee record yields no tips.
        if (employeeInfo == null) {
            return ruleTipsList;
        }
        // The pattern has five arguments: attachment name, field name, recognised value, field
        // name again, and stored value.
        String message = ResManager.loadKDString("● 【{0}】中的{1}“{2}”与人员基本信息中的{3}“{4}”不一致。",
                "CetAiRecognitionDomainServiceImpl_3", "hr-hspm-business", new Object[]{});

        // Property metadata of the employee record supplies the display name of each compared
        // field.
        DataEntityPropertyCollection properties = employeeInfo.getDataEntityType().getProperties();
        // key值进行对比
        Map<String, Map<String, Object>> fieldKeyMap = fieldInfoList.stream().collect(Collectors.toMap(
                fieldMap -> String.valueOf(fieldMap.get("fieldKey")),
                fieldMap -> fieldMap, (k1, k2) -> k2
        ));
        billKeyDynMap.forEach((billKey, dyn) -> {
            String aiKey = dyn.getString("ai_key");
            // A mapping whose key the service did not return is not compared, so it never produces
            // a tip.
            Map<String, Object> fieldMap = fieldKeyMap.get(aiKey);
            if (fieldMap == null) {
                // aiKey在识别结果中不存在，跳过
                return;
            }
            Object value = fieldMap.get("value");
            Object dbValue = employeeInfo.get(billKey);
            // billKey 包含子级，取第一级字段
            String field = billKey;
            if (billKey.contains(".")) {
                field = billKey.substring(0, billKey.indexOf("."));
            }
            IDataEntityProperty fieldProp = properties.get(field);
            // Fields with no stored value or no property are skipped, so a blank employee field
            // never produces a mismatch tip.
            if (fieldProp != null && dbValue != null) {
                String propName = fieldProp.getDisplayName().getLocaleValue();
                // 值不一致时生成提示
                if (!compare(value, dyn, employeeInfo, billKey)) {
                    String billFieldType = dyn.getString("billfieldtype");
                    String formatValue = String.valueOf(dbValue);
                    // Stored dates are shown as yyyy-MM-dd, the same shape compare uses. Other
                    // stored values are shown with String.valueOf.
                    if ("date".equalsIgnoreCase(billFieldType)) {
                        Date dateValue = employeeInfo.getDate(billKey);
                        formatValue = dateValue == null ? formatValue : HRDateTimeUtils.format(dateValue, "yyyy-MM-dd");
                    }
                    // The recognised value goes through String.valueOf, so a null recognised value
                    // appears as "null" in the tip.
                    ruleTipsList.add(MessageFormat.format(message, attachName, propName, String.valueOf(value), propName, formatValue));
                }
            }
        });
        if (ruleTipsList.size() > 0) {
            // A blank line is appended after the mismatch tips. It renders as spacing under the
            // heading lines.
            ruleTipsList.add("");
        }
        return ruleTipsList;
    }

    /**
     * 比较AI返回值与人员信息是否相同
     *
     * @param value         AI返回值
     * @param dyn           字段映射关系dyn（包含字段数据信息对应关系）
     * @param employeeInfo  人员信息
     * @param billKey       人员对象key
     * @return 是否相同
     */
    private boolean compare(Object value, DynamicObject dyn, DynamicObject employeeInfo, String billKey) {
        // The comparison rule depends on both the recognised type and the mapped field type. Any
        // pairing not handled below counts as a mismatch.
        String aiFieldType = dyn.getString("ai_fieldtype");
        String billFieldType = dyn.getString("billfieldtype");
        if ("boolean".equalsIgnoreCase(aiFieldType)) {
            if ("boolean".equalsIgnoreCase(billFieldType)) {
                boolean dbValue = employeeInfo.getBoolean(billKey);
                // Only Boolean TRUE counts as true on the recognised side.
                return Boolean.TRUE.equals(value) == dbValue;
            } else {
                return false;
            }
        } else if ("string".equalsIgnoreCase(aiFieldType)) {
            // Text and base data fields are compared by their stored string. For example, a key
            // like "a.b" reads b of the linked record.
            if ("string".equalsIgnoreCase(billFieldType) || "basedata".equalsIgnoreCase(billFieldType)) {
                return HRObjectUtils.equals(value, employeeInfo.getString(billKey));
            } else if ("date".equalsIgnoreCase(billFieldType)) {
                // A date field is formatted as yyyy-MM-dd before comparison. For example, a
                // recognised "2020-07-01" equals a stored 1 July 2020.
                Date dbValue = employeeInfo.getDate(billKey);
                // With no stored date, the two count as equal only if the recognised value is also
                // null.
                if (dbValue == null) {
                    // 防空处理
                    return value == null;
                }
                String formatValue = HRDateTimeUtils.format(dbValue, "yyyy-MM-dd");
                return HRObjectUtils.equals(value, formatValue);
            } else {
                return false;
            }
        } else {
            // 暂时不支持其他类型对比
            return false;
        }
    }

    /**
     * Ai Recognition 字段信息合规性检查提示
     *
     * @return 检查结果提示
     */
    private List<String> getAiFieldTipsList(List<Map<String, Object>> fields, String attachName, List<DynamicObject> fieldMapList) {
        // Builds at most one heading, listing every invalid mapped field of the attachment,
        // followed by a blank line.
        List<String> aiTipsList = new ArrayList<>();
        // 合法性检查，获取不合法字段名称
        List<String> invalidFieldNameList = getInvalidFieldNames(fields, fieldMapList);

        if (invalidFieldNameList.size() > 0) {
            // 字段名之间的分隔符
            String separator = MessageFormat.format(ResManager.loadKDString("、",
                    "CertAgentRecognitionUtils_36", "sdk-hr", new Object[]{}), attachName);

            // The names are joined with the localized separator. For example, two invalid fields
            // named A and B give "A、B".
            String fieldNamesStr = String.join(separator, invalidFieldNameList);

            String title = MessageFormat.format(ResManager.loadKDString("● 【{0}】如下信息：“{1}“缺失或不符合规范。",
                    "CetAiRecognitionDomainServiceImpl_4", "sdk-hr", new Object[]{}), attachName, fieldNamesStr);

            aiTipsList.add(title);
            aiTipsList.add("");
        }

        return aiTipsList;
    }


    /**
     * 调用AI识别平台服务进行识别
     *
     * @param urlMapList 基础信息
     * @return 调用结果列表（待Future.get()）
     */
    private List<Future<Map<String, Object>>> callAiRecognitionService(List<Map<String, String>> urlMapList) {
        // The full url list is logged at info level before submission.
        LOG.info("callAiRecognitionService: urlMapList size:{}, urlMapList:{}", urlMapList.size(), urlMapList);
        List<Future<Map<String, Object>>> resultList = new ArrayList<>();

        // One task is submitted per url map, and this method returns without waiting. The futures
        // are resolved later by the code that consumes them.
        for (Map<String, String> map : urlMapList) {
            try {
                // The current RequestContext is passed with each task so the worker runs the call
                // in the caller's context.
                Future<Map<String, Object>> future = threadPool.submit(
                        () -> CertAiRecognitionUtils.invokeAiMService(map), RequestContext.get());
                LOG.debug("callAiRecognitionService: submitted task for uid:{}", map.get("uid"));
                resultList.add(future);
            } catch (Exception exception) {
                // A rejected submission is logged and its url map is dropped, so the returned list
                // can be shorter than the input.
                LOG.error("invokeAiMService error:{}", exception.getMessage());
            }
        }
        // This counts submitted tasks only. Whether each recognition succeeds is known only when
        // its future completes.
        LOG.info("callAiRecognitionService: {} tasks submitted successfully", resultList.size());
        return resultList;
    }


    /**
     * 构造urlMapList
     */
    private List<Map<String, String>> buildAttachmentFieldUrlMap(DynamicObjectCollection mulAttachmentFiled, String entity) {
        // Builds one url map per attachment that has an fbasedataid. Entries without one are
        // skipped.
        List<Map<String, String>> urlMapList = new ArrayList<>();

        for (DynamicObject dyn : mulAttachmentFiled) {
            DynamicObject attachmentField = dyn.getDynamicObject("fbasedataid");
            if (attachmentField == null) {
                continue;
            }

            // 构造 url
            Object urlObj = attachmentField.get("url");
            // url may be a Map holding url or a plain String. Any other type leaves it empty.
            String url = "";
            if (urlObj instanceof Map) {
                // url可能是Map类型，也可能是String类型
                Map<String, Object> urlMap = (Map<String, Object>) urlObj;
                url = (String) urlMap.get("url");
                LOG.debug("buildAttachmentFieldUrlMap: urlObj is Map type, extracted url:{}", url);
            } else if (urlObj instanceof String) {
                url = (String) urlObj;
            }

            String name = attachmentField.getString("name");

            String fullUrl = url;
            // 教育经历需要解析完整地址
            if (entity.equals("hspm_pereduexp_e")) {
                // For the education entity, links containing "/download.do?" and other links go
                // through different full-url helpers. For other entities, the stored url is used
                // as-is.
                if (url.contains("/download.do?")) {
                    fullUrl = CertAiRecognitionUtils.getAttachmentFullUrl(url, name, entity);
                } else {
                    fullUrl = CertAiRecognitionUtils.getAttachmentFieldFullUrl(url);
                }
                LOG.info("buildAttachmentFieldUrlMap: resolved fullUrl for name:{}, entity:{}, url:{}", name, entity, fullUrl);
            }

            Map<String, String> urlMap = new HashMap<>();
            // The uid is kept with each url so the result can be tied to the cache entry, the row
            // index and the saved log.
            urlMap.put("uid", attachmentField.getString("uid"));
            urlMap.put("url", fullUrl);
            urlMap.put("attachname", name);

            urlMapList.add(urlMap);
        }

        return urlMapList;
    }

    /**
     * Builds url maps from the attachment panel's raw objects. Null and non-Map elements are
     * skipped with a warning.
     */
    private List<Map<String, String>> buildAttachmentFlexUrlMap(Object[] urls, String entity) {
        List<Map<String, String>> urlList = new ArrayList<>(urls.length);
        for (Object urlObj : urls) {
            if (urlObj == null) {
                continue;
            }
            if (!(urlObj instanceof Map)) {
                LOG.warn("buildAttachmentFlexUrlMap: urlObj is not a Map, skip. type:{}", urlObj.getClass().getName());
                continue;
            }
            Map<?, ?> urlObjMap = (Map<?, ?>) urlObj;
            Map<String, String> map = new HashMap<>();
            // The url and name are cast to String. Unlike the attachment-field path, the url is
            // always resolved to a full url through the entity id.
            String url = (String) urlObjMap.get("url");
            String name = (String) urlObjMap.get("name");
            url = CertAiRecognitionUtils.getAttachmentFullUrl(url, name, entity);
            map.put("url", url);
            map.put("attachname", name);
            map.put("uid", (String) urlObjMap.get("uid"));
            LOG.debug("buildAttachmentFlexUrlMap: built urlMap for name:{}", name);
            urlList.add(map);
        }
        return urlList;
    }

    /**
     * 将提示文本转为HTML文本
     */
    private static String escapeHtml(String text) {
        // Escapes the five HTML-special characters so that attachment names and recognised values
        // inside tips show as literal text in the generated paragraphs. A null text becomes "".
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Wraps a single image url in a list. The map has no uid or attachname, so results from this
     * path cannot be tied to a row.
     */
    private List<Map<String, String>> buildImageUrlMap(String imageFullUrl) {
        List<Map<String, String>> urlMapList = new ArrayList<>();

        Map<String, String> urlMap = new HashMap<>();
        urlMap.put("url", imageFullUrl);

        urlMapList.add(urlMap);
        return urlMapList;
    }

}
