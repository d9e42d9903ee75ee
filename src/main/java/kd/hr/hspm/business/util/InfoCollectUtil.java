/*
 * Opens information-collection pages from a form plugin and sends urge messages to waiting
 * employees. The public show methods build a custom parameter map. buildParamMap then wraps it
 * with the form id and show type, lifts templateId and needCallBack to the top level, and hands
 * the result to HRShowPageUtils. List pages skip that path and open through a ListShowParameter in
 * the main tab. showSendNoticeValidateMsg turns a result map holding success_count, fail_count and
 * error_msg into a confirm box. urge resolves employees to system users and sends them all one
 * message.
 */
package kd.hr.hspm.business.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRShowPageUtils;
import kd.hr.hspm.business.infrastructure.client.workflow.InfoCollectMessageServiceHelper;
import kd.hr.hspm.business.infrastructure.client.workflow.dto.MessageInfoDTO;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;

public class InfoCollectUtil {


	/**
	 * 打开信息采集任务通知页面
	 */
	public static void showNoticePage(AbstractFormPlugin formPlugin, List<Long> infoCollectIds, int waitPersonCount) {
		// The task count is taken from the size of infoCollectIds, so a null list throws
		// NullPointerException here.
		Map<String, Object> customParam = buildNoticeCustomParam(infoCollectIds, infoCollectIds.size(), waitPersonCount);
		showWebForm(formPlugin, "hspm_tasknotice", ShowType.Modal, customParam);
	}

	public static void showNoticeUrgePage(AbstractFormPlugin formPlugin, int taskCount, int waitPersonCount) {
		// No task ids are known on this path, so the page receives infocollectids mapped to null
		// and only the counts the caller passes.
		Map<String, Object> customParam = buildNoticeCustomParam(null, taskCount, waitPersonCount);
		showWebForm(formPlugin, "hspm_tasknoticeurge", ShowType.Modal, customParam);
	}

	public static void showInfoCollectPage(AbstractFormPlugin formPlugin, List<Object> assignmentIds) {
		Map<String, Object> paramMap = buildInfoCollectStartCustomParam(assignmentIds);
		// The selected assignment ids travel inside the custom parameter map, and the bill opens
		// in a new main tab.
		showWebBill(formPlugin, "hspm_infocollect", ShowType.MainNewTabPage, paramMap);
	}

	public static void showInfoCollectListPage(AbstractFormPlugin formPlugin) {
		// A null custom parameter map is passed straight through to setCustomParams.
		showWebList(formPlugin, "hspm_infocollect", null);
	}

	public static void showInfoCollectRecordListPage(AbstractFormPlugin formPlugin, Map<String, Object> customParam) {
		showWebList(formPlugin, "hspm_infocollectrecord", customParam);
	}

	private static void showWebForm(AbstractFormPlugin formPlugin, String formId, ShowType showType, Map<String, Object> customParam) {
		Map<String, Object> paramMap = buildParamMap(formId, showType, customParam);
		HRShowPageUtils.showWebForm(paramMap, formPlugin);
	}

	private static void showWebBill(AbstractFormPlugin formPlugin, String formId, ShowType showType, Map<String, Object> customParam) {
		Map<String, Object> paramMap = buildParamMap(formId, showType, customParam);
		HRShowPageUtils.showWebBill(paramMap, formPlugin);
	}

	private static void showWebList(AbstractFormPlugin formPlugin, String formId, Map<String, Object> customParam) {
		ListShowParameter showParameter = new ListShowParameter();
		showParameter.setBillFormId(formId);
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.getOpenStyle().setTargetKey("_submaintab_");
		// The page id joins the current view's page id, the form id and the current user id.
		// Opening the same list from the same view as the same user therefore always yields the
		// same id.
		String pageId = formPlugin.getView().getPageId() + formId + RequestContext.get().getCurrUserId();
		showParameter.setPageId(pageId);
		showParameter.setCustomParams(customParam);
		formPlugin.getView().showForm(showParameter);
	}

