/*
 * The stand-in's own form view, for running here: a page the host opened, with its data (a row of its form's entity),
 * its page cache, and a record of the forms it was asked to show.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class FormView implements IFormView, IDataModel, IPageCache {

    private static final Map<String, FormView> OPEN = new HashMap<>();

    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final DynamicObject dataEntity;

    /** Opens the page with an empty row of its form's entity. */
    public FormView(String formId, String pageId) {
        this(formId, pageId, new DynamicObject(EntityMetadataCache.getDataEntityType(formId)));
    }

    /** Opens the page on the given data. */
    public FormView(String formId, String pageId, DynamicObject dataEntity) {
        formShowParameter.setFormId(formId);
        formShowParameter.setPageId(pageId);
        formShowParameter.setRootPageId(pageId);
        formShowParameter.setServiceAppId("hspm");
        this.dataEntity = dataEntity;
        OPEN.put(pageId, this);
    }

    public static FormView find(String pageId) {
        return OPEN.get(pageId);
    }

    public static void closeAll() {
        OPEN.clear();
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
    public IDataModel getModel() {
        return this;
    }

    @Override
    public IPageCache getPageCache() {
        return this;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void put(String key, String value) {
        pageCache.put(key, value);
    }

    @Override
    public String get(String key) {
        return pageCache.get(key);
    }
}
