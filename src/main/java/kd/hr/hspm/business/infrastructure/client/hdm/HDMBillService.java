/*
 * Asks the remote hdm business service IRegBillService for a registration bill that is in process
 * for one employee, and reduces the array it returns to a single record or null.
 */
package kd.hr.hspm.business.infrastructure.client.hdm;

import java.util.Objects;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.InstanceGenUtil;

/**
  * @Description: 人员****单相关单据服务
  * 
 */
public class HDMBillService {

	private static final Log LOG = LogFactory.getLog(HDMBillService.class);

	public static HDMBillService getInstance() {
		return InstanceGenUtil.getSingletonInstance(HDMBillService.class);
	}

	public DynamicObject queryRegBillInProcess(Long employeeId) {
		// The remote method is called with a list, so the single id is wrapped in a one-element
		// list; the reply is cast to a DynamicObject array.
		DynamicObject[] dys = (DynamicObject[]) HRMServiceHelper.invokeBizService("hr", "hdm", "IRegBillService", "queryBillInProcess", new Object[]{Lists.newArrayList(employeeId)});
		// When several bills come back only the first is returned; a null or empty reply gives
		// null.
		if (Objects.nonNull(dys) && dys.length > 0) {
			return dys[0];
		}
		return null;
	}
}
