/*
 * Tests the info-collect flow on approval-collect.json, where collect task 1 has target rows and
 * to-dos 77 and 78 exist. A status event updates one employee's target row and completes the
 * matching to-do. CollectFileSupport loads open tasks for the page's employee and shows their tips
 * on the edit page. InfoCollectUtil opens the notice, collect and record pages and sends urge
 * messages, and the message helper creates and deletes to-dos and reads template texts.
 */
package kd.hr.hspm.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.hr.hspm.business.TestData;
import kd.hr.hspm.business.application.event.UpdateCollectStatusEventServicePlugin;
import kd.hr.hspm.business.infrastructure.client.workflow.InfoCollectMessageServiceHelper;
import kd.hr.hspm.business.infrastructure.client.workflow.dto.TaskParamDTO;
import standin.FormView;
import standin.Host;
import standin.Store;

class InfoCollectTest {

    @BeforeEach
    void seed() {
        Host.reset();
        TestData.load("approval-collect.json");
    }

    private static DynamicObjectCollection targets() {
        // Tests index into this collection: row 0 is the one employee 1 updates, and row 1 is the
        // one employee 3000000001 updates.
        return Store.find("hspm_infocollect", 1L).getDynamicObjectCollection("collecttargetentryentity");
    }

    private static void statusEvent(String data) {
        // Wraps the payload into the JSON array the plugin parses, [{"data": ...}], so each test
        // passes only the data object.
        new UpdateCollectStatusEventServicePlugin().handleEvent(new KDBizEvent("collect", "[{\"data\": " + data + "}]"));
    }

    @Test
    void aSubmittedBillSetsTheEmployeesCollectRowAndCompletesItsToDo() {
        // Status 2 with an approval bill fills row 0 and completes to-do 77, while row 1 and to-do
        // 78 are left as they were.
        statusEvent("{\"employee\": [1], \"collectstatus\": \"2\", \"infoapprovalno\": \"IA-1\", \"infoapprovalid\": 555}");

        DynamicObject row = targets().get(0);
        assertEquals(Arrays.asList("2", "IA-1", 555L), Arrays.asList(row.getString("collectstatus"), row.getString("infoapprovalno"), row.getLong("infoapprovalid")));
        assertEquals("1", targets().get(1).getString("collectstatus"));
        assertEquals(Arrays.asList("complete", "open"), Arrays.asList(Store.find("standin_todo", 77L).getString("state"), Store.find("standin_todo", 78L).getString("state")));
    }

    @Test
    void largeEmployeeIdsMatchToo() {
        // 3000000001 is beyond the int range, so it only matches if the plugin compares employee
        // ids as long values. Row 1 moves to 3 while to-do 78 stays open.
        statusEvent("{\"employee\": [3000000001], \"collectstatus\": \"3\"}");

        assertEquals(Arrays.asList("1", "3"), Arrays.asList(targets().get(0).getString("collectstatus"), targets().get(1).getString("collectstatus")));
        assertEquals("open", Store.find("standin_todo", 78L).getString("state"));
    }

    @Test
    void theCollectTipsAreShownOnTheEditPage() {
        FormView view = FormView.find("page-edit");

        // Employee 1 has an open task, so this caches the contents by entity number and the tip
        // text, then fills and shows the tip controls.
        new CollectFileSupport(view, false).setCollectContentTips();

        // collect_entity_num maps each collected entity number to its content description and is
        // kept as a big object.
        assertEquals("{\"hrpi_pereduexp\":\"Degrees since 2000\"}", view.getPageCache().getBigObject("collect_entity_num"));
        assertEquals("Please fill in your education", view.getPageCache().get("collect_tips"));
        assertEquals(Arrays.asList(true, true, true, true), Arrays.asList(view.isVisible("h1"), view.isVisible("c1"),
                view.isVisible("collecttipsflex"), view.isVisible("showcollectbox")));
        assertEquals(Arrays.asList("Degrees since 2000", "Please fill in your education"),
                Arrays.asList(view.<Label>getControl("c1").getText(), view.<Label>getControl("collectcontent").getText()));
        assertEquals(true, view.getModel().getValue("showcollectbox"));
    }

    @Test
    void aContentWithoutTextForTheLocaleIsCachedEmpty() {
        DynamicObject task = Store.find("hspm_infocollect", 1L);
        // The description is replaced so the current locale has no text. The entity key is still
        // cached, with an empty string.
        task.getDynamicObjectCollection("collectcontententryentity").get(0).set("description", new LocaleString(null));
        Store.save(task);
        FormView view = FormView.find("page-edit");

        new CollectFileSupport(view, false).setCollectContentTips();

        assertEquals("{\"hrpi_pereduexp\":\"\"}", view.getPageCache().getBigObject("collect_entity_num"));
    }

