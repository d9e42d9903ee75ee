/* Stand-in of the platform for running here: opens a page from a parameter map (formId, showType, customParam). */
package kd.hr.hbp.common.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class HRShowPageUtils {

    private HRShowPageUtils() {
    }

    @SuppressWarnings("unchecked")
    public static void showWebForm(Map<String, Object> param, AbstractFormPlugin plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId((String) param.get("formId"));
        parameter.getOpenStyle().setShowType((ShowType) param.get("showType"));
        if (param.get("customParam") != null) {
            parameter.getCustomParams().putAll((Map<String, Object>) param.get("customParam"));
        }
        plugin.getView().showForm(parameter);
    }

    public static void showWebBill(Map<String, Object> param, AbstractFormPlugin plugin) {
        showWebForm(param, plugin);
    }
}
