/* Stand-in of the platform for running here: the platform's micro-services by name. */
package kd.bos.service;

import kd.bos.dataentity.TypesContainer;
import kd.bos.inte.api.IInteService;

public final class ServiceFactory {

    private ServiceFactory() {
    }

    /**
     * Only two services exist here, IInteService and IAttachmentManagerService; other services
     * throw, unlike the platform's factory.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == IInteService.class) {
            return (T) new InteService();
        }
        return (T) getService(type.getSimpleName());
    }

    public static Object getService(String serviceName) {
        if ("IAttachmentManagerService".equals(serviceName)) {
            return TypesContainer.getOrRegisterSingletonInstance("standin.AttachmentManager");
        }
        throw new IllegalArgumentException("no such service: " + serviceName);
    }
}
