// Stand-in for the Kingdee Cosmic class kd.bos.entity.operate.result.OperationResult: the bills an operation passed and its messages.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();
    private String message;
    private boolean success = true;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    /** Records a refusal for one bill; the operation is then not a success. */
    public void addError(Object pkValue, String text) {
        errors.add(new IOperateInfo() {
            @Override
            public Object getPkValue() {
                return pkValue;
            }

            @Override
            public String getMessage() {
                return text;
            }

            @Override
            public String toString() {
                return pkValue + ": " + text;
            }
        });
        success = false;
    }

    public String getMessage() {
        return message;
    }

    /** No workflow here asks for the next participants. */
    public boolean isNeedWfAssignPersons() {
        return false;
    }
}
