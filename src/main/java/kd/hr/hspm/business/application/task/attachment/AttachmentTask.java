/*
 * Runs as a scheduled background job that turns uploaded file names and URLs into attachment data
 * for an open form. Progress is reported at 0, 50 and 80. The execute method checks the parameters
 * and any stop request, then uploadAttachment resolves the form's naming rule. It builds the valid
 * file list and leaves its results in the shared hspm app cache.
 */
package kd.hr.hspm.business.application.task.attachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.portal.util.SerializationUtils;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hspm.business.helper.attachment.AttachmentNameRuleHelper;
import kd.hr.hspm.common.entity.attachment.AttachmentUploadFileNameAndAttTypeInfo;

/**
 * <p>
 * 上传附件后台任务
 * </p>
 *
 */
public final class AttachmentTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(AttachmentTask.class);

    /**
     * Expects param to carry viewPageId, urls, names and attachmentrecordid; urls and names are
     * parallel lists matched by position.
     */
    public void execute(RequestContext requestContext, Map<String, Object> param) throws KDException {
        LOG.info("AttachmentTask execute start...");
        IHRAppCache appCache = HRAppCache.get("hspm");
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // 设置进度
        feedbackProgress(0, "", null);
        // Progress is both pushed through feedbackProgress and set on the queried TaskInfo, and
        // the same pair of calls repeats at 50 and 80 in uploadAttachment.
        taskInfo.setProgress(0);
        String viewPageId = (String) param.get("viewPageId");
        List<Object> urls = (List) param.get("urls");
        List<Object> names = (List) param.get("names");
        String attachmentRecordId = (String) param.get("attachmentrecordid");
        // Either list being null or empty ends the job with a KDBizException instead of any upload
        // work.
        if (urls != null && names != null && !urls.isEmpty() && !names.isEmpty()) {
            SessionManager sessionManager = new SessionManager();
            IFormView view = sessionManager.getView(viewPageId);
            checkIsStop();
            // When a stop was requested, no upload runs and the cached file list key that
            // uploadAttachment fills is removed from the hspm cache.
            if (!isStop()) {
                uploadAttachment(urls.toArray(), names.toArray(), view, taskInfo, attachmentRecordId);
            } else {
                // 终止后台任务删除该缓存
                appCache.remove("hspm_Region_attachmentUploadFileNameAndAttTypeInfo");
            }
        } else {
            throw new KDBizException(ResManager.loadKDString("运行参数异常！", "AttachmentTask_0", "hr-hspm-business", new Object[0]));
        }
    }

    private void uploadAttachment(Object[] urls, Object[] names, IFormView view, TaskInfo taskInfo, String attachmentRecordId) {
        IHRAppCache appCache = HRAppCache.get("hspm");
        // 设置进度
        feedbackProgress(50, "", null);
        taskInfo.setProgress(50);
        IDataModel model = view.getModel();
        // 将上传记录Id放到页面缓存中
        view.getPageCache().put("attachmentrecordid", attachmentRecordId);
        Map<String, String> fileNameAndUrlMap = buildNameUrlMap(names, urls);
        // The form field attachmentnamerule must hold a rule object; its id, together with the
        // map, model and view, drives AttachmentNameRuleHelper's choice of valid files.
        DynamicObject nameRuleObj = (DynamicObject) model.getValue("attachmentnamerule");
        Long rulePkValue = nameRuleObj.getLong("id");
        // 组装生成有效的上传文件对象
        List<AttachmentUploadFileNameAndAttTypeInfo> validAttachFiles = AttachmentNameRuleHelper.getValidAttachFiles(rulePkValue, fileNameAndUrlMap, model, view);
        // 设置进度
        feedbackProgress(80, "", null);
        taskInfo.setProgress(80);
        List<String> list =  new ArrayList<>(10);
        for (AttachmentUploadFileNameAndAttTypeInfo validAttachFile: validAttachFiles) {
            String json = SerializationUtils.toJsonString(validAttachFile);
            list.add(json);
        }
        // 得到的有效附件信息放到应用缓存中
        appCache.put("hspm_Region_attachmentUploadFileNameAndAttTypeInfo", list);
        Map<String, Object> map = new HashMap<>(16);
        // Counts come from the name map, not from validAttachFiles: with five names where one name
        // appears twice, successCount is 4 and failCount is 1.
        map.put("successCount", fileNameAndUrlMap.size());
        map.put("failCount", names.length - fileNameAndUrlMap.size());
        map.put("attachmentrecordid",view.getPageCache().get("attachmentrecordid"));
        appCache.put("hspm_Region_showTipInfo", map);
    }

    /**
     * Pairs names[i] with urls[i]; urls needs at least as many entries as names, and a repeated
     * name keeps the URL of its last occurrence.
     */
    private static Map<String, String> buildNameUrlMap(Object[] names, Object[] urls) {
        Map<String, String> map = new HashMap<>(8);
        for (int i = 0; i < names.length; i++) {
            String name = (String) names[i];
            String url = (String) urls[i];
            map.put(name, url);
        }
        return map;
    }

}
