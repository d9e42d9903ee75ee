/*
 * Drives ICetAiRecognitionDomainService against form views from ai.json, recognising an image, an
 * attachment panel upload or an entry row's attachment field. The tests then inspect what the
 * service wrote into the view: the html tips control, the tipscount label, model values and the
 * JSON array under page cache key "airesult_cachekey". They also inspect rows in hspm_aicertlog.
 * tips reads a control's html content, and cached lists one key from each cached entry in order,
 * so cached(view, "uid") gives the uids the page remembers.
 */
package kd.hr.hspm.business.domain.airecognition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.hr.hspm.business.ServiceFactory;
import kd.hr.hspm.business.TestData;
import kd.hr.hspm.business.domain.airecognition.service.ICetAiRecognitionDomainService;
import kd.hr.hspm.common.enums.CertAiRecognitionTypeEnum;
import standin.FormView;
import standin.Host;
import standin.Store;

class CertAiRecognitionTest {

    private final ICetAiRecognitionDomainService service = ServiceFactory.getService(ICetAiRecognitionDomainService.class);

    @BeforeEach
    void seed() {
        Host.reset();
        TestData.load("ai.json");
    }

    /**
     * Returns null when the service wrote nothing into that control, as the audit tests expect.
     */
    private static String tips(FormView view, String key) {
        Html html = view.getControl(key);
        return html.getContent();
    }

    private static List<Object> cached(FormView view, String key) {
        List<Object> values = new ArrayList<>();
        // Each array element is read as a map; an entry without the key adds null to the list.
        JSON.parseArray(view.getPageCache().get("airesult_cachekey")).forEach(entry -> values.add(((Map<?, ?>) entry).get(key)));
        return values;
    }

    @Test
    void anIdCardImageIsRecognisedAndWrittenBackIntoTheModel() {
        FormView view = FormView.find("page-cre");

        service.aiRecognitionByImage("/img/face.png", view, CertAiRecognitionTypeEnum.ID_CARD_PORTRAIT);

        // The tip text is also the failure message, so a failing run shows what the service
        // actually wrote.
        assertTrue(tips(view, "htmlap").contains("完成识别，相关信息已自动回填至页面"), tips(view, "htmlap"));
        // After one successful recognition the count label reads "(1)", the id number is written
        // into the model, one entry of certtype "1" is cached, and loading has stopped.
        assertEquals("(1)", view.<Label>getControl("tipscount").getText());
        assertEquals("110101199001011234", view.getModel().getValue("number"));
        assertEquals(Arrays.asList("1"), cached(view, "certtype"));
        assertFalse(view.isLoading());
    }

    @Test
    void aMismatchOrAnInvalidFieldIsTippedAndNothingIsWritten() {
        FormView view = FormView.find("page-cre");

        // The first image yields a mismatch tip and the second a missing-or-invalid tip. Neither
        // writes the number into the model, and the page cache ends with a single entry.
        service.aiRecognitionByImage("/img/face-other.png", view, CertAiRecognitionTypeEnum.ID_CARD_PORTRAIT);
        assertTrue(tips(view, "htmlap").contains("不一致"), tips(view, "htmlap"));
        service.aiRecognitionByImage("/img/face-bad.png", view, CertAiRecognitionTypeEnum.ID_CARD_PORTRAIT);

        assertTrue(tips(view, "htmlap").contains("缺失或不符合规范"), tips(view, "htmlap"));
        assertNull(view.getModel().getValue("number"));
        assertEquals(1, cached(view, "certtype").size());
    }

    @Test
    void anAttachmentPanelUploadIsRecognisedAndItsRemovalForgetsIt() {
        FormView view = FormView.find("page-prework");
        // The upload is staged in the temp file cache with a text body of key=value lines;
        // recognition of it yields certificate type 5 and company "Acme", which is written back
        // into the model.
        String tempUrl = kd.bos.cache.CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl("离职证明.png", "certificateType=5\ncompany=Acme".getBytes(java.nio.charset.StandardCharsets.UTF_8), 60);
        Map<String, Object> upload = new HashMap<>();
        upload.put("url", tempUrl);
        upload.put("name", "离职证明.png");
        upload.put("uid", "u1");
        // A log already exists for data id 300 under uid "u1"; after the "remove" call Store holds
        // no logs, so removal deletes by uid as well as dropping it from the page cache.
        TestData.stored("hspm_aicertlog", "id", 1L, "dataid", 300L, "uid", "u1", "certtype", "5");

        service.aiRecognitionByAttachmentFlex(new Object[]{upload}, view, CertAiRecognitionTypeEnum.SEPARATION_CERTIFICATE, "upload");
        assertEquals(Arrays.asList("u1"), cached(view, "uid"));
        assertEquals("Acme", view.getModel().getValue("company"));
        // The remove action needs only the uid in its map.
        service.aiRecognitionByAttachmentFlex(new Object[]{Collections.singletonMap("uid", "u1")}, view,
                CertAiRecognitionTypeEnum.SEPARATION_CERTIFICATE, "remove");

        assertEquals(Collections.emptyList(), cached(view, "uid"));
        assertEquals(0, Store.load("hspm_aicertlog", null, null).length);
    }

