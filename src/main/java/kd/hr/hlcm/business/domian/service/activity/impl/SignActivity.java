/*
 * Manages the workflow activities of a contract sign application. It creates one activity record
 * per configured activity and updates the application and its current activity when a workflow
 * message arrives. It also drives remote task and workflow services to assign, consent, terminate
 * or revoke activity instances. State is shared through two entities: hlcm_activity rows linked by
 * signapply, and the hlcm_contractapplybase bill. Both store the current activity instance in
 * activityins. Remote calls are wrapped in TX.notSupported so they run outside the caller's
 * transaction, and single termination marks open activities terminated, cancels signing, then ends
 * the task and process in that order.
 */
package kd.hr.hlcm.business.domian.service.activity.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.service.WorkflowService;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.ActivityRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.utils.ActivityUtils;
import kd.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.ProcessStatusEnum;
import kd.hr.hlcm.common.enums.SignStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.sdk.hr.hlcm.business.activity.ISignActivityExt;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 合同签署活动公共服务实现类
 */
public class SignActivity implements ISignActivity {

    private static final Log LOGGER = LogFactory.getLog(SignActivity.class);

    /**
     * Keys read from the workflow message in handleMessage; sla carries a number of hours as text.
     */
    private static final String ACTIVITY_ID = "activityId";

    private static final String INSTANCE_ID = "instanceId";

    private static final String BIZ_BILL_ID = "bizBillId";

    private static final String SLA = "sla";

    /**
     * Helper for hlcm_activity rows; each row ties one configured activity to one sign application
     * through the signapply field.
     */
    private static final HRBaseServiceHelper ACTIVITY_SERVICE_HELPER =
        new HRBaseServiceHelper("hlcm_activity");

    private static final HRBaseServiceHelper APPLY_SERVICE_HELPER =
        new HRBaseServiceHelper("hlcm_contractapplybase");

    /**
     * Properties loaded from the activity scheme: each scheme entry's activity and its business
     * object.
     */
    private static final String ACTIVITY_PLAN_SELECT_PROPERTIES =
        "actschemeentry.activity,actschemeentry.actbizobj";

    /**
     * Rebuilds the activity rows of one application inside a required transaction. It resolves the
     * scheme from the workflow, replaces existing rows with one per id in activityIds and stores
     * the scheme id on the application. An empty list saves no rows but still sets activityplan;
     * duplicate ids give duplicate rows.
     */
    @Override
    public void initAllActivity(Long signApplyId, List<Long> activityIds) {
        LOGGER.info("init all activity signApplyId:{}", signApplyId);
        TXHandle txHandle = TX.required();
        try {
            DynamicObject signApply = APPLY_SERVICE_HELPER.loadSingle(signApplyId);
            // The pair's key and value are passed as the number and version arguments of
            // getActivitySchemeByNumberAndVersion below.
            Pair<String, String> scheme = (Pair<String, String>)HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSActivityService", "getSchemeFromWorkflow", new Object[] {signApply});
            LOGGER.info("get activity scheme:{}", scheme);
            DynamicObject activityPlan =
                (DynamicObject)HRMServiceHelper.invokeHRMPService("hrcs",
                    "IHRCSActivityService", "getActivitySchemeByNumberAndVersion", new Object[] {
                        ACTIVITY_PLAN_SELECT_PROPERTIES, scheme.getKey(), scheme.getValue()});
            LOGGER.info("get activity plan:{}", activityPlan.getLong("id"));
            List<DynamicObject> activities = new ArrayList<>(activityIds.size());
            QFilter signBillFilter = new QFilter("signapply", "=", signApplyId);
            if (ACTIVITY_SERVICE_HELPER.isExists(signBillFilter)) {
                LOGGER.warn("sign bill pkId|{} isExists activity deletePreActivity by system", signApplyId);
                this.deletePreActivity(signApplyId);
            }
            // One user id and one timestamp are shared by every row of the batch, so all rows get
            // identical creation and modification values.
            long currUserId = RequestContext.get().getCurrUserId();
            Date now = new Date();
            for (Long activityId : activityIds) {
                DynamicObject activity = ACTIVITY_SERVICE_HELPER.generateEmptyDynamicObject();
                activity.set("signapply", signApplyId);
                activity.set("activity", activityId);
                activity.set("creator", currUserId);
                activity.set("createtime", now);
                activity.set("modifier", currUserId);
                activity.set("modifytime", now);
                // Person and organisation fields are copied from the application so each activity
                // row can be filtered on its own.
                activity.set("person", signApply.get("person"));
                activity.set("org", signApply.get("org"));
                activity.set("adminororg", signApply.get("adminororg"));
                activity.set("ermanperorg", signApply.get("ermanperorg"));
                activities.add(activity);
            }
            ACTIVITY_SERVICE_HELPER.save(activities.toArray(new DynamicObject[0]));
            signApply.set("activityplan", activityPlan.getLong("id"));
            APPLY_SERVICE_HELPER.updateOne(signApply);

        } catch (Exception exp) {
            // Marking rollback before rethrowing undoes the delete, the inserts and the
            // application update together; close in finally ends the transaction in both paths.
            txHandle.markRollback();
            throw exp;
        } finally {
            txHandle.close();
        }
    }

