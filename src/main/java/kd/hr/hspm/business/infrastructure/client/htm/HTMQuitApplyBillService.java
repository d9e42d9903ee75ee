/*
 * Looks up an existing resignation application bill for one employee by invoking getExistBillNew
 * on the htm business service IQuitBillQuery. The remote result is returned cast to a
 * DynamicObject.
 */
package kd.hr.hspm.business.infrastructure.client.htm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.InstanceGenUtil;

/**
  * @Description: 离职申请流程查询
 */
public class HTMQuitApplyBillService {

	private static final Log LOG = LogFactory.getLog(HTMQuitApplyBillService.class);

	public static HTMQuitApplyBillService getInstance() {
		return InstanceGenUtil.getSingletonInstance(HTMQuitApplyBillService.class);
	}

	public DynamicObject getExistBillNew(Long employeeId) {
		// The employee id is passed as the only argument, not wrapped in a list.
		return (DynamicObject) HRMServiceHelper.invokeBizService("hr", "htm", "IQuitBillQuery", "getExistBillNew", new Object[]{employeeId});
	}
}
