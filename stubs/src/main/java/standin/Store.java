/* The stand-in's own in-memory store, for running here: entity number -> rows by id, and the filters that select them. */
package standin;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private Store() {
    }

    public static void clear() {
        TABLES.clear();
    }

    /** A copy of every stored row, to put back with restore. */
    public static Object snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        TABLES.forEach((entity, rows) -> {
            Map<Object, DynamicObject> table = new LinkedHashMap<>();
            rows.forEach((id, row) -> table.put(id, copy(row)));
            copy.put(entity, table);
        });
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static void restore(Object snapshot) {
        TABLES.clear();
        TABLES.putAll((Map<String, Map<Object, DynamicObject>>) snapshot);
    }

    public static Map<String, Map<Object, DynamicObject>> tables() {
        return TABLES;
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    private static Object key(Object id) {
        if (id instanceof DynamicObject) {
            return key(((DynamicObject) id).getPkValue());
        }
        return id instanceof Number ? (Object) ((Number) id).longValue() : String.valueOf(id);
    }

    /** The stored row itself (not a copy), or null. */
    public static DynamicObject find(String entity, Object id) {
        if (entity == null || id == null || !TABLES.containsKey(entity)) {
            return null;
        }
        return TABLES.get(entity).get(key(id));
    }

    /**
     * Each filter is tested in Java against the rows held in memory, whereas the platform runs the
     * query in the database.
     */
    public static DynamicObject[] load(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (matches(row, filters, new TreeMap<>(String.CASE_INSENSITIVE_ORDER))) {
                out.add(copy(row));
            }
        }
        sort(out, orderBy);
        return out.toArray(new DynamicObject[0]);
    }

    /** Flat rows keyed by the select strings (or their alias), one row per entry row where an entry field is selected. */
    public static DynamicObject[] query(String entity, String select, QFilter[] filters, String orderBy) {
        List<String[]> columns = new ArrayList<>();
        for (String item : select.split(",")) {
            String[] parts = item.trim().split("(?i)\\s+as\\s+");
            columns.add(new String[]{parts[0].trim(), parts[parts.length - 1].trim()});
        }
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            String entry = null;
            for (String[] column : columns) {
                String head = column[0].split("\\.")[0];
                if (column[0].contains(".") && row.get(head) instanceof DynamicObjectCollection && !((DynamicObjectCollection) row.get(head)).isEmpty()) {
                    entry = head;
                    break;
                }
            }
            List<DynamicObject> entryRows = entry == null ? Collections.singletonList(null) : (DynamicObjectCollection) row.get(entry);
            for (DynamicObject entryRow : entryRows) {
                Map<String, DynamicObject> binding = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                if (entry != null) {
                    binding.put(entry, entryRow);
                }
                if (!matches(row, filters, binding)) {
                    continue;
                }
                DynamicObject flat = new DynamicObject(new DynamicObjectType(entity));
                for (String[] column : columns) {
                    Object value = resolve(row, column[0], binding);
                    if (value instanceof DynamicObject) {
                        value = ((DynamicObject) value).getPkValue();
                    } else if (value instanceof ILocaleString) {
                        value = ((ILocaleString) value).getLocaleValue();
                    }
                    flat.set(column[1], value);
                }
                out.add(flat);
            }
        }
        sort(out, orderBy);
        return out.toArray(new DynamicObject[0]);
    }

    /**
     * Gives new rows and entry rows their ids (and entry rows their seq, from 1) and writes a copy of the row back. Attachment-field items whose
     * bd_attachment row has been removed are not written back.
     */
    public static void save(DynamicObject row) {
        // The row is kept only in this in-memory table, whereas the platform's save writes it to
        // the database.
        assignIds(row);
        DynamicObject stored = copy(row);
        dropRemovedAttachments(stored);
        table(row.getDataEntityType().getName()).put(key(row.getPkValue()), stored);
    }

    private static void dropRemovedAttachments(DynamicObject row) {
        for (Object value : row.standinValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).removeIf(item -> item.get("fbasedataid") instanceof DynamicObject
                        && "bd_attachment".equals(item.getDynamicObject("fbasedataid").getDataEntityType().getName())
                        && find("bd_attachment", item.getDynamicObject("fbasedataid").getPkValue()) == null);
                ((DynamicObjectCollection) value).forEach(Store::dropRemovedAttachments);
            }
        }
    }

    /** Writes the values the row holds onto the stored row of its id (a new row is saved whole). */
    public static void update(DynamicObject row) {
        DynamicObject stored = find(row.getDataEntityType().getName(), row.getPkValue());
        if (stored == null) {
            save(row);
            return;
        }
        assignIds(row);
        DynamicObject merged = copy(stored);
        copy(row).standinValues().forEach(merged::set);
        save(merged);
    }

    public static void delete(String entity, Object id) {
        table(entity).remove(key(id));
    }

    private static void assignIds(DynamicObject row) {
        Object id = row.getPkValue();
        if (id == null || "".equals(id) || Long.valueOf(0L).equals(key(id))) {
            row.set("id", ID.genLongId());
        } else if (id instanceof Integer) {
            row.set("id", ((Integer) id).longValue());
        }
        for (Object value : row.standinValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                for (int i = 0; i < rows.size(); i++) {
                    assignIds(rows.get(i));
                    if (rows.get(i).get("seq") == null && !rows.get(i).containsProperty("fbasedataid")) {
                        rows.get(i).set("seq", i + 1);
                    }
                }
            }
        }
    }

    /** A deep copy; a reference to a stored row is kept as its id only, and reads through to the row. */
    public static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        for (Map.Entry<String, Object> entry : source.standinValues().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectCollection copied = new DynamicObjectCollection(rows.getDynamicObjectType(), target);
                rows.forEach(row -> copied.add(copy(row)));
                value = copied;
            } else if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                DynamicObjectType type = ref.getDataEntityType();
                if (type != null && find(type.getName(), ref.getPkValue()) != null) {
                    value = new DynamicObject(type);
                    ((DynamicObject) value).set("id", ref.getPkValue());
                } else {
                    value = copy(ref);
                }
            } else if (value instanceof ILocaleString) {
                value = new LocaleString(((ILocaleString) value).getLocaleValue());
            }
            target.set(entry.getKey(), value);
        }
        return target;
    }

    public static boolean matches(DynamicObject row, QFilter[] filters) {
        return matches(row, filters, new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
    }

    /** Conditions on one entry's fields must hold on the same entry row: each entry row is tried in turn. */
    private static boolean matches(DynamicObject row, QFilter[] filters, Map<String, DynamicObject> binding) {
        if (filters == null) {
            return true;
        }
        for (QFilter filter : filters) {
            String entry = unboundEntry(row, filter, binding);
            if (entry != null) {
                for (DynamicObject entryRow : (DynamicObjectCollection) row.get(entry)) {
                    binding.put(entry, entryRow);
                    if (matches(row, filters, binding)) {
                        binding.remove(entry);
                        return true;
                    }
                }
                binding.remove(entry);
                return false;
            }
        }
        for (QFilter filter : filters) {
            if (filter != null && !evaluate(row, filter, binding)) {
                return false;
            }
        }
        return true;
    }

    private static String unboundEntry(DynamicObject row, QFilter filter, Map<String, DynamicObject> binding) {
        if (filter == null) {
            return null;
        }
        String head = filter.getProperty().split("\\.")[0];
        if (filter.getProperty().contains(".") && !binding.containsKey(head) && row.get(head) instanceof DynamicObjectCollection) {
            return head;
        }
        for (Object[] nest : filter.getNests()) {
            String entry = unboundEntry(row, (QFilter) nest[1], binding);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    private static boolean evaluate(DynamicObject row, QFilter filter, Map<String, DynamicObject> binding) {
        boolean result = test(resolve(row, filter.getProperty(), binding), filter.getCP(), filter.getValue());
        for (Object[] nest : filter.getNests()) {
            boolean next = evaluate(row, (QFilter) nest[1], binding);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private static Object resolve(DynamicObject row, String path, Map<String, DynamicObject> binding) {
        if (path.matches("-?\\d+(\\.\\d+)?")) {
            return path;
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        if (dot > 0 && binding.containsKey(head)) {
            DynamicObject entryRow = binding.get(head);
            return entryRow == null ? null : entryRow.get(path.substring(dot + 1));
        }
        return row.get(path);
    }

    static boolean test(Object actual, String cp, Object expected) {
        switch (cp) {
            case "=":
                return equal(actual, expected);
            case "!=":
            case "<>":
                return !equal(actual, expected);
            case "in":
                return values(expected).stream().anyMatch(v -> equal(actual, v));
            case "not in":
                return values(expected).stream().noneMatch(v -> equal(actual, v));
            case "like":
                // Matching here is always case-sensitive, since the pattern is compiled without a
                // case flag, whereas a database's LIKE follows the column's collation.
                return actual != null && like(normal(actual).toString(), String.valueOf(expected));
            case "not like":
                return actual == null || !like(normal(actual).toString(), String.valueOf(expected));
            case ">":
                return compare(actual, expected) > 0;
            case ">=":
                return compare(actual, expected) >= 0;
            case "<":
                return compare(actual, expected) < 0;
            case "<=":
                return compare(actual, expected) <= 0;
            case "is null":
                return isNull(actual);
            case "is not null":
                return !isNull(actual);
            default:
                throw new IllegalArgumentException("operator not known to the stand-in: " + cp);
        }
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Arrays.asList(value);
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    private static boolean isNull(Object value) {
        Object normal = normal(value);
        return normal == null || "".equals(normal.toString().trim()) || (value instanceof DynamicObject && BigDecimal.ZERO.equals(normal));
    }

    private static Object normal(Object value) {
        if (value instanceof DynamicObject) {
            return normal(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value instanceof Character ? value.toString() : value;
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            return value instanceof String ? new BigDecimal(((String) value).trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean equal(Object actual, Object expected) {
        Object a = normal(actual);
        Object b = normal(expected);
        if (a == null || b == null) {
            return a == b;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && (a instanceof BigDecimal || b instanceof BigDecimal)) {
            return x.compareTo(y) == 0;
        }
        return a.toString().equals(b.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object actual, Object expected) {
        Object a = normal(actual);
        Object b = normal(expected);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b) : a.toString().compareTo(b.toString());
    }

    /** Sorts by an order string "field [asc|desc], ...". */
    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = (x, y) -> 0;
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            Comparator<DynamicObject> one = (x, y) -> compare(x.get(parts[0]), y.get(parts[0]));
            order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? one.reversed() : one);
        }
        rows.sort(order);
    }
}
