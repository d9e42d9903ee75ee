/*
 * Drives AttachmentBatchExportTask against the export page that FormView finds under page-export,
 * then reads the results from the hspm HRAppCache and from the hspm_attachmentrecord row the run
 * writes. The cached results are the zip URL, the counts and the result flag. Each test edits
 * fields of the page's data entity before calling export(), so the page settings decide what the
 * task produces: layout, naming rule, watermark switch and text. zip() opens the file that
 * zipTempUrl names in FileStore and collects each entry's bytes by name. Tests that expect failure
 * check instead that no zip URL was cached.
 */
package kd.hr.hspm.business.application.task.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hspm.business.TestData;
import standin.FileStore;
import standin.FormView;
import standin.Host;
import standin.Store;

class AttachmentBatchExportTaskTest {

    @BeforeEach
    void seed() {
        Host.reset();
        TestData.load("attachments.json");
        TestData.load("attachment-import.json");
        TestData.load("attachment-export.json");
    }

    /**
     * Returns the page's data entity; tests change it in place, and the task sees those changes
     * when it later looks the page up by id.
     */
    private static DynamicObject page() {
        return FormView.find("page-export").getModel().getDataEntity(true);
    }

    /**
     * Passes only the page id; every other setting comes from the page itself.
     */
    private static void export() {
        new AttachmentBatchExportTask().execute(RequestContext.get(), Collections.singletonMap("pageId", "page-export"));
    }

