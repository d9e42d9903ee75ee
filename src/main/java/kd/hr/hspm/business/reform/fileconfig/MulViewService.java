/*
 * Resolves which personnel file view template applies to a person's assignment and returns that
 * template's groups, fields and header fields as nested maps. getFileViewByAssignmentId validates
 * the input, gathers the assignment and related employee records, asks the rule engine for a
 * matching template id in getConfigId, and then passes that id to getFileViewById. getFileViewById
 * reads the template through the shared HELPER and keeps the built result in the "hspm" app cache
 * under a key that includes the modify time. Every public result comes from getResult: a "success"
 * flag and a "message", plus "data" only when data is non-null.
 */
package kd.hr.hspm.business.reform.fileconfig;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.util.HspmQFilterUtil;
import kd.sdk.hr.hspm.common.utils.PropertyHelper;

public class MulViewService {

	private static final Log LOGGER = LogFactory.getLog(MulViewService.class);
	/**
	 * Shared helper for the template entity; getFileViewConfig, getConfigDetailInfo, getConfigId
	 * and handlerRule all query through it.
	 */
	private HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hspm_fileviewconfigtpl");
	/**
	 * Part of every cache key, so changing it makes all earlier cache entries unreachable.
	 */
	private static final String CACHE_VERSION = "version_1";

	/**
	 * 通过人事业务数据ID（人员分配ID）获取人员多视图定义信息
	 */
	public Map<String, Object> getFileViewByAssignmentId(Map<String, Object> param) {
		try {
			// Requires a non-zero Long "fileId" and a String "employeeself"; either failure
			// returns the parameter error without calling the rule engine.
			if (!validateParam(param, "fileId")) {
				return getFail(ResManager.loadKDString("参数异常。", "MulViewService_3", "hr-hspm-business", new Object[0]));
			}
			Map<String, Object> responseMap = callRuleEngine4Assignment(param);
			// An empty map means the assignment was missing or gathering the inputs threw, so both
			// cases fall into this failure path along with any non-"200" code.
			if (responseMap.size() == 0
					|| !"200".equals(responseMap.get("responseCode"))) {
				LOGGER.info(MessageFormat.format("callRuleEngineError==={0}", (String) responseMap.get("errorMsg")));
				return getFail(convertRuleEngineErrorMsg((String) responseMap.get("responseCode")));
			}

			Map<String, Object> configMap = getConfigId(param, responseMap);
			// When the caller passes getconfigid "1", the method stops after rule matching and
			// returns the configId/defaultConfig result without loading the view.
			if (param.containsKey("getconfigid")
					&& param.get("getconfigid") instanceof String
					&& "1".equals((String) param.get("getconfigid"))) {
				return configMap;
			}
			// The unboxing is safe here because getResult always sets "success".
			boolean cnfIdSucc = (Boolean) configMap.get("success");
			if (cnfIdSucc && configMap.get("data") instanceof Map) {
				Map<String, Object> cnfIdMap = (Map<String, Object>) configMap.get("data");
				Long cnfId = (Long) cnfIdMap.get("configId");
				// An id of 0 means neither the rule engine nor the default template produced a
				// match, so control falls through to a success result with no "data" key.
				if (cnfId != null && cnfId.longValue() != 0L) {
					String source = (String) param.get("employeeself");
					Map<String, Object> reqMap = new HashMap<>(2);
					reqMap.put("employeeself", source);
					reqMap.put("configId", cnfId);
					return getFileViewById(reqMap);
				}
			}
		} catch (Exception ex) {
			LOGGER.error("getFileViewByFileId_ERROR", ex);
			return getFail(ResManager.loadKDString("程序异常。", "MulViewService_2", "hr-hspm-business", new Object[0]));
		}
		// Reached when no usable config id was found; callers see success with "data" absent.
		return getSuccess(null);
	}

