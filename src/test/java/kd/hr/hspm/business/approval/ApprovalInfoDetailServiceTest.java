/*
 * Tests ApprovalInfoDetailService on the approval page page-approval, loaded from
 * approval-collect.json. initLoadEntryData fills the custom control hspmauditcuscontrol with one
 * group per entity; each group holds one card per changed record, with that record's changed-field
 * rows. doCustomEvent handles the control's submitData and showFile events. Tests read back the
 * control data, or the page's entry rows, page cache and shown forms.
 */
package kd.hr.hspm.business.approval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;
import kd.hr.hspm.business.TestData;
import standin.FormView;
import standin.Host;

@SuppressWarnings("unchecked")
class ApprovalInfoDetailServiceTest {

    /**
     * Looked up again after each reset, so a test that sets parents on it affects only its own
     * run.
     */
    private FormView view;

    @BeforeEach
    void seed() {
        Host.reset();
        TestData.load("approval-collect.json");
        view = FormView.find("page-approval");
    }

    private List<Map<String, Object>> cards() {
        // Loads the data into the control, asserts a single group for hrpi_pereduexp and returns
        // its cards.
        new ApprovalInfoDetailService(view, null, false).initLoadEntryData();
        Map<String, Object> data = (Map<String, Object>) view.<CustomControl>getControl("hspmauditcuscontrol").getData();
        List<Map<String, Object>> groups = (List<Map<String, Object>>) data.get("list");
        assertEquals(1, groups.size());
        assertEquals("hrpi_pereduexp", groups.get(0).get("itemName"));
        return (List<Map<String, Object>>) groups.get(0).get("dataSource");
    }

    private static List<Object> column(List<Map<String, Object>> rows, String key) {
        List<Object> values = new ArrayList<>();
        rows.forEach(row -> values.add(row.get(key)));
        return values;
    }

    @Test
    void theChangedRowsAreGroupedByRecordInTheExtensionsOrder() {
        List<Map<String, Object>> cards = cards();

        // Cards follow the extension's order, record 502 then 501; rows 12 and 13 belong to record
        // 501.
        assertEquals(Arrays.asList(502L, 501L), column(cards, "dataid"));
        List<Map<String, Object>> second = (List<Map<String, Object>>) cards.get(1).get("tableContent");
        assertEquals(Arrays.asList("12", "13"), column(second, "id"));
        // An editable string row keeps its old and new values and shows its checkbox.
        assertEquals(Arrays.asList("A", "A2", "string", true, true), Arrays.asList(second.get(0).get("oldvalue"), second.get(0).get("newvalue"),
                second.get(0).get("fieldtype"), second.get(0).get("showcheckbox"), second.get(0).get("isedit")));
        List<Map<String, Object>> picture = (List<Map<String, Object>>) second.get(1).get("newvalue");
        // A picture field becomes a file row whose new value is a list of file maps with type jpg
        // and control type image.
        assertEquals(Arrays.asList("file", "jpg", "image"), Arrays.asList(second.get(1).get("fieldtype"), picture.get(0).get("type"), picture.get(0).get("controltype")));
        assertEquals(Arrays.asList("14"), column((List<Map<String, Object>>) cards.get(0).get("tableContent"), "id"));
    }

    @Test
    void theEmployeeCannotEditRejectionsOnTheirOwnFile() {
        // Places the view under an approval bill inside hspm_myermanfilereform, the employee's own
        // file form, with user 5 current; in that chain the row must not be editable.
        RequestContext.get().setCurrUserId(5L);
        FormView home = new FormView("hspm_myermanfilereform", "page-home");
        FormView parent = new FormView("hspm_approvalbill", "page-parent");
        parent.setParent(home);
        view.setParent(parent);

        List<Map<String, Object>> rows = (List<Map<String, Object>>) cards().get(0).get("tableContent");

        assertEquals(false, rows.get(0).get("isedit"));
    }

    @Test
    void theApproversRejectFlagsAndReasonsAreWrittenIntoTheRows() {
        // Marks row 12 as rejected with a reason; row 12 is the second row of entryentity.
        String payload = "{\"list\":[{\"dataSource\":[{\"tableContent\":[{\"id\":\"12\",\"status\":true,\"reason\":\"wrong school\"}]}]}]}";

        new ApprovalInfoDetailService(view, new CustomEventArgs(null, "hspmauditcuscontrol", "submitData", payload), false).doCustomEvent();

        DynamicObject row = view.getModel().getEntryEntity("entryentity").get(1);
        assertEquals(Arrays.asList(true, "wrong school"), Arrays.asList(row.get("status"), row.get("reason")));
    }

    @Test
    void aPayloadWithANumericRowIdIsRefused() {
        // Same payload but with the row id as a number; the page cache's success flag becomes 0.
        String payload = "{\"list\":[{\"dataSource\":[{\"tableContent\":[{\"id\":12,\"status\":true,\"reason\":\"x\"}]}]}]}";

        new ApprovalInfoDetailService(view, new CustomEventArgs(null, "hspmauditcuscontrol", "submitData", payload), false).doCustomEvent();

        assertEquals("0", view.getPageCache().get("success"));
    }

    @Test
    void theAttachmentViewerOpensWithTheRowsFiles() {
        // The value 7;8 holds attachment ids separated by a semicolon and is passed on as the
        // viewer's key.
        String payload = "[{\"controltype\":\"attachmentfield\",\"value\":\"7;8\",\"fieldname\":\"certfile\"}]";

        new ApprovalInfoDetailService(view, new CustomEventArgs(null, "hspmauditcuscontrol", "showFile", payload), false).doCustomEvent();

        FormShowParameter shown = view.getShownForms().get(0);
        Map<String, Object> data = (Map<String, Object>) shown.getCustomParam("data");
        // The viewer opens modally as hspm_approval_attachment, with field type 18 and extra info
        // bd_attachment in its data, and the field name is passed along too.
        assertEquals(Arrays.asList("hspm_approval_attachment", ShowType.Modal, "18", "bd_attachment", "7;8"), Arrays.asList(shown.getFormId(),
                shown.getOpenStyle().getShowType(), data.get("fieldtype"), data.get("extrainfo"), shown.getCustomParam("key")));
        assertTrue(data.containsKey("fieldname"));
    }
}
