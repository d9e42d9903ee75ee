/* Stand-in of the platform for running here: calls another module's service through the stand-in's dispatcher. */
package kd.bos.servicehelper;

import standin.Services;

public final class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return Services.invoke(appId, serviceName, methodName, params);
    }
}