	/**
	 * 通过人员多视图定义ID获取人员多视图定义信息
	 */
	public Map<String, Object> getFileViewById(Map<String, Object> param) {
		// Uses the same checks as the assignment path, but on "configId"; "employeeself" is still
		// required because it filters the template query and forms part of the cache key.
		if (!validateParam(param, "configId")) {
			return getFail(ResManager.loadKDString("参数异常。", "MulViewService_3", "hr-hspm-business", new Object[0]));
		}
		Map<String, Object> fileViewConfigMap = getFileViewConfig(param);
		// Data can be an empty map when no matching template exists, or null (so "data" is
		// omitted) when building the detail threw.
		return getSuccess(fileViewConfigMap);
	}

	private Map<String, Object> getFileViewConfig(Map<String, Object> param) {
		Map<String, Object> reqMap = new HashMap<>(16);
		Long cnfId = (Long) param.get("configId");
		String source = (String) param.get("employeeself");
		QFilter qFilter = new QFilter("id", "=", cnfId);
		Object queryAllStatus = param.get("queryAllStatus");
		// Disabled templates are skipped unless the caller sets queryAllStatus to Boolean.TRUE;
		// any other value, including the string "true", keeps the enable filter.
		if (!Boolean.TRUE.equals(queryAllStatus)) {
			qFilter.and(new QFilter("enable", "=", "1"));
		}
		qFilter.and(new QFilter("employeeself", "=", source));
		// Only modifytime is read here, which is enough to build the cache key before the full
		// template is loaded.
		DynamicObject cnfDy = HELPER.queryOriginalOne("modifytime", new QFilter[] { qFilter });
		if (cnfDy == null) {
			return reqMap;
		}
		String modTime = cnfDy.getString("modifytime");
		// Each key combines source, id, modify time and language, so editing the template or
		// switching language misses the cache instead of returning stale content.
		String cacheKey = getFileViewConfCacheKey(source, cnfId, modTime, RequestContext.get().getLang());
		Map<String, Map<String, Object>> cnfMap = (Map<String, Map<String, Object>>) HRAppCache
				.get("hspm")
				.get(cacheKey, Map.class);
		Map<String, Object> cnfDetailMap = null;
		if (cnfMap == null) {
			cnfMap = new HashMap<>(16);
		}
		// The cached value is a map holding one entry under the same key; a hit also requires its
		// stored modifytime to match the value just read.
		Map<String, Object> cacheMap = cnfMap.get(cacheKey);
		if (cacheMap != null && modTime.equals(cacheMap.get("modifytime"))) {
			return cnfMap.get(cacheKey);
		}
		String key = "hspm_fileviewconfigtpl" + "/" + cnfId;

		// The distributed lock is keyed by template id, so concurrent builds of the same template
		// across nodes run one at a time; lock() is outside the try so unlock() only runs after a
		// successful acquire.
		DLock dl = DLock.create(key);
		dl.lock();
		try {
			cnfDetailMap = getConfigDetailInfo(cnfId);
			cnfMap.put(cacheKey, cnfDetailMap);
			HRAppCache.get("hspm").put(cacheKey, cnfMap);
		} catch (Exception esc) {
			// On failure an empty map is cached under the key. The next call finds no inner entry
			// and rebuilds, while this call returns null.
			HRAppCache.get("hspm").put(cacheKey, new HashMap<>(16));
			LOGGER.error("getFileViewConfigException==>", esc);
		} finally {
			dl.unlock();
			LOGGER.info(MessageFormat.format("getFileViewConfig_release_Lock==>{0}", new Object[] { cacheKey }));
		}
		return cnfDetailMap;
	}

	private Map<String, Object> getConfigDetailInfo(Long cnfId) {
		Map<String, Object> configMap = new HashMap<>(16);
		// Loads the full template, including its entry collections; the id was just confirmed by
		// getFileViewConfig, which is why no null check follows.
		DynamicObject cnfDy = HELPER.loadDynamicObject(new QFilter("id", "=", cnfId));
		configMap.put("configId", cnfId);
		configMap.put("number", cnfDy.getString("number"));
		configMap.put("name", cnfDy.getString("name"));
		configMap.put("modifytime", cnfDy.getString("modifytime"));
		List<Map<String, Object>> mainList = new ArrayList<>(10);
		List<Map<String, Object>> headList = new ArrayList<>(10);
		// Groups and their fields go to "mainentry", and header fields go to "headentity"; both
		// lists keep the entry order of the stored template.
		getMainEntryDyData(cnfDy, mainList);
		getHeadEntryDyData(cnfDy, headList);
		configMap.put("mainentry", mainList);
		configMap.put("headentity", headList);
		return configMap;
	}

