/*
 * Contract for querying info-collection records of a given entity by ids, by filters, or by ids,
 * employee-post ids and chosen fields. getInstance hands out the
 * InfoCollectRecordsApplicationServiceImpl instance. The entity name is passed on every call, so
 * one service covers several record entities.
 */
package kd.hr.hspm.business.application.infocollect;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hspm.business.application.infocollect.impl.InfoCollectRecordsApplicationServiceImpl;

/**
 * @description 信息采集记录应用服务接口
 */
public interface IInfoCollectRecordApplicationService {

	/**
	 * 获取信息采集记录应用服务
	 *
	 * @return 信息采集记录应用服务
	 */
	static IInfoCollectRecordApplicationService getInstance() {
		// Obtained through InstanceGenUtil.getSingletonInstance, so callers share what that
		// utility returns instead of creating their own implementation.
		return (IInfoCollectRecordApplicationService) InstanceGenUtil.getSingletonInstance(InfoCollectRecordsApplicationServiceImpl.class);
	}

	/**
	 * 根据实体和 ID 查询信息采集记录
	 *
	 * @param entityName 实体名称
	 * @param ids        IDs
	 * @return 动态对象数组
	 */
    DynamicObject[] queryInfoCollectRecordsByIds(String entityName, List<Long> ids);

	/**
	 * 根据实体和条件查询信息采集记录
	 *
	 * @param entityName 实体名称
	 * @param filters    过滤器
	 * @return 动态对象数组
	 */
	DynamicObject[] queryInfoCollectRecords(String entityName, QFilter[] filters);

	/**
	 * 根据实体和条件查询信息采集记录
	 *
	 * @param entityName 实体名称
	 * @param ids        IDs
	 * @return 动态对象数组
	 */
    DynamicObject[] queryInfoCollectRecords(String entityName, Collection<Long> ids, Collection<Long> empPostIds, Collection<String> collectionFields);
}