    @Test
    void onlyOpenCollectTasksAreLoadedForTips() {
        DynamicObject task = Store.find("hspm_infocollect", 1L);
        task.getDynamicObjectCollection("collecttargetentryentity").get(0).set("collectstatus", "3");
        Store.save(task);

        // With employee 1's target row at status 3, the open-task loader finds nothing while the
        // process loader still returns the task.
        assertEquals(0, CollectFileSupport.loadCollectByEmployeeId(Collections.singletonList(1L)).length);
        assertEquals(1, CollectFileSupport.loadProcessCollectByEmployeeId(Collections.singletonList(1L)).length);
        FormView view = FormView.find("page-edit");
        new CollectFileSupport(view, false).setCollectContentTips();
        // With no open task the tip box is never touched, so its visibility stays unset (null)
        // rather than false.
        assertNull(view.isVisible("showcollectbox"));
    }

    @Test
    void thePagesOpenWithTheirParameters() {
        FormView view = new FormView("hspm_infocollectlist", "page-list");
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.setView(view);

        // The notice gets the list size, 2, and the waiting count, 3, and the expected custom
        // parameters are the strings 2 and 3.
        InfoCollectUtil.showNoticePage(plugin, Arrays.asList(1L, 2L), 3);
        InfoCollectUtil.showInfoCollectPage(plugin, Collections.singletonList(11L));
        // The expected list page id page-listhspm_infocollectrecord1 joins the view's page id, the
        // list form id and a trailing 1.
        InfoCollectUtil.showInfoCollectRecordListPage(plugin, Collections.singletonMap("infocollect", 1L));
        Map<String, Object> result = new HashMap<>();
        result.put("success_count", 1);
        result.put("fail_count", 1);
        result.put("error_msg", Collections.singletonList("E002 has no assignment"));
        // The result reports one success and one failure. Only the presence of the E002 error text
        // among the view's messages is checked.
        InfoCollectUtil.showSendNoticeValidateMsg(plugin, result);

        FormShowParameter notice = view.getShownForms().get(0);
        assertEquals(Arrays.asList("hspm_tasknotice", ShowType.Modal, "2", "3"), Arrays.asList(notice.getFormId(),
                notice.getOpenStyle().getShowType(), notice.getCustomParam("taskcount"), notice.getCustomParam("waitpersoncount")));
        assertEquals(Arrays.asList("hspm_infocollect", ShowType.MainNewTabPage), Arrays.asList(view.getShownForms().get(1).getFormId(),
                view.getShownForms().get(1).getOpenStyle().getShowType()));
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(2);
        assertEquals(Arrays.asList("hspm_infocollectrecord", "page-listhspm_infocollectrecord1", 1L), Arrays.asList(list.getBillFormId(),
                list.getPageId(), list.<Object>getCustomParam("infocollect")));
        assertTrue(view.getMessages().get(0).contains("E002 has no assignment"), view.getMessages().toString());
    }

    @Test
    void theUrgeMessageGoesToTheWaitingEmployeesUsers() {
        DynamicObject record = TestData.stored("hspm_infocollectrecord", "id", 1L, "employee", 1L, "infocollect", 1L, "collectstatus", "1");

        // Record 1 is still at status 1, so its employee's user 5 receives the message, with the
        // two locale texts as title and content.
        InfoCollectUtil.urge(new DynamicObject[]{record}, new LocaleString("Reminder"), new LocaleString("Please fill in"));

        DynamicObject message = Store.load("standin_message", null, null)[0];
        assertEquals(Arrays.asList("Reminder", "Please fill in", "5", "hspm_infocollect_urge"), Arrays.asList(message.getString("title"),
                message.getString("content"), message.getString("userids"), message.getString("templatenumber")));
        // Only the end of the link is checked: it must open hspm_myermanfilereform.
        assertTrue(message.getString("contenturl").endsWith("?formId=hspm_myermanfilereform"), message.getString("contenturl"));
    }

    @Test
    void theMessageCentreWrapperCreatesAndDeletesToDosAndReadsTemplates() {
        DynamicObject bill = Store.find("hspm_infocollect", 1L);

        // The created to-do copies the bill's billno, the bill id as business key, the mobile
        // processing page and the receiver user 5, with Fill in as subject.
        Long taskId = InfoCollectMessageServiceHelper.createTodoTask(new TaskParamDTO(bill, Collections.singleton(5L), new LocaleString("Fill in"), new LocaleString("collect"))).getId();

        DynamicObject todo = Store.find("standin_todo", taskId);
        assertEquals(Arrays.asList("IC-1", "1", "hspm_infocollect_mob", "5", "Fill in"), Arrays.asList(todo.getString("billno"),
                todo.getString("businesskey"), todo.getString("processingmobilepage"), todo.getString("participants"), todo.getString("subject")));
        InfoCollectMessageServiceHelper.deleteTask(Collections.singletonList(taskId));
        assertNull(Store.find("standin_todo", taskId));
        // A known template number yields its texts by field. An unknown one yields an empty map,
        // not null.
        assertEquals(Collections.singletonMap("title", "Please fill in"), InfoCollectMessageServiceHelper.getMessageTemplateLocale("hspm_infocollect_urge"));
        assertEquals(Collections.emptyMap(), InfoCollectMessageServiceHelper.getMessageTemplateLocale("unknown"));
    }
}
