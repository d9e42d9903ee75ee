/* The stand-in's own dispatcher, for running here: other modules' remote services, registered by the host or a test. */
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import kd.bos.exception.KDBizException;

public final class Services {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new HashMap<>();

    private Services() {
    }

    public static void clear() {
        HANDLERS.clear();
    }

    public static void register(String appId, String serviceName, String methodName, Function<Object[], Object> handler) {
        HANDLERS.put(appId + "/" + serviceName + "." + methodName, handler);
    }

    /**
     * Runs a handler registered in this process, not the deployed remote service the platform
     * calls; unregistered names throw.
     */
    public static Object invoke(String appId, String serviceName, String methodName, Object[] params) {
        Function<Object[], Object> handler = HANDLERS.get(appId + "/" + serviceName + "." + methodName);
        if (handler == null) {
            throw new KDBizException("service not deployed: " + appId + "/" + serviceName + "." + methodName);
        }
        return handler.apply(params);
    }
}