    /**
     * Applies a workflow step to the bill and its matching activity row. It sets the business
     * status, the current instance, the pending state and the deadline, lets extension plugins
     * adjust both objects, and saves them. It then updates the remote task binding outside the
     * transaction.
     */
    @Override
    public void handleMessage(JSONObject message) {
        Long activityId = message.getLong(ACTIVITY_ID);
        Long instanceId = message.getLong(INSTANCE_ID);
        Long bizBillId = message.getLong(BIZ_BILL_ID);
        String sla = message.getString(SLA);

        // A null status means the activity maps to no business status, so the bill's
        // businessstatus is left unchanged.
        BusinessStatusEnum businessStatusEnum = ActivityUtils.getBusinessStatus(activityId);

        DynamicObject signBill =
            APPLY_SERVICE_HELPER.queryOne("billno,businessstatus,deadline,signstatus,activityins", bizBillId);

        QFilter signBillFilter = new QFilter("signapply", "=", bizBillId);
        QFilter activityFilter = new QFilter("activity", "=", activityId);

        // Finds the row for this bill and activity; the instance id, pending state and deadline
        // are then written to it.
        DynamicObject curActivity = ACTIVITY_SERVICE_HELPER.queryOne("activityins,deadline,processstatus",
            new QFilter[] {signBillFilter, activityFilter});
        if (businessStatusEnum != null) {
            LOGGER.info("handleMessage bizBillId:{},activityId:{},businessStatus:{}", bizBillId, activityId,
                businessStatusEnum.getCombKey());
            // Reaching the CHECK status also marks signing as complete on the bill.
            if (businessStatusEnum == BusinessStatusEnum.CHECK) {
                signBill.set("signstatus", SignStatusEnum.COMPLETE_SIGN.getCombKey());
            }
            signBill.set("businessstatus", businessStatusEnum.getCombKey());
        } else {
            LOGGER.info("handleMessage bizBillId:{},activityId:{},businessStatus:{}", bizBillId, activityId, "null");
        }
        // 记录当前动作实例及待办状态
        signBill.set("activityins", instanceId);
        curActivity.set("activityins", instanceId);
        curActivity.set("processstatus", ProcessStatusEnum.PENDING.getValue());
        // sla is read as hours: "24" sets both deadlines to now plus 24 hours. An empty value or
        // "0" clears only the bill's deadline, and the activity keeps its old one. Text that is
        // not a number makes Long.parseLong throw.
        if (HRStringUtils.isNotEmpty(sla) && Long.parseLong(sla) != 0L) {
            Date deadline = HRDateTimeUtils.addHour(new Date(), Long.parseLong(sla));
            signBill.set("deadline", deadline);
            curActivity.set("deadline", deadline);
        } else {
            signBill.set("deadline", null);
        }
        // Extension hooks get the bill, the activity and the raw message before saving, so any
        // values they set are persisted by the two updates below.
        HRPluginProxy<ISignActivityExt> hrPluginProxy = HRPlugInProxyFactory.create(null, ISignActivityExt.class,
            "kd.sdk.hr.hlcm.business.activity.ISignActivityExt", null);
        hrPluginProxy.callReplace(hrPlugin -> {
            hrPlugin.setSignBillValue(signBill,message);
            hrPlugin.setCurActivityValue(curActivity,message);
            return null;
        });
        ACTIVITY_SERVICE_HELPER.updateOne(curActivity);
        APPLY_SERVICE_HELPER.updateOne(signBill);
        // The remote binding call runs with the caller's transaction suspended.
        try (TXHandle txHandle = TX.notSupported()) {
            String taskSwitch = message.getString("taskSwitch");
            LOGGER.info("impl.SignActivity.handleMessage.taskSwitch:{}", taskSwitch);
            String paramId = "";
            // With taskSwitch "3" the task is bound to the activity row id; any other value binds
            // it to the bill id.
            if (HRStringUtils.equals("3", taskSwitch)) {
                paramId = String.valueOf(curActivity.getLong("id"));
            } else {
                paramId = String.valueOf(bizBillId);
            }
            // 更新任务绑定信息
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService",
                    "updateTaskBindBillInfo", new Object[] {instanceId, paramId, signBill.get("billno")});
        }