	private static Map<String, Object> buildParamMap(String formId, ShowType showType, Map<String, Object> customParam){
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("formId", formId);
		paramMap.put("showType", showType);
		// With no custom map, only formId and showType are sent. templateId and needCallBack are
		// copied up only when non-empty, so the notice pages get needCallBack at the top level and
		// the info-collect bill does not.
		if (customParam != null) {
			paramMap.put("customParam", customParam);
			if (!HRObjectUtils.isEmpty(customParam.get("templateId"))) {
				paramMap.put("templateId", customParam.get("templateId"));
			}
			if (!HRObjectUtils.isEmpty(customParam.get("needCallBack"))) {
				paramMap.put("needCallBack", customParam.get("needCallBack"));
			}
		}
		return paramMap;
	}

	private static Map<String, Object> buildInfoCollectStartCustomParam(List<Object> assignmentIds) {
		//当前界面选择的员工任职id
		Map<String, Object> customParam = new HashMap<>();
		customParam.put("assignmentIds", assignmentIds);
		return customParam;
	}

	private static Map<String, Object> buildNoticeCustomParam(List<Long> infoCollectIds, int taskCount, int waitPersonCount) {
		//任务ids
		Map<String, Object> customParam = new HashMap<>();
		customParam.put("infocollectids", infoCollectIds);
		//任务数
		customParam.put("taskcount", String.valueOf(taskCount));
		//待办人数
		customParam.put("waitpersoncount", String.valueOf(waitPersonCount));
		// Always true here, which makes buildParamMap copy it to the top-level parameter map.
		customParam.put("needCallBack", true);
		return customParam;
	}

	public static void showSendNoticeValidateMsg(AbstractFormPlugin plugin, Map<String, Object> returnData) {
		String headMsg = ResManager.loadKDString("成功数量：%1$s，失败数量：%2$s", "InfoCollectUtil_0", "hr-hspm-business",
				returnData.get("success_count"), returnData.get("fail_count"));
		@SuppressWarnings("unchecked")
		List<String> errorMsgList = (List<String>) returnData.get("error_msg");
		StringBuilder detailMsg = new StringBuilder();
		// A null or empty error list leaves the detail text empty, so only the counts are shown.
		if (HRCollUtil.isNotEmpty(errorMsgList)) {
			errorMsgList.forEach(errorMsg -> detailMsg.append(errorMsg).append("\\r\\n"));
		}
		plugin.getView().showConfirm(ResManager.loadKDString("操作结果", "InfoCollectUtil_1", "hr-hspm-business")
				, headMsg, detailMsg.toString(), MessageBoxOptions.OK, ConfirmTypes.Default, null, null, null);
	}


	public static void urge(DynamicObject[] infoCollectRecords, ILocaleString messageTitle, ILocaleString messageContent) {
		// Collecting into a set gives each employee a single lookup entry even when several
		// records share one employee.
		Set<Long> employeeIds = Arrays.stream(infoCollectRecords).map(waitPerson -> waitPerson.getLong("employee.id")).collect(Collectors.toSet());
		Map<Long, Long> sysUserIdMap = IEmployeeApplicationService.getInstance().getSysUserIdMapByEmployeeIds(employeeIds);
		LocaleString tag = ResManager.getLocaleString("信息采集任务", "InfoCollectUtil_2", "hr-hspm-opplugin");
		// Recipients are the values of the returned map, so employees the service does not map
		// receive nothing. The values are not de-duplicated.
		MessageInfoDTO messageInfoDTO = new MessageInfoDTO(new ArrayList<>(sysUserIdMap.values()), messageTitle, messageContent, "hspm_infocollect_urge",
				1L, "hspm_myermanfilereform", "hspm_ermanfilemob", tag);
		// One DTO covers every recipient, so a single send call delivers the whole batch.
		InfoCollectMessageServiceHelper.sendMessage(Collections.singletonList(messageInfoDTO));
	}


}
