// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.operation.OperationServiceHelper: applies an operation to
// bills of the in-memory store (delete removes them; submit, audit and the like move their status fields) and records it.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.host.Store;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmEnum;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;

public class OperationServiceHelper {

    /** operation key -> the field it sets and the value. */
    private static final Map<String, String[]> STATUS = new HashMap<>();

    static {
        STATUS.put("submit", new String[]{"billstatus", "B"});
        STATUS.put("submiteffect", new String[]{"billstatus", "C"});
        STATUS.put("unsubmit", new String[]{"billstatus", "A"});
        STATUS.put("audit", new String[]{"billstatus", "C"});
        STATUS.put("unaudit", new String[]{"billstatus", "B"});
        STATUS.put("enable", new String[]{"enable", "1"});
        STATUS.put("disable", new String[]{"enable", "0"});
        STATUS.put("terminate", new String[]{"handlestatus", "3"});
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks,
            OperateOption option) {
        OperationResult result = new OperationResult();
        Map<Object, String> refused = confirmTemplate(operationKey, entityNumber, pks);
        for (Object pk : pks) {
            DynamicObject bill = Store.get(entityNumber, pk);
            if (bill == null || refused.get(pk) != null) {
                result.addError(pk, bill == null ? "数据不存在。" : refused.get(pk));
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

    /**
     * The operation plug-in the app's metadata puts on its confirm operations (begin sign, archive, ...): "pre" + key
     * checks the bills with the operation's template, the key runs the template; a sign activity stands for its bill.
     */
    private static Map<Object, String> confirmTemplate(String operationKey, String entityNumber, Object[] pks) {
        Map<Object, String> refused = new HashMap<>();
        boolean check = operationKey.startsWith("pre");
        MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(check ? operationKey.substring(3) : operationKey);
        if (template == null) {
            return refused;
        }
        Map<Long, Object> pkByBill = new LinkedHashMap<>();
        List<DynamicObject> bills = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject row = Store.get(entityNumber, pk);
            DynamicObject bill = row == null || row.getDynamicObject("signapply") == null ? row : row.getDynamicObject("signapply");
            if (bill != null) {
                bills.add(bill);
                pkByBill.put(bill.getLong("id"), pk);
            }
        }
        Map<Long, String> errors = check ? template.validate(bills.toArray(new DynamicObject[0]))
                : template.doOperation(new ArrayList<>(pkByBill.keySet()));
        if (errors != null) {
            errors.forEach((id, message) -> refused.put(pkByBill.get(id), message));
        }
        return refused;
    }
}
