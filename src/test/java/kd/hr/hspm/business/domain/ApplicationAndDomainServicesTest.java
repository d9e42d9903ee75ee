/*
 * Exercises the approval, info-collect and info-collect-record application services and the eight
 * domain services that the loop test covers, all against rows held in Store. Each test seeds rows
 * with stored(...), runs a service's query or load method with a QFilter array and compares the
 * returned ids. It then edits the loaded objects, saves them through the same service and reads
 * the row back from Store to prove the change was persisted. The ids helper sorts the returned
 * ids, so assertions never depend on the order in which a service returns rows.
 */
package kd.hr.hspm.business.domain;

import static kd.hr.hspm.business.TestData.ref;
import static kd.hr.hspm.business.TestData.row;
import static kd.hr.hspm.business.TestData.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hspm.business.application.infocollect.IInfoCollectApplicationService;
import kd.hr.hspm.business.application.infocollect.IInfoCollectRecordApplicationService;
import kd.hr.hspm.business.approval.IApprovalInfoApplicationService;
import kd.hr.hspm.business.domain.approval.service.IApprovalInfoDomainService;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentManageDomainService;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentNameRuleDomainService;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentRecordDomainService;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentTypeDomainService;
import kd.hr.hspm.business.domain.infocollect.service.IInfoCollectDomainService;
import kd.hr.hspm.business.domain.infocollect.service.IInfoCollectRecordDomainService;
import kd.hr.hspm.business.domain.multiviewconfig.IMulViewConfigDomainService;
import kd.hr.hspm.business.util.HspmQFilterUtil;
import kd.hrmp.hrpi.business.domain.base.service.IHRBaseDomainService;
import standin.Host;
import standin.Store;

class ApplicationAndDomainServicesTest {

    /**
     * Runs before every test because several tests reuse id 1L in the same entities, such as
     * hspm_infoapproval and hspm_fileviewconfig, and their assertions count exact matches.
     */
    @BeforeEach
    void seed() {
        Host.reset();
    }

