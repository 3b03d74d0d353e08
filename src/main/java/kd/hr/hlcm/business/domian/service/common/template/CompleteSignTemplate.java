/*
 * Implements the complete-signing operation of the multi-select confirm flow under operate key
 * compsign. validate loads the current activities of the selected sign bills in one query and
 * fetches their process statuses in one batch. It then marks each bill as passing or failing.
 * doOperation reloads the bills, pairs each with its next activity and hands each pair to the sign
 * management service. The confirm dialogs and the Excel head and data methods supply the texts and
 * export rows used before and after the operation.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.utils.msg.MultiLangEnumBridge;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ActivityRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.service.common.TemplateAnnotation;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.enums.ActivityProcessStatusEnum;

/**
 * hr-hlcm-business
 *
 * @description 完成签署
 */
@TemplateAnnotation(operateKey = "compsign")
public class CompleteSignTemplate implements MulSelectConfirmTemplate {


    @Override
    public String getName() {
        return ResManager.loadKDString("完成签署", "CompleteSignTemplate_0", "hr-hlcm-business");
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("完成签署数据", "CompleteSignTemplate_1", "hr-hlcm-business");
    }

    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要操作完成签署的单据。", "CompleteSignTemplate_2", "hr-hlcm-business");
    }

    @Override
    public String getSingleOkSuccessMessage() {
        return ResManager.loadKDString("完成签署成功。", "CompleteSignTemplate_15", "hr-hlcm-business");
    }

    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        // Holds one entry per distinct bill id: a null value means the bill may be completed, and
        // a non-null value is the reason it may not. Duplicate ids collapse to one entry, and an
        // empty input gives an empty map.
        Map<Long, String> resultMap = new HashMap<>(dynamicObjects.length);
        // 获取当前的活动单据
        final DynamicObject[] activities = ActivityRepository.getInstance().queryCompSignActivities(Arrays.stream(dynamicObjects)
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toList()));
        // 一次性获取当前执行的活动的流程处理状态
        Map<Long, ActivityProcessStatusEnum> activityProcessStatusEnumMap = ISignManageService.getInstance()
                .getActivityProcessStatusEnumMap(activities);

        Arrays.stream(dynamicObjects).forEach(signBill -> {
            long id = signBill.getLong("id");
            // The status map is looked up by the bill id, so a bill whose activity has no status
            // entry yields null here.
            ActivityProcessStatusEnum activityProcessStatusEnum = activityProcessStatusEnumMap.get(id);
            // The enum's description is resolved to the current language; activityStatus stays
            // null when the status itself is null.
            String activityStatus = Optional.ofNullable(activityProcessStatusEnum)
                    .map(ActivityProcessStatusEnum::getDesc)
                    .map(MultiLangEnumBridge::loadKDString)
                    .orElse(null);
            String result = null;
            // Only the pending-completion status passes, leaving the result null. Any other status
            // that has a description puts that description in place of %s, formatted with
            // Locale.ROOT so the result does not depend on the user's locale. A missing status
            // falls back to the generic abnormal-state message.
            if (activityProcessStatusEnum != ActivityProcessStatusEnum.P_COMP_PENDING) {
                result = activityStatus != null ?
                        String.format(Locale.ROOT, ResManager.loadKDString("检测到当前活动状态为%s，不可操作完成签署。", "CompleteSignTemplate_4", "hr-hlcm-business"), activityStatus) :
                        ResManager.loadKDString("检测到当前活动状态存在异常，不可操作完成签署。", "CompleteSignTemplate_13", "hr-hlcm-business");
            }
            resultMap.put(id, result);
        });
        return resultMap;
    }

    @Override
    public Map<Long, String> doOperation(List<Long> ids) {
        // Only failures are recorded. A bill whose handler returns an empty or null message gets
        // no entry, so an empty map means every handled bill succeeded.
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
        DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null, ids);
        // A bill is processed only if it is a key of this map, paired with its next activity.
        // Bills absent from the map are neither processed nor given an entry in the result.
        Map<DynamicObject, DynamicObject> nextActivityMap = ISignActivity.getInstance().getNextActivityMap(signBills);
        nextActivityMap.forEach((signBill, nextActivity) -> {
            String result = ISignManageService.getInstance().completeSignHandler(signBill, nextActivity);
            if (HRStringUtils.isNotEmpty(result)) {
                resultMap.put(signBill.getLong("id"), result);
            }
        });
        return resultMap;
    }

    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue, ConfirmCallBackListener confirmCallBackListener) {
        // The employee name from getActivityEmpName is passed as the argument for the %s
        // placeholder, and the user's OK or Cancel choice goes to the given listener.
        formView.showConfirm(ResManager.loadKDString("操作成功后，将更新%s合同的签署状态为已完成签署，请确认。", "CompleteSignTemplate_5", "hr-hlcm-business", getActivityEmpName(formView, pkValue)),
                MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener) {
        formView.showConfirm(ResManager.loadKDString("操作成功后，将更新所选员工合同的签署状态为已完成签署，请确认。", "CompleteSignTemplate_3", "hr-hlcm-business"), MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        // The base columns come from the sign manage service and the list is appended to, so it
        // must be mutable. The keys islegal and reason hold each bill's verdict and its reason.
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal", ResManager.loadKDString("是否可完成签署", "CompleteSignTemplate_7", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason", ResManager.loadKDString("不可完成签署原因", "CompleteSignTemplate_8", "hr-hlcm-business")));
        return headObjectList;
    }

    @Override
    public List<HRExportHeadObject> getConfirmResultExcelHead(String formId) {
        // Same columns as the pre-confirm sheet, but the labels are worded as outcomes of the
        // finished operation.
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal", ResManager.loadKDString("是否完成签署", "CompleteSignTemplate_11", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason", ResManager.loadKDString("未完成签署原因", "CompleteSignTemplate_12", "hr-hlcm-business")));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues, Map<Object, String> preErrorInfoMap, String formId) {
        // Both export methods build rows from the service's activity-based pre-validation data,
        // with the given error map as the reasons; formId is not passed on.
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, preErrorInfoMap);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues, Map<Object, String> errorMap, String formId) {
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, errorMap);
    }
}
