// Stand-in for the Kingdee platform class kd.hr.hbp.common.api.HrApiResponse: an HR API answer (code "200" on success, error message, data).
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {

    private String code;
    private String errorMessage;
    private T data;

    public static <T> HrApiResponse<T> success(T data) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.code = "200";
        response.data = data;
        return response;
    }

    public static <T> HrApiResponse<T> fail(String errorMessage) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.code = "500";
        response.errorMessage = errorMessage;
        return response;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }
}
