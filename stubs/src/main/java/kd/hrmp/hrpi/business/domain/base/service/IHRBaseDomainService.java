/* Stand-in of the platform for running here: the base operations of a domain service on its entity. */
package kd.hrmp.hrpi.business.domain.base.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IHRBaseDomainService {

    DynamicObject[] query(String selectProperties, QFilter[] filters);

    DynamicObject[] query(String selectProperties, Object[] pks);

    DynamicObject[] load(String selectProperties, QFilter[] filters);

    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);

    DynamicObject load(Object pk);

    DynamicObject queryOne(String selectProperties, QFilter[] filters);

    void save(DynamicObject[] dataEntities);

    void save(DynamicObject dataEntity);

    void deleteByFilter(QFilter[] filters);
}
