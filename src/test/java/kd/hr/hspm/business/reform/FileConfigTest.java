/*
 * Checks the field and page analysis behind the file view configuration, using fileconfig.json.
 * The dialog helper builds a hspm_fileviewfield view whose custom parameters name the education
 * region. The field service reads those parameters to fill the dialog grid, list the configurable
 * keys and pick the required or editable rows. getEmbedPageInfo instead takes a plain parameter
 * map naming the forms whose embedded pages it lists.
 */
package kd.hr.hspm.business.reform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.hr.hspm.business.TestData;
import kd.hr.hspm.business.reform.fileconfig.FieldAnalysisService;
import kd.hr.hspm.business.reform.fileconfig.PageAnalysisService;
import standin.FormView;
import standin.Host;

class FileConfigTest {

    private final FieldAnalysisService fields = new FieldAnalysisService();

    @BeforeEach
    void seed() {
        Host.reset();
        TestData.load("fileconfig.json");
    }

    /**
     * Flattens each grid row into
     * fieldnumber/category/isrequired/isedit/maxcount/baseentityid/fieldtype so that one list
     * comparison checks every column. Absent values print as null, as in
     * school/1/true/true/null/null/1.
     */
    private static List<String> describe(DynamicObjectCollection rows) {
        List<String> described = new ArrayList<>();
        for (DynamicObject row : rows) {
            described.add(row.getString("fieldnumber") + "/" + row.getString("category") + "/" + row.get("isrequired") + "/" + row.get("isedit")
                    + "/" + row.get("maxcount") + "/" + row.get("baseentityid") + "/" + row.get("fieldtype"));
        }
        return described;
    }

    private FormView dialog() {
        FormView view = new FormView("hspm_fileviewfield", "page-fields");
        FormShowParameter parameter = view.getFormShowParameter();
        // These three custom parameters tell the analysis which region type, layout and entity to
        // read, so a changed key would leave the grid without these rows.
        parameter.setCustomParam("fieldregiontype", "groupfield");
        parameter.setCustomParam("analyregion", "hrpi_pereduexp_layout");
        parameter.setCustomParam("analyregionentityaumber", "hrpi_pereduexp");
        return view;
    }

    @Test
    void aRegionsFieldsAreListedIntoTheDialogsGrid() {
        FormView view = dialog();

        fields.analysisDataEntityType(view);

        // Rows follow the region's layout order. The two degree fields point at hbss_degree, the
        // photo allows one file and the attachment panel five, and img1 has no fieldtype at all.
        assertEquals(Arrays.asList("school/1/true/true/null/null/1", "degree/1/false/true/null/hbss_degree/2",
                "degreelevel/1/false/false/null/hbss_degree/2", "photo/2/false/false/1/null/17", "attpanel/3/null/true/5/null/18",
                "img1/2/false/true/null/null/null"), describe(view.getModel().getEntryEntity("entryentity")));
    }

    @Test
    void theConfigurableKeysOfARegionAndOfTheHeader() {
        Map<String, Object> region = new HashMap<>();
        region.put("embednumber", "hrpi_pereduexp_layout");
        region.put("entitynumber", "hrpi_pereduexp");
        Set<String> regionKeys = new TreeSet<>(Arrays.asList("attpanel", "degree", "degreelevel", "img1", "photo", "school"));

        // Both sides are wrapped in TreeSets so only membership counts, not the order the service
        // returns.
        assertEquals(regionKeys, new TreeSet<>(fields.getAllCanCnfFields(region)));
        // The header's key list is the region's keys plus headphoto.
        regionKeys.add("headphoto");
        assertEquals(regionKeys, new TreeSet<>(fields.getHeadAllFields(dialog())));
        // A region map without embednumber or entitynumber yields an empty list rather than an
        // error.
        assertEquals(new TreeSet<>(), fields.getAllCanCnfFields(new HashMap<>()));
    }

    @Test
    void theRequiredAndTheEditableRows() {
        FormView view = dialog();

        List<String> required = new ArrayList<>();
        fields.getMustInputFields(view, "hrpi_pereduexp_layout", "hrpi_pereduexp").forEach(row -> required.add(row.getString("fieldnumber")));
        List<String> editable = new ArrayList<>();
        fields.getEditFields(view, "hrpi_pereduexp_layout", "hrpi_pereduexp").forEach(row -> editable.add(row.getString("fieldnumber")));

        // The editable list is not the isedit column of the grid. degreelevel appears here
        // although its grid row has isedit false, while photo does not.
        assertEquals(Arrays.asList("school"), required);
        assertEquals(Arrays.asList("school", "degree", "degreelevel", "attpanel", "img1"), editable);
    }

    @Test
    void theEmbeddedSubPagesComeInPageOrder() {
        Map<String, Object> param = new HashMap<>();
        param.put("analyformid", "hspm_ermanfilemob");
        param.put("analyformsecid", "hspm_myermanfilereform");
        param.put("employeeself", true);

        List<String> pages = new ArrayList<>();
        new PageAnalysisService().getEmbedPageInfo(param).forEach(page -> pages.add(page.get("number") + "/" + page.get("sourcenumber")
                + "/" + page.get("showtype") + "/" + page.get("embedseq")));

        // Each entry reads number/sourcenumber/showtype/embedseq. The expected list keeps the
        // order in which the pages are placed, and two of them share embedseq 0.
        assertEquals(Arrays.asList("hrpi_perprework_mob/hrpi_perprework/2/0", "hrpi_percontact_pc/hrpi_percontact/1/0",
                "hrpi_pereduexp_mob/hrpi_pereduexp/1/2"), pages);
    }
}
