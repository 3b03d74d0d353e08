/*
 * Implements the company-sign action of the multi-select confirmation flow for contract-apply
 * bills. validate looks up company-sign activities for the selected ids and allows only bills
 * whose process status is pending, processing or processing-failed, returning a blocking message
 * for any other. doOperation re-reads the chosen bills and passes each to the sign management
 * service's company-sign handler, keeping non-empty results as failures. The success text tells
 * the user that signing continues in the background and the page should be refreshed later.
 * isShowComment returns true for this action.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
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
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.service.common.TemplateAnnotation;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.enums.ActivityProcessStatusEnum;

@TemplateAnnotation(operateKey = "companysign")
public class CompanySignTemplate implements MulSelectConfirmTemplate {

    @Override
    public String getName() {
        return ResManager.loadKDString("企业签署", "CompanySignTemplate_0",
            "hr-hlcm-business");
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("企业签署数据", "CompanySignTemplate_1",
            "hr-hlcm-business");
    }

    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要进行企业签署的单据。", "CompanySignTemplate_2",
            "hr-hlcm-business");
    }

    @Override
    public String getSingleOkSuccessMessage() {
        return ResManager.loadKDString("已发起企业签署，签署中...请稍后刷新查看", "CompanySignTemplate_15",
            "hr-hlcm-business");
    }

    @Override
    public Boolean isShowComment() {
        return true;
    }


    /**
     * Unlike the begin-sign check, this walks the input objects themselves, so every selected id
     * gets a key in the result, with null meaning the bill passed.
     */
    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        Map<Long, String> resultMap = new HashMap<>(dynamicObjects.length);

        // 获取签署活动
        DynamicObject[] activities = ActivityRepository.getInstance()
            .queryCompanySignActivities(
                Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        // 获取业务状态
        Map<Long, ActivityProcessStatusEnum> activityStatusEnumMap =
            ISignManageService.getInstance().getActivityProcessStatusEnumMap(activities);
        // 允许操作的枚举
        HashSet<Object> companySignStatusSet = Sets.newHashSet(
                ActivityProcessStatusEnum.E_CSIGN_PENDING,
                ActivityProcessStatusEnum.E_CSIGN_PROCESSING,
                ActivityProcessStatusEnum.E_CSIGN_PROCESSING_FAIL);

        // 对获取到的签署对象进行操作校验
        Arrays.stream(dynamicObjects).forEach(signBill -> {
            Long id = signBill.getLong("id");
            ActivityProcessStatusEnum activityProcessStatusEnum = activityStatusEnumMap.get(id);
            String activityStatus = Optional.ofNullable(activityProcessStatusEnum)
                    .map(ActivityProcessStatusEnum::getDesc)
                    .map(MultiLangEnumBridge::loadKDString)
                    .orElse(null);

            String result = null;

            // The allowed set includes processing and processing-failed, so a bill passes while an
            // earlier attempt is in progress or after one failed. HashSet.contains(null) is false,
            // so a bill with no activity status is always rejected here.
            if (!companySignStatusSet.contains(activityProcessStatusEnum)) {
                // A known status yields the formatted current-status message using its localized
                // description. A null status yields the fixed abnormal-state message instead.
                result = activityStatus != null ? String.format(Locale.ROOT, ResManager.loadKDString("检测到当前活动状态为%s，不可操作企业签署。", "CompanySignTemplate_4",
                        "hr-hlcm-business"), activityStatus) :
                        ResManager.loadKDString("检测到当前活动状态存在异常，不可操作企业签署。", "CompanySignTemplate_13",
                                "hr-hlcm-business");
            }

            resultMap.put(id, result);
        });
        return resultMap;
    }

    @Override
    public Map<Long, String> doOperation(List<Long> ids) {
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
        DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null, ids);

        // Every queried bill goes straight to the handler, with no next-activity lookup as in
        // begin-sign; ids the query does not return are skipped without any entry.
        Arrays.stream(signBills).forEach(signBill -> {
            String result = ISignManageService.getInstance().companySignHandler(signBill);
            // Handler results that isNotEmpty rejects count as success, so only failure texts
            // reach the map, keyed by bill id.
            if (HRStringUtils.isNotEmpty(result)) {
                resultMap.put(signBill.getLong("id"), result);
            }
        });
        return resultMap;
    }

    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue,
                                  ConfirmCallBackListener confirmCallBackListener) {
        // The employee name is inserted with String.format under Locale.ROOT after the text is
        // loaded. The prompt warns that a successful sign cannot be undone.
        formView.showConfirm(String.format(Locale.ROOT, ResManager.loadKDString("将为%s的合同发起企业签署，发起成功后可刷新页面查看签署结果，若签署成功活动状态将更新为已签署且无法撤销，若签署失败可重新发起，请务必仔细核对，确定继续吗？", "CompanySignTemplate_5",
                                "hr-hlcm-business"),
                        getActivityEmpName(formView, pkValue)),
                MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener) {
        // The multi-select prompt uses no data from the view and shows one fixed text whatever the
        // form.
        formView.showConfirm(ResManager.loadKDString("将为所选员工的合同发起企业签署，发起成功后可刷新页面查看签署结果，若签署成功活动状态将更新为已签署且无法撤销，若签署失败可重新发起，请务必仔细核对，确定继续吗？",
                        "CompanySignTemplate_3", "hr-hlcm-business"),
                MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    /**
     * Builds on the service's shared header list and appends the islegal and reason columns for
     * the pre-check sheet; the list must accept add.
     */
    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        // 校验表头
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        // 尾部追加：是否可以操作企业签署、不可操作企业签署原因
        headObjectList.add(new HRExportHeadObject("islegal",
                ResManager.loadKDString("是否可操作企业签署", "CompanySignTemplate_7",
                        "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason",
                ResManager.loadKDString("不可操作企业签署原因", "CompanySignTemplate_8",
                        "hr-hlcm-business")));

        return headObjectList;
    }

    /**
     * Uses the same shared headers, with the two trailing columns titled for whether the
     * company-sign request was started and why it failed.
     */
    @Override
    public List<HRExportHeadObject> getConfirmResultExcelHead(String formId) {
        // 结果表头
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        // 尾部追加：是否发起成功、发起失败原因
        headObjectList.add(new HRExportHeadObject("islegal",
                ResManager.loadKDString("是否发起成功",
                        "CompanySignTemplate_11", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason",
                ResManager.loadKDString("发起企业签署失败原因",
                        "CompanySignTemplate_12", "hr-hlcm-business")));

        return headObjectList;
    }

    /**
     * Pre-check rows and result rows come from the same service call; only the error map passed in
     * differs.
     */
    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(
            Object[] pkValues, Map<Object, String> preErrorInfoMap, String formId) {
        // 单据数据
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, preErrorInfoMap);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(
            Object[] pkValues, Map<Object, String> errorMap, String formId) {
        // 单据数据
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, errorMap);
    }
}
