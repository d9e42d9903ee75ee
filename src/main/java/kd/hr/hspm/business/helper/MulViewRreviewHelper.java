/*
 * Opens a preview of a file view configuration in a new main tab, in view status. showPreview
 * picks the mobile preview form when the current view's entity is hspm_fileviewconfigmob and
 * hspm_ermanfilereform otherwise. It then copies the current view's parent form id onto the
 * parameter. buildFormShowParameter fills in the view id, the preview flag, the status and the
 * right flag.
 */
package kd.hr.hspm.business.helper;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 桌面/移动预览视图配置
 */
public class MulViewRreviewHelper {

    private static final Log LOG = LogFactory.getLog(MulViewRreviewHelper.class);

    public static void showPreview(Long fileViewId, IFormView view) {
        String entityId = view.getEntityId();
        LOG.info("showPreview: fileViewId:{}, entityId:{}", fileViewId, entityId);
        FormShowParameter form;
        // The entity id is compared exactly, including case; any other entity, or a null one, goes
        // to the desktop form.
        if ("hspm_fileviewconfigmob".equals(entityId)) {
            form = buildFormShowParameter(fileViewId, "hspm_mobilepreview");
        } else {
            form = buildFormShowParameter(fileViewId, "hspm_ermanfilereform");
        }
        form.setParentFormId(view.getFormShowParameter().getParentFormId());

        view.showForm(form);
    }

    private static FormShowParameter buildFormShowParameter(Long fileViewId, String formId) {
        LOG.debug("buildFormShowParameter: formId:{}, fileViewId:{}", formId, fileViewId);
        FormShowParameter showParameter = new FormShowParameter();
        // Only the mobile preview receives the number and modelType custom params, naming
        // hspm_ermanfilemob and MobileBillFormModel.
        if ("hspm_mobilepreview".equalsIgnoreCase(formId)) {
            showParameter.getCustomParams().put("number", "hspm_ermanfilemob");
            showParameter.getCustomParams().put("modelType", "MobileBillFormModel");
        }
        showParameter.setFormId(formId);
        // The preview form reads the configuration id from "fileview", and "ispreview" marks the
        // opening as a preview.
        showParameter.setCustomParam("fileview", fileViewId);
        showParameter.setCustomParam("ispreview", true);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setHasRight(true);
        return showParameter;
    }
}
