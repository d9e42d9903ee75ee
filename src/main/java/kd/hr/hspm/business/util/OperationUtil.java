/*
 * Runs save, submit and audit in sequence on one entity inside a single transaction. Each step
 * feeds the primary keys that succeeded in the previous step into the next. All three steps use
 * the options from getOperateOption, and getMessage formats the summary and details of a failed
 * step.
 */
package kd.hr.hspm.business.util;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OperationUtil {

	public static void forceAudit(String entityNumber, DynamicObject[] dataEntities) {
		// TX.required gives a handle that try-with-resources closes when the block exits, whether
		// it returns normally or throws.
		try (TXHandle handle = TX.required()) {
			try {
				// 保存
				OperationResult opResult = SaveServiceHelper.saveOperate(entityNumber, dataEntities, getOperateOption());
				if (!opResult.isSuccess()) {
					throw new KDBizException("保存失败：" + getMessage(opResult));
				}
				// 提交
				opResult = OperationServiceHelper.executeOperate("submit",
						entityNumber, opResult.getSuccessPkIds().toArray(), getOperateOption());
				if (!opResult.isSuccess()) {
					throw new KDBizException("提交失败：" + getMessage(opResult));
				}
				// 审核
				opResult = OperationServiceHelper.executeOperate("audit", entityNumber,
						opResult.getSuccessPkIds().toArray(), getOperateOption());
				if (!opResult.isSuccess()) {
					throw new KDBizException("审核失败：" + getMessage(opResult));
				}
			} catch (Throwable e) {
				handle.markRollback();
				throw new KDBizException(e.getMessage());
			}
		}
	}

	public static String getMessage(OperationResult opResult){
		StringBuilder sb = new StringBuilder();
		// The output reads "错误摘要：<summary>" then a newline, then "详细信息：" followed by every detail
		// message joined with no separator.
		sb.append("错误摘要：").append(opResult.getMessage()).append("\n");
		sb.append("详细信息：");
		List<IOperateInfo> opInfoList = opResult.getAllErrorOrValidateInfo();
		for (IOperateInfo opInfo : opInfoList) {
			sb.append(opInfo.getMessage());
		}
		return sb.toString();
	}

	public static OperateOption getOperateOption(){
		OperateOption operateOption = OperateOption.create();
		// These variables tell the operations to ignore warnings, to treat the caller as having
		// rights, and to skip data-permission checks.
		operateOption.setVariableValue("ignorewarn", "true");
		operateOption.setVariableValue("ishasright", String.valueOf(true));
		operateOption.setVariableValue("ishasright", "true");
		operateOption.setVariableValue("skipCheckDataPermission", "true");
		return operateOption;
	}
}
