/*
 * The stand-in's own form view, for running here: a page the host opened, with its data (a row of its form's entity),
 * its page cache, its controls (made from the form's registered layout), and a record of what it was asked to show:
 * forms, confirm messages, visibility, loading tips and client field properties.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.LabelAp;

public class FormView implements IFormView, IDataModel, IPageCache, IClientViewProxy {

    private static final Map<String, FormView> OPEN = new HashMap<>();

    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Object> fieldProperties = new HashMap<>();
    private final DynamicObject dataEntity;
    private FormView parent;
    private boolean loading;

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

    /** The confirm messages shown, as "title|message|detail". */
    public List<String> getMessages() {
        return messages;
    }

    /** Whether the control was made visible (true), hidden (false) or left alone (null). */
    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    public boolean isLoading() {
        return loading;
    }

    /** The property values set on the client's fields, as "key.property". */
    public Map<String, Object> getFieldProperties() {
        return fieldProperties;
    }

    public void setParent(FormView parent) {
        this.parent = parent;
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return formShowParameter.getFormId();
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
    public IFormView getParentViewNoPlugin() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return pageId == null ? null : OPEN.get(pageId);
    }

    /** The control of that key in the form's registered layout (a label, custom control or html), or null. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            ControlAp<?> ap = Metadata.form(getEntityId()).getItems().stream().filter(item -> k.equals(item.getKey())).findFirst().orElse(null);
            if (ap == null) {
                return null;
            }
            String type = Metadata.controlType(ap);
            return ap instanceof LabelAp ? new Label(k) : "html".equals(type) ? new Html(k) : "custom".equals(type) ? new CustomControl(k) : new Control(k);
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        return type == IClientViewProxy.class ? (T) this : null;
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
        }
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showConfirm(String title, String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
                            ConfirmCallBackListener callBack, Map<Integer, String> buttonNames, String customValue) {
        messages.add(title + "|" + message + "|" + detail);
    }

    @Override
    public void showLoading(ILocaleString tip) {
        loading = true;
    }

    @Override
    public void hideLoading() {
        loading = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    /** The entry that holds the field, or null for a header field. */
    private String entryOf(String key) {
        if (dataEntity.getDataEntityType().getProperty(key) != null) {
            return null;
        }
        return ((MainEntityType) dataEntity.getDataEntityType()).getAllEntities().entrySet().stream()
                .filter(entry -> entry.getValue().getProperty(key) != null).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** A field of an entry is set on the row the entry's focus is on: its first row. */
    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, 0);
    }

    /** Sets a field of the header, or of that row of its entry. */
    @Override
    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            dataEntity.set(key, value);
        } else {
            dataEntity.getDynamicObjectCollection(entry).get(row).set(key, value);
        }
    }

    @Override
    public void put(String key, String value) {
        pageCache.put(key, value);
    }

    @Override
    public String get(String key) {
        return pageCache.get(key);
    }

    @Override
    public void putBigObject(String key, String value) {
        pageCache.put(key, value);
    }

    @Override
    public String getBigObject(String key) {
        return pageCache.get(key);
    }

    @Override
    public void setFieldProperty(String key, String property, Object value) {
        fieldProperties.put(key + "." + property, value);
    }
}
