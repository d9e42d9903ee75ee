/*
 * Tests the quit event plugin against seeded change records, info approval bills and one workflow
 * row. The event payload lists change record ids as business keys. Only record 10, with change
 * event 1070, leads to changes, and only for its employee: that employee's bills in state B or G
 * become F, a bill already in C is left alone, and the workflow keyed to bill 20 goes from running
 * to abandoned.
 */
package kd.hr.hspm.business.application.event;

import static kd.hr.hspm.business.TestData.ref;
import static kd.hr.hspm.business.TestData.row;
import static kd.hr.hspm.business.TestData.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import standin.Host;
import standin.Store;

class QuitEffectDiscardApprovalEventTest {

    private final IEventServicePlugin plugin = new QuitEffectDiscardApprovalEvent();

    @BeforeEach
    void seed() {
        // Reset runs first so that each test sees only the rows seeded below.
        Host.reset();
        // Record 10 belongs to employee 1 with event 1070. Record 11 belongs to employee 2 with
        // event 1010, which the second test shows has no effect.
        stored("hpfs_chgrecord", "id", 10L, "employee", ref("hrpi_employee", 1L), "chgcategory", row("hpfs_chgcategory", "chgevent", ref("hpfs_chgevent", 1070L)));
        stored("hpfs_chgrecord", "id", 11L, "employee", ref("hrpi_employee", 2L), "chgcategory", row("hpfs_chgcategory", "chgevent", ref("hpfs_chgevent", 1010L)));
        stored("hspm_infoapproval", "id", 20L, "employee", ref("hrpi_employee", 1L), "billstatus", "B", "auditstatus", "B", "isexistsworkflow", true);
        stored("hspm_infoapproval", "id", 21L, "employee", ref("hrpi_employee", 1L), "billstatus", "G", "auditstatus", "G", "isexistsworkflow", true);
        stored("hspm_infoapproval", "id", 22L, "employee", ref("hrpi_employee", 1L), "billstatus", "C", "auditstatus", "C");
        stored("hspm_infoapproval", "id", 23L, "employee", ref("hrpi_employee", 2L), "billstatus", "B", "auditstatus", "B");
        // The workflow refers to its bill by the bill id as text, "20", not by a row reference.
        stored("standin_workflow", "id", 30L, "businesskey", "20", "state", "running");
    }

    /**
     * Joins bill status and audit status, so B and B give "BB" and one assertion checks both.
     */
    private static String status(long billId) {
        DynamicObject bill = Store.find("hspm_infoapproval", billId);
        return bill.getString("billstatus") + bill.getString("auditstatus");
    }

    @Test
    void resignationDiscardsTheEmployeesOpenBillsAndAbandonsTheirRunningWorkflow() {
        plugin.handleEvent(new KDBizEvent("quit", "[{\"businesskey\": 10}, {\"businesskey\": 11}]"));

        assertEquals("FF", status(20L));
        assertEquals("FF", status(21L));
        // Bill 22 keeps status C. Bill 23 belongs to employee 2 and stays B, even though record 11
        // was in the same event.
        assertEquals("CC", status(22L));
        assertEquals("BB", status(23L));
        assertEquals("abandoned", Store.find("standin_workflow", 30L).getString("state"));
    }

    @Test
    void aChangeRecordOfAnotherEventChangesNothing() {
        // Only record 11 is sent, so employee 1's bills and the workflow should keep their seeded
        // values.
        plugin.handleEvent(new KDBizEvent("quit", "[{\"businesskey\": 11}]"));

        assertEquals("BB", status(20L));
        assertEquals("BB", status(23L));
        assertEquals("running", Store.find("standin_workflow", 30L).getString("state"));
    }
}
