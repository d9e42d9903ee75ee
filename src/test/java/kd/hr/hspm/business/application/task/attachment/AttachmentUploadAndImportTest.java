/*
 * Covers both halves of attachment import. AttachmentTask checks uploaded file names against a
 * naming rule and caches the files that fit. AttachmentBatchImportTask writes the rows of the
 * import page's grid into employee records. Each run leaves one hspm_attachmentrecord row whose
 * attachrow, finishnum, status and logtype sum up the run, plus count and result entries in the
 * hspm HRAppCache. Each test reloads attachments.json and attachment-import.json, then edits a
 * naming rule, an employee or the page grid to steer one case.
 */
package kd.hr.hspm.business.application.task.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hspm.business.TestData;
import standin.FileStore;
import standin.FormView;
import standin.Host;
import standin.Store;

class AttachmentUploadAndImportTest {

    @BeforeEach
    void seed() {
        Host.reset();
        TestData.load("attachments.json");
        TestData.load("attachment-import.json");
    }

    /**
     * Asserts exactly one record, so each task run writes its record once.
     */
    private static DynamicObject onlyRecord() {
        DynamicObject[] records = Store.load("hspm_attachmentrecord", null, null);
        assertEquals(1, records.length);
        return records[0];
    }

    /** issucess of each entry of the record, in order. */
    private static List<String> outcomes(DynamicObject record) {
        List<String> outcomes = new java.util.ArrayList<>();
        record.getDynamicObjectCollection("entryentity").forEach(entry -> outcomes.add(entry.getString("issucess")));
        return outcomes;
    }