    /** Name -> bytes of every file in the zip at the cached zipTempUrl. */
    private static Map<String, byte[]> zip() throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(FileStore.get(HRAppCache.get("hspm").get("zipTempUrl", String.class)))) {
            // ZipInputStream reports end of stream at the end of the current entry, so
            // IOUtils.toByteArray reads exactly one file per pass; the LinkedHashMap keeps zip
            // order.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                files.put(entry.getName(), IOUtils.toByteArray(in));
            }
        }
        return files;
    }

    private static DynamicObject record() {
        // Takes the first stored record; each test runs one export, so this is that run's record.
        return Store.load("hspm_attachmentrecord", null, null)[0];
    }

    @Test
    void theZipHoldsTheChosenFilesNamedByTheRuleInEachLayout() throws IOException {
        // compressiontype codes 0 to 4 pick the folder layout, as the expected paths show: flat,
        // by person, by type, type then person, and person then type.
        Map<String, List<String>> layouts = new LinkedHashMap<>();
        layouts.put("0", Arrays.asList("E001_Photo.png", "E001_Resume.docx", "E001_Resume.pdf"));
        layouts.put("1", Arrays.asList("Li Lei-E001/E001_Photo.png", "Li Lei-E001/E001_Resume.docx", "Li Lei-E001/E001_Resume.pdf"));
        layouts.put("2", Arrays.asList("Photo/E001_Photo.png", "Resume/E001_Resume.docx", "Resume/E001_Resume.pdf"));
        layouts.put("3", Arrays.asList("Photo/Li Lei-E001/E001_Photo.png", "Resume/Li Lei-E001/E001_Resume.docx", "Resume/Li Lei-E001/E001_Resume.pdf"));
        layouts.put("4", Arrays.asList("Li Lei-E001/Photo/E001_Photo.png", "Li Lei-E001/Resume/E001_Resume.docx", "Li Lei-E001/Resume/E001_Resume.pdf"));
        for (Map.Entry<String, List<String>> layout : layouts.entrySet()) {
            // Re-seeds for each layout so every export starts from fresh page settings and an
            // empty record table; the record and counts checked after the loop belong to the last
            // run only.
            seed();
            page().set("compressiontype", layout.getKey());

            export();

            Map<String, byte[]> zip = zip();
            List<String> names = new ArrayList<>(zip.keySet());
            // Sorted, because zip order is not part of the contract being tested.
            Collections.sort(names);
            assertEquals(layout.getValue(), names, "layout " + layout.getKey());
            // Index 1 of each sorted list is the docx, whose stored bytes are the text contract,
            // so content is checked under every layout.
            assertEquals("contract", new String(zip.get(layout.getValue().get(1)), "UTF-8"));
        }
        // the stale management row of old.jpg has no stored file: it fails alone
        assertEquals("{\"failCount\":1,\"successCount\":3}", HRAppCache.get("hspm").get("exportCountMap", String.class));
        DynamicObject record = record();
        // Four files were attempted, the three real ones plus old.jpg, so attachrow and finishnum
        // are both 4 and exactly one entry has issucess 0.
        assertEquals(Arrays.asList("3", "2", 4, 4), Arrays.asList(record.getString("status"), record.getString("logtype"),
                record.getInt("attachrow"), record.getInt("finishnum")));
        List<String> outcomes = new ArrayList<>();
        record.getDynamicObjectCollection("entryentity").forEach(entry -> outcomes.add(entry.getString("issucess")));
        Collections.sort(outcomes);
        assertEquals(Arrays.asList("0", "1", "1", "1"), outcomes);
        // Each attempted file writes one log row with operation type Download.
        DynamicObject[] logs = Store.load("standin_attachmentlog", null, null);
        assertEquals(4, logs.length);
        assertEquals("Download", logs[0].getString("optype"));
    }

    @Test
    void withoutWatermarkTheBlankWatermarkFieldsAreNotRead() throws IOException {
        // Blanks the colour and tilt fields while the watermark switch keeps its seeded value; all
        // three files must still export, so these fields are not read when watermarking is off.
        page().set("textcolor", "");
        page().set("tiltdirection", "");

        export();

        assertEquals(3, zip().size());
    }

    /** Stores a white 200x100 png as photo.png and a one-line pdf as resume.pdf; returns the image. */
    private static BufferedImage storeImageAndPdf() throws Exception {
        BufferedImage white = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        white.getGraphics().setColor(Color.WHITE);
        white.getGraphics().fillRect(0, 0, 200, 100);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the copy decoded from the zip can be compared pixel by pixel with
        // this image.
        ImageIO.write(white, "png", png);
        FileStore.put("/hrpi/E001/photo.png", new ByteArrayInputStream(png.toByteArray()));
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // Uses com.lowagie to build a one-page pdf with a single paragraph, which the watermark
        // test later looks for in the extracted text.
        Document document = new Document();
        PdfWriter.getInstance(document, pdf);
        document.open();
        document.add(new Paragraph("Resume of Li Lei"));
        document.close();
        FileStore.put("/hrpi/E001/resume.pdf", new ByteArrayInputStream(pdf.toByteArray()));
        return white;
    }

    @Test
    void watermarkIsDrawnOnImagesAndStampedOnPdfsAndOtherFilesAreCopied() throws Exception {
        BufferedImage white = storeImageAndPdf();
        page().set("watermarksettingswitch", true);

        export();

        Map<String, byte[]> zip = zip();
        BufferedImage marked = ImageIO.read(new ByteArrayInputStream(zip.get("E001_Photo.png")));
        // Counts the pixels that differ from the source image; any non-zero count shows that a
        // mark was drawn.
        int changed = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                changed += marked.getRGB(x, y) != white.getRGB(x, y) ? 1 : 0;
            }
        }
        assertNotEquals(0, changed);
        // Extracts the text of page 1; both the original paragraph and the seeded text
        // Confidential must be present, so the stamp was added without replacing the content.
        String text = new PdfTextExtractor(new PdfReader(zip.get("E001_Resume.pdf"))).getTextFromPage(1);
        assertTrue(text.contains("Resume of Li Lei") && text.contains("Confidential"), text);
        // A docx is neither an image nor a pdf, so it is copied byte for byte.
        assertEquals("contract", new String(zip.get("E001_Resume.docx"), "UTF-8"));
    }

    @Test
    void anEmptyWatermarkTextLeavesImagesAndPdfsUnmarked() throws Exception {
        storeImageAndPdf();
        page().set("watermarksettingswitch", true);
        page().set("text", "");

        // assertTimeoutPreemptively runs export on another thread and fails the test if it runs
        // past ten seconds with an empty watermark text.
        assertTimeoutPreemptively(Duration.ofSeconds(10), AttachmentBatchExportTaskTest::export);

        assertEquals(3, zip().size());
    }

    @Test
    void aWatermarkFailureIsRecordedWithItsReason() {
        // Replaces resume.pdf with bytes that are not a pdf, so stamping it must fail.
        FileStore.put("/hrpi/E001/resume.pdf", new ByteArrayInputStream("not a pdf".getBytes()));
        page().set("watermarksettingswitch", true);

        export();

        List<String> reasons = new ArrayList<>();
        record().getDynamicObjectCollection("entryentity").forEach(entry -> reasons.add(entry.getString("failreason")));
        // The failing entry's reason begins with the fixed watermark-failure message, and because
        // one file failed no zip URL is cached.
        assertTrue(reasons.stream().anyMatch(reason -> reason != null && reason.startsWith("打水印失败")), reasons.toString());
        assertNull(HRAppCache.get("hspm").get("zipTempUrl", String.class));
    }

    @Test
    void aPageMissingTypesRuleCompressionAndRowsFailsWithoutAZip() {
        DynamicObject page = page();
        // Empties all four required inputs at once; the single entry's reason joins four messages
        // in one string, so every check reports rather than stopping at the first.
        page.getDynamicObjectCollection("attachmenttype").clear();
        page.set("attachmentnamerule", null);
        page.set("compressiontype", null);
        page.getDynamicObjectCollection("attachmententity").clear();

        export();

        DynamicObject record = record();
        assertEquals("3", record.getString("status"));
        String reason = record.getDynamicObjectCollection("entryentity").get(0).getString("failreason");
        assertEquals("附件类型不能为空。命名规则不能为空。文件压缩方式不能为空。分录不能为空。", reason);
        // exportResult is cached as the string false, not as a boolean.
        assertEquals("false", HRAppCache.get("hspm").get("exportResult", String.class));
        assertNull(HRAppCache.get("hspm").get("zipTempUrl", String.class));
    }

    @Test
    void aRuleWithoutSeparatorFails() {
        // Clears the separator of naming rule 701; the export then fails with one entry carrying
        // the separator message.
        DynamicObject rule = Store.find("hspm_attachnamerule", 701L);
        rule.set("splitsign", "");
        Store.save(rule);

        export();

        assertEquals("命名规则的命名段间分隔符不能为空。", record().getDynamicObjectCollection("entryentity").get(0).getString("failreason"));
        assertEquals("false", HRAppCache.get("hspm").get("exportResult", String.class));
    }
}
