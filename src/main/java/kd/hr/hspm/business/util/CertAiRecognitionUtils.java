/*
 * Helpers for AI certificate recognition in personnel file forms. invokeAiMService calls the hraic
 * recognition service for one attachment URL and returns a flat result map. resolveFutures takes
 * Futures of such maps, waits on each, and tags each map with the cert type and an attachment
 * name. Resolved maps are kept as one JSON list in the page cache under airesult_cachekey; the put
 * and remove helpers read, change and rewrite that list whole, and row indexes are cached
 * separately per uid. The other methods read app parameters and file-view settings to decide
 * whether recognition or audit applies, load entities, build attachment URLs and parse dates.
 */
package kd.hr.hspm.business.util;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hpfs.business.utils.AppParamUtil;
import kd.sdk.hr.hspm.business.internal.approval.FileViewSupport;

public class CertAiRecognitionUtils {

    private static final Log LOG = LogFactory.getLog(CertAiRecognitionUtils.class);

    /**
     * 线程安全的 yyyy-MM-dd 日期格式化器
     */
    private static final ThreadLocal<SimpleDateFormat> FULL_DATE_FORMAT =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

    /**
     * 线程安全的 yyyy-MM 月份格式化器
     */
    private static final ThreadLocal<SimpleDateFormat> MONTH_DATE_FORMAT =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM"));

    /**
     * Maps each personnel entity key to the attachment field keys on it that hasAuditField checks
     * against a file view's audit fields. ImmutableMap keeps insertion order, so hspm_pereduexp_e
     * is checked first.
     */
    public static final Map<String, List<String>> entityAttFieldMap = ImmutableMap.of(
            "hspm_pereduexp_e", Collections.singletonList("attachmentfield"),
            "hspm_percre_e", Arrays.asList("reverseimage", "faceimage"),
            "hspm_preworkexp_e", Collections.singletonList("attachmentpanelap_std")
    );

    /**
     * Never throws. A null or failed result, or any exception from the dispatch, leaves success
     * false with a localized errormsg. A successful call stores its data, serialized to a JSON
     * string, under responsedata. The returned map also carries every entry of urlMap, so keys
     * such as uid and url survive into the cache.
     */
    public static Map<String, Object> invokeAiMService(Map<String, String> urlMap) {
        LOG.info("invokeAiMService: certType:{}, url:{}", urlMap.get("certtype"), urlMap.get("url"));
        Map<String, Object> resultMap = buildResultMap(urlMap);
        String url = urlMap.get("url");
        String certType = urlMap.get("certtype");
        try {
            // The raw cast is needed because invokeBizService returns Object. certType and url are
            // passed positionally, in that order, to recognitionCertificate.
            CustomApiResult<Map<String, Object>> result = (CustomApiResult) DispatchServiceHelper.invokeBizService(
                    "hros", "hraic",
                    "ICertificateRecognitionService", "recognitionCertificate",
                    new Object[]{certType, url});
            LOG.info("invokeAiMService_result:{}", result == null ? "null" : result.isStatus() + "&" + result.getData() + "&" + result.getMessage());
            if (result != null && result.isStatus()) {
                String responseData = JSONObject.toJSONString(result.getData());
                resultMap.put("responsedata", responseData);
            } else {
                resultMap.put("success", false);
                resultMap.put("errormsg", ResManager.loadKDString("未获取到智能体识别结果。", "CertAgentRecognitionUtils_33", "sdk-hr", new Object[0]));
            }
        } catch (Exception e) {
            LOG.error("invokeAiMService_error", e);
            resultMap.put("success", false);
            resultMap.put("errormsg", ResManager.loadKDString("未获取到智能体识别结果。", "CertAgentRecognitionUtils_33", "sdk-hr", new Object[0]));
        }
        return resultMap;
    }

