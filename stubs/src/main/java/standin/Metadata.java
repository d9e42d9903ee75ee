/*
 * The stand-in's own metadata registry, for running here: entity types and form layouts, read from JSON specs
 * (the project's schema resource metadata/hspm.json, and the host's data file).
 * An entity spec: {"name": display name, "fields": {key: type or {"type", "name", "mustinput"}},
 * "entries": {entry: entity spec}, "form": [control, ...]}; a field type is text, date, datetime, picture,
 * attachment, basedata:ENTITY or mulbasedata:ENTITY; a control is {"key", "type" (field, attachmentpanel, ...),
 * "name", "items": [control, ...]}.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.FieldAp;

public final class Metadata {

    private static final Map<String, MainEntityType> ENTITIES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, FormMetadata> FORMS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private Metadata() {
    }

    /** Forgets what was registered, then registers the project's own schema. */
    public static void reset() {
        ENTITIES.clear();
        FORMS.clear();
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
            MainEntityType type = new MainEntityType(number);
            fill(type, entity);
            ENTITIES.put(number, type);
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
        if (kind.startsWith("basedata:")) {
            prop = new BasedataProp();
            ((BasedataProp) prop).setBaseEntityId(base);
        } else if (kind.startsWith("mulbasedata:")) {
            prop = new MulBasedataProp();
            ((MulBasedataProp) prop).setBaseEntityId(base);
        } else if ("attachment".equals(kind)) {
            prop = new AttachmentProp();
        } else if ("picture".equals(kind)) {
            prop = new PictureProp();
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
            ControlAp<?> control = control(spec.getString("type"));
            control.setKey(spec.getString("key"));
            control.setId(spec.getString("key"));
            control.setParentId(parentId);
            control.setIndex(i);
            control.setName(new LocaleString(spec.getString("name") == null ? spec.getString("key") : spec.getString("name")));
            all.add(control);
            if (spec.getJSONArray("items") != null) {
                addControls(all, spec.getJSONArray("items"), control.getId());
            }
        }
    }

    private static ControlAp<?> control(String type) {
        switch (type == null ? "" : type) {
            case "field":
                return new FieldAp();
            case "attachmentpanel":
                return new AttachmentPanelAp();
            default:
                return new ControlAp<Object>();
        }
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
