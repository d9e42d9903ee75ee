/* Stand-in of the platform for running here: an open form page. */
package kd.bos.form;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    IFormView getParentViewNoPlugin();

    IFormView getView(String pageId);

    <T extends Control> T getControl(String key);

    <T> T getService(Class<T> type);

    void setVisible(Boolean visible, String... keys);

    void updateView(String key);

    void showForm(FormShowParameter parameter);

    void showConfirm(String title, String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
                     ConfirmCallBackListener callBack, java.util.Map<Integer, String> buttonNames, String customValue);

    void showLoading(ILocaleString tip);

    void hideLoading();
}