    /**
     * The defaults are put first and urlMap is added last, so a urlMap key named success,
     * responsedata or errormsg replaces that default.
     */
    private static Map<String, Object> buildResultMap(Map<String, String> urlMap) {
        Map<String, Object> cacheMap = new HashMap<>();
        cacheMap.put("success", true);
        cacheMap.put("responsedata", "");
        cacheMap.put("errormsg", "");
        cacheMap.putAll(urlMap);
        return cacheMap;
    }

    /**
     * Resolves every future, each call blocking up to 30 seconds, then appends each result in
     * order to the cached list. Each append re-reads and rewrites the whole cache JSON.
     */
    public static void putAiResultToPageCache(List<Future<Map<String, Object>>> resultList, String certType, IPageCache pageCache, String attachmentName) {
        LOG.info("putAiResultToPageCache: certType:{}, resultCount:{}", certType, resultList.size());
        List<Map<String, Object>> resolved = resolveFutures(resultList, certType, attachmentName);
        resolved.forEach(resultMap -> putCacheMapToPageCache(resultMap, pageCache));
    }

    /**
     * Does the same resolution as putAiResultToPageCache but returns the maps instead of caching
     * them, leaving storage to the caller.
     */
    public static List<Map<String, Object>> parseResult(List<Future<Map<String, Object>>> resultList, String certType, String attachmentName) {
        LOG.info("parseResult: certType:{}, resultCount:{}", certType, resultList.size());
        return resolveFutures(resultList, certType, attachmentName);
    }

    /**
     * Waits on the futures one after another, so the worst case is 30 seconds times the list size.
     * The output keeps the input order and size, because a failed, interrupted or timed-out future
     * is replaced by a failure map rather than dropped.
     */
    private static List<Map<String, Object>> resolveFutures(List<Future<Map<String, Object>>> futureList, String certType, String attachmentName) {
        List<Map<String, Object>> resultList = new ArrayList<>(futureList.size());
        for (Future<Map<String, Object>> future : futureList) {
            try {
                Map<String, Object> resultMap = future.get(30L, TimeUnit.SECONDS);
                dealCacheProp(resultMap, certType, attachmentName);
                resultList.add(resultMap);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the caught exception cleared, so callers
                // further up still see the interruption. The loop then moves on to the remaining
                // futures.
                Thread.currentThread().interrupt();
                LOG.error("resolveFutures: future.get interrupted, certType:{}", certType, e);
                resultList.add(buildFailedResultMap(certType));
            } catch (ExecutionException e) {
                LOG.error("resolveFutures: future.get error, certType:{}", certType, e);
                resultList.add(buildFailedResultMap(certType));
            } catch (TimeoutException e) {
                LOG.error("resolveFutures: future.get timeout(30s), certType:{}", certType, e);
                // Cancels with interruption so the abandoned recognition task may be stopped
                // rather than left running.
                future.cancel(true);
                resultList.add(buildFailedResultMap(certType));
            }
        }
        return resultList;
    }

    /**
     * A failure entry has no url or uid. It still has certtype, so removeCacheMapByCertType
     * matches it.
     */
    private static Map<String, Object> buildFailedResultMap(String certType) {
        Map<String, Object> failMap = new HashMap<>();
        failMap.put("success", false);
        failMap.put("certtype", certType);
        failMap.put("responsedata", "");
        failMap.put("attachname", "");
        failMap.put("errormsg", ResManager.loadKDString("未获取到智能体识别结果。", "CertAgentRecognitionUtils_33", "sdk-hr", new Object[0]));
        return failMap;
    }

