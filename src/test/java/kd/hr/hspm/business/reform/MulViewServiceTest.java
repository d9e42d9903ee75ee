/*
 * Tests how MulViewService resolves a file view template and returns it as nested maps. For an
 * assignment, it asks the brm rule engine which template applies; each test registers that answer
 * through Services. The service falls back to a default template when the engine matches nothing
 * and reports an engine that is still starting. By id, it reads the template directly and keeps a
 * cached copy until the stored modifytime changes.
 */
package kd.hr.hspm.business.reform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hspm.business.TestData;
import kd.hr.hspm.business.reform.fileconfig.MulViewService;
import standin.Host;
import standin.Services;
import standin.Store;

@SuppressWarnings("unchecked")
class MulViewServiceTest {

    private final MulViewService service = new MulViewService();

    @BeforeEach
    void seed() {
        Host.reset();
        TestData.load("fileconfig.json");
    }

    /**
     * Builds the request map the service reads: the id under the given key, plus employeeself as
     * the string 0.
     */
    private static Map<String, Object> param(String key, long id) {
        Map<String, Object> param = new HashMap<>();
        param.put(key, id);
        param.put("employeeself", "0");
        return param;
    }

    /** The rule engine answers with the template its rule matched, or with no policy at all. */
    private static void ruleEngine(String responseCode, Long matchedTemplate) {
        // The answer is nested as policyResults[0].ruleResults[0].matchResults.result. The service
        // must walk that path to reach the matched template row.
        Services.register("brm", "IBRMRuleService", "callRuleEngine", args -> {
            Map<String, Object> response = new HashMap<>();
            response.put("responseCode", responseCode);
            if (matchedTemplate != null) {
                Map<String, Object> policy = new HashMap<>();
                policy.put("ruleResults", Collections.singletonList(Collections.singletonMap("matchResults",
                        Collections.singletonMap("result", TestData.row("hspm_fileviewconfigtpl", "id", matchedTemplate)))));
                response.put("policyResults", Collections.singletonList(policy));
            }
            return response;
        });
    }

    /**
     * Fails with the whole result printed when success is not true, then unwraps the data map so
     * tests read the template directly.
     */
    private static Map<String, Object> data(Map<String, Object> result) {
        assertEquals(true, result.get("success"), String.valueOf(result));
        return (Map<String, Object>) result.get("data");
    }

    @Test
    void theRuleEnginesTemplateForAnAssignmentWithItsGroupsFieldsAndHeader() {
        ruleEngine("200", 900L);

        Map<String, Object> template = data(service.getFileViewByAssignmentId(param("fileId", 11L)));

        // Template 900 is the one the engine matched, so its configId and number coming back prove
        // the match result was used.
        assertEquals(Arrays.asList(900L, "TPL-1"), Arrays.asList(template.get("configId"), template.get("number")));
        // The template nests mainentry groups, then their groups, then fields. maxcount comes back
        // as the string 1, while isrequired is the Boolean true.
        Map<String, Object> group = ((List<Map<String, Object>>) template.get("mainentry")).get(0);
        Map<String, Object> fields = ((List<Map<String, Object>>) group.get("groups")).get(0);
        Map<String, Object> school = ((List<Map<String, Object>>) fields.get("fields")).get(0);
        assertEquals(Arrays.asList("Education", "school", "School", true, "1"), Arrays.asList(group.get("groupname"), school.get("number"),
                school.get("displayname"), school.get("isrequired"), school.get("maxcount")));
        assertEquals("headphoto", ((List<Map<String, Object>>) template.get("headentity")).get(0).get("number"));
    }

    @Test
    void withoutAMatchingRuleTheDefaultTemplateIsTaken() {
        ruleEngine("200", null);

        // A 200 answer without policy results makes the service take the template numbered TPL-D.
        assertEquals("TPL-D", data(service.getFileViewByAssignmentId(param("fileId", 11L))).get("number"));
    }

    @Test
    void aRuleEngineStillStartingIsReportedAsSuch() {
        ruleEngine("503", null);

        Map<String, Object> result = service.getFileViewByAssignmentId(param("fileId", 11L));

        // A 503 code gives success false with the engine-starting message, not a fallback
        // template.
        assertEquals(Arrays.asList(false, "规则引擎初始化执行中，请稍后再试。"), Arrays.asList(result.get("success"), result.get("message")));
        // An assignment id of 0 gives the parameter message instead.
        assertEquals("参数异常。", service.getFileViewByAssignmentId(param("fileId", 0L)).get("message"));
    }

    @Test
    void aTemplateIsReadOnceUntilItChanges() {
        // first is kept so that the last assertion can show that later reads do not change a map
        // already returned.
        Map<String, Object> first = data(service.getFileViewById(param("configId", 900L)));
        DynamicObject template = Store.find("hspm_fileviewconfigtpl", 900L);
        template.set("name", "Renamed");
        Store.save(template);

        // The name was saved without touching modifytime, and the cached name Standard still comes
        // back. This shows the cache is checked against modifytime, not content.
        assertEquals("Standard", data(service.getFileViewById(param("configId", 900L))).get("name"));
        template.set("modifytime", "2026-02-01 10:00:00");
        Store.save(template);
        // Once modifytime moves forward, the cached copy is dropped and the new name is read.
        assertEquals("Renamed", data(service.getFileViewById(param("configId", 900L))).get("name"));
        // The map from the first call keeps the old name, so later reloads do not update earlier
        // results in place.
        assertEquals("Standard", first.get("name"));
    }
}