	private void getHeadEntryDyData(DynamicObject cnfDy, List<Map<String, Object>> headList) {
		DynamicObjectCollection headEntity = cnfDy.getDynamicObjectCollection("headentity");
		// An empty headentity collection gives an empty list, not a missing key.
		for (DynamicObject headDy : headEntity) {
			Map<String, Object> headMap = new HashMap<>(16);
			headMap.put("number", headDy.getString("headfieldnumber"));
			headMap.put("name", headDy.getString("headfieldname"));
			headMap.put("isaudit", headDy.getString("headisaudit"));
			headList.add(headMap);
		}
	}

	private void getMainEntryDyData(DynamicObject cnfDy, List<Map<String, Object>> mainList) {
		DynamicObjectCollection groupEntity = cnfDy.getDynamicObjectCollection("groupentity");
		// Each group becomes one map whose "groups" list always holds exactly one element, built
		// by getFieldList.
		for (DynamicObject groupDy : groupEntity) {
			Map<String, Object> groupMap = new HashMap<>(16);
			String groupName = groupDy.getString("groupname");
			String groupNumber = groupDy.getString("groupnumber");
			String pcGroupNumber = groupDy.getString("pagenumber");
			groupMap.put("groupname", groupName);
			groupMap.put("pagenumber", groupNumber);
			groupMap.put("groupnumber", pcGroupNumber);
			// targetkey carries the same groupnumber value that is placed under "pagenumber".
			groupMap.put("targetkey", groupNumber);
			DynamicObjectCollection fields = groupDy.getDynamicObjectCollection("fieldentity");
			List<Map<String, Object>> fieldGroupList = new ArrayList<>(10);
			getFieldList(fields, fieldGroupList, groupName, groupNumber, pcGroupNumber);
			groupMap.put("groups", fieldGroupList);
			mainList.add(groupMap);
		}
	}

	private void getFieldList(DynamicObjectCollection fields, List<Map<String, Object>> fieldGroupList,
			String groupName, String groupNumber, String pcGroupNumber) {
		// Wraps all of a group's fields in one map that repeats the group's name and numbers, so
		// consumers can read them without the parent.
		Map<String, Object> map = new HashMap<>(16);
		map.put("gname", groupName);
		map.put("pagenumber", groupNumber);
		map.put("groupnumber", pcGroupNumber);
		List<Map<String, Object>> fieldList = new ArrayList<>(10);
		map.put("fields", fieldList);
		for (DynamicObject fieldDy : fields) {
			Map<String, Object> fieldMap = new HashMap<>(16);
			fieldMap.put("maxcount", fieldDy.getString("shownum"));
			fieldMap.put("isedit", fieldDy.get("isedit"));
			fieldMap.put("isaudit", fieldDy.get("isaudit"));
			fieldMap.put("isrequired", fieldDy.get("isrequired"));
			fieldMap.put("type", fieldDy.get("fieldtype"));
			fieldMap.put("pname", groupName);
			fieldMap.put("pnumber", groupNumber);
			fieldMap.put("number", fieldDy.get("fieldnumber"));
			// The multi-language display name is used when present; an empty one falls back to the
			// multi-language field name. For example, a blank displayname with fieldname "Gender"
			// yields "Gender".
			String value = PropertyHelper.getMultiLanguageValue(fieldDy, "displayname");
			if (HRStringUtils.isEmpty(value)) {
				fieldMap.put("displayname", PropertyHelper.getMultiLanguageValue(fieldDy, "fieldname"));
			} else {
				fieldMap.put("displayname", value);
			}
			fieldMap.put("refkey", fieldDy.get("baseentityid"));
			fieldMap.put("embednumber", fieldDy.get("embednumber"));
			fieldMap.put("entitynumber", fieldDy.get("entitynumber"));
			fieldMap.put("istitle", fieldDy.get("istitle"));
			fieldMap.put("issummary", fieldDy.get("issummary"));
			fieldMap.put("isfixedshow", fieldDy.get("isfixedshow"));
			fieldList.add(fieldMap);
		}
		fieldGroupList.add(map);
	}

