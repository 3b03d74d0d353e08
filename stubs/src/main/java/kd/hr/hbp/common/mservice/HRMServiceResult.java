// Stand-in for the Kingdee platform class kd.hr.hbp.common.mservice.HRMServiceResult: the answer of an HR micro-service (success, message, data).
package kd.hr.hbp.common.mservice;

public class HRMServiceResult {

    private boolean success;
    private String message;
    private Object returnData;

    public static HRMServiceResult success() {
        HRMServiceResult result = new HRMServiceResult();
        result.success = true;
        return result;
    }

    public static HRMServiceResult fail(String message) {
        return fail(message, null);
    }

    public static HRMServiceResult fail(String message, Object returnData) {
        HRMServiceResult result = new HRMServiceResult();
        result.message = message;
        result.returnData = returnData;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getReturnData() {
        return returnData;
    }

    public void setReturnData(Object returnData) {
        this.returnData = returnData;
    }
}