    /**
     * Sets certtype unconditionally, then fills attachname by priority: an existing non-empty
     * value wins, then the given attachmentName, then the last path segment of url. Example: url
     * a/b/cert.png with no name gives cert.png. A url without a slash leaves attachname unset.
     */
    private static void dealCacheProp(Map<String, Object> resultMap, String certType, String attachmentName) {
        LOG.info("dealCacheProp: certType:{}, attachmentName:{}", certType, attachmentName);
        resultMap.put("certtype", certType);
        Object cacheAttachmentName = resultMap.get("attachname");
        // String.valueOf allows non-String values, and only non-empty text counts as a name
        // already present.
        if (cacheAttachmentName != null && HRStringUtils.isNotEmpty(String.valueOf(cacheAttachmentName))) {
            return;
        }
        if (HRStringUtils.isNotEmpty(attachmentName)) {
            resultMap.put("attachname", attachmentName);
            return;
        }
        Object urlObj = resultMap.get("url");
        if (urlObj != null) {
            String url = String.valueOf(urlObj);
            if (url.contains("/")) {
                resultMap.put("attachname", url.substring(url.lastIndexOf("/") + 1));
            }
        }
    }

    /**
     * AI证件采集参数
     *
     * @return / hspmaicollect
     */
    public static Boolean enableHspmAICollect() {
        // The parameter is read for the organization of the current request context, so the answer
        // can differ per org.
        long orgId = RequestContext.get().getOrgId();
        LOG.info("enableHspmAICollect: orgId:{}", orgId);
        Object result = AppParamUtil.getAppParam("1XL6VIDTDRXN", orgId, "hspmaicollect");
        LOG.info("enableHspmAICollect: result:{}", result);
        // Boolean.TRUE.equals turns a null, missing or non-Boolean parameter into false instead of
        // throwing.
        return Boolean.TRUE.equals(result);
    }

    /**
     * AI证件审核参数
     *
     * @return / hspmaiaudit
     */
    public static Boolean enableHspmAIAudit() {
        long orgId = RequestContext.get().getOrgId();
        LOG.info("enableHspmAIAudit: orgId:{}", orgId);
        Object result = AppParamUtil.getAppParam("1XL6VIDTDRXN", orgId, "hspmaiaudit");
        LOG.info("enableHspmAIAudit: result:{}", result);
        // Same lookup as enableHspmAICollect but with the hspmaiaudit key; anything other than
        // Boolean TRUE yields false.
        return Boolean.TRUE.equals(result);
    }

    /**
     * 判读视图中是否有需要智能体审核的字段
     *
     * @param employeeId   人员id
     * @param assignmentId 任职id
     * @return true-有字段需要智能体审核;false-无字段需要智能体审核
     */
    public static boolean hasAuditField(Long employeeId, Long assignmentId) {
        LOG.info("hasAuditField: employeeId:{}, assignmentId:{}", employeeId, assignmentId);
        long fileViewId = FileViewSupport.getFileViewIdByAssignmentId(assignmentId, employeeId, "1");
        // A file view id of 0 is taken as no view found, so no audit field is reported.
        if (fileViewId == 0L) {
            return false;
        }
        for (Map.Entry<String, List<String>> entry : entityAttFieldMap.entrySet()) {
            // Each entity's audit setting is a comma-separated list of field keys. The first key
            // that is also listed for that entity in entityAttFieldMap makes the result true.
            // Example: hspm_percre_e with faceimage,other returns true at faceimage.
            String auditField = FileViewSupport.getAuditField(entry.getKey(), fileViewId);
            if (HRStringUtils.isEmpty(auditField)) {
                continue;
            }
            // Keys are compared exactly after splitting, with no trimming.
            for (String field : auditField.split(",")) {
                if (entry.getValue().contains(field)) {
                    LOG.debug("hasAuditField: found audit field:{}, result:true", field);
                    return true;
                }
            }
        }
        LOG.info("hasAuditField: no audit field found, result:false");
        return false;
    }

