/*
 * Contract for the service that sets up, advances, assigns and ends the workflow activities of
 * contract sign applications. Callers get the implementation through getInstance, which goes
 * through ServiceFactory, so every caller shares one cached instance.
 */
package kd.hr.hlcm.business.domian.service.activity;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.service.ServiceFactory;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * 合同签署活动公共服务
 */
public interface ISignActivity {

    /**
     * Resolves through ServiceFactory, which throws if no implementation is registered for this
     * interface.
     */
    static ISignActivity getInstance() {
        return ServiceFactory.getService(ISignActivity.class);
    }

    /** 按活动方案初始化签署申请单的全部活动 */
    void initAllActivity(Long signApplyId, List<Long> activityIds);

    /** 处理活动实例创建消息：记录当前活动实例、待办状态和截止时间 */
    void handleMessage(JSONObject message);

    /** 批量终止签署申请单的流程 */
    void batchTerminateActivities(List<Long> signBillIds);

    /** 终止签署申请单的活动 */
    void terminateActivity(DynamicObject signApplyDy);

    /** 终止签署申请单在指定页面的活动 */
    void terminateActivity(DynamicObject signApplyDy, String formId);

    /** 终止或删除共享任务 */
    void terminateOrDeleteTask(DynamicObject signApplyDy, String formId, String showWay);

    /** 删除签署申请单已有的活动 */
    void deletePreActivity(Object... signApplyIds);

    /** 分配任务 */
    void assignTask(Long activityInsId, List<Long> handlerIds);

    /**
     * Batch form of assignTask, taking several activity instances and one handler list.
     */
    void batchAssignTask(List<Long> activityInsIds, List<Long> handlerIds);

    /** 分配并同意任务 */
    void assignAndConsentTask(Long activityInsId, String formId);

    /**
     * The assign-and-consent overloads differ in whether a user id is given and whether the target
     * page is named by form id or by SignTabEnum. Each one has a batch form over a list of
     * activity instances.
     */
    void batchAssignAndConsentTask(List<Long> activityInsIds, String formId);

    void assignAndConsentTask(Long activityInsId, Long userId, String formId);

    void batchAssignAndConsentTask(List<Long> activityInsIds, Long userId, String formId);

    void assignAndConsentTask(Long activityInsId, SignTabEnum signTabEnum);

    void batchAssignAndConsentTask(List<Long> activityInsIds, SignTabEnum signTabEnum);

    void assignAndConsentTask(Long activityInsId, Long userId, SignTabEnum signTabEnum);

    void batchAssignAndConsentTask(List<Long> activityInsIds, Long userId, SignTabEnum signTabEnum);

    /** 签署申请单的当前/下一个待处理活动 */
    Map<DynamicObject, DynamicObject> getNextActivityMap(DynamicObject[] signBills);

    /** 签署申请单下是否存在指定业务对象的活动 */
    boolean isExistActivity(long signBillId, String formId);

    /** 批量撤销活动 */
    void batchRevocation(List<String> bizBillIds, Long userId);

    /** 处理共享中心任务 */
    void batchDealShareCenterTask();
}
