/*
 * Resolves service implementations by interface name. A static table maps an interface's simple
 * name to the fully qualified name of its implementation, and each lookup hands that class name to
 * TypesContainer to get the instance. The typed overload derives the key from the class and casts
 * the result.
 */
package kd.hr.hspm.business;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {
    /**
     * Keys are simple names, so two interfaces with the same simple name in different packages
     * would share one entry.
     */
    private static final Map<String, String> serviceMap = new HashMap<>();

    static {
        serviceMap.put("IHspmIdentityService", "kd.hr.hspm.business.mservice.impl.HspmIdentityServiceImpl");
        serviceMap.put("IHspmOcrService", "kd.hr.hspm.business.mservice.impl.HspmOcrServiceImpl");
        serviceMap.put("IPrivacyService", "kd.hr.hspm.business.mobile.sign.PrivacyServiceImpl");
        serviceMap.put("ICertAiRecognitionLog", "kd.hr.hspm.business.domain.airecognition.entity.impl.CertAiRecognitionLogImpl");
        serviceMap.put("ICetAiRecognitionDomainService", "kd.hr.hspm.business.domain.airecognition.service.impl.CetAiRecognitionDomainServiceImpl");
        serviceMap.put("ICertAiFieldMapService", "kd.hr.hspm.business.domain.airecognition.entity.impl.CertAiFieldMapServiceImpl");
    }

    public static <T> T getService(Class<T> clazz) {
        // Unchecked cast: if the registered class does not implement T, the ClassCastException
        // appears at the caller's assignment.
        return (T) getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        if (className == null) {
            // Unregistered names fail at once with a localized message that carries the requested
            // name.
            throw new RuntimeException(
                    String.format(ResManager.loadKDString("未找到“%s”对应的服务实现。", "ServiceFactory_0", "hr-hspm-business"), serviceName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