    /**
     * Maps each row to its "id" and sorts ascending, so rows [3, 1] become [1, 3]; an empty array
     * gives an empty list, which is how "nothing matched" shows up in the assertions.
     */
    private static List<Long> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getLong("id")).sorted().collect(Collectors.toList());
    }

    @Test
    void approvalBillsAreQueriedAndSaved() {
        // Two bills that differ only in billstatus, so the filter billstatus = "B" must select id
        // 1 alone.
        stored("hspm_infoapproval", "id", 1L, "billstatus", "B");
        stored("hspm_infoapproval", "id", 2L, "billstatus", "C");
        IApprovalInfoApplicationService service = IApprovalInfoApplicationService.getInstance();

        DynamicObject[] bills = service.queryApprovalInfo("id,billstatus", new QFilter[]{new QFilter("billstatus", "=", "B")});
        assertEquals(Collections.singletonList(1L), ids(bills));
        // The final assertion reads id 1 back from Store, so it passes only if saveApprovalInfo
        // persists the change made to the loaded object.
        bills[0].set("billstatus", "F");
        service.saveApprovalInfo(bills);

        assertEquals("F", Store.find("hspm_infoapproval", 1L).getString("billstatus"));
    }

    @Test
    void infoCollectTasksAreLoadedByTheirTargetRowsAndSaved() {
        // One task with two target entry rows: employee 7 with collectstatus "1" and employee 8
        // with collectstatus "2".
        DynamicObject task = row("hspm_infocollect", "id", 1L);
        task.getDynamicObjectCollection("collecttargetentryentity").addNew().set("employee", ref("hrpi_employee", 7L));
        task.getDynamicObjectCollection("collecttargetentryentity").get(0).set("collectstatus", "1");
        task.getDynamicObjectCollection("collecttargetentryentity").addNew().set("employee", ref("hrpi_employee", 8L));
        task.getDynamicObjectCollection("collecttargetentryentity").get(1).set("collectstatus", "2");
        Store.save(task);
        IInfoCollectApplicationService service = IInfoCollectApplicationService.getInstance();
        // Employee 7 exists only with status "1" and status "2" only on employee 8's row, so the
        // expected zero results show that both conditions must hold on the same entry row, not on
        // different rows of one task.
        QFilter sameRow = new QFilter("collecttargetentryentity.employee", "in", Collections.singletonList(7L));
        sameRow.and(new QFilter("collecttargetentryentity.collectstatus", "in", Collections.singletonList("2")));

        assertEquals(0, service.loadCollectByEmployeeId(new QFilter[]{sameRow}).length);
        // Filtering by employee 8 returns the whole task with both entry rows, which is why index
        // 1 is employee 8's row when it is edited below.
        DynamicObject[] loaded = service.loadCollectByEmployeeId(new QFilter[]{new QFilter("collecttargetentryentity.employee", "in", Collections.singletonList(8L))});
        assertEquals(1, loaded.length);
        loaded[0].getDynamicObjectCollection("collecttargetentryentity").get(1).set("collectstatus", "3");
        service.saveOrUpdateCollectDys(loaded);

        assertEquals("3", Store.find("hspm_infocollect", 1L).getDynamicObjectCollection("collecttargetentryentity").get(1).getString("collectstatus"));
    }

    @Test
    void infoCollectRecordsAreQueriedByIdsFiltersEmployeesTasksAndStatuses() {
        // Three records: employees 7, 8, 8; tasks 10, 10, 11; statuses "1", "2", "2".
        stored("hspm_infocollectrecord", "id", 1L, "employee", ref("hrpi_employee", 7L), "infocollect", ref("hspm_infocollect", 10L), "collectstatus", "1");
        stored("hspm_infocollectrecord", "id", 2L, "employee", ref("hrpi_employee", 8L), "infocollect", ref("hspm_infocollect", 10L), "collectstatus", "2");
        stored("hspm_infocollectrecord", "id", 3L, "employee", ref("hrpi_employee", 8L), "infocollect", ref("hspm_infocollect", 11L), "collectstatus", "2");
        IInfoCollectRecordApplicationService service = IInfoCollectRecordApplicationService.getInstance();

        assertEquals(Arrays.asList(1L, 3L), ids(service.queryInfoCollectRecordsByIds("id", Arrays.asList(1L, 3L))));
        assertEquals(Arrays.asList(2L, 3L), ids(service.queryInfoCollectRecords("id", new QFilter[]{new QFilter("collectstatus", "=", "2")})));
        // In the four-argument overload, null means no restriction on that field. Employee 7
        // matches only id 1. Task 10 with status "2" matches only id 2, because id 1 has status
        // "1" and id 3 belongs to task 11. Three nulls return all rows.
        assertEquals(Collections.singletonList(1L), ids(service.queryInfoCollectRecords("id", Collections.singletonList(7L), null, null)));
        assertEquals(Collections.singletonList(2L), ids(service.queryInfoCollectRecords("id", null, Collections.singletonList(10L), Collections.singletonList("2"))));
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(service.queryInfoCollectRecords("id", null, null, null)));
    }

    @Test
    void eachDomainServiceLoadsAndSavesItsOwnEntity() {
        // Pairs each domain service with the entity it must own; casting to IHRBaseDomainService
        // lets one loop drive load and save for all eight.
        List<Object[]> services = Arrays.asList(
                new Object[]{IApprovalInfoDomainService.getInstance(), "hspm_infoapproval"},
                new Object[]{IInfoCollectDomainService.getInstance(), "hspm_infocollect"},
                new Object[]{IInfoCollectRecordDomainService.getInstance(), "hspm_infocollectrecord"},
                new Object[]{IMulViewConfigDomainService.getInstance(), "hspm_fileviewconfig"},
                new Object[]{IAttachmentManageDomainService.getInstance(), "hspm_attachmentmanage"},
                new Object[]{IAttachmentNameRuleDomainService.getInstance(), "hspm_attachnamerule"},
                new Object[]{IAttachmentRecordDomainService.getInstance(), "hspm_attachmentrecord"},
                new Object[]{IAttachmentTypeDomainService.getInstance(), "hspm_attachmenttype"});
        for (Object[] pair : services) {
            IHRBaseDomainService service = (IHRBaseDomainService) pair[0];
            String entity = (String) pair[1];
            // The entity name is passed as the assertion message, so a failure names the service's
            // entity.
            stored(entity, "id", 1L, "number", "stored");
            DynamicObject[] loaded = service.loadDynamicObjectArray(new QFilter[]{new QFilter("number", "=", "stored")});
            assertEquals(Collections.singletonList(1L), ids(loaded), entity);
            loaded[0].set("number", "changed");
            service.save(loaded);
            assertEquals("changed", Store.find(entity, 1L).getString("number"), entity);
        }
    }

    @Test
    void attachmentManageAndTypeAreLoadedByPrimaryKeyFromCache() {
        // loadFromCache with filters returns a map keyed by primary key; only id 2 has "/b.pdf",
        // so its key set is {2}.
        stored("hspm_attachmentmanage", "id", 1L, "attachmenturl", "/a.pdf");
        stored("hspm_attachmentmanage", "id", 2L, "attachmenturl", "/b.pdf");
        stored("hspm_attachmenttype", "id", 5L, "name", "Resume");

        assertEquals(Collections.singleton(2L), IAttachmentManageDomainService.getInstance()
                .loadFromCache(new QFilter[]{new QFilter("attachmenturl", "=", "/b.pdf")}).keySet());
        // The other overload takes primary keys directly, and the result is looked up by 5L.
        assertEquals("Resume", IAttachmentTypeDomainService.getInstance().loadFromCache(new Object[]{5L}).get(5L).getString("name"));
    }

    @Test
    void theNotDeletedFilterKeepsRowsWhoseFlagIsZero() {
        // The not-deleted filter must keep the row with isdeleted "0" and drop the row with "1".
        stored("hspm_fileviewconfig", "id", 1L, "isdeleted", "0");
        stored("hspm_fileviewconfig", "id", 2L, "isdeleted", "1");

        assertEquals(Collections.singletonList(1L), ids(IMulViewConfigDomainService.getInstance()
                .query("id", new QFilter[]{HspmQFilterUtil.buildNotDeletedQFilter()})));
    }
}
