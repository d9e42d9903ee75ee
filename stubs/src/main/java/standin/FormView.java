/* The stand-in's own form view, for running here: an open page that records the forms it was asked to show. */
package standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class FormView implements IFormView {

    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public FormView(String formId, String pageId) {
        formShowParameter.setFormId(formId);
        formShowParameter.setPageId(pageId);
        formShowParameter.setRootPageId(pageId);
        formShowParameter.setServiceAppId("hspm");
    }

    /** The forms this page was asked to show, in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }
}
