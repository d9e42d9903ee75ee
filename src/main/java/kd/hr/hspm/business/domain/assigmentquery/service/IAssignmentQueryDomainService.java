/*
 * Declares a read-only domain service over assignment query data, with a static accessor that
 * returns its singleton implementation.
 */
package kd.hr.hspm.business.domain.assigmentquery.service;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hspm.business.domain.assigmentquery.service.impl.AssignmentQueryDomainServiceImpl;

/**
 * @Description 任职信息查询 领域接口服务
 */
public interface IAssignmentQueryDomainService {
    static IAssignmentQueryDomainService getInstance() {
        return (IAssignmentQueryDomainService) InstanceGenUtil.getSingletonInstance(AssignmentQueryDomainServiceImpl.class);
    }

    /**
     * Returns the rows matching all of the given filters, each carrying the listed properties.
     */
    DynamicObjectCollection query(String propertiesWithAlias, QFilter[] qfilters, String order);
}