    @Test
    void anEducationRowsCertificateIsRecognisedIntoThatRow() {
        FormView view = FormView.find("page-edu");
        // Each education test sets the fileview parameter to "950" before recognising.
        view.getFormShowParameter().setCustomParam("fileview", "950");
        DynamicObjectCollection rows = view.getModel().getEntryEntity("expcert");

        // Passes row 1's attachment collection with row index 1; the service keeps that index as
        // the string "1" under "a2_rowIndex" and fills certnumber only in that row.
        service.aiRecognitionByAttachmentField(rows.get(1).getDynamicObjectCollection("attachmentfield"), null, view, 1);

        assertEquals("1", view.getPageCache().get("a2_rowIndex"));
        assertEquals("G-7", rows.get(1).getString("certnumber"));
        assertNull(rows.get(0).get("certnumber"));
        assertTrue(tips(view, "htmlap").contains("完成识别"), tips(view, "htmlap"));
    }

    @Test
    void theBatchOfEducationRowsSkipsTheRowsAlreadyRecognised() {
        FormView view = FormView.find("page-edu");
        view.getFormShowParameter().setCustomParam("fileview", "950");
        // The cache is preseeded with a successful entry for uid "a1", type "4", so the batch
        // leaves row 0 untouched, recognises row 1, and the cache ends as a1 then a2.
        view.getPageCache().put("airesult_cachekey", "[{\"uid\":\"a1\",\"certtype\":\"4\",\"success\":true,\"responsedata\":\"\"}]");
        DynamicObjectCollection rows = view.getModel().getEntryEntity("expcert");

        service.aiRecognitionByAttachmentField(rows, view);

        assertNull(rows.get(0).get("certnumber"));
        assertEquals("G-7", rows.get(1).getString("certnumber"));
        assertEquals(Arrays.asList("a1", "a2"), cached(view, "uid"));
    }

    @Test
    void theBatchKeepsTheResultsOfEveryRowOfOneCertificateType() {
        FormView view = FormView.find("page-edu");
        view.getFormShowParameter().setCustomParam("fileview", "950");
        DynamicObjectCollection rows = view.getModel().getEntryEntity("expcert");
        // Giving both rows row 0's certificate type checks that one row's result does not
        // overwrite the other's: both uids stay cached.
        rows.get(1).set("certtype", rows.get(0).get("certtype"));

        service.aiRecognitionByAttachmentField(rows, view);

        assertEquals(Arrays.asList("a1", "a2"), cached(view, "uid"));
    }

    @Test
    void theTipsOfASavedRecordAreShownAgainFromItsLogs() {
        FormView view = FormView.find("page-cre");
        // The stored response names "Han Mei"; showAiTipByDataId rebuilds the tips from data id
        // 100's log and yields the mismatch tip without writing into the model.
        String response = "{\"certificateType\":\"1\",\"fields\":[{\"fieldKey\":\"name\",\"value\":\"Han Mei\",\"isValid\":true}]}";
        TestData.stored("hspm_aicertlog", "id", 1L, "dataid", 100L, "certtype", "1", "uid", "f1", "success", true,
                "attachname", "身份证人像面", "responsedata_tag", response);

        service.showAiTipByDataId(100L, view);

        assertTrue(tips(view, "htmlap").contains("不一致"), tips(view, "htmlap"));
        assertNull(view.getModel().getValue("number"));
    }

    @Test
    void theAuditListsRecognisedValuesThatDifferFromTheEmployees() {
        FormView view = FormView.find("page-audit");
        // Copies the entry rows into a list so the service receives a plain list.
        List<DynamicObject> rows = new ArrayList<>(view.getModel().getEntryEntity("entryentity"));

        service.aiAudit(view, 1L, rows);

        assertTrue(tips(view, "htmlap_cre").contains("不一致"), tips(view, "htmlap_cre"));
        assertEquals(Arrays.asList(true, true, "(2)"), Arrays.asList(view.isVisible("aitips_cre"), view.isVisible("airesultpanel"),
                view.<Label>getControl("tipscount").getText()));
        List<Long> logged = new ArrayList<>();
        // Logs are loaded ordered by dataid, so the audit must have logged data ids 100 then 200.
        for (DynamicObject log : Store.load("hspm_aicertlog", null, "dataid")) {
            logged.add(log.getLong("dataid"));
        }
        assertEquals(Arrays.asList(100L, 200L), logged);
        // With no differences found for education, htmlap_eduexp gets no content at all.
        assertNull(tips(view, "htmlap_eduexp"));
    }

    @Test
    void theAuditListsNothingWhenTheValuesMatch() {
        // Gives credential 100 the image whose recognised number matched in the first test, so the
        // audit finds no difference.
        DynamicObject credential = Store.find("hspm_percre_e", 100L);
        credential.set("faceimage", "/img/face.png");
        Store.save(credential);
        FormView view = FormView.find("page-audit");

        service.aiAudit(view, 1L, Collections.singletonList(view.getModel().getEntryEntity("entryentity").get(0)));

        assertNull(tips(view, "htmlap_cre"));
        // isVisible may return null, so the check accepts anything except TRUE.
        assertFalse(Boolean.TRUE.equals(view.isVisible("airesultpanel")));
    }
}
