package kd.hr.hspm.business;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentManageDomainService;
import kd.hrmp.hrpi.business.domain.base.service.IHRBaseDomainService;
import kd.bos.entity.EntityMetadataCache;
import standin.FileStore;
import standin.Host;
import standin.Store;

/** Seeds rows into the stand-in's store for the tests. */
public final class TestData {

    private TestData() {
    }

    /** A new row of the entity (typed by its registered metadata) with the given property, value pairs, not yet stored. */
    public static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    /** A row of the entity, stored. */
    public static DynamicObject stored(String entity, Object... keyValues) {
        DynamicObject row = row(entity, keyValues);
        Store.save(row);
        return row;
    }

    /** Loads a data file from the test resources into the stand-in, as the host does. */
    public static void load(String resource) {
        try (InputStream in = TestData.class.getResourceAsStream("/" + resource)) {
            Host.load(IOUtils.toString(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The text of a stored file, by path or by a URL that carries id=PATH. */
    public static String text(String pathOrUrl) {
        try {
            return IOUtils.toString(FileStore.get(pathOrUrl), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A reference to a row of the entity. */
    public static DynamicObject ref(String entity, long id) {
        return row(entity, "id", id);
    }

    /** url -> "employee/type/name/panel file/field file/entity/admin org" of every management row. */
    public static Map<String, String> managed() {
        IHRBaseDomainService service = IAttachmentManageDomainService.getInstance();
        Map<String, String> rows = new TreeMap<>();
        for (DynamicObject row : service.query("id", new QFilter[0])) {
            rows.put(row.getString("attachmenturl"), row.getLong("employee.id") + "/" + row.getLong("attachtype.id") + "/"
                    + row.getString("attachmentfilename") + "/" + row.getLong("attachment.id") + "/" + row.getLong("attachmentfield.id")
                    + "/" + row.getString("entityobject.number") + "/" + row.getLong("adminorg.id"));
        }
        return rows;
    }

}
