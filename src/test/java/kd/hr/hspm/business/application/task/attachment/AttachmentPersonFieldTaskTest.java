/*
 * Runs AttachmentPersonFieldTask, which fills the hspm_attachpersonfield catalogue with the form
 * fields of employee-model entities, and reads it back through catalogue(), keyed by field number.
 * Each test seeds an hrpi_devconfig row with business key attachpersonfield_invalid whose JSON
 * excludes creator for hrpi_pereduexp; without that row the task writes nothing. Runs are compared
 * across metadata versions. A rerun at the same version leaves the rows as they were. A new
 * version restamps every row and marks fields that left the form as deleted instead of removing
 * them.
 */
package kd.hr.hspm.business.application.task.attachment;

import static kd.hr.hspm.business.TestData.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hspm.business.TestData;
import standin.Metadata;
import standin.Store;

class AttachmentPersonFieldTaskTest {

    @BeforeEach
    void seed() {
        standin.Host.reset();
        TestData.load("attachments.json");
        // The JSON maps an entity number to the field keys left out of the catalogue, which is why
        // creator is absent from the expected rows.
        stored("hrpi_devconfig", "id", 1L, "businesskey", "attachpersonfield_invalid", "largebusinessvalue_tag", "{\"hrpi_pereduexp\": [\"creator\"]}");
    }

    /** field number -> "version/isdelete/entity" of every catalogue row. */
    private static Map<String, String> catalogue() {
        Map<String, String> rows = new TreeMap<>();
        for (DynamicObject row : Store.load("hspm_attachpersonfield", null, null)) {
            // entityobject.number reads through the reference to that entity's number, giving
            // values such as v1/false/hrpi_pereduexp.
            rows.put(row.getString("fieldnumber"), row.getString("metadataversion") + "/" + row.getString("isdelete") + "/" + row.getString("entityobject.number"));
        }
        return rows;
    }

    private static void run() {
        new AttachmentPersonFieldTask().execute(RequestContext.get(), new HashMap<>());
    }

    @Test
    void catalogueHoldsTheFormFieldsLessTheExcludedOnesAndASecondRunChangesNothing() {
        // Runs twice and compares, to check that a second run at one version changes nothing.
        run();
        Map<String, String> first = catalogue();
        run();

        Map<String, String> expected = new TreeMap<>();
        for (String field : Arrays.asList("employee", "school", "photo")) {
            expected.put(field, "v1/false/hrpi_pereduexp");
        }
        assertEquals(expected, first);
        assertEquals(first, catalogue());
    }

    @Test
    void aNewVersionMarksVanishedFieldsDeletedAndStampsEveryRow() {
        run();
        // Raises the employee-model version to v2 and registers a form for hrpi_pereduexp that
        // drops school and adds major.
        DynamicObject config = Store.find("standin_employeemodel", 1L);
        config.set("version", "v2");
        Store.save(config);
        Metadata.register(JSON.parseObject("{\"hrpi_pereduexp\": {\"form\": [{\"key\": \"employee\", \"type\": \"field\"},"
                + " {\"key\": \"photo\", \"type\": \"field\"}, {\"key\": \"major\", \"type\": \"field\"}]}}"));

        run();

        Map<String, String> expected = new TreeMap<>();
        expected.put("employee", "v2/false/hrpi_pereduexp");
        expected.put("photo", "v2/false/hrpi_pereduexp");
        // school stays as a row with isdelete true, and every row, old or new, now carries v2.
        expected.put("school", "v2/true/hrpi_pereduexp");
        expected.put("major", "v2/false/hrpi_pereduexp");
        assertEquals(expected, catalogue());
    }

    @Test
    void withoutTheExclusionSettingNothingIsWritten() {
        Store.delete("hrpi_devconfig", 1L);

        run();

        assertEquals(0, Store.load("hspm_attachpersonfield", null, null).length);
    }
}
