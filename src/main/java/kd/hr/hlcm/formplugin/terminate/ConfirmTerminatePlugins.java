/*
 * Confirms a terminate request opened from a list or bill view. Before the dialog's "terminate"
 * operation runs, it reads the selected row ids passed in as a custom parameter and requires a
 * termination reason. It then runs the terminate operation on the parent's bill form, passing the
 * reason and its description as operation variables. On success it reloads the affected
 * hlcm_contractapplybase records and syncs hire-person start status. The operation result goes
 * back to the parent view whatever the outcome, and beforeBindData separately shows an optional
 * "tip" parameter in a label.
 */
package kd.hr.hlcm.formplugin.terminate;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.prewarn.SyncStartStatusService;
import kd.hr.hlcm.business.utils.ContractSignUtils;

/**
 * 终止流程确认插件
 */
public class ConfirmTerminatePlugins extends AbstractFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(ConfirmTerminatePlugins.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // The target form id comes from the parent: a list gives its bill form id and a bill view
        // gives its own form id. Any other parent leaves the id empty and only logs a warning.
        IFormView parentView = this.getView().getParentView();
        String billFormId = "";
        if (parentView instanceof IListView) {
            billFormId = ((IListView) parentView).getBillFormId();
        } else if (parentView instanceof BillView) {
            billFormId = parentView.getFormShowParameter().getFormId();
        } else {
            LOGGER.warn("billFormId is not instanceof IListView or BillView");
        }
        if (operateKey.equals("terminate")) {
            JSONArray selectedRowIDs = this.getView().getFormShowParameter().getCustomParam(ContractSignUtils.TAG_TERMINATE_SELECTEDROWS);
            // With no selected rows the operation is cancelled, so nothing runs and no result is
            // returned to the parent.
            if (CollectionUtils.isEmpty(selectedRowIDs)) {
                args.setCancel(true);
                return;
            }
            Long[] ids = selectedRowIDs.toArray(new Long[selectedRowIDs.size()]);
            OperateOption operateOption = OperateOption.create();
            DynamicObject terminateDy = this.getModel().getDataEntity();
            DynamicObject reasonTerminate = terminateDy.getDynamicObject("terminatereason");
            // A missing reason stops the operation with a localized error before any terminate
            // call is made.
            if (HRObjectUtils.isEmpty(reasonTerminate)) {
                throw new KDBizException(ResManager.loadKDString("请按要求填写“终止流程原因”。", "ConfirmTerminatePlugins_0", "hr-hlcm-formplugin", new Object[0]));
            }
            String reasonTerminateDesc = terminateDy.getString("terminatereasondesc");
            // The reason is passed as its id and the description as free text, both under variable
            // names the terminate operation reads.
            operateOption.setVariableValue("terminateReason", reasonTerminate.getString("id"));
            operateOption.setVariableValue("terminateReasonDesc", reasonTerminateDesc);
            OperationResult terminateResult = OperationServiceHelper.executeOperate("terminate", billFormId, ids, operateOption);
            if (terminateResult.isSuccess()) {
                final String selectFields = "id,businesstype,person.id,employee";
                // selectFields is a single string, so String.join leaves it unchanged. Reloading
                // by the same ids gives the status sync the post-terminate data.
                DynamicObject[] reloadSignBills = HLCMCommonRepository.queryDynamicObjectByPks("hlcm_contractapplybase", String.join(",", selectFields), ids);
                SyncStartStatusService.getInstance().syncHirePersonStartStatus(reloadSignBills);
            }
            // The result is returned on both success and failure, so the parent can report the
            // outcome.
            this.getView().returnDataToParent(terminateResult);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The label keeps its designed text unless a non-empty "tip" parameter is passed.
        Label labelap = this.getControl("labelap");
        String tip = getView().getFormShowParameter().getCustomParam("tip");
        if (HRStringUtils.isNotEmpty(tip)) {
            labelap.setText(tip);
        }
    }
}
