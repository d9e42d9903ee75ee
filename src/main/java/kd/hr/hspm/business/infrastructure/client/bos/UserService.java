/*
 * Loads one record of the bos_user entity by primary key, through a shared instance obtained from
 * InstanceGenUtil.
 */
package kd.hr.hspm.business.infrastructure.client.bos;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.InstanceGenUtil;

public class UserService {

    private static final String entityNumber = "bos_user";

    public static UserService getInstance() {
        return InstanceGenUtil.getSingletonInstance(UserService.class);
    }

    /**
     * The key is passed unchanged to BusinessDataServiceHelper, and its result is returned as is.
     */
    public DynamicObject loadSingle(Object pk) {
        return  BusinessDataServiceHelper.loadSingle(pk,entityNumber);

    }
}
