/*
 * Covers assignment-side helpers over fileconfig.json rows: the assignment query honouring the
 * caller's sort, matching position rows to the job record running at their end date, timeline
 * checks for a primary position change, the save-submit-audit shortcut and the style builder. The
 * position helper builds an unsaved primary hrpi_empposorgrel row for assignment 11. Tests either
 * store it or pass it in as the change being checked.
 */
package kd.hr.hspm.business.util;

import static kd.hr.hspm.business.TestData.row;
import static kd.hr.hspm.business.TestData.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.form.Style;
import kd.bos.orm.query.QFilter;
import kd.hr.hspm.business.TestData;
import kd.hr.hspm.business.domain.assigmentquery.service.IAssignmentQueryDomainService;
import standin.Host;
import standin.Store;

class AssignmentRelationsTest {

    @BeforeEach
    void seed() {
        Host.reset();
        TestData.load("fileconfig.json");
    }

    private static DynamicObject position(long id, int seq, String start, String end) {
        return row("hrpi_empposorgrel", "id", id, "assignment", 11L, "isprimary", true, "orgrelseq", seq, "startdate", start, "enddate", end);
    }

    @Test
    void assignmentsAreQueriedInTheCallersOrder() {
        List<String> numbers = new ArrayList<>();
        // The filter 1 = 1 matches every assignment, so only the number desc sort decides the
        // order.
        IAssignmentQueryDomainService.getInstance().query("id,number", new QFilter[]{new QFilter("1", "=", 1)}, "number desc")
                .forEach(assignment -> numbers.add(assignment.getString("number")));

        assertEquals(Arrays.asList("A-3", "A-2", "A-1"), numbers);
    }

    @Test
    void eachPositionRowGetsTheJobRecordRunningAtItsEnd() {
        Store.save(position(300L, 1, "2026-01-01", "2026-06-30"));
        Store.save(position(301L, 1, "2026-07-01", null));
        // Job record 1 covers all of 2026 and record 2 ends in 2025. Position 300 ends 2026-06-30,
        // inside record 1, position 301 has no end date, and grid row 302 has no stored position.
        stored("hrpi_empjobrel", "id", 1L, "assignment", 11L, "orgrelseq", 1, "startdate", "2026-01-01", "enddate", "2026-12-31");
        stored("hrpi_empjobrel", "id", 2L, "assignment", 11L, "orgrelseq", 1, "startdate", "2025-01-01", "enddate", "2025-12-31");
        List<DynamicObject> rows = Arrays.asList(row("grid", "id", 300L), row("grid", "id", 301L), row("grid", "id", 302L));

        Map<Long, DynamicObject> matched = EmpJobRelQueryUtil.buildRowIdToJobRelMap(rows, "id,startdate,enddate", "test");

        // Only row 300 is matched. Rows that find no job record are left out of the map rather
        // than mapped to null.
        assertEquals(1, matched.size());
        assertEquals(1L, matched.get(300L).getLong("id"));
    }

    @Test
    void aPositionChangeCutsOrReplacesTheRunningRecordOfItsTimeline() {
        Store.save(position(300L, 1, "2026-01-01", null));

        // Stored row 300 has seq 1 and runs from 2026-01-01. A change on the same seq from
        // 2026-07-01 affects it but is not a same-day change.
        assertTrue(EmpPosOrgRelTimelineUtil.isAffected(position(0L, 1, "2026-07-01", null)));
        assertFalse(EmpPosOrgRelTimelineUtil.existSameDay(position(0L, 1, "2026-07-01", null)));
        // Starting on the same date as the stored row counts as the same day.
        assertTrue(EmpPosOrgRelTimelineUtil.existSameDay(position(0L, 1, "2026-01-01", null)));
        // A different orgrelseq belongs to another timeline and leaves row 300 alone.
        assertFalse(EmpPosOrgRelTimelineUtil.isAffected(position(0L, 2, "2026-07-01", null)));
    }

    @Test
    void saveSubmitAndAuditRunInOneGoAndStylesAreBuilt() {
        DynamicObject bill = row("hspm_infoapproval", "billno", "IA-9", "billstatus", "A");

        // The bill is never stored beforehand, so finding it by its key afterwards with status C
        // shows that forceAudit also saves it.
        OperationUtil.forceAudit("hspm_infoapproval", new DynamicObject[]{bill});
        Style style = StyleBuilder.createStyleBuilder().withMargin("1px", "2px", "3px", "4px").build();

        assertEquals("C", Store.find("hspm_infoapproval", bill.getPkValue()).getString("billstatus"));
        // withMargin takes top, right, bottom and left in that order, as they are read back here.
        assertEquals(Arrays.asList("1px", "2px", "3px", "4px"), Arrays.asList(style.getMargin().getTop(), style.getMargin().getRight(),
                style.getMargin().getBottom(), style.getMargin().getLeft()));
    }
}
