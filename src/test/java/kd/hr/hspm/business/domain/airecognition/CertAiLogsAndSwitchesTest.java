/*
 * Checks the certificate AI recognition log service, the grouping of the field map by certificate
 * type, the two recognition switches and the OCR switch, and ServiceFactory lookups. Each test
 * starts after Host.reset and loads ai.json. The log test drives save, query and delete through
 * one ICertAiRecognitionLog taken from ServiceFactory and verifies each effect by loading
 * hspm_aicertlog straight from Store.
 */
package kd.hr.hspm.business.domain.airecognition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hspm.business.ServiceFactory;
import kd.hr.hspm.business.TestData;
import kd.hr.hspm.business.domain.airecognition.entity.ICertAiFieldMapService;
import kd.hr.hspm.business.domain.airecognition.entity.ICertAiRecognitionLog;
import kd.hr.hspm.business.domain.airecognition.service.ICetAiRecognitionDomainService;
import kd.hr.hspm.business.mservice.IHspmOcrService;
import kd.hr.hspm.business.util.CertAiRecognitionUtils;
import kd.hr.hspm.business.util.HpfsParamUtil;
import standin.Host;
import standin.Store;

class CertAiLogsAndSwitchesTest {

    private final ICertAiRecognitionLog logs = ServiceFactory.getService(ICertAiRecognitionLog.class);

    @BeforeEach
    void seed() {
        Host.reset();
        TestData.load("ai.json");
    }

    /**
     * Builds a run of 'x' characters used to make a 300-character response, longer than the column
     * limit the log test checks.
     */
    private static char[] text(int length) {
        char[] text = new char[length];
        Arrays.fill(text, 'x');
        return text;
    }

    @Test
    void aRecordsLogsAreReplacedQueriedAndDeletedByDataIdAndByUid() {
        String cache = "[{\"certtype\":\"1\",\"uid\":\"u\",\"success\":true,\"responsedata\":\"" + new String(text(300)) + "\"}]";

        // Saving twice for data id 7 still leaves one row, so a save replaces that record's
        // existing logs rather than appending to them.
        logs.saveAiCertLog(7L, cache);
        logs.saveAiCertLog(7L, cache);

        DynamicObject[] saved = logs.queryAiCertLogByDataId(7L);
        assertEquals(1, saved.length);
        // responsedata is cut to 255 characters, while responsedata_tag keeps all 300.
        assertEquals(Arrays.asList(255, 300), Arrays.asList(saved[0].getString("responsedata").length(), saved[0].getString("responsedata_tag").length()));
        // The list-of-maps overload is given a single entry that holds only uid "w".
        logs.saveAiCertLog(8L, Collections.singletonList(Collections.singletonMap("uid", "w")));
        assertEquals(2, logs.queryAiCertLogByDataId(Arrays.asList(7L, 8L)).length);
        logs.deleteAiCertLogByUid(Collections.singletonList("w"));
        // Deleting by data id 0 removes nothing: after uid "w" is deleted, data id 7's row is
        // still the only one left.
        logs.deleteAiCertLog(0L);
        assertEquals(1, Store.load("hspm_aicertlog", null, null).length);
        logs.deleteAiCertLog(7L);
        assertEquals(0, Store.load("hspm_aicertlog", null, null).length);
    }

    @Test
    void theFieldMapIsGroupedByCertificateType() {
        Map<String, Integer> sizes = new TreeMap<>();
        ServiceFactory.getService(ICertAiFieldMapService.class).queryFieldMapByCertType().forEach((type, rows) -> sizes.put(type, rows.size()));

        // The TreeMap sorts the keys so the string is stable: type "1" has two mapping rows, and
        // types 3, 4 and 5 have one each.
        assertEquals("{1=2, 3=1, 4=1, 5=1}", sizes.toString());
    }

    @Test
    void theSwitchesFollowTheAppParameters() {
        assertTrue(CertAiRecognitionUtils.enableHspmAICollect());
        assertFalse(CertAiRecognitionUtils.enableHspmAIAudit());
        assertTrue(HpfsParamUtil.isOpenOcr());
        // Deleting appparam row 3 turns isOpenOcr false, so the OCR switch follows that stored
        // row.
        Store.delete("standin_appparam", 3L);
        assertFalse(HpfsParamUtil.isOpenOcr());
    }

    @Test
    void eachRegisteredServiceResolvesToOneInstance() {
        for (Class<?> type : Arrays.asList(ICertAiRecognitionLog.class, ICertAiFieldMapService.class, ICetAiRecognitionDomainService.class,
                IHspmOcrService.class)) {
            Object first = ServiceFactory.getService(type);
            assertTrue(type.isInstance(first), type.getName());
            // Lookup by class and by simple name must yield the very same object.
            assertTrue(first == ServiceFactory.getService(type.getSimpleName()), type.getName());
        }
    }
}