	private String getFileViewConfCacheKey(String source, Long cnfId, String modTime, Lang lang) {
		// No separators follow "version_1": source "0", id 42 and language tag zh_CN give
		// "0:version_1" + "42" + the modify time + "zh_CN".
		return new StringBuilder().append(source).append(":").append(CACHE_VERSION).append(cnfId).append(modTime)
				.append(lang.getLangTag()).toString();
	}

	/**
	 * 默认配置也当作是指定的模板来处理。
	 */
	private Map<String, Object> getConfigId(Map<String, Object> param, Map<String, Object> responseMap) {
		Map<String, Object> retMap = new HashMap<>(16);
		boolean defaultConfig = false;
		long configId = 0L;
		// Converts the raw rule engine response into scene, policy and rule results.
		SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
		DynamicObject dynamicObject;
		List<PolicyResult> policyResults = sceneResult.getPolicyResults();
		// With no policy results, the template with the fixed orinumber for the requested source
		// type is used as the default, and defaultConfig becomes true.
		if (policyResults.isEmpty()) {
			HRBaseServiceHelper hrBaseServiceHelper;
			hrBaseServiceHelper = new HRBaseServiceHelper("hspm_fileviewconfigtpl");
			String mobileType = "0";
			String source = (String) param.get("employeeself");
			// Any source other than "1" looks up the "0" variant of the default template.
			if ("1".equals(source)) {
				mobileType = "1";
			}
			QFilter qFilter;
			qFilter = new QFilter("orinumber", "=", "1010_S");
			QFilter sFilter = new QFilter("employeeself", "=", mobileType);
			dynamicObject = hrBaseServiceHelper.queryOne("id", new QFilter[] { qFilter, sFilter });
			defaultConfig = true;
			if (dynamicObject != null) {
				configId = dynamicObject.getLong("id");
			}
			LOGGER.info("getFileViewByFileId_default");
		}
		// This loop does not run when there are no policies, so the default id (or 0 if the
		// default template is missing) is returned.
		for (PolicyResult policyResult : policyResults) {
			Map<String, Object> rosterResults = policyResult.getRosterResults();
			if (rosterResults != null && rosterResults.size() > 0) {
				dynamicObject = (DynamicObject) rosterResults.get("result");
				if (dynamicObject != null) {
					configId = dynamicObject.getLong("id");
				}
			}
			List<RuleResult> ruleResults = policyResult.getRuleResults();
			// A policy with no rule results takes its default results; configId then ends as the
			// value from the last policy processed.
			if (ruleResults == null || ruleResults.isEmpty()) {
				configId = handlerRule(policyResult.getDefaultResults());
			} else {
				// For each rule, the matched id is accepted only if it names an enabled template
				// with the same employeeself; the first one that does ends the search.
				for (RuleResult ruleResult : ruleResults) {
					configId = handlerRule(ruleResult.getMatchResults());
					String source = (String) param.get("employeeself");
					QFilter qFilter = new QFilter("id", "=", Long.valueOf(configId));
					qFilter.and(new QFilter("enable", "=", "1"));
					qFilter.and(new QFilter("employeeself", "=", source));
					DynamicObject cnfDy = HELPER.queryOriginalOne("modifytime", new QFilter[] { qFilter });
					if (cnfDy != null) {
						retMap.put("configId", Long.valueOf(configId));
						retMap.put("defaultConfig", Boolean.valueOf(defaultConfig));
						return getSuccess(retMap);
					}
				}
			}
		}
		retMap.put("configId", Long.valueOf(configId));
		retMap.put("defaultConfig", Boolean.valueOf(defaultConfig));
		return getSuccess(retMap);
	}

