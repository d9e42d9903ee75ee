/*
 * Checks the client wrappers used to reach other modules. The user, dev config, change record and
 * employee clients read rows from Store. The registration bill, quit bill and job clients call
 * services registered through Services.register by module, service and method name. Each
 * registered lambda receives the call's arguments as an array and returns a canned reply, which
 * the client must hand back unchanged. Calling a module that has nothing registered raises
 * KDBizException.
 */
package kd.hr.hspm.business.infrastructure.client;

import static kd.hr.hspm.business.TestData.ref;
import static kd.hr.hspm.business.TestData.row;
import static kd.hr.hspm.business.TestData.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hspm.business.infrastructure.client.bos.UserService;
import kd.hr.hspm.business.infrastructure.client.hdm.HDMBillService;
import kd.hr.hspm.business.infrastructure.client.hpfs.ChangeRecordService;
import kd.hr.hspm.business.infrastructure.client.hrpi.AttachmentEmployeeService;
import kd.hr.hspm.business.infrastructure.client.hrpi.DevConfigService;
import kd.hr.hspm.business.infrastructure.client.htm.HTMQuitApplyBillService;
import kd.hr.hspm.business.infrastructure.client.job.JobService;
import standin.Host;
import standin.Services;

class ClientsTest {

    @BeforeEach
    void seed() {
        Host.reset();
    }

    @Test
    void userDevConfigAndChangeRecordClientsReadTheStore() {
        stored("bos_user", "id", 3L, "name", "Admin");
        stored("hrpi_devconfig", "id", 1L, "businesskey", "k", "businessvalue", "v");
        stored("hrpi_devconfig", "id", 2L, "businesskey", "other", "businessvalue", "w");
        stored("hpfs_chgrecord", "id", 10L, "number", "C-10", "employee", ref("hrpi_employee", 1L));
        stored("hpfs_chgrecord", "id", 11L, "number", "C-11", "employee", ref("hrpi_employee", 2L));

        assertEquals("Admin", UserService.getInstance().loadSingle(3L).getString("name"));
        assertEquals("v", DevConfigService.getInstance().queryOne("businessvalue", new QFilter[]{new QFilter("businesskey", "=", "k")}).getString("businessvalue"));
        // Of ids 11 and 12 only 11 is stored, so one row comes back and the missing id is skipped.
        DynamicObject[] records = ChangeRecordService.getInstance().loadEntityData("number,employee", Arrays.asList(11L, 12L), "id");
        assertEquals(1, records.length);
        assertEquals("C-11", records[0].getString("number"));
    }

    @Test
    void anEmployeeWithoutAssignmentLeavesTheOthersAssignments() {
        // Employee 2 has no assignment, so the result map holds only key 1.
        stored("hrpi_employee", "id", 1L, "assignment", ref("hrpi_assignment", 11L));
        stored("hrpi_employee", "id", 2L);

        Map<Long, DynamicObject> assignments = AttachmentEmployeeService.getInstance().getEmpAssignmentByEmpId(new HashSet<>(Arrays.asList(1L, 2L)));

        assertEquals(Collections.singleton(1L), assignments.keySet());
    }

    @Test
    void registrationBillClientGivesTheFirstBillInProcessOrNull() {
        DynamicObject bill = row("hdm_regbill", "id", 1L);
        // The reply depends on whether args[0] contains 5. The client returns the first bill of a
        // non-empty reply, checked with assertSame, and null for an empty one.
        Services.register("hdm", "IRegBillService", "queryBillInProcess",
                args -> ((List<?>) args[0]).contains(5L) ? new DynamicObject[]{bill, row("hdm_regbill", "id", 2L)} : new DynamicObject[0]);

        assertSame(bill, HDMBillService.getInstance().queryRegBillInProcess(5L));
        assertNull(HDMBillService.getInstance().queryRegBillInProcess(6L));
    }

    @Test
    void quitBillAndJobClientsReturnTheModulesReply() {
        DynamicObject quitBill = row("htm_quitapply", "id", 1L);
        HrApiResponse<Object> jobs = new HrApiResponse<>();
        Map<Long, String> classes = Collections.singletonMap(4L, "Engineering/Developer");
        // Each lambda checks the arguments it is given: the quit id as args[0], a Date as args[1]
        // for job history, and bsed passed through as args[1] for job classes; assertSame proves
        // each reply is returned as is.
        Services.register("htm", "IQuitBillQuery", "getExistBillNew", args -> Long.valueOf(5L).equals(args[0]) ? quitBill : null);
        Services.register("hbjm", "IHBJMJobService", "queryJobHisInfoByBoIdToMap", args -> args[1] instanceof Date ? jobs : null);
        Date bsed = new Date(0L);
        Services.register("hbjm", "IHBJMJobService", "queryJobClassLongNameByJobAndBsedToMap", args -> bsed.equals(args[1]) ? classes : null);

        assertSame(quitBill, HTMQuitApplyBillService.getInstance().getExistBillNew(5L));
        assertSame(jobs, JobService.getInstance().queryJobHisinfo(Collections.singletonList(4L)));
        assertSame(classes, JobService.getInstance().querySelectJobClass(Collections.singletonList(4L), bsed));
    }

    @Test
    void aModuleThatIsNotDeployedFails() {
        // Nothing is registered for htm in this test, so the call must throw.
        assertThrows(KDBizException.class, () -> HTMQuitApplyBillService.getInstance().getExistBillNew(5L));
    }
}
