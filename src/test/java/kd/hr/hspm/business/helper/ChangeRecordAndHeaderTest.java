/*
 * Covers ChangeRecordHelper, FileHeadHelper and MulViewRreviewHelper using data from
 * fileconfig.json. It checks how config maps are parsed into the page cache, how change logs are
 * queried and sorted, and how one change entry becomes a mobile control tree. It also checks the
 * no-data panel, the header's relation info and which preview form is opened. walk flattens each
 * control tree into strings so assertions can check keys and label texts without navigating the
 * tree.
 */
package kd.hr.hspm.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hspm.business.TestData;
import kd.hr.hspm.common.entity.ChangeRecordEntity;
import kd.sdk.hr.hspm.common.model.FileRelationModel;
import standin.FormView;
import standin.Host;

class ChangeRecordAndHeaderTest {

    @BeforeEach
    void seed() {
        Host.reset();
        TestData.load("fileconfig.json");
    }

    /** Every control of the tree, depth first, as key=name (labels) or key. */
    private static void walk(ControlAp<?> control, List<String> out) {
        // Labels add "key=name"; only FlexPanelAp children are descended into, and every other
        // control is a leaf.
        out.add(control instanceof LabelAp ? control.getKey() + "=" + control.getName() : control.getKey());
        if (control instanceof FlexPanelAp) {
            ((FlexPanelAp) control).getItems().forEach(child -> walk(child, out));
        }
    }

    @Test
    void thePageMapsAreKeptInThePageCache() {
        FormView view = new FormView("hspm_chgrecordmob", "page-chg");

        // Parsing returns true and stores two JSON maps keyed by embedded form id: one of display
        // names and one of timeline flags "0" or "1".
        assertTrue(ChangeRecordHelper.analysisConfigParams(view));

        assertEquals("{\"hrpi_perprework_mob\":\"Work\",\"hrpi_pereduexp_mob\":\"Education\",\"hrpi_percontact_pc\":\"Contact\"}",
                view.getPageCache().get("embedAndNameMap"));
        assertEquals("{\"hrpi_perprework_mob\":\"0\",\"hrpi_pereduexp_mob\":\"1\",\"hrpi_percontact_pc\":\"0\"}", view.getPageCache().get("timelineMap"));
    }

    @Test
    void theChangeLogOfAnEmployeeExistsAndComesNewestFirst() {
        List<String> entities = Collections.singletonList("hrpi_pereduexp");

        // With true, logs for employee 1 in hrpi_pereduexp exist; with false, none are found.
        assertTrue(ChangeRecordHelper.queryExistLog(true, entities, 1L));
        assertEquals(false, ChangeRecordHelper.queryExistLog(false, entities, 1L));
        List<Object> ids = new ArrayList<>();
        ChangeRecordHelper.querySortLog(true, entities, 1L).forEach(log -> ids.add(log.getPkValue()));
        assertEquals(Arrays.asList(2L, 1L), ids);
    }

    @Test
    void oneLogEntryBecomesTheMobileControlTree() {
        FormView view = new FormView("hspm_chgrecordmob", "page-chg");
        // The change JSON holds a plain field change (school), a field with numeric values
        // (modifier) and an entry list with one row of op "new".
        String change = "{\"school\": {\"title\": \"School\", \"old\": \"A\", \"new\": \"B\"}, \"modifier\": {\"title\": \"Modifier\", \"old\": 1, \"new\": 2},"
                + " \"certentry\": [{\"op\": \"new\", \"certno\": {\"title\": \"Number\", \"old\": \"\", \"new\": \"C-1\"}}]}";
        ChangeRecordEntity entry = new ChangeRecordEntity("log1", EntityMetadataCache.getDataEntityType("hrpi_pereduexp"), view,
                new Date(0L), "Admin", "modify", change, null);

        ChangeRecordHelper.createTabPanelContainer(entry);

        List<String> tree = new ArrayList<>();
        walk(entry.getTabPanelAp(), tree);
        List<String> titles = new ArrayList<>();
        entry.getTitlePanelAp().getItems().forEach(label -> titles.add(label.getKey()));
        // The title panel holds three labels, each key prefixed by the log key "log1".
        assertEquals(Arrays.asList("log1modifytime", "log1modifier", "log1opname"), titles);
        assertTrue(tree.contains("log1modifier=变更人：Admin") && tree.contains("log1opname=操作：修改"), tree.toString());
        // The school change yields a title label plus content labels for old "A" and new "B" with
        // suffix 1. The new entry row gets suffix 2 and its own op label. The modifier field
        // yields no content labels.
        assertTrue(tree.contains("log1beforeschool1=School") && tree.contains("schoolcontent1=A") && tree.contains("schoolcontent1=B"), tree.toString());
        assertTrue(tree.contains("log1opname=操作：新增") && tree.contains("certnocontent2=C-1"), tree.toString());
        assertTrue(tree.stream().noneMatch(key -> key.startsWith("modifiercontent")), tree.toString());
    }

    @Test
    void withoutDataTheNoDataPanelIsShown() {
        List<String> tree = new ArrayList<>();
        walk(ChangeRecordHelper.createNotDataFlext("nodata"), tree);

        // The given key becomes the panel key, and its image and label children append "_img" and
        // "_lab".
        assertEquals(Arrays.asList("nodata", "nodata_img", "nodata_lab=暂无数据"), tree);
    }

    @Test
    void theHeaderShowsDirectSuperiorsAndDepartmentHeads() {
        FileRelationModel relations = FileHeadHelper.getFileRelationInfo(70L, 300L);

        // The first superior and the first department head come from the relations stored for
        // these ids.
        assertEquals("Boss", relations.getSuperList().get(0).get("name"));
        assertEquals("Head", relations.getDepChargeInfoList().get(0).get("name"));
    }

    @Test
    void thePreviewOpensTheMobileOrThePcPage() {
        FormView mobile = new FormView("hspm_fileviewconfigmob", "page-mob");
        // A mobile view with a list parent opens hspm_mobilepreview in a new main tab carrying
        // number, fileview 900 and ispreview true, and keeps the parent form id; the PC view opens
        // hspm_ermanfilereform.
        mobile.getFormShowParameter().setParentFormId("hspm_fileviewconfiglist");
        FormView pc = new FormView("hspm_fileviewconfig", "page-pc");

        MulViewRreviewHelper.showPreview(900L, mobile);
        MulViewRreviewHelper.showPreview(900L, pc);

        FormShowParameter preview = mobile.getShownForms().get(0);
        assertEquals(Arrays.asList("hspm_mobilepreview", "hspm_ermanfilemob", 900L, true, ShowType.MainNewTabPage, "hspm_fileviewconfiglist"),
                Arrays.asList(preview.getFormId(), preview.getCustomParam("number"), preview.<Object>getCustomParam("fileview"),
                        preview.<Object>getCustomParam("ispreview"), preview.getOpenStyle().getShowType(), preview.getParentFormId()));
        assertEquals("hspm_ermanfilereform", pc.getShownForms().get(0).getFormId());
    }
}
