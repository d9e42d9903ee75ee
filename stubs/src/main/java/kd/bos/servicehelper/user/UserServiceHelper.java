/* Stand-in of the platform for running here: a user's details, from bos_user rows. */
package kd.bos.servicehelper.user;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class UserServiceHelper {

    private UserServiceHelper() {
    }

    public static DynamicObject getUserInfoByID(long userId, String selectFields) {
        return BusinessDataServiceHelper.loadSingle(userId, "bos_user");
    }
}
