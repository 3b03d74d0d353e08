// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.operation.OperationServiceHelper: applies an operation to
// bills of the in-memory store (delete removes them; submit, audit and the like move their status fields) and records it.
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.host.Store;

public class OperationServiceHelper {

    /** operation key -> the field it sets and the value. */
    private static final Map<String, String[]> STATUS = new HashMap<>();

    static {
        STATUS.put("submit", new String[]{"billstatus", "B"});
        STATUS.put("unsubmit", new String[]{"billstatus", "A"});
        STATUS.put("audit", new String[]{"billstatus", "C"});
        STATUS.put("unaudit", new String[]{"billstatus", "B"});
        STATUS.put("enable", new String[]{"enable", "1"});
        STATUS.put("disable", new String[]{"enable", "0"});
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks,
            OperateOption option) {
        OperationResult result = new OperationResult();
        for (Object pk : pks) {
            DynamicObject bill = Store.get(entityNumber, pk);
            if (bill == null) {
                result.addError(pk, "数据不存在。");
                continue;
            }
            String[] status = STATUS.get(operationKey);
            if ("delete".equals(operationKey)) {
                Store.delete(entityNumber, pk);
            } else if (status != null) {
                bill.set(status[0], status[1]);
                Store.save(bill);
            }
            result.getSuccessPkIds().add(pk);
        }
        Store.recordCall("bos", "OperationServiceHelper", "executeOperate",
                new Object[]{operationKey, entityNumber, Arrays.asList(pks)}, result.getSuccessPkIds());
        return result;
    }
}
