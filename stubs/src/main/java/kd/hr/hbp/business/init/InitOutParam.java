// Stand-in for the Kingdee platform's result of an init-data run (AbstractInitDomainDataService.getInitOutParam()): per import row, its errors or the row it became.
package kd.hr.hbp.business.init;

import java.util.LinkedHashMap;
import java.util.Map;

public class InitOutParam {

    /** import row id -> error messages */
    private final Map<Long, String> errors = new LinkedHashMap<>();
    /** import row id -> id of the business row saved ("" while only validated) */
    private final Map<Long, String> successes = new LinkedHashMap<>();

    public void addErrorMsg(Long mid, String message) {
        errors.merge(mid, message, (old, add) -> old + add);
        successes.remove(mid);
    }

    public void addSuccessMsg(Long mid, String bizId, String message) {
        if (!errors.containsKey(mid)) {
            successes.put(mid, bizId);
        }
    }

    public Map<Long, String> getErrors() { return errors; }
    public Map<Long, String> getSuccesses() { return successes; }
}
