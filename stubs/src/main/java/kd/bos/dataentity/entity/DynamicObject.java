/* Stand-in of the platform for running here: one data row, its values kept by property name. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import standin.Store;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    /**
     * This stub always takes the key from the value named id, whatever the type declares, while
     * the platform reads it through the type's primary key property, which can carry another name.
     */
    public Object getPkValue() {
        return values.get("id");
    }

    /** The values as they are held, for the stand-in's store and host. */
    public Map<String, Object> standinValues() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (name.endsWith("_id") && values.get(name.substring(0, name.length() - 3)) instanceof DynamicObject) {
            return ((DynamicObject) values.get(name.substring(0, name.length() - 3))).getPkValue();
        }
        // a reference holds only its id: the other values are read from the referenced row
        DynamicObject stored = Store.find(type == null ? null : type.getName(), getPkValue());
        return stored == null || stored == this ? null : stored.values.get(name);
    }

    public void set(String name, Object value) {
        IDataEntityProperty prop = property(name);
        String base = name.endsWith("_id") ? name.substring(0, name.length() - 3) : null;
        if (prop == null && base != null && (property(base) instanceof BasedataProp || values.get(base) instanceof DynamicObject
                || property(base) == null && !values.containsKey(name))) {
            values.put(base, reference(property(base), values.get(base), base, value));
            return;
        }
        values.put(name, prop instanceof BasedataProp && !(value instanceof DynamicObject) ? reference(prop, null, name, value) : value);
    }

    private IDataEntityProperty property(String name) {
        return type == null ? null : type.getProperty(name);
    }

    /** A reference holding only the id of the row it points to; no reference for an empty id. */
    private static DynamicObject reference(IDataEntityProperty prop, Object current, String name, Object id) {
        if (id == null || "".equals(id) || id instanceof Number && ((Number) id).longValue() == 0L) {
            return null;
        }
        DynamicObjectType refType = prop instanceof BasedataProp ? EntityMetadataCache.getDataEntityType(((BasedataProp) prop).getBaseEntityId())
                : current instanceof DynamicObject ? ((DynamicObject) current).getDataEntityType() : new DynamicObjectType(name);
        DynamicObject ref = new DynamicObject(refType);
        ref.set("id", id instanceof Integer ? Long.valueOf((Integer) id) : id);
        return ref;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || "".equals(value) ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        Object value = get(name);
        if (!(value instanceof String)) {
            return (Date) value;
        }
        // a date written as text, as in the host's data file: yyyy-MM-dd HH:mm:ss or yyyy-MM-dd
        String text = ((String) value).trim();
        try {
            return text.isEmpty() ? null : new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null && name.indexOf('.') < 0) {
            IDataEntityProperty prop = property(name);
            DynamicObjectType itemType = prop instanceof EntryProp ? ((EntryProp) prop).getDynamicCollectionItemPropertyType() : new DynamicObjectType(name);
            if (prop instanceof MulBasedataProp) {
                // each row wraps one referenced row as fbasedataid
                BasedataProp wrapped = new BasedataProp();
                wrapped.setName("fbasedataid");
                wrapped.setBaseEntityId(((MulBasedataProp) prop).getBaseEntityId());
                itemType.getProperties().add(wrapped);
            }
            value = new DynamicObjectCollection(itemType, this);
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        LocaleString text = new LocaleString(value == null ? "" : value.toString());
        if (name.indexOf('.') < 0) {
            values.put(name, text);
        }
        return text;
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
