/*
 * Mutable result of an OCR or face-detection call: error code, request id, description, and a
 * payload typed as Object that readers must cast or convert themselves. The error code is a
 * primitive int and reads 0 if it was never set.
 */
package kd.hr.hspm.common.entity.ocr;

/**
 * 算法服务（OCR、人脸检测）的返回结果
 */
public class AlgoResultData {

    private int errorCode;

    private String requestId;

    private String description;

    /**
     * 识别结果
     */
    private Object data;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
