/*
 * Maps each attachment type code to a constructor of the matching batch import service, so a
 * caller gets the panel, field or picture importer by passing the code. The map is built once when
 * the class loads and never changes afterwards. Unknown codes fail at once with a localized
 * runtime exception.
 */
package kd.hr.hspm.business.domain.attachment.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hspm.business.domain.attachment.service.impl.AttachmentBatchImportAttFieldDomainServiceImpl;
import kd.hr.hspm.business.domain.attachment.service.impl.AttachmentBatchImportAttPanelDomainServiceImpl;
import kd.hr.hspm.business.domain.attachment.service.impl.AttachmentBatchImportPictureDomainServiceImpl;
import kd.hr.hspm.common.enums.attachment.AttachmentTypeEnum;

/**
 * 附件批量导入 服务工厂
 */
public class AttachmentBatchImportDomainServiceFactory {

    /**
     * Holds suppliers rather than instances, so every getService call builds a new service object.
     */
    private static final Map<String, Supplier<IAttachmentBatchImportDomainService>> serviceMap = createServiceMap();

    /**
     * 创建服务映射
     */
    private static Map<String, Supplier<IAttachmentBatchImportDomainService>> createServiceMap() {
        Map<String, Supplier<IAttachmentBatchImportDomainService>> map = new HashMap<>();
        // 附件面板
        map.put(AttachmentTypeEnum.ATT_PANEL.getCode(), AttachmentBatchImportAttPanelDomainServiceImpl::new);
        // 附件字段
        map.put(AttachmentTypeEnum.ATT_FIELD.getCode(), AttachmentBatchImportAttFieldDomainServiceImpl::new);
        // 图片
        map.put(AttachmentTypeEnum.PICTURE.getCode(), AttachmentBatchImportPictureDomainServiceImpl::new);
        // Any later put on the wrapped map throws UnsupportedOperationException, which keeps the
        // three registrations fixed.
        return Collections.unmodifiableMap(map);
    }

    /**
     * 获取指定类型的服务实现，若未找到则抛出异常。
     *
     * @param serviceName 服务类型标识
     * @return 对应的服务实现类
     */
    public static IAttachmentBatchImportDomainService getService(String serviceName) {
        Supplier<IAttachmentBatchImportDomainService> supplier = serviceMap.get(serviceName);
        // This covers both an unregistered code and a null serviceName, because no null key is
        // ever put into the map.
        if (supplier == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("未找到“%s”对应的服务实现。", "AttachmentBatchImportDomainServiceFactory_0", "hr-hspm-business"), serviceName));
        }
        return supplier.get();
    }
}
