/*
 * Supplies the texts and Excel export layout for submitting contract apply bills through the
 * multi-select confirm flow, under operate key submit. It returns null for the success message,
 * the validation result and the operation result, and shows no confirm dialogs. Its export columns
 * are the sign manage service's base sign-bill columns followed by bill status, verdict and
 * reason. Export rows come from the service's apply-bill pre-validation data.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.service.common.TemplateAnnotation;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;

/**
 * hr-hlcm-business
 *
 * @description 合同提交
 */
@TemplateAnnotation(operateKey = "submit")
public class SubmitContractApplyTemplate implements MulSelectConfirmTemplate {

    @Override
    public String getName() {
        return ResManager.loadKDString("提交", "SubmitContractApplyTemplate_0", "hr-hlcm-business");
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("提交数据", "SubmitContractApplyTemplate_1", "hr-hlcm-business");
    }

    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要提交的单据。", "SubmitContractApplyTemplate_2", "hr-hlcm-business");
    }

    @Override
    public String getSingleOkSuccessMessage() {
        // No success message is supplied for submit; null is returned.
        return null;
    }

    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        // Returns null instead of a result map, so this template reports no per-bill validation
        // failures of its own.
        return null;
    }

    @Override
    public Map<Long, String> doOperation(List<Long> ids) {
        // Also returns null; no bills are processed here and no failure reasons are reported.
        return null;
    }

    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue, ConfirmCallBackListener confirmCallBackListener) {
        // 不弹出确认框
    }

    @Override
    public void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener) {
        // 不弹出确认框
    }

    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getSignBillBaseExcelHead(formId);
        // The service's list is appended to, so it must be mutable. The billstatus label uses the
        // resource key SubmitContractApplyTemplate_7 in both sheets.
        headObjectList.add(new HRExportHeadObject("billstatus", ResManager.loadKDString("单据状态", "SubmitContractApplyTemplate_7", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("islegal", ResManager.loadKDString("是否可提交", "SubmitContractApplyTemplate_8", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason", ResManager.loadKDString("不可提交原因", "SubmitContractApplyTemplate_9", "hr-hlcm-business")));
        return headObjectList;
    }

    @Override
    public List<HRExportHeadObject> getConfirmResultExcelHead(String formId) {
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getSignBillBaseExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("billstatus", ResManager.loadKDString("单据状态", "SubmitContractApplyTemplate_7", "hr-hlcm-business")));
        // Only the verdict and reason labels differ from the pre-confirm sheet; here they are
        // worded as submit outcomes.
        headObjectList.add(new HRExportHeadObject("islegal", ResManager.loadKDString("是否提交成功", "SubmitContractApplyTemplate_10", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason", ResManager.loadKDString("提交失败原因", "SubmitContractApplyTemplate_11", "hr-hlcm-business")));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues, Map<Object, String> preErrorInfoMap, String formId) {
        // Both export methods pass formId and the given error map to the same service call.
        return ISignManageService.getInstance().applyBillPreValidateExportData(pkValues, preErrorInfoMap, formId);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues, Map<Object, String> errorMap, String formId) {
        return ISignManageService.getInstance().applyBillPreValidateExportData(pkValues, errorMap, formId);
    }
}