	/**
	 * 教育经历的列中是否有证书类型
	 */
	public static boolean hasCertTypeField(IFormView view){
		LOG.info("hasCertTypeField(IFormView): invoked");
		// The file view id comes from the form's custom parameter fileview. A missing, empty or
		// non-numeric value leaves the id at 0, and 0 is still passed to getFileViewField.
		Object fileView = view.getFormShowParameter().getCustomParams().get("fileview");
		long fileViewId = 0L;
		if(!HRObjectUtils.isEmpty(fileView)){
			try{
				fileViewId = Long.parseLong(fileView.toString());
			}catch (NumberFormatException e){
				LOG.warn("hasCertTypeField: invalid fileView value:{}", fileView);
			}
		}
		Map<String, Map<String, Object>> fileViewField = FileViewSupport.getFileViewField(fileViewId, "hspm_pereduexp_e", "1");

		// Only the presence of the certtype key among the education-experience fields matters, not
		// its settings.
		boolean result = fileViewField.containsKey("certtype");
		LOG.info("hasCertTypeField(IFormView): fileViewId:{}, result:{}", fileViewId, result);
		return result;
	}

    public static boolean hasCertTypeField(Long employeeId, Long assignmentId) {
		LOG.info("hasCertTypeField: employeeId:{}, assignmentId:{}", employeeId, assignmentId);
        // Unlike hasAuditField, this overload does not stop early on a file view id of 0; that id
        // goes to getFileViewField as it is.
        long fileViewId = FileViewSupport.getFileViewIdByAssignmentId(assignmentId, employeeId, "1");
        Map<String, Map<String, Object>> fileViewField = FileViewSupport.getFileViewField(fileViewId, "hspm_pereduexp_e", "1");
		boolean result = fileViewField.containsKey("certtype");
		LOG.info("hasCertTypeField(Long,Long): fileViewId:{}, result:{}", fileViewId, result);
		return result;
	}

    /**
     * Rebuilds, from a stored recognition record, the same key set that buildResultMap and
     * dealCacheProp produce, taking the response data from the responsedata_tag property. A null
     * record gives Collections.emptyMap, which is immutable, so callers cannot add to it.
     */
    public static Map<String, Object> buildMapByDyn(DynamicObject dyn) {
        if (dyn == null) {
            LOG.info("buildMapByDyn: dyn is null, returning emptyMap");
            return Collections.emptyMap();
        }
        LOG.info("buildMapByDyn: uid:{}", dyn.getString("uid"));
        Map<String, Object> cacheMap = new HashMap<>();
        cacheMap.put("success", dyn.getBoolean("success"));
        cacheMap.put("responsedata", dyn.getString("responsedata_tag"));
        cacheMap.put("errormsg", dyn.getString("errormsg"));
        cacheMap.put("uid", dyn.getString("uid"));
        cacheMap.put("certtype", dyn.getString("certtype"));
        cacheMap.put("url", dyn.getString("url"));
        cacheMap.put("attachname", dyn.getString("attachname"));
        return cacheMap;

    }

    public static String getAiRecognitionCache(IPageCache pageCache) {
        // Returns the raw JSON list text written by putCacheMapToPageCache and the two remove
        // helpers.
        return pageCache.get("airesult_cachekey");
    }

    public static void putRowIndexToPageCache(List<String> uidList, int rowIndex, IPageCache pageCache) {
        LOG.info("putRowIndexToPageCache: rowIndex:{}, uidCount:{}", rowIndex, uidList.size());
        // Every uid gets its own key, uid_rowIndex, holding the same row index. For example, uids
        // a and b with row 3 store both a_rowIndex and b_rowIndex as 3. Existing keys are
        // overwritten.
        uidList.forEach(uid -> pageCache.put(uid + "_rowIndex", String.valueOf(rowIndex)));
    }

    public static Integer getRowIndexByUid(String uid, IPageCache pageCache) {
        LOG.info("getRowIndexByUid: uid:{}", uid);
        String rowIndexStr = pageCache.get(uid + "_rowIndex");
        // Null signals that no row is cached. Values written by putRowIndexToPageCache are always
        // decimal ints, so parseInt succeeds for them.
        if(HRStringUtils.isEmpty(rowIndexStr)){
            return null;
        }
        return Integer.parseInt(rowIndexStr);

    }

