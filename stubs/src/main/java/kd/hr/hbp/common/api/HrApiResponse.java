/* Stand-in of the platform for running here: the reply of another module's service. */
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {

    private boolean success;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
