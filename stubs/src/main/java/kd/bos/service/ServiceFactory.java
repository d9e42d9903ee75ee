/* Stand-in of the platform for running here: the platform's micro-services by name. */
package kd.bos.service;

import kd.bos.dataentity.TypesContainer;

public final class ServiceFactory {

    private ServiceFactory() {
    }

    public static Object getService(String serviceName) {
        if ("IAttachmentManagerService".equals(serviceName)) {
            return TypesContainer.getOrRegisterSingletonInstance("standin.AttachmentManager");
        }
        throw new IllegalArgumentException("no such service: " + serviceName);
    }
}
