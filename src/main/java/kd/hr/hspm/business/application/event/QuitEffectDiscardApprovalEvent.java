/*
 * Handles a business event whose source is a JSON array of objects that each carry a businesskey.
 * Those keys are matched against change records with change event 1070 to find employees. The
 * employees' info approval bills in statuses B, D, G or A are then set to F in both status fields,
 * and any running workflow on them is abandoned. All bills are saved together at the end, and each
 * stage returns early when it finds nothing.
 */
package kd.hr.hspm.business.application.event;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 离职生效时废弃员工未完结的信息审批单
 */
public final class QuitEffectDiscardApprovalEvent implements IEventServicePlugin {

    private static final Log LOGGER = LogFactory.getLog(QuitEffectDiscardApprovalEvent.class);

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        String source = kdBizEvent.getSource();
        // Each element is cast to JSONObject below, so every element of the array must be an
        // object.
        JSONArray jsonArray = JSON.parseArray(source);

        if (jsonArray.isEmpty()) {
            LOGGER.info("JSONArray is empty, nothing to process.");
            return null;
        }

        List<Long> businessKeyList = jsonArray.stream()
                .map(jsonObj -> ((JSONObject) jsonObj).getLong("businesskey"))
                .collect(Collectors.toList());
        try {

            // 获取变动事件为离职(1070)的变动记录对应的员工
            HRBaseServiceHelper chgRecordServiceHelper = new HRBaseServiceHelper("hpfs_chgrecord");

            // Only employee.id is selected, and keys that are not change records of event 1070
            // drop out here.
            DynamicObject[] chgRecordDys = chgRecordServiceHelper.queryOriginalArray("employee.id",
                    new QFilter[]{new QFilter("chgcategory.chgevent", "=", 1070L), new QFilter("id", "in", businessKeyList)});

            if (chgRecordDys.length == 0) {
                LOGGER.info("chgRecordDys length==0");
                return null;
            }

            // Collected into a set, so an employee with several matching records is queried only
            // once.
            Set<Long> employeeIds = Arrays.stream(chgRecordDys).map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());

            HRBaseServiceHelper infoApprovalServiceHelper = new HRBaseServiceHelper("hspm_infoapproval");

            QFilter employeeFilter = new QFilter("employee", "in", employeeIds);
            QFilter billStatusFilter = new QFilter("billstatus", "in", new String[]{"B", "D", "G", "A"});
            // Whole bills are loaded here, not just ids, because they are modified and saved back.
            DynamicObject[] infoApprovalDys = infoApprovalServiceHelper.loadDynamicObjectArray(new QFilter[]{employeeFilter, billStatusFilter});

            if (infoApprovalDys.length == 0) {
                LOGGER.info("infoApprovalDys length==0");
                return null;
            }

            // 废弃
            for (DynamicObject infoApprovalDy : infoApprovalDys) {
                infoApprovalDy.set("billstatus", "F");
                infoApprovalDy.set("auditstatus", "F");
                String businessKey = infoApprovalDy.getString("id");
                // Abandonment is tried only for bills flagged isexistsworkflow whose process is
                // still running; other bills only get the status change.
                if (infoApprovalDy.getBoolean("isexistsworkflow")) {
                    if (WorkflowServiceHelper.inProcess(businessKey)) {
                        WorkflowServiceHelper.abandonByBusienssKey(businessKey);
                    }
                }
            }
            // There is one save after the loop, so if an abandon call throws, the exception
            // escapes and none of the status changes are saved.
            infoApprovalServiceHelper.save(infoApprovalDys);

        } catch (Exception e) {
            LOGGER.error("Error processing event", e);
            // Rethrown after logging so that the event framework sees the failure.
            throw e;
        }

        return null;
    }

}
