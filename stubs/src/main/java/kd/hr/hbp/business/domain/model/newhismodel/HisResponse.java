// Stand-in for the Kingdee platform class kd.hr.hbp.business.domain.model.newhismodel.HisResponse: a history-model answer (code "200" on success, error message, data).
package kd.hr.hbp.business.domain.model.newhismodel;

public class HisResponse<T> {

    private String code;
    private String errorMessage;
    private T data;

    public static <T> HisResponse<T> success(T data) {
        HisResponse<T> response = new HisResponse<>();
        response.code = "200";
        response.data = data;
        return response;
    }

    public static <T> HisResponse<T> fail(String errorMessage) {
        HisResponse<T> response = new HisResponse<>();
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