    public static void putCacheMapToPageCache(Map<String, Object> cacheMap, IPageCache pageCache) {
        LOG.info("putCacheMapToPageCache: certType:{}", cacheMap.get("certtype"));
        // Read-modify-write of the whole list: the cached JSON is deserialized, the map appended
        // and the list written back. The cache therefore grows in call order and keeps duplicate
        // entries.
        String cache = pageCache.get("airesult_cachekey");
        List<Map<String, Object>> cacheList;
        if (HRStringUtils.isNotEmpty(cache)) {
            cacheList = SerializationUtils.fromJsonString(cache, List.class);
            cacheList.add(cacheMap);
        } else {
            cacheList = new ArrayList<>();
            cacheList.add(cacheMap);
        }
        pageCache.put("airesult_cachekey", SerializationUtils.toJsonString(cacheList));
    }

    public static void removeCacheMapByCertType(IPageCache pageCache, String certType) {
        LOG.info("removeCacheMapByCertType: certType:{}", certType);
        String cache = pageCache.get("airesult_cachekey");
        if (HRStringUtils.isNotEmpty(cache)) {
            List<Map<String, Object>> cacheList = SerializationUtils.fromJsonString(cache, List.class);
            // Removes every entry whose certtype equals the given one, failure maps included. An
            // empty or absent cache is left untouched.
            cacheList.removeIf(item -> certType.equals(item.get("certtype")));
            pageCache.put("airesult_cachekey", SerializationUtils.toJsonString(cacheList));
        }
    }

    public static void removeCacheMapByUid(IPageCache pageCache, List<String> toDelUidList) {
        LOG.info("removeCacheMapByUid: uidCount:{}", toDelUidList == null ? 0 : toDelUidList.size());
        // A null or empty uid list returns before the cache is touched.
        if (CollectionUtils.isEmpty(toDelUidList)) {
            return;
        }
        String cache = pageCache.get("airesult_cachekey");
        if (HRStringUtils.isNotEmpty(cache)) {
            List<Map<String, Object>> cacheList = SerializationUtils.fromJsonString(cache, List.class);
            // Each uid is compared through String.valueOf, so uids that come back from
            // deserialization as non-String values still match their text form.
            cacheList.removeIf(item -> toDelUidList.contains(String.valueOf(item.get("uid"))));
            pageCache.put("airesult_cachekey", SerializationUtils.toJsonString(cacheList));
        }
    }


    /**
     * Loads the one record of entityName with this primary key, reading only queryFields.
     */
    public static DynamicObject getDynamicObjectByPkId(Long pkId, String queryFields, String entityName) {
        LOG.info("getDynamicObjectByPkId: pkId:{}, entityName:{}", pkId, entityName);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        QFilter qFilter = new QFilter("id", "=", pkId);
        return helper.loadOne(queryFields, qFilter);
    }


    public static DynamicObject[] getAttachmentPanelData(String dataId, String attachmentPanelKey) {
        LOG.info("batchGetAttachmentPanelData: dataId:{}, attachmentPanelKey:{}", dataId, attachmentPanelKey);
        // Queries raw attachment rows bound to one data id and one attachment panel, returning
        // file id, number and attachment name for each.
        QFilter filter = new QFilter("finterid", "=", dataId);
        filter.and("fattachmentpanel", "=", attachmentPanelKey);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_attachment");
        return helper.queryOriginalArray("ffileid,fnumber,fattachmentname", new QFilter[]{filter});
    }


    public static DynamicObject getEmployeeInfo(Long employeeId, String queryFields) {
        LOG.info("getEmployeeInfo: employeeId:{}", employeeId);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employee");
        // The iscurrentversion filter means only the current version row of the employee is
        // loaded.
        QFilter qFilter = new QFilter("id", "=", employeeId).and("iscurrentversion", "=", "1");
        return helper.loadOne(queryFields, qFilter);
    }

