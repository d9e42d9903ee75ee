/*
 * Checks the two change-record event plugins against the attachments fixture. The sync plugin
 * takes the keys of hpfs_chgrecord rows and adds or updates hspm_attachmentmanage rows for the
 * employees those records touch. The delete plugin clears any file that no management row
 * references, both from entity fields and from the attachment panel. Each test resets Host and
 * reloads attachments.json first, so rows a test edits never reach the next one. Results are read
 * through TestData.managed(), which is compared with a map from attachment URL to a slash-joined
 * summary of its management row.
 */
package kd.hr.hspm.business.application.event.attachment;

import static kd.hr.hspm.business.TestData.stored;
import static kd.hr.hspm.business.TestData.managed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hspm.business.TestData;
import standin.Host;
import standin.Store;

class AttachmentSyncEventsTest {

    /**
     * Runs before every test, resetting first and then loading, so each test starts from the same
     * fixture rows.
     */
    @BeforeEach
    void seed() {
        Host.reset();
        TestData.load("attachments.json");
    }

    /**
     * Builds an event whose business key list holds the given change-record ids; the delete tests
     * pass none, so the list is empty.
     */
    private static EntityEvent changeRecordEvent(String... keys) {
        return new EntityEvent("chgrecord", "", "hpfs_chgrecord", java.util.Arrays.asList(keys));
    }

    @Test
    void aChangeRecordSyncsItsEmployeesManagementRows() {
        // Pre-stores a row for photo.jpg with a renamed file name and no attachment id; the
        // expected summary below shows the sync puts the name photo.jpg back and leaves the last
        // field 0 for this row, while the two rows it adds get 70.
        stored("hspm_attachmentmanage", "id", 601L, "employee", 1L, "attachmenturl", "/hrpi/E001/photo.jpg",
                "attachmentfilename", "renamed.jpg", "attachtype", 501L, "entityobject_id", "hrpi_pereduexp");

        new AttachmentSyncEventServicePlugin().handleEvent(changeRecordEvent("20"));

        Map<String, String> expected = new TreeMap<>();
        expected.put("/hrpi/E001/photo.jpg", "1/501/photo.jpg/0/0/hrpi_pereduexp/0");
        expected.put("/hrpi/E001/resume.docx", "1/502/resume.docx/8001/0/hrpi_pereduexp/70");
        expected.put("/hrpi/E001/cert.pdf", "1/503/cert.pdf/0/9001/hrpi_pereduexp/70");
        assertEquals(expected, managed());
    }

    @Test
    void twoChangeRecordsOfOneEmployeeAddEachFileOnce() {
        // Copies change record 20 as id 21 with number C002, so two records name the same
        // employee; syncing both must still give one row per file, three in all.
        DynamicObject second = Store.find("hpfs_chgrecord", 20L);
        second.set("id", 21L);
        second.set("number", "C002");
        Store.save(second);

        new AttachmentSyncEventServicePlugin().handleEvent(changeRecordEvent("20", "21"));

        assertEquals(3, Store.load("hspm_attachmentmanage", null, null).length);
    }

    @Test
    void aFileThatTwoEntryRowsHoldIsAddedOnce() {
        // Adds a second certentry row whose certfile points at attachment 9001, which the first
        // entry already holds; the count stays 3, so a file reached through two rows yields one
        // management row.
        DynamicObject education = Store.find("hrpi_pereduexp", 100L);
        education.getDynamicObjectCollection("certentry").addNew().getDynamicObjectCollection("certfile").addNew()
                .set("fbasedataid", Store.find("bd_attachment", 9001L));
        Store.save(education);

        new AttachmentSyncEventServicePlugin().handleEvent(changeRecordEvent("20"));

        assertEquals(3, Store.load("hspm_attachmentmanage", null, null).length);
    }

    @Test
    void aChangeRecordOfAnEntityWithoutAttachmentTypesChangesNothing() {
        DynamicObject record = Store.find("hpfs_chgrecord", 20L);
        // Points the record's changed entity at hrpi_perbankcard; afterwards the only row is the
        // fixture's existing old.jpg one, so nothing was added or removed.
        record.getDynamicObjectCollection("entryentity").get(0).set("chgentity", TestData.row("hbp_entityobject", "number", "hrpi_perbankcard"));
        Store.save(record);

        new AttachmentSyncEventServicePlugin().handleEvent(changeRecordEvent("20"));

        assertEquals(Collections.singleton("/hrpi/E001/old.jpg"), managed().keySet());
    }

    @Test
    void filesThatNoManagementRowReferencesAreRemovedFromTheirEntity() {
        // Leaves resume.docx, attachment 8001, as the only referenced file; the photo field and
        // the certificate file are unreferenced and must be cleared.
        stored("hspm_attachmentmanage", "id", 601L, "employee", 1L, "attachmenturl", "/hrpi/E001/resume.docx", "attachment_id", 8001L);

        new AttachmentManageDeleteSyncEventServicePlugin().handleEvent(changeRecordEvent());

        DynamicObject education = Store.find("hrpi_pereduexp", 100L);
        assertNull(education.get("photo"));
        assertTrue(education.getDynamicObjectCollection("certentry").get(0).getDynamicObjectCollection("certfile").isEmpty());
        assertEquals(1, Store.load("bos_attachment", null, null).length);
        // Saves every hrpi_pereduexp row through SaveServiceHelper and reads it again, checking
        // that the emptied certfile collection stays empty after the round trip.
        SaveServiceHelper.save(Store.load("hrpi_pereduexp", null, null));
        assertTrue(Store.find("hrpi_pereduexp", 100L).getDynamicObjectCollection("certentry").get(0).getDynamicObjectCollection("certfile").isEmpty());
    }

    @Test
    void panelFilesThatNoManagementRowReferencesAreRemoved() {
        // The fixture's own management rows reference no panel file, so after the delete
        // bos_attachment holds no rows.
        new AttachmentManageDeleteSyncEventServicePlugin().handleEvent(changeRecordEvent());

        assertEquals(0, Store.load("bos_attachment", null, null).length);
    }
}
