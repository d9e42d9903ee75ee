/* Stand-in of the platform for running here: one instance per class. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.TypesContainer;

public final class InstanceGenUtil {

    private InstanceGenUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getSingletonInstance(Class<T> type) {
        return (T) TypesContainer.getOrRegisterSingletonInstance(type.getName());
    }
}
