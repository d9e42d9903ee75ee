/*
 * Runs the full AttachmentSyncTask over the attachments fixture and compares the management rows
 * through TestData.managed(), keyed by file URL. The task sweeps every employee model rather than
 * one change record. All three files therefore get rows whose last summary field is 70, and the
 * fixture's stale old.jpg row is dropped.
 */
package kd.hr.hspm.business.application.task.attachment;

import static kd.hr.hspm.business.TestData.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.hr.hspm.business.TestData;
import standin.Host;
import standin.Metadata;

class AttachmentSyncTaskTest {

    @BeforeEach
    void seed() {
        Host.reset();
        TestData.load("attachments.json");
    }

    @Test
    void everyFileOfTheEmployeeModelsGetsAManagementRowAndStaleRowsGo() {
        new AttachmentSyncTask().execute(RequestContext.get(), new HashMap<>());

        Map<String, String> expected = new TreeMap<>();
        expected.put("/hrpi/E001/photo.jpg", "1/501/photo.jpg/0/0/hrpi_pereduexp/70");
        expected.put("/hrpi/E001/resume.docx", "1/502/resume.docx/8001/0/hrpi_pereduexp/70");
        expected.put("/hrpi/E001/cert.pdf", "1/503/cert.pdf/0/9001/hrpi_pereduexp/70");
        assertEquals(expected, TestData.managed());
    }

    @Test
    void aPictureInsideAnEntryIsNotReadAndTheOtherFilesStillSync() {
        // Registers hrpi_perfamily with a picture field named face inside the members entry, makes
        // it an employee model and gives face an attachment type; the task must skip that field
        // yet still produce the three hrpi_pereduexp rows.
        Metadata.register(JSON.parseObject("{\"hrpi_perfamily\": {\"fields\": {\"employee\": \"basedata:hrpi_employee\"},"
                + " \"entries\": {\"members\": {\"fields\": {\"face\": {\"type\": \"picture\"}}}}, \"form\": []}}"));
        stored("hbp_entityobject", "id", "hrpi_perfamily", "number", "hrpi_perfamily");
        stored("standin_employeemodel", "id", 2L, "entitynumber", "hrpi_perfamily", "employeemodel", "1", "employeefield", "employee");
        stored("hspm_attachmenttype", "id", 504L, "entityobject", "hrpi_perfamily", "attachmentnumber", "face", "personfield", "employee");
        stored("hrpi_perfamily", "id", 200L, "employee", 1L);

        new AttachmentSyncTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(3, TestData.managed().size());
    }
}
