/* Stand-in of the platform for running here: the reply of an open API service. */
package kd.bos.openapi.common.result;

public class CustomApiResult<T> {

    private boolean status;
    private T data;
    private String message;

    public static <T> CustomApiResult<T> success(T data) {
        CustomApiResult<T> result = new CustomApiResult<>();
        result.status = true;
        result.data = data;
        return result;
    }

    public static <T> CustomApiResult<T> fail(String message) {
        CustomApiResult<T> result = new CustomApiResult<>();
        result.message = message;
        return result;
    }

    public boolean isStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
