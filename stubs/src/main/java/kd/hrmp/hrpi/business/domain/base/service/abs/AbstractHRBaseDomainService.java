/* Stand-in of the platform for running here: a domain service on the entity its @EntityNumber names. */
package kd.hrmp.hrpi.business.domain.base.service.abs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.domain.base.service.IHRBaseDomainService;

public abstract class AbstractHRBaseDomainService implements IHRBaseDomainService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(getClass().getAnnotation(EntityNumber.class).value());

    @Override
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return helper.query(selectProperties, filters);
    }

    @Override
    public DynamicObject[] query(String selectProperties, Object[] pks) {
        return helper.query(selectProperties, new QFilter("id", "in", pks).toArray());
    }

    @Override
    public DynamicObject[] load(String selectProperties, QFilter[] filters) {
        return helper.load(selectProperties, filters);
    }

    @Override
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return helper.loadDynamicObjectArray(filters);
    }

    @Override
    public DynamicObject load(Object pk) {
        return helper.queryOne("id", new QFilter("id", "=", pk).toArray());
    }

    @Override
    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return helper.queryOne(selectProperties, filters);
    }

    @Override
    public void save(DynamicObject[] dataEntities) {
        helper.save(dataEntities);
    }

    @Override
    public void save(DynamicObject dataEntity) {
        helper.save(new DynamicObject[]{dataEntity});
    }

    @Override
    public void deleteByFilter(QFilter[] filters) {
        helper.deleteByFilter(filters);
    }
}