	private long handlerRule(Map<String, Object> matchResults) {
		DynamicObject dynamicObject = HELPER.generateEmptyDynamicObject();
		// Returns the id of the "result" object in the match map, and 0 for a null or empty map or
		// a missing result.
		if (matchResults != null && matchResults.size() > 0) {
			dynamicObject = (DynamicObject) matchResults.get("result");
			if (dynamicObject != null) {
				return dynamicObject.getLong("id");
			}
		}
		return 0L;
	}

	private String convertRuleEngineErrorMsg(String responseCodeStr) {
		String errorInfo = ResManager.loadKDString("业务规则匹配不成功，请联系管理员。", "MulViewService_0", "hr-hspm-business",
				new Object[0]);
		try {
			int responCode = Integer.parseInt(responseCodeStr);
			// Only codes 501 through 505 map to the retry-later message: "503" gives it, "500" and
			// "200" keep the generic text.
			if (responCode > 500 && responCode <= 505) {
				errorInfo = ResManager.loadKDString("规则引擎初始化执行中，请稍后再试。", "MulViewService_1", "hr-hspm-business",
						new Object[0]);
			}
		} catch (Exception ex) {
			LOGGER.error("callRuleEngine_convertRuleEngineErrorMsg exception", ex);
		}
		return errorInfo;
	}

	private Map<String, Object> callRuleEngine4Assignment(Map<String, Object> param) {
		Map<String, Object> requestMap = new HashMap<>(16);
		String scene = null;
		String source = (String) param.get("employeeself");
		// Source "0" uses the HSPM_FILE_VIEW scene; every other value, including null, uses
		// HSPM_FILE_VIEW_EMP.
		if ("0".equals(source)) {
			scene = "HSPM_FILE_VIEW";
		} else {
			scene = "HSPM_FILE_VIEW_EMP";
		}
		requestMap.put("bizApp", "hspm");
		requestMap.put("sceneNumber", scene);
		Long assignment = (Long) param.get("fileId");
		HRBaseServiceHelper assignmentHelper = new HRBaseServiceHelper("hrpi_assignment");
		HRBaseServiceHelper employeeHelper = new HRBaseServiceHelper("hrpi_employee");
		HRBaseServiceHelper empEntrelHelper = new HRBaseServiceHelper("hrpi_empentrel");
		HRBaseServiceHelper empJobRelHelper = new HRBaseServiceHelper("hrpi_empjobrel");
		HRBaseServiceHelper empPosOrgRelHelper = new HRBaseServiceHelper("hrpi_empposorgrel");

		QFilter qFilter = new QFilter("id", "=", assignment);
		// Deleted assignments are excluded, so a deleted id returns the empty map just like an
		// unknown one.
		qFilter.and(HspmQFilterUtil.buildNotDeletedQFilter());
		DynamicObject assignmentDy = assignmentHelper.loadDynamicObject(qFilter);
		if (assignmentDy == null) {
			LOGGER.info("callRuleEngine_assignment_empty");
			return new HashMap<>();
		}
		String orgNumber = null;
		DynamicObject dynamicObject = assignmentDy.getDynamicObject("org");
		// The org number goes to the engine as buNumber; without an org the request is still sent,
		// just without that key.
		if (dynamicObject != null) {
			orgNumber = dynamicObject.getString("number");
			requestMap.put("buNumber", orgNumber);
		} else {
			LOGGER.info("callRuleEngine_buNumber_Empty");
		}

		Map<String, Object> paramMap = new HashMap<>(16);
		requestMap.put("inputParams", paramMap);
		Map<String, Object> responseMap = new HashMap<>(16);
		try {
			long employeeId = assignmentDy.getLong("employee.id");
			long assignmentId = assignmentDy.getLong("id");
			// Only the HSPM_FILE_VIEW scene receives the assignment object itself; both scenes
			// receive the related records below.
			if ("HSPM_FILE_VIEW".equals(scene)) {
				paramMap.put("assignment", assignmentDy);
			}
			QFilter empPosOrgRelQFilter = new QFilter("assignment", "=", Long.valueOf(assignmentId));
			empPosOrgRelQFilter.and(HspmQFilterUtil.buildNotDeletedQFilter());
			// The related records may be null when no row matches; they are passed to the engine
			// as null.
			DynamicObject empPosOrgRel = empPosOrgRelHelper.loadDynamicObject(empPosOrgRelQFilter);
			paramMap.put("empposorgrel", empPosOrgRel);
			DynamicObject empentrelDy = empEntrelHelper
					.loadDynamicObject(new QFilter("employee", "=", Long.valueOf(employeeId)));
			paramMap.put("empentrel", empentrelDy);
			DynamicObject empJobrelDy = empJobRelHelper
					.loadDynamicObject(new QFilter("assignment", "=", Long.valueOf(assignmentId)));
			paramMap.put("empjobrel", empJobrelDy);
			DynamicObject employeeDy = employeeHelper.loadSingle(Long.valueOf(employeeId));
			paramMap.put("employee", employeeDy);

			printInputParamLog(assignmentDy, empPosOrgRel, empentrelDy, empJobrelDy, orgNumber);
			// The request holds bizApp, sceneNumber, the optional buNumber and inputParams, and it
			// is sent through the brm service.
			responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm", "IBRMRuleService",
					"callRuleEngine", new Object[] { requestMap });
		} catch (Exception exc) {
			LOGGER.error("callRuleEngineFail", exc);
			LOGGER.error("callRuleEngineFailMessage", responseMap);
		}

