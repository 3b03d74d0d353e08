/*
 * Confirm-archive operation under operate key confirmarchive; it keeps the archive template's
 * behavior except for its export rows and its single-bill confirmation text.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.common.TemplateAnnotation;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;

/**
 * hr-hlcm-business
 *
 * @description 确认归档执行模板
 */
@TemplateAnnotation(operateKey = "confirmarchive")
public class ConfirmArchiveTemplate extends ArchiveTemplate {


    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues, Map<Object, String> preErrorInfoMap, String formId) {
        // Export rows, before and after the operation, come from the sign manage service's
        // apply-bill pre-validation, which also receives formId.
        return ISignManageService.getInstance().applyBillPreValidateExportData(pkValues, preErrorInfoMap, formId);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues, Map<Object, String> errorMap, String formId) {
        return ISignManageService.getInstance().applyBillPreValidateExportData(pkValues, errorMap, formId);
    }

    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue, ConfirmCallBackListener confirmCallBackListener) {
        // The primary key must be a Long or the cast throws. Only the empname field is loaded, and
        // its value is passed as the argument for the %s of the confirm message.
        final DynamicObject signBill = CommonRepository.queryById("hlcm_contractapplybase", "empname", (Long) pkValue);
        formView.showConfirm(ResManager.loadKDString("确认归档后，%s签署的签署的合同将自动归档，确定继续吗？", "ConfirmArchiveTemplate_1", "hr-hlcm-business", signBill.getString("empname")),
                MessageBoxOptions.OKCancel, confirmCallBackListener);
    }
}
