/*
 * Checks AttachmentSyncTypeTask. It reads a urlAndTypeMap parameter that maps an attachment URL to
 * a type id, and sets attachtype on the hspm_attachmentmanage rows with those URLs. Rows whose URL
 * is not in the map keep their type. One test spreads the URLs over more than one batch to show
 * that none is skipped.
 */
package kd.hr.hspm.business.application.task.attachment;

import static kd.hr.hspm.business.TestData.ref;
import static kd.hr.hspm.business.TestData.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import standin.Host;
import standin.Store;

class AttachmentSyncTypeTaskTest {

    @BeforeEach
    void seed() {
        Host.reset();
    }

    @Test
    void setsTheTypeOfTheManagedAttachmentsWithTheGivenUrls() {
        // Both rows start at type 5 and only /a.pdf is in the map, so row 2 must stay at 5.
        stored("hspm_attachmentmanage", "id", 1L, "attachmenturl", "/a.pdf", "attachtype", ref("hspm_attachmenttype", 5L));
        stored("hspm_attachmentmanage", "id", 2L, "attachmenturl", "/b.pdf", "attachtype", ref("hspm_attachmenttype", 5L));
        Map<String, Object> params = new HashMap<>();
        params.put("urlAndTypeMap", Collections.singletonMap("/a.pdf", 7L));

        new AttachmentSyncTypeTask().execute(RequestContext.get(), params);

        assertEquals(7L, Store.find("hspm_attachmentmanage", 1L).getLong("attachtype"));
        assertEquals(5L, Store.find("hspm_attachmentmanage", 2L).getLong("attachtype"));
    }

    @Test
    void handlesMoreThanOneBatchOfUrls() {
        // Maps 150 URLs to type 9; every row must end at 9, so URLs in later batches are applied
        // as well as those in the first.
        Map<String, Long> urlAndTypeMap = new HashMap<>();
        for (long i = 1; i <= 150; i++) {
            stored("hspm_attachmentmanage", "id", i, "attachmenturl", "/f" + i, "attachtype", 0L);
            urlAndTypeMap.put("/f" + i, 9L);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("urlAndTypeMap", urlAndTypeMap);

        new AttachmentSyncTypeTask().execute(RequestContext.get(), params);

        for (long i = 1; i <= 150; i++) {
            assertEquals(9L, Store.find("hspm_attachmentmanage", i).getLong("attachtype"));
        }
    }
}
