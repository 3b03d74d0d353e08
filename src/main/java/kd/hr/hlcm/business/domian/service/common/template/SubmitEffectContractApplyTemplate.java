/*
 * Submit-and-take-effect operation for contract apply bills in the multi-select confirm flow,
 * under operate key submiteffect. Unlike plain submit, it asks for confirmation with a warning
 * that the contract will be archived directly, and it has a success message. validate and
 * doOperation return null and do no work here. Export columns are the sign manage service's base
 * sign-bill columns plus bill status, verdict and reason. Rows come from the service's apply-bill
 * pre-validation data with the given error map.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.service.common.TemplateAnnotation;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;

/**
 * hr-hlcm-business
 *
 * @description 合同提交生效模板
 */
@TemplateAnnotation(operateKey = "submiteffect")
public class SubmitEffectContractApplyTemplate implements MulSelectConfirmTemplate {
    @Override
    public String getName() {
        return ResManager.loadKDString("提交并生效", "SubmitEffectContractApplyTemplate_0", "hr-hlcm-business");
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("提交并生效数据", "SubmitEffectContractApplyTemplate_1", "hr-hlcm-business");
    }

    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要提交并生效的单据。", "SubmitEffectContractApplyTemplate_2", "hr-hlcm-business");
    }

    @Override
    public String getSingleOkSuccessMessage() {
        return ResManager.loadKDString("提交并生效成功。", "SubmitEffectContractApplyTemplate_12", "hr-hlcm-business");
    }


    /**
     * Returns null, so no bill is reported as invalid by this template.
     */
    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        // 不做校验
        return null;
    }

    /**
     * 单据操作
     *
     * @param ids 合同签订单据ID
     * @return 不合法的单据映射：业务主键-验证失败原因
     */
    @Override
    public Map<Long, String> doOperation(List<Long> ids) {
        // 不做数据处理
        return null;
    }

    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue, ConfirmCallBackListener confirmCallBackListener) {
        // Single-bill confirmation with OK and Cancel buttons; the user's choice is delivered to
        // confirmCallBackListener.
        formView.showConfirm(ResManager.loadKDString("提交并生效后，合同将直接归档，是否继续？", "SubmitEffectContractApplyTemplate_5", "hr-hlcm-business", getEmpName(formView, pkValue)),
                MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener) {
        // Same direct-archive warning for a multi-selection, without naming any employee.
        formView.showConfirm(ResManager.loadKDString("选中的数据提交并生效后，合同将直接归档，是否继续？", "SubmitEffectContractApplyTemplate_3", "hr-hlcm-business"), MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        // The base column list from the service is appended to, so it must be mutable. billstatus,
        // islegal and reason follow the base columns in that order.
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getSignBillBaseExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("billstatus", ResManager.loadKDString("单据状态", "SubmitEffectContractApplyTemplate_7", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("islegal", ResManager.loadKDString("是否可提交并生效", "SubmitEffectContractApplyTemplate_8", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason", ResManager.loadKDString("不可提交并生效原因", "SubmitEffectContractApplyTemplate_9", "hr-hlcm-business")));
        return headObjectList;
    }

    @Override
    public List<HRExportHeadObject> getConfirmResultExcelHead(String formId) {
        // The result sheet uses the same layout, with verdict and reason labels worded as
        // outcomes.
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getSignBillBaseExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("billstatus", ResManager.loadKDString("单据状态", "SubmitEffectContractApplyTemplate_7", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("islegal", ResManager.loadKDString("是否提交并生效成功", "SubmitEffectContractApplyTemplate_10", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason", ResManager.loadKDString("提交并生效失败原因", "SubmitEffectContractApplyTemplate_11", "hr-hlcm-business")));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues, Map<Object, String> preErrorInfoMap, String formId) {
        // Export rows before and after the operation both come from the service's apply-bill
        // pre-validation data, with formId passed through.
        return ISignManageService.getInstance().applyBillPreValidateExportData(pkValues, preErrorInfoMap, formId);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues, Map<Object, String> errorMap, String formId) {
        return ISignManageService.getInstance().applyBillPreValidateExportData(pkValues, errorMap, formId);
    }
}
