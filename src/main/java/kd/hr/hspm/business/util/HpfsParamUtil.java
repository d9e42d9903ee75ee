/*
 * Reads the hspmisocr parameter of the COMMON application for the current request's organization.
 * Only a Boolean TRUE turns it on; null, a string or any other value yields false. The
 * organization and raw value are logged before and after the lookup.
 */
package kd.hr.hspm.business.util;

import java.text.MessageFormat;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.hr.hpfs.business.utils.AppParamUtil;
import kd.sdk.hr.hpfs.common.enums.AppParamEnum;

/**
 * @Description hspm侧调用hpfs的公共应用参数方法
 */
public class HpfsParamUtil {

    private static final Log LOGGER = LogFactory.getLog(HpfsParamUtil.class);


    public static boolean isOpenOcr() {
        long orgId = RequestContext.get().getOrgId();
        LOGGER.info(MessageFormat.format("isOpenOcr orgId:{0}", orgId));
        Object result = AppParamUtil.getAppParam(AppParamEnum.COMMON.getAppId(), orgId, "hspmisocr");
        LOGGER.info(MessageFormat.format("isOpenOcr result:{0}", result));
        return Boolean.TRUE.equals(result);
    }
}
