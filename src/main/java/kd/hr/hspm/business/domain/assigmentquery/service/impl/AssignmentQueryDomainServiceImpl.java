/*
 * Answers assignment queries by looking up the cached metadata of the hspm_assignmentquery query
 * entity and passing the read to HRQueryEntityHelper. The resulting rows are returned unchanged.
 */
package kd.hr.hspm.business.domain.assigmentquery.service.impl;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.hr.hspm.business.domain.assigmentquery.service.IAssignmentQueryDomainService;

/**
 * @Description 任职信息查询 领域接口实现
 */
@EntityNumber("hspm_assignmentquery")
public final class AssignmentQueryDomainServiceImpl implements IAssignmentQueryDomainService {
    @Override
    public DynamicObjectCollection query(String propertiesWithAlias, QFilter[] qfilters, String order) {
        // Metadata is looked up by entity number on every call. The cast assumes that number is
        // registered as a query entity; if it is not, a ClassCastException is thrown.
        QueryEntityType queryEntityType = (QueryEntityType) (Object) EntityMetadataCache
            .getDataEntityType("hspm_assignmentquery");
        DynamicObjectCollection assignmentQueries = HRQueryEntityHelper.getInstance()
            .getQueryDyoColl(queryEntityType, propertiesWithAlias, qfilters, order);
        return assignmentQueries;
    }

}
