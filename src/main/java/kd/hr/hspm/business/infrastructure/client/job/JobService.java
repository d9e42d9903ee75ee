/*
 * Calls the hbjm business service IHBJMJobService remotely to fetch job history details and job
 * class long names, and casts each untyped reply to the expected type.
 */
package kd.hr.hspm.business.infrastructure.client.job;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.InstanceGenUtil;

/**
 * @Description: 职位相关查询
 */
public class JobService {

	public static JobService getInstance() {
		return InstanceGenUtil.getSingletonInstance(JobService.class);
	}

	public HrApiResponse queryJobHisinfo(List<Long> jobIds) {
		// The date argument is always new Date(), the moment of the call, so callers cannot choose
		// it.
		return (HrApiResponse) HRMServiceHelper.invokeBizService("hrmp", "hbjm",
				"IHBJMJobService", "queryJobHisInfoByBoIdToMap", new Object[]{jobIds,new Date()});
	}

	public Map<Long,String> querySelectJobClass(List<Long> boids,Date bsed){
		// Unlike queryJobHisinfo, this call takes its effective date from the caller as bsed.
		Map<Long,String> invokeResult = (Map<Long, String>) HRMServiceHelper.invokeBizService("hrmp", "hbjm",
				"IHBJMJobService", "queryJobClassLongNameByJobAndBsedToMap",
				new Object[]{boids,bsed});
		return  invokeResult;
	}
}