    @Test
    void uploadedNamesThatFitTheRuleAreListedWithTheirEmployeeAndType() {
        Map<String, Object> params = new HashMap<>();
        params.put("viewPageId", "page-upload");
        // urls and names are parallel lists: the name at each index is the display name of the
        // file at the same index.
        params.put("urls", Arrays.asList("/t/1", "/t/2", "/t/3"));
        // Only the first name fits the rule with a known type: the second has the type part
        // Unknown and the third has no separators, giving one success and two failures.
        params.put("names", Arrays.asList("E001_Li Lei_Resume.pdf", "E001_Li Lei_Unknown.pdf", "badname.pdf"));

        new AttachmentTask().execute(RequestContext.get(), params);

        List<?> valid = HRAppCache.get("hspm").get("hspm_Region_attachmentUploadFileNameAndAttTypeInfo", List.class);
        assertEquals(1, valid.size());
        Map<?, ?> file = JSON.parseObject((String) valid.get(0));
        // The valid file carries the ids resolved from the name's E001 and Resume parts: employee
        // 1, type 502, assignment 11, admin org 70 and position relation 300.
        assertEquals(Arrays.asList("E001_Li Lei_Resume.pdf", "/t/1", 1, 502, 11, 70, 300), Arrays.asList(file.get("fileName"),
                file.get("fileUrl"), file.get("empId"), file.get("attTypeId"), file.get("assignmentId"), file.get("adminOrgId"), file.get("empPosorgrelId")));
        Map<?, ?> tips = HRAppCache.get("hspm").get("hspm_Region_showTipInfo", Map.class);
        assertEquals(Arrays.asList(1, 2), Arrays.asList(tips.get("successCount"), tips.get("failCount")));
        DynamicObject record = onlyRecord();
        // The record id is also put into the upload page's cache under attachmentrecordid.
        assertEquals(String.valueOf(record.getPkValue()), FormView.find("page-upload").getPageCache().get("attachmentrecordid"));
        // attachrow counts all three uploads, while finishnum counts only the one success.
        assertEquals(Arrays.asList(3, 1, "3", "3"), Arrays.asList(record.getInt("attachrow"), record.getInt("finishnum"),
                record.getString("status"), record.getString("logtype")));
        assertEquals(3, record.getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void aSeparatorThatIsARegexCharacterSplitsAsText() {
        DynamicObject rule = Store.find("hspm_attachnamerule", 700L);
        // With a dot as separator, splitting must treat it as text and not as the regex
        // any-character, or E001.Li Lei.Resume.pdf would not break into its parts.
        rule.set("splitsign", ".");
        Store.save(rule);

        assertEquals(1, validFilesAfterUploading("E001.Li Lei.Resume.pdf").size());
    }

    @Test
    void aFileOfAnEmployeeWithoutACurrentVersionFailsThoughItsRelationRowRemains() {
        // Marks employee 1 as not the current version; its other rows remain, yet the uploaded
        // file is rejected.
        DynamicObject employee = Store.find("hrpi_employee", 1L);
        employee.set("iscurrentversion", false);
        Store.save(employee);

        assertEquals(0, validFilesAfterUploading("E001_Li Lei_Resume.pdf").size());
    }

    /** Uploads one file of the given name and gives the valid files that the check cached. */
    private static List<?> validFilesAfterUploading(String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("viewPageId", "page-upload");
        params.put("urls", Collections.singletonList("/t/1"));
        params.put("names", Collections.singletonList(name));
        new AttachmentTask().execute(RequestContext.get(), params);
        return HRAppCache.get("hspm").get("hspm_Region_attachmentUploadFileNameAndAttTypeInfo", List.class);
    }

    @Test
    void anUploadWithoutFilesFails() {
        Map<String, Object> params = new HashMap<>();
        params.put("viewPageId", "page-upload");
        params.put("urls", Collections.emptyList());
        params.put("names", Collections.emptyList());

        // An upload with empty url and name lists is refused with a KDBizException carrying the
        // fixed parameter-error message.
        KDBizException error = assertThrows(KDBizException.class, () -> new AttachmentTask().execute(RequestContext.get(), params));
        assertEquals("运行参数异常！", error.getMessage());
    }

    @Test
    void eachValidRowLandsInItsEmployeeRecordAndTheRunIsRecordedOnce() {
        // Imports the seeded grid of page-import: five rows, three of which succeed.
        new AttachmentBatchImportTask().execute(RequestContext.get(), Collections.singletonMap("pageId", "page-import"));

        DynamicObject education = Store.find("hrpi_pereduexp", 100L);
        // Element 6 of the split stored path is taken from the path itself, so only the parts
        // around it are fixed: the file lands under images of hrpi_pereduexp with its upload name.
        assertTrue(education.getString("photo").endsWith("/hrpi/hrpi_pereduexp/images/" + education.getString("photo").split("/")[6] + "/E001_Li Lei_Photo.jpg"));
        assertEquals("photo of Li Lei", TestData.text(education.getString("photo")));
        // The certificate goes into a new certfile row at index 1, after the existing file.
        DynamicObject certificate = education.getDynamicObjectCollection("certentry").get(0).getDynamicObjectCollection("certfile").get(1).getDynamicObject("fbasedataid");
        assertEquals("E001_Li Lei_Certificate.pdf", certificate.getString("name"));
        assertEquals("certificate of Li Lei", TestData.text(certificate.getString("url")));
        // The resume is added to the attpanel attachment panel of record 100, as the second panel
        // entry.
        List<Map<String, Object>> panel = kd.bos.servicehelper.AttachmentServiceHelper.getAttachments("hrpi_pereduexp", "100", "attpanel");
        assertEquals("resume of Li Lei", TestData.text((String) panel.get(1).get("relativeUrl")));

        DynamicObject record = onlyRecord();
        // Five rows were attempted and three finished; logtype is 1 for the import, where the
        // upload check wrote 3.
        assertEquals(Arrays.asList(5, 3, "3", "1"), Arrays.asList(record.getInt("attachrow"), record.getInt("finishnum"),
                record.getString("status"), record.getString("logtype")));
        assertEquals(Arrays.asList("0", "0", "1", "1", "1"), outcomes(record));
        assertEquals("{\"failCount\":2,\"successCount\":3}", HRAppCache.get("hspm").get("importCountMap", String.class));
        Map<String, String> results = new TreeMap<>(JSON.parseObject(HRAppCache.get("hspm").get("importResultMap", String.class), Map.class));
        // importResultMap maps each uploaded URL to 1 or 0; the two failures are the pdf photo and
        // E002's resume.
        assertEquals("{/upload/E001_Li Lei_Certificate.pdf=1, /upload/E001_Li Lei_Photo.jpg=1, /upload/E001_Li Lei_Photo.pdf=0,"
                + " /upload/E001_Li Lei_Resume.docx=1, /upload/E002_Han_Resume.pdf=0}", results.toString());
        // The import queues an AttachmentSyncTypeTask job whose params include the photo's new
        // URL, so that URL's management row is given the new type.
        DynamicObject[] jobs = Store.load("standin_job", null, null);
        assertEquals(AttachmentSyncTypeTask.class.getName(), jobs[0].getString("taskclassname"));
        assertTrue(jobs[0].getString("params").contains(education.getString("photo")));
    }

    @Test
    void anEmployeesOwnPictureIsSavedThroughItsConfirmChange() {
        // Keeps only the first grid row and points it at type 504 and file 9106; the file must
        // then end up in the employee's headsculpture field.
        DynamicObjectCollection grid = FormView.find("page-import").getModel().getDataEntity(true).getDynamicObjectCollection("attachmententity");
        grid.subList(1, grid.size()).clear();
        grid.get(0).set("attachmenttype", 504L);
        grid.get(0).getDynamicObjectCollection("empattachment").get(0).set("fbasedataid", 9106L);

        new AttachmentBatchImportTask().execute(RequestContext.get(), Collections.singletonMap("pageId", "page-import"));

        assertEquals("head of Li Lei", TestData.text(Store.find("hrpi_employee", 1L).getString("headsculpture")));
        assertEquals("{\"failCount\":0,\"successCount\":1}", HRAppCache.get("hspm").get("importCountMap", String.class));
    }

    @Test
    void aRowWhoseAttachmentTypeIsGoneFailsAloneInTheCheck() {
        // Points row 0 at type 599, which has no stored row; it fails in the check along with the
        // two usual failures, and the other two still import, giving 3 failures and 2 successes.
        FormView.find("page-import").getModel().getDataEntity(true).getDynamicObjectCollection("attachmententity").get(0).set("attachmenttype", 599L);

        new AttachmentBatchImportTask().execute(RequestContext.get(), Collections.singletonMap("pageId", "page-import"));

        assertEquals("{\"failCount\":3,\"successCount\":2}", HRAppCache.get("hspm").get("importCountMap", String.class));
        assertTrue(outcomes(onlyRecord()).contains("0"));
    }

    @Test
    void aGridWithoutImportTypeFailsWholeWithoutImporting() {
        // Without importtype the whole grid fails before any write: finishnum stays 0, a single
        // failing entry is written, all five rows count as failed and the photo field is
        // unchanged.
        FormView.find("page-import").getModel().getDataEntity(true).set("importtype", null);

        new AttachmentBatchImportTask().execute(RequestContext.get(), Collections.singletonMap("pageId", "page-import"));

        DynamicObject record = onlyRecord();
        assertEquals(Arrays.asList(5, 0, "3"), Arrays.asList(record.getInt("attachrow"), record.getInt("finishnum"), record.getString("status")));
        assertEquals(Collections.singletonList("0"), outcomes(record));
        assertEquals("{\"failCount\":5,\"successCount\":0}", HRAppCache.get("hspm").get("importCountMap", String.class));
        assertEquals("/hrpi/E001/photo.jpg", Store.find("hrpi_pereduexp", 100L).getString("photo"));
    }

    @Test
    void aStoredPictureBecomesPanelDataWithItsRealSize() {
        // Stores five bytes at the picture's path, so the panel data must report the real size 5.
        FileStore.put("/hrpi/E001/photo.jpg", new java.io.ByteArrayInputStream("12345".getBytes()));

        // changePicToAttachment turns an entity's picture URL into attachment-panel maps, taking
        // the name and type from the path's last segment and its extension.
        Map<String, Object> panel = kd.hr.hspm.business.util.AttachmentUtil.changePicToAttachment("/hrpi/E001/photo.jpg", "hrpi_pereduexp").get(0);

        assertEquals(Arrays.asList("photo.jpg", "jpg", "5", "attachmentpanel", "hrpi_pereduexp"),
                Arrays.asList(panel.get("name"), panel.get("type"), panel.get("size"), panel.get("fattachmentpanel"), panel.get("entityNum")));
        assertEquals("12345", TestData.text((String) panel.get("url")));
    }
}
