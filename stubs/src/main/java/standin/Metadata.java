/*
 * The stand-in's own metadata registry, for running here: entity types and form layouts, read from JSON specs
 * (the project's schema resource metadata/hspm.json, and the host's data file).
 * An entity spec: {"name": display name, "fields": {key: type or {"type", "name", "mustinput", "maxcount"}},
 * "entries": {entry: entity spec}, "form": [control, ...], "items": [design field, ...], "layout": true for a form
 * with no entity of its own}; a field type is text, date, datetime, picture, attachment, basedata:ENTITY,
 * mulbasedata:ENTITY, query:FORM or mulquery:ENTITY; a control is {"key", "type" (field, attachmentpanel, label,
 * image, imagelist, embed, flexpanel, tabpage, advcon, advconsummary, advconchild, html, custom), "name", "fieldid",
 * "visible", "lock", "invisible", "maxcount", "entity" and "form" and "showtype" of an embed, "items": [control, ...]};
 * a design field is {"type" (basedata, basedataprop, daterange, mulquery), "id", "key", "name", "ref", "billform"}.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.ext.hr.metadata.field.MulQueryField;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.AdvConAp;
import kd.bos.metadata.form.container.AdvConChildPanelAp;
import kd.bos.metadata.form.container.AdvConSummaryPanelAp;
import kd.bos.metadata.form.container.ContainerAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.ImageListAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.metadata.form.control.embedform.EmbedFormShowParam;

public final class Metadata {

    private static final Map<String, MainEntityType> ENTITIES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, FormMetadata> FORMS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, EntityMetadata> DESIGNS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<ControlAp<?>, String> CONTROL_TYPES = new IdentityHashMap<>();

    private Metadata() {
    }

    /** Forgets what was registered, then registers the project's own schema. */
    public static void reset() {
        ENTITIES.clear();
        FORMS.clear();
        DESIGNS.clear();
        CONTROL_TYPES.clear();
        try (InputStream schema = Metadata.class.getResourceAsStream("/metadata/hspm.json")) {
            if (schema != null) {
                register(JSON.parseObject(new String(readAll(schema), StandardCharsets.UTF_8)));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Registers {entity number: entity spec, ...}. */
    public static void register(JSONObject specs) {
        specs.forEach((number, spec) -> {
            JSONObject entity = (JSONObject) spec;
            if (!entity.getBooleanValue("layout")) {
                MainEntityType type = entity.getBooleanValue("query") ? new QueryEntityType(number) : new MainEntityType(number);
                fill(type, entity);
                ENTITIES.put(number, type);
                EntityMetadata design = new EntityMetadata();
                JSONArray items = entity.getJSONArray("items");
                for (int i = 0; items != null && i < items.size(); i++) {
                    design.getItems().add(designField(items.getJSONObject(i)));
                }
                DESIGNS.put(number, design);
            }
            JSONArray controls = entity.getJSONArray("form");
            if (controls != null) {
                FormMetadata form = new FormMetadata();
                addControls(form.getItems(), controls, null);
                FORMS.put(number, form);
            }
        });
    }

    private static void fill(EntityType type, JSONObject spec) {
        if (spec.containsKey("name")) {
            type.setDisplayName(new LocaleString(spec.getString("name")));
        }
        JSONObject fields = spec.getJSONObject("fields");
        if (fields != null) {
            fields.forEach((key, field) -> type.getProperties().add(field(key, field)));
        }
        JSONObject entries = spec.getJSONObject("entries");
        if (entries != null) {
            entries.forEach((key, entry) -> {
                EntryType entryType = new EntryType(key);
                fill(entryType, (JSONObject) entry);
                type.getProperties().add(new EntryProp(entryType));
            });
        }
    }

    private static FieldProp field(String key, Object spec) {
        JSONObject detail = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
        String kind = spec instanceof String ? (String) spec : detail.getString("type");
        String base = kind.contains(":") ? kind.substring(kind.indexOf(':') + 1) : null;
        FieldProp prop;
        if (kind.startsWith("query:")) {
            prop = new QueryProp();
            ((QueryProp) prop).setBaseEntityId(base);
        } else if (kind.startsWith("mulquery:")) {
            prop = new MulQueryProp();
            ((MulQueryProp) prop).setBaseEntityId(base);
        } else if (kind.startsWith("basedata:")) {
            prop = new BasedataProp();
            ((BasedataProp) prop).setBaseEntityId(base);
        } else if (kind.startsWith("mulbasedata:")) {
            prop = new MulBasedataProp();
            ((MulBasedataProp) prop).setBaseEntityId(base);
        } else if ("attachment".equals(kind)) {
            prop = new AttachmentProp();
            ((AttachmentProp) prop).setMaxAtmCount(detail.getIntValue("maxcount"));
        } else if ("picture".equals(kind)) {
            prop = new PictureProp();
            ((PictureProp) prop).setMaxImgSize(detail.getIntValue("maxcount"));
        } else if ("date".equals(kind)) {
            prop = new DateProp();
        } else if ("datetime".equals(kind)) {
            prop = new DateTimeProp();
            ((DateTimeProp) prop).setTimeZoneTransType(detail.getIntValue("timezonetranstype"));
        } else {
            prop = new FieldProp();
        }
        prop.setName(key);
        prop.setAlias("f" + key);
        prop.setDisplayName(new LocaleString(detail.getString("name") == null ? key : detail.getString("name")));
        prop.setMustInput(detail.getBooleanValue("mustinput"));
        return prop;
    }

    private static void addControls(List<ControlAp<?>> all, JSONArray controls, String parentId) {
        for (int i = 0; i < controls.size(); i++) {
            JSONObject spec = controls.getJSONObject(i);
            ControlAp<?> control = control(spec);
            control.setKey(spec.getString("key"));
            control.setId(spec.getString("id") == null ? spec.getString("key") : spec.getString("id"));
            control.setParentId(parentId);
            control.setIndex(i);
            control.setName(new LocaleString(spec.getString("name") == null ? spec.getString("key") : spec.getString("name")));
            if (spec.containsKey("visible")) {
                control.setVisible(spec.getString("visible"));
            }
            if (spec.containsKey("lock")) {
                control.setLock(spec.getString("lock"));
            }
            control.setInvisible(spec.getBooleanValue("invisible"));
            CONTROL_TYPES.put(control, spec.getString("type"));
            all.add(control);
            if (spec.getJSONArray("items") != null) {
                List<ControlAp<?>> children = new ArrayList<>();
                addControls(children, spec.getJSONArray("items"), control.getId());
                if (control instanceof ContainerAp) {
                    children.stream().filter(child -> control.getId().equals(child.getParentId())).forEach(((ContainerAp<?>) control).getItems()::add);
                }
                all.addAll(children);
            }
        }
    }

    private static ControlAp<?> control(JSONObject spec) {
        String type = spec.getString("type");
        switch (type == null ? "" : type) {
            case "field":
                FieldAp field = new FieldAp();
                field.setFieldId(spec.getString("fieldid"));
                return field;
            case "attachmentpanel":
                AttachmentPanelAp panel = new AttachmentPanelAp();
                panel.setMaxAtmCount(spec.getIntValue("maxcount"));
                return panel;
            case "label":
                return new LabelAp();
            case "image":
                return new ImageAp();
            case "imagelist":
                ImageListAp images = new ImageListAp();
                images.setMaxImgSize(spec.getIntValue("maxcount"));
                return images;
            case "embed":
                EmbedFormAp embed = new EmbedFormAp();
                EmbedFormShowParam showParam = new EmbedFormShowParam();
                showParam.setRefEntityNumber(spec.getString("entity"));
                showParam.setRefFormNumber(spec.getString("form"));
                showParam.setShowType(spec.getString("showtype"));
                embed.setShowParam(showParam);
                return embed;
            case "flexpanel":
                return new FlexPanelAp();
            case "tabpage":
                return new TabPageAp();
            case "advcon":
                return new AdvConAp();
            case "advconsummary":
                return new AdvConSummaryPanelAp();
            case "advconchild":
                return new AdvConChildPanelAp();
            default:
                return new ControlAp<Object>();
        }
    }

    private static EntityItem<?> designField(JSONObject spec) {
        EntityItem<?> item;
        switch (spec.getString("type")) {
            case "basedata":
                item = new BasedataField();
                break;
            case "basedataprop":
                item = new BasedataPropField();
                ((BasedataPropField) item).setRefBaseFieldId(spec.getString("ref"));
                break;
            case "daterange":
                item = new DateRangeField();
                break;
            case "mulquery":
                item = new MulQueryField();
                ((MulQueryField) item).setBillFormId(spec.getString("billform"));
                break;
            default:
                item = new EntityItem<Object>();
        }
        item.setId(spec.getString("id"));
        item.setKey(spec.getString("key"));
        item.setName(new LocaleString(spec.getString("name")));
        return item;
    }

    /** The type a control was registered with. */
    public static String controlType(ControlAp<?> control) {
        return CONTROL_TYPES.get(control);
    }

    /** The design metadata of a registered entity, or null for a form that has no entity of its own. */
    public static EntityMetadata design(String number) {
        return number == null ? null : DESIGNS.get(number);
    }

    /** The registered type, or an untyped one whose properties grow as values are set. */
    public static MainEntityType entity(String number) {
        MainEntityType type = ENTITIES.get(number);
        return type != null ? type : new MainEntityType(number);
    }

    /** The registered layout, or an empty one. */
    public static FormMetadata form(String number) {
        FormMetadata form = number == null ? null : FORMS.get(number);
        return form != null ? form : new FormMetadata();
    }
}
