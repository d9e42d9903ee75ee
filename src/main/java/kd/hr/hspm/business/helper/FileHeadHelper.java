/*
 * Builds a FileRelationModel for one employee position relation by asking two services, each dated
 * at the current time, for its direct superiors and its department charge persons. Both lookups
 * take a collection of ids and return a map keyed by id. The helper wraps the single id and reads
 * back only its own entry.
 */
package kd.hr.hspm.business.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hrmp.hrpi.business.application.service.IEmpSupRelApplicationService;
import kd.hrmp.hrpi.business.domain.assigment.service.IEmpSupRelDomainService;
import kd.sdk.hr.hspm.common.model.FileRelationModel;

public class FileHeadHelper {

    private static final Log LOGGER = LogFactory.getLog(FileHeadHelper.class);

    /**
     * adminOrgId is only written to the log; both lookups use empPosRelId alone.
     */
    public static FileRelationModel getFileRelationInfo(long adminOrgId, long empPosRelId){
        FileRelationModel fileRelationModel = new FileRelationModel();
        List<Long> empPosRelList = new ArrayList<>();
        empPosRelList.add(empPosRelId);
        // The result map is keyed by relation id. When it holds no entry for empPosRelId, get
        // yields null and the superior list is set to null.
        Map<Long, List<Map<String, Object>>> superior = IEmpSupRelDomainService.getInstance()
                .queryDirectSuperiorByEmpPosOrgRelId(empPosRelList, new Date());
        LOGGER.info("getFileRelationInfo->empPosRelList:{},superior:{}", empPosRelList, superior);
        // 设置直接上级
        fileRelationModel.setSuperList(superior.get(empPosRelId));
        // 查询部门负责人
        Map<Long, List<Map<String, Object>>> resultList = IEmpSupRelApplicationService.getInstance()
                .queryChargePersonByEmpPosId(Collections.singletonList(empPosRelId), new Date());
        // 设置部门负责人
        LOGGER.info("getFileRelationInfo->adminOrgId:{},resultList:{}", adminOrgId, resultList);
        // Same rule as above: a missing key leaves the charge person list set to null.
        fileRelationModel.setDepChargeInfoList(resultList.get(empPosRelId));
        return fileRelationModel;
    }

}