		LOGGER.info(MessageFormat.format("callRuleEngineResult==={0}==={1}==={2}",
				new Object[] { responseMap, requestMap.get("buNumber"), source }));
		return responseMap;
	}

	private void printInputParamLog(DynamicObject assignmentDy, DynamicObject empPosOrgRel, DynamicObject empentrelDy,
			DynamicObject jobRel, String orgNumber) {
		// Missing records are logged with id 0 through getOkId instead of throwing.
		long fileId = getOkId(assignmentDy);
		long eId = getOkId(empentrelDy);
		long jobId = getOkId(jobRel);
		long depId = getOkId(empPosOrgRel);
		String number = null;
		// empnumber is read only when the entity type has that property, so entity types without
		// it log null.
		if (empentrelDy != null && empentrelDy.getDataEntityType().getProperties().containsKey("empnumber")) {
			number = empentrelDy.getString("empnumber");
		}
		LOGGER.info(MessageFormat.format("callRuleEngineParams==={0}=={1}==={2}=={3}==={4}==={5}==={6}",
				new Object[] { Long.valueOf(fileId), Long.valueOf(depId), Long.valueOf(eId), Long.valueOf(jobId),
						number, orgNumber }));
	}

	private long getOkId(DynamicObject erFileDy) {
		long erMainId = 0;
		if (erFileDy != null) {
			erMainId = erFileDy.getLong("id");
		}
		return erMainId;
	}

	private boolean validateParam(Map<String, Object> param, String field) {
		Long fileId;
		// The value must be a Long; an Integer or a String with the same digits is rejected.
		if (!param.containsKey(field) || !(param.get(field) instanceof Long)) {
			LOGGER.warn("getFileViewByFileId_empty");
			return false;
		}
		if (!param.containsKey("employeeself")
				|| !(param.get("employeeself") instanceof String)) {
			LOGGER.warn("getFileViewByFileId_empty_type");
			return false;
		}
		fileId = (Long) param.get(field);
		// Zero is rejected because 0 is the "no id" value used throughout the rest of this class.
		if (fileId == 0L) {
			LOGGER.warn("getFileViewByFileId_Zero");
			return false;
		}
		return true;
	}

	/**
	 * 返回参数处理逻辑
	 */
	private Map<String, Object> getFail(String message) {
		return getResult(false, message, null);
	}

	private Map<String, Object> getSuccess(Object data) {
		return getResult(true, null, data);
	}

	private Map<String, Object> getResult(boolean flag, String message, Object data) {
		Map<String, Object> result = new HashMap<>();
		result.put("success", Boolean.valueOf(flag));
		result.put("message", message);
		// A null data value leaves the key out entirely, so callers must check containsKey or null
		// rather than expect an empty value.
		if (null != data) {
			result.put("data", data);
		}
		return result;
	}

}
