/*
 * Checks that asking ServiceFactory for a name with no registered implementation throws a
 * RuntimeException whose message quotes that name.
 */
package kd.hr.hspm.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ServiceFactoryTest {

    @Test
    void anUnregisteredNameFailsWithItsMessage() {
        RuntimeException error = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("IUnknownService"));
        assertEquals("未找到“IUnknownService”对应的服务实现。", error.getMessage());
    }
}