    public static DynamicObject getAuditBaseData(String entityName, String field, String value) {
        LOG.info("getAuditBaseData: entityName:{}, field:{}, value:{}", entityName, field, value);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        // Looks up base data by the value of one field, only among records that are enabled and
        // have status C.
        QFilter qFilter = new QFilter(field, "=", value).and("enable", "=", "1").and("status", "=", "C");
        return helper.loadDynamicObject(qFilter);
    }


    public static String getAttachmentFieldFullUrl(String url) {
        LOG.info("getAttachmentFullUrl: tempUrl:{}", url);
        try {
            // The temporary url is URL-encoded in UTF-8 before it goes to
            // getAttachmentDownloadUrl. On any exception the method returns the url variable, so
            // callers always get a string back.
            url = URLEncoder.encode(url, "UTF-8");
            String attachmentFullUrl = UrlService.getAttachmentDownloadUrl(url);
            LOG.info("getAttachmentFullUrl: fullUrl:{}", attachmentFullUrl);
            return attachmentFullUrl;
        } catch (Exception exception) {
            LOG.error("getAttachmentFullUrl tempUrl:{}", url);
            LOG.error("getAttachmentFullUrl error", exception);
            return url;
        }
    }

    public static String getAttachmentFullUrl(String url, String name, String entityId) {
        LOG.info("getAttachmentFullUrl: tempUrl:{}, name:{}, entityId:{}", url, name, entityId);
        try {
            // A newly generated id for entityId is passed to saveTempToFileService together with
            // app hspm and panel attachmentpanelap, and the stored path is then turned into a full
            // URL. Any failure returns the original temp url.
            long longId = ORM.create().genLongId(entityId);
            String fileService = AttachmentServiceHelper.saveTempToFileService(url, "hspm", entityId, "attachmentpanelap", longId, name, false, false);
            String attachmentFullUrl = UrlService.getAttachmentFullUrl(fileService);
            LOG.info("getAttachmentFullUrl: fullUrl:{}", attachmentFullUrl);
            return attachmentFullUrl;
        } catch (Exception exception) {
            LOG.error("getAttachmentFullUrl tempUrl:{}", url);
            LOG.error("getAttachmentFullUrl error", exception);
            return url;
        }
    }

    /*处理respose.data中的imgurl,转成下载路径*/
    public static String getRealImageUrl(String newValue) {
        // Resolves the image's storage path through the image file service extension, then builds
        // a full attachment URL from it. There is no exception handling, so any failure reaches
        // the caller.
        FileServiceExt fileServiceExt = FileServiceExtFactory.getImageFileServiceExt();
        LOG.info("getRealImageUrl: imgUrl:{}", newValue);
        String realPath = fileServiceExt.getRealPath(newValue);
        LOG.info("getRealImageUrl: realPath:{}", realPath);
        String imageFullUrl = UrlService.getAttachmentFullUrl(realPath);
        LOG.info("getRealImageUrl: fullUrl:{}", imageFullUrl);
        return imageFullUrl;
    }

    /**
     * Tries yyyy-MM-dd first, then yyyy-MM; a year-month value fails the first pattern and yields
     * the first day of that month. Empty input, or text that neither pattern parses, returns null.
     */
    public static Date parseDate(String dateStr) {
        if (HRStringUtils.isEmpty(dateStr)) {
            return null;
        }
        try {
            // SimpleDateFormat.parse reads from the start and ignores trailing text, and the
            // formatters are lenient by default. A value that starts with a full date therefore
            // parses by its date part.
            return FULL_DATE_FORMAT.get().parse(dateStr);
        } catch (ParseException e) {
            try {
                return MONTH_DATE_FORMAT.get().parse(dateStr);
            } catch (ParseException ex) {
                LOG.error("日期解析失败，value={}", dateStr);
                return null;
            }
        }
    }
}
