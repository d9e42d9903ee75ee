/*
 * Checks AttachmentUtil and AttachmentEmployeeOrgUtil over attachments.json. The dispatcher opens
 * the modal upload task form with the job's class and parameters packed as JSON. The tests also
 * cover the form and list openers, the maps of attachment and field numbers of an entity, and the
 * lookup of an employee's primary position by id or number. Each opened form is recorded on the
 * view page-1, in order.
 */
package kd.hr.hspm.business.util.attachment;

import static kd.hr.hspm.business.TestData.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.hr.hspm.business.TestData;
import standin.FormView;
import standin.Host;

class AttachmentFormHelpersTest {

    /**
     * A new view for each test instance. getShownForms lists the forms the helpers open, in the
     * order they were opened.
     */
    private final FormView view = new FormView("hspm_attachmentimport", "page-1");

    @BeforeEach
    void seed() {
        Host.reset();
        TestData.load("attachments.json");
    }

    @Test
    void dispatcherOpensTheTaskFormWithTheJobItRuns() {
        Map<String, Object> params = Collections.singletonMap("pageId", "page-1");

        // After the view and params come null, the app hspm, the task class, the key click and the
        // caption, then two flags as given.
        AttachmentUtil.dispatcher(view, params, null, "hspm", "kd.hr.hspm.business.application.task.attachment.AttachmentTask",
                "click", "Upload", false, true);

        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("hspm_attachmnetuploadtask", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("Upload", shown.getCaption());
        // The job travels as a JSON string under sch_clientjobinfo. Its jobInfo object carries the
        // task class name and the params map, so pageId comes back as page-1.
        JSONObject job = JSON.parseObject((String) shown.getCustomParams().get("sch_clientjobinfo")).getJSONObject("jobInfo");
        assertEquals("kd.hr.hspm.business.application.task.attachment.AttachmentTask", job.getString("taskClassname"));
        assertEquals("page-1", job.getJSONObject("params").getString("pageId"));
    }

    @Test
    void showFormAndShowListOpenTheirPages() {
        AttachmentUtil.showForm("hspm_attachmentrecord", Collections.singletonMap("k", "v"), ShowType.Modal, view, "Records");
        AttachmentUtil.showList("hspm_attachmentmanage", ShowType.MainNewTabPage, view);

        assertEquals("hspm_attachmentrecord", view.getShownForms().get(0).getFormId());
        assertEquals("v", view.getShownForms().get(0).getCustomParams().get("k"));
        assertEquals("Records", view.getShownForms().get(0).getCaption());
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(1);
        assertEquals("hspm_attachmentmanage", list.getBillFormId());
        assertEquals(ShowType.MainNewTabPage, list.getOpenStyle().getShowType());
    }

    @Test
    void attachmentAndFieldNumbersOfAnEntity() {
        // This devconfig row lists creator and modifier for hrpi_pereduexp, and neither appears in
        // the expected field map below.
        stored("hrpi_devconfig", "id", 1L, "businesskey", "employee_ap_invalid_filed", "largebusinessvalue_tag", "{\"hrpi_pereduexp\": [\"creator\", \"modifier\"]}");

        Map<String, String> attachments = new LinkedHashMap<>();
        attachments.put("attpanel", "Resume");
        attachments.put("photo", "Photo");
        // A field inside an entry is named with its entry's caption as a prefix. In the field map
        // its key is prefixed too, as certentry.certfile.
        attachments.put("certfile", "Certificates-Certificate");
        // The maps are LinkedHashMaps, but Map.equals ignores order, so only keys and names are
        // compared.
        assertEquals(attachments, AttachmentUtil.getAttachmentNumberMap("hrpi_pereduexp"));
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("employee", "employee");
        fields.put("school", "School");
        fields.put("photo", "Photo");
        fields.put("certentry.certfile", "Certificates-Certificate");
        assertEquals(fields, AttachmentUtil.getFieldNumberMap("hrpi_pereduexp"));
    }

    @Test
    void anEmployeesPrimaryPositionIsFoundByIdAndByNumber() {
        // Results are keyed by the lookup value as text: id 1 gives the key 1, and the number E001
        // stays as it is. Employee 2 finds nothing, so the map is empty rather than holding a null
        // entry.
        assertEquals(70L, AttachmentEmployeeOrgUtil.batchSelectEmpOrg(Collections.singletonList(1L)).get("1").getLong("adminorg.id"));
        assertEquals(80L, AttachmentEmployeeOrgUtil.batchSelectEmpOrg(Collections.singleton("E001")).get("E001").getLong("position.id"));
        assertEquals(Collections.emptyMap(), AttachmentEmployeeOrgUtil.batchSelectEmpOrg(Collections.singletonList(2L)));
    }
}
