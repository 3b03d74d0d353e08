// Part of the stand-in host (not a platform class): the hrcs app's IHRCSActivityService. Activity schemes
// (hrcs_activityscheme: number, version, entitynumber) and task instances (hrcs_activityins) are store rows; the task
// actions (assign, consent, terminate) are recorded by HRMServiceHelper and answered from their arguments.
package kd.host.apps.hrcs;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.host.Store;

public class HRCSActivityService {

    private static final String SCHEME = "hrcs_activityscheme";

    /** The (number, version) of the activity scheme the bill's workflow uses: the first one for its entity. */
    public Pair<String, String> getSchemeFromWorkflow(DynamicObject bill) {
        QFilter forEntity = new QFilter("entitynumber", "=", bill.getDataEntityType().getName())
                .or(QFilter.isNull("entitynumber"));
        List<DynamicObject> schemes = Store.query(SCHEME, forEntity);
        if (schemes.isEmpty()) {
            throw new KDBizException("No activity scheme for " + bill.getDataEntityType().getName() + ".");
        }
        return Pair.of(schemes.get(0).getString("number"), schemes.get(0).getString("version"));
    }

    public DynamicObject getActivitySchemeByNumberAndVersion(String select, String number, String version) {
        List<DynamicObject> schemes = Store.query(SCHEME, new QFilter("number", "=", number),
                new QFilter("version", "=", version));
        return schemes.isEmpty() ? null : schemes.get(0);
    }

    /** Binds the task instance to the bill it works on. */
    public void updateTaskBindBillInfo(Long instanceId, String bizBillId, Object billNo) {
        DynamicObject instance = Store.get("hrcs_activityins", instanceId);
        if (instance != null) {
            instance.set("bizBillId", bizBillId);
            instance.set("billno", billNo);
            Store.save(instance);
        }
    }

    public void assignTask(Long instanceId, List<Long> handlerIds, String opinion) {
    }

    public void batchAssignTask(List<Long> instanceIds, List<Long> handlerIds, String opinion) {
    }

    public void consentTask(Long instanceId, String opinion) {
    }

    public void batchConsentTask(List<Long> instanceIds, String opinion) {
    }

    public void terminateTask(Long instanceId, String opinion) {
    }

    /** Revokes the tasks of the bills: succeeds for each bill. */
    public OperationResult batchRevocation(List<String> bizBillIds, Long userId) {
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        result.getSuccessPkIds().addAll(bizBillIds);
        return result;
    }
}
