package kd.hr.hspm.business.util;

import kd.sdk.hr.hspm.business.internal.approval.FileViewSupport;

/**
 * 视图相关辅助类
 */
@Deprecated
public class FileViewUtil extends FileViewSupport {
}