        LOGGER.info("handleMessage end bizBillId:{},activityId:{}", bizBillId, activityId);
    }

    /**
     * Only forces termination of the task and process for each bill; unlike terminateActivity it
     * leaves activity statuses and signing unchanged.
     */
    @Override
    public void batchTerminateActivities(List<Long> signBillIds) {
        signBillIds.forEach(this::abandonForce);
    }

    /**
     * Order matters: open rows are marked terminated, then signing is cancelled, then the current
     * task is claimed and terminated and the process instance abandoned.
     */
    @Override
    public void terminateActivity(DynamicObject signApplyDy) {
        long pkValue = signApplyDy.getLong("id");
        // 待办状态调整为已终止
        this.handleProcessStatus(pkValue);
        // 取消签署
        this.cancel(signApplyDy);
        // 强制终止任务及流程
        this.abandonForce(pkValue);
    }

    /**
     * Same sequence, preceded by ending the shared-center task for formId. A failure there is only
     * logged, so local termination still proceeds.
     */
    @Override
    public void terminateActivity(DynamicObject signApplyDy, String formId) {
        long pkValue = signApplyDy.getLong("id");
        // 终止或删除共享中心任务
        try {
            this.terminateOrDeleteTask(signApplyDy, formId, null);
        } catch (Exception exe) {
            LOGGER.error("SignActivity.terminateActivity.terminateOrDeleteTask", exe);
        }
        // 待办状态调整为已终止
        this.handleProcessStatus(pkValue);
        // 取消签署
        this.cancel(signApplyDy);
        // 强制终止任务及流程
        this.abandonForce(pkValue);
    }

    /**
     * Does nothing when the shared service center is switched off. Otherwise it asks the hstc task
     * service to end the tasks of one bill. The bill id maps to an info map with currentPersonId
     * 0, and the operator is the current user, or null when showWay is "hstc".
     */
    @Override
    public void terminateOrDeleteTask(DynamicObject signApplyDy, String formId, String showWay) {
        LOGGER.info("SignActivity.terminateOrDeleteTask.signApplyDy={},formId={}", signApplyDy, formId);
        boolean openHrssc = HRBaseDataConfigUtil.getOpenhrssc();
        if (!openHrssc) {
            LOGGER.warn("hlcm.SignActivity.terminateOrDeleteTask, openHrssc is false");
            return;
        }
        Map<Long, Map<String, Long>> billIdMap = new HashMap<>(2);
        Map<String, Long> billInfo = new HashMap<>(2);
        billInfo.put("currentPersonId", 0L);
        billIdMap.put(signApplyDy.getLong("id"), billInfo);
        Map<String, Object> params = new HashMap<>(2);
        params.put("operatorId", RequestContext.get().getCurrUserId());
        if (HRStringUtils.equals("hstc", showWay)) {
            // 展示方式为 hstc 时操作人置为空
            params.put("operatorId", null);
        }
        LOGGER.info("terminateOrDeleteTask.HRMServiceHelper.invokeBizService.params={}",params);
        Object result
            = HRMServiceHelper.invokeBizService("ssc", "hstc",
            "ITaskService", "terminateOrDeleteTask",
            new Object[] {formId, billIdMap, params});
        LOGGER.info("SignActivity.terminateOrDeleteTask={}", result);
    }

    /**
     * Cancels signing with the caller's transaction suspended, so the cancellation does not roll
     * back with it.
     */
    private void cancel(DynamicObject signApplyDy) {
        try (TXHandle txHandle = TX.notSupported()) {
            ISignManageService.getInstance().cancel(signApplyDy);
        }
    }

    /**
     * Accepts any number of application ids: their activity rows are deleted and activityplan is
     * reset to 0 on the matching applications.
     */
    @Override
    public void deletePreActivity(Object... signApplyIds) {
        // 1. 删除已有动作
        QFilter billFilter = new QFilter("signapply", "in", signApplyIds);
        ACTIVITY_SERVICE_HELPER.deleteByFilter(new QFilter[] {billFilter});
        // 2. 活动方案id置空
        QFilter idFilter = new QFilter("id", "in", signApplyIds);
        DynamicObject[] signBills = APPLY_SERVICE_HELPER.query("activityplan", new QFilter[] {idFilter});
        Stream.of(signBills).forEach(entity -> entity.set("activityplan", 0L));
        APPLY_SERVICE_HELPER.update(signBills);
    }

    /**
     * Hands the activity instance to the given handlers through the remote service; a null or
     * empty instance id is ignored.
     */
    @Override
    public void assignTask(Long activityInsId, List<Long> handlerIds) {
        if (HRObjectUtils.isEmpty(activityInsId)) {
            return;
        }
        LOGGER.info("assignTask activityInsId:{},handlerIds:{}", activityInsId, handlerIds.toString());
        try (TXHandle txHandle = TX.notSupported()) {
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService",
                "assignTask", new Object[] {activityInsId, handlerIds, ""});
        }
        LOGGER.info("assignTask end");
    }

    /**
     * Batch form of assignTask; a null or empty id list returns without a remote call.
     */
    @Override
    public void batchAssignTask(List<Long> activityInsIds, List<Long> handlerIds) {
        if (activityInsIds == null || activityInsIds.size() == 0) {
            return;
        }
        LOGGER.info("batchAssignTask activityInsIds:{},handlerIds:{}", activityInsIds, handlerIds.toString());
        try (TXHandle txHandle = TX.notSupported()) {
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService",
                "batchAssignTask", new Object[] {activityInsIds, handlerIds, ""});
        }
        LOGGER.info("batchAssignTask end");
    }

    /**
     * The overloads without a user id act for the current request user.
     */
    @Override
    public void assignAndConsentTask(Long activityInsId, String formId) {
        Long currUserId = RequestContext.get().getCurrUserId();
        assignAndConsentTask(activityInsId, currUserId, formId);
    }

    @Override
    public void batchAssignAndConsentTask(List<Long> activityInsIds, String formId) {
        Long currUserId = RequestContext.get().getCurrUserId();
        batchAssignAndConsentTask(activityInsIds, currUserId, formId);
    }

    /**
     * Claims and approves one instance for userId, but only if it exists and its bindbizkey equals
     * formId. Otherwise it returns silently without error. Assignment and consent run as two
     * separate remote calls outside the transaction.
     */
    @Override
    public void assignAndConsentTask(Long activityInsId, Long userId, String formId) {
        LOGGER.info("assignAndConsentTask activityInsId:{},userId:{},formId:{}", activityInsId, userId, formId);
        if (HRObjectUtils.isEmpty(activityInsId)) {
            return;
        }
        // 验证任务的准确性
        if (!CommonRepository.isExists("hrcs_activityins",new QFilter[] {new QFilter("id", "=", activityInsId),
                new QFilter("bindbizkey", "=", formId)})) {
            return;
        }
        assignTask(activityInsId, Lists.newArrayList(userId));
        try (TXHandle txHandle = TX.notSupported()) {
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService",
                "consentTask", new Object[] { activityInsId, "" });
        }

        LOGGER.info("assignAndConsentTask end");
    }

    /**
     * Only instances that exist and are bound to formId go on. For example, 3 ids of which 2 match
     * give 2 claimed and approved tasks, and none matching returns early.
     */
    @Override
    public void batchAssignAndConsentTask(List<Long> activityInsIds, Long userId, String formId) {
        LOGGER.info("batchAssignAndConsentTask activityInsIds:{},userId:{},formId:{}", activityInsIds, userId, formId);
        if (activityInsIds == null || activityInsIds.size() == 0) {
            return;
        }
        // 验证任务的准确性
        DynamicObject[] activityIns = CommonRepository.query("hrcs_activityins","id",new QFilter[] {
                new QFilter("id", "in", activityInsIds),
                new QFilter("bindbizkey", "=", formId)});
        if (activityIns.length == 0) {
            return;
        }

        this.handlebatchAssignAndConsentTask(Arrays.stream(activityIns).map(ins -> ins.getLong("id")).collect(Collectors.toList()), userId);

        LOGGER.info("batchAssignAndConsentTask end");
    }

    @Override
    public void assignAndConsentTask(Long activityInsId, SignTabEnum signTabEnum) {
        Long currUserId = RequestContext.get().getCurrUserId();
        assignAndConsentTask(activityInsId, currUserId, signTabEnum);
    }

    @Override
    public void batchAssignAndConsentTask(List<Long> activityInsIds, SignTabEnum signTabEnum) {
        Long currUserId = RequestContext.get().getCurrUserId();
        batchAssignAndConsentTask(activityInsIds, currUserId, signTabEnum);
    }

    /**
     * Same as the formId variant, but the instance is checked against the activity id carried by
     * the sign tab.
     */
    @Override
    public void assignAndConsentTask(Long activityInsId, Long userId, SignTabEnum signTabEnum) {
        LOGGER.info("assignAndConsentTask activityInsId:{},userId:{},signTabEnum:{}", activityInsId, userId, signTabEnum);
        if (HRObjectUtils.isEmpty(activityInsId)) {
            return;
        }
        // 验证任务的准确性
        if (!CommonRepository.isExists("hrcs_activityins",new QFilter[] {new QFilter("id", "=", activityInsId),
                new QFilter("activity.id", "=", signTabEnum.getActivityId())})) {
            return;
        }
        assignTask(activityInsId, Lists.newArrayList(userId));
        try (TXHandle txHandle = TX.notSupported()) {
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService",
                    "consentTask", new Object[] { activityInsId, "" });
        }
        LOGGER.info("assignAndConsentTask end");
    }

    /**
     * Filters the ids to instances of the sign tab's activity before claiming and approving them
     * in bulk.
     */
    @Override
    public void batchAssignAndConsentTask(List<Long> activityInsIds, Long userId, SignTabEnum signTabEnum) {
        LOGGER.info("batchAssignAndConsentTask activityInsIds:{},userId:{},signTabEnum:{}", activityInsIds, userId, signTabEnum);
        if (activityInsIds == null || activityInsIds.size() == 0) {
            return;
        }
        // 验证任务的准确性
        DynamicObject[] activityIns = CommonRepository.query("hrcs_activityins","id",new QFilter[] {
                new QFilter("id", "in", activityInsIds),
                new QFilter("activity.id", "=", signTabEnum.getActivityId())});
        if (activityIns.length == 0) {
            return;
        }

        this.handlebatchAssignAndConsentTask(Arrays.stream(activityIns).map(ins -> ins.getLong("id")).collect(Collectors.toList()), userId);
        LOGGER.info("batchAssignAndConsentTask end");
    }

    /**
     * Claims all instances for one user, approves them in one remote call, then marks the local
     * activity rows processed with the current time. If a remote call throws, the local rows are
     * left untouched.
     */
    private void handlebatchAssignAndConsentTask(List<Long> activityInsIds, Long userId) {
        // 认领任务
        this.batchAssignTask(activityInsIds,Lists.newArrayList(userId));
        // 批量处理任务
        try (TXHandle txHandle = TX.notSupported()) {
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService",
                "batchConsentTask", new Object[] {activityInsIds, ""});
        }

        // 批量更新待办状态为已处理状态
        DynamicObject[] activities = ACTIVITY_SERVICE_HELPER.query(String.join(",","processstatus",
                        "processtime"),new QFilter[]{
                new QFilter("activityins", "in", activityInsIds)});
        Arrays.stream(activities).forEach(activity -> {
            activity.set("processstatus", ProcessStatusEnum.PROCESSED.getValue());
            activity.set("processtime", new Date());
        });
        ACTIVITY_SERVICE_HELPER.update(activities);
    }

    /**
     * 强制终止
     *
     * @param businessKey
     *            业务id
     */
    private void abandonForce(Long businessKey) {
        // A null key is logged and ignored; otherwise the key is the sign application id.
        LOGGER.info("begin abandonForce businessKey|{}", businessKey);
        if (Objects.isNull(businessKey)) {
            LOGGER.warn("abandonForce businessKey is null");
            return;
        }

        DynamicObject signApply = APPLY_SERVICE_HELPER.queryOne("activityins.id", businessKey);
        long activityInsId = signApply.getLong("activityins.id");
        // A zero instance id means the bill has no current task, so claiming and terminating are
        // skipped.
        if (activityInsId != 0) {
            // The task is claimed by the current user first and then terminated in a separate
            // call.
            this.assignTask(activityInsId, Lists.newArrayList(RequestContext.get().getCurrUserId()));
            try (TXHandle txHandle = TX.notSupported()) {
                HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService",
                        "terminateTask", new Object[] {activityInsId, ""});
            }
        }

        WorkflowService workflowService =
            (WorkflowService)ServiceFactory.getService(IWorkflowService.class);
        ManagementService managementService = workflowService.getManagementService();
        // The workflow process is found by the bill id as text; if there is none, nothing more is
        // done.
        Long procInstId = workflowService.getProcessInstanceIdByBusinessKey(businessKey.toString());
        if (HRObjectUtils.isEmpty(procInstId) || procInstId == 0) {
            return;
        }
        try {
            try (TXHandle txHandle = TX.notSupported()) {
                managementService.abandonProInstance(procInstId);
            }
        } catch (Exception exp) {
            LOGGER.error("abandonForce businessKey|{} error", businessKey, exp);
        }
        LOGGER.info("abandonForce businessKey|{} success", businessKey);
    }

    /**
     * Maps each given bill to its current or next pending activity. Activity rows are grouped by
     * their signapply and matched back to the bill by id. A bill with no rows is absent from the
     * map, and a bill with no next activity maps to null.
     */
    @Override
    public Map<DynamicObject, DynamicObject> getNextActivityMap(DynamicObject[] signBills) {
        List<Long> ids = new ArrayList<>(signBills.length);
        Map<Long, DynamicObject> signBillMap = new HashMap<>(signBills.length);
        Arrays.stream(signBills).forEach(signBill -> {
            long id = signBill.getLong("id");
            ids.add(id);
            signBillMap.put(id, signBill);
        });
        DynamicObject[] activityArray = ActivityRepository.getInstance().querySignApplyActivities(ids);
        Map<DynamicObject, List<DynamicObject>> signApplyActivitiesMap = Arrays.stream(activityArray)
            .collect(Collectors.groupingBy(activity -> activity.getDynamicObject("signapply")));
        Map<DynamicObject, DynamicObject> nextActivityMap = new HashMap<>(signBills.length);
        signApplyActivitiesMap.forEach((signApply, activities) -> {
            DynamicObject signBill = signBillMap.get(signApply.getLong("id"));
            nextActivityMap.put(signBill, getNextActivity(signBill, activities));
        });
        return nextActivityMap;
    }

    /**
     * 判断签署申请单下是否存在指定业务对象的动作
     *
     * @param signBillId
     *            签署申请单id
     * @param formId
     *            动作业务对象编码
     * @return 是否存在
     */
    @Override
    public boolean isExistActivity(long signBillId, String formId) {
        // Matches on the activity's business object number together with the application id.
        QFilter[] filters = {new QFilter("activity.bizobj.number", "=", formId),
            new QFilter("signapply", "=", signBillId)};
        return HLCMCommonRepository.exist("hlcm_activity", filters);
    }

    /**
     * Revokes the remote instances of the given bills. Only ids that have at least one instance
     * record are forwarded. A bill with several instances appears more than once. An unsuccessful
     * result or an exception is only logged.
     */
    @Override
    public void batchRevocation(List<String> bizBillIds, Long userId) {
        HRBaseServiceHelper insHelper = new HRBaseServiceHelper("hrcs_activityins");
        DynamicObject[] queryResult = insHelper.query("bizBillId",
            new QFilter[] {new QFilter("bizBillId", "in", bizBillIds)});
        List<String> bizBillIdsWithIns = Stream.of(queryResult).map(dy -> dy.getString("bizBillId"))
            .collect(Collectors.toList());
        LOGGER.info("batchRevocation_bizBillIdsWithIns_size:{}", bizBillIds.toString());
        if (CollectionUtils.isEmpty(bizBillIdsWithIns)) {
            LOGGER.info("batchRevocation_bizBillIdsWithIns_null");
            return;
        }
        try {
            try (TXHandle txHandle = TX.notSupported()) {
                OperationResult result = (OperationResult)HRMServiceHelper.invokeHRMPService("hrcs",
                    "IHRCSActivityService", "batchRevocation", new Object[] {bizBillIdsWithIns, userId});
                LOGGER.info("IHRCSActivityService_batchRevocation_result|{}", JSON.toJSONString(result));
                if (!result.isSuccess()) {
                    LOGGER.error("IHRCSActivityService_batchRevocation_result_message|{}", result.getMessage());
                }
            }
        } catch (Exception exp) {
            LOGGER.error("batchRevocation_bizBillIds_error", exp);
        }
    }

    @Override
    public void batchDealShareCenterTask() {}

    /**
     * 获取当前任务/下一个待处理任务
     *
     * @param signBill
     *            签署申请单据
     * @param activities
     *            签署申请单下已设置的动作
     * @return 当前任务/下一个待处理任务
     */
    private DynamicObject getNextActivity(DynamicObject signBill, List<DynamicObject> activities) {
        // Rows are sorted in place by activity number, ignoring case, so list order defines the
        // step order.
        activities.sort((e1, e2) -> e1.getString("activity.number")
            .compareToIgnoreCase(e2.getString("activity.number")));
        long activityInsId = signBill.getLong("activityins.id");
        String handStatus = signBill.getString("handlestatus");
        // Finished or archived bills have no next activity.
        if (HRStringUtils.equals(handStatus, HandleStatusEnum.PROCESSEND.getCombKey())
            || HRStringUtils.equals(handStatus, HandleStatusEnum.ARCHIVE.getCombKey())) {
            return null;
        }
        // A bill in process with no current instance starts at the first sorted activity; grouping
        // never yields an empty list, so get(0) has an element.
        if (activityInsId == 0 && HRStringUtils.equals(handStatus, HandleStatusEnum.PROCESSIN.getCombKey())) {
            return activities.get(0);
        }
        // Returns the row after the one holding the current instance. With sorted A, B, C and the
        // instance on B, C is returned; on C or on none, the result is null.
        for (int i = 0; i < activities.size() - 1; i++) {
            if (activityInsId == activities.get(i).getLong("activityins.id")) {
                return activities.get(i + 1);
            }
        }
        return null;
    }

    /**
     * 处理合同待办状态为已终止
     *
     * @param pkValue
     *            签署申请单id
     */
    private void handleProcessStatus(long pkValue) {
        // Only pending, processing and processing-failed rows of the application become
        // terminated; processed rows keep their status, and no update runs when none match.
        QFilter signApplyIdFilter = new QFilter("signapply", "=", pkValue);
        List<String> activityStatusList =
            Lists.newArrayList(ProcessStatusEnum.PENDING.getValue(), ProcessStatusEnum.PROCESSING.getValue(),
                ProcessStatusEnum.PROCESSING_FAIL.getValue());
        QFilter processStatusFilter = new QFilter("processstatus", "in", activityStatusList);
        DynamicObject[] activities = CommonRepository.query("hlcm_activity", "processstatus",
            new QFilter[] {signApplyIdFilter, processStatusFilter});
        if (activities.length == 0) {
            return;
        }

        Stream.of(activities).forEach(activity -> activity.set("processstatus",
            ProcessStatusEnum.TERMINATED.getValue()));

        CommonRepository.updateDynamicObject("hlcm_activity", activities);
    }

}
