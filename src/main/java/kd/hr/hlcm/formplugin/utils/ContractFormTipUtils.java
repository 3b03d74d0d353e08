/*
 * Gives user feedback for terminating a contract bill's workflow. checkTerminateSelectRowOne
 * returns false with an error message unless exactly one list row is selected. showTerminateTip
 * handles the closed callback: it acts only on the terminate action id with an OperationResult as
 * return data, and either shows success and refreshes the view or shows the joined error messages.
 * A single, eagerly created instance is shared.
 */
package kd.hr.hlcm.formplugin.utils;

import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.utils.ContractSignUtils;

/**
 * @Description 合同单据办理类提醒
 **/
public class ContractFormTipUtils {
    /**
     * Created at class load; the class has no fields, so one instance serves every caller.
     */
    private static final ContractFormTipUtils CONTRACT_FORMTIP = new ContractFormTipUtils();

    public static ContractFormTipUtils getInstance() {
        return CONTRACT_FORMTIP;
    }

    /**
     * @Description 终止流程提醒
     * @Param [closedCallBackEvent, formView]
     * @return void
     */
    public void showTerminateTip(ClosedCallBackEvent closedCallBackEvent,IFormView formView){
        //获取事件传回参数
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Callbacks with any other action id, or with null return data, are ignored.
        if(HRStringUtils.equals(actionId, ContractSignUtils.ACTIVE_ID_TERMINATE) && returnData != null){
            // Return data that is not an OperationResult is dropped without any message.
            if(returnData instanceof OperationResult){
                OperationResult result = (OperationResult) returnData;
                if(result.isSuccess()){
                    // After the success message, the refresh operation reloads the page so it
                    // shows the terminated state.
                    formView.showSuccessNotification(ResManager.loadKDString("终止流程成功。", "ContractFormTipUtils_1", "hr-hlcm-formplugin", new Object[0]));
                    //刷新页面数据
                    formView.invokeOperation("refresh");
                }else {
                    // Every error or validation message is joined with a comma; for example, the
                    // messages A and B display as "A,B".
                    formView.showErrorNotification(result.getAllErrorOrValidateInfo()
                            .stream()
                            .map(IOperateInfo::getMessage)
                            .collect(Collectors.joining(",")));
                }
            }
        }
    }

    /**
     * @Description 校验列表选中数，一次只能选择一条单据终止流程
     * @Param [formView]
     * @return java.lang.Boolean
     */
    public Boolean checkTerminateSelectRowOne(IListView formView){
        ListSelectedRowCollection selectedRows = formView.getSelectedRows();
        // The too-many and none-selected cases give different messages; only a single selected row
        // returns true.
        if(selectedRows.size() > 1){
            formView.showErrorNotification(ResManager.loadKDString("一次只能终止一条流程，请选择一条需要终止流程的单据。", "ContractFormTipUtils_2", "hr-hlcm-formplugin", new Object[0]));
            return false;
        }
        if(selectedRows.size() == 0){
            formView.showErrorNotification(ResManager.loadKDString("请先选择需要终止流程的单据。", "ContractFormTipUtils_3", "hr-hlcm-formplugin", new Object[0]));
            return false;
        }
        return true;
    }
}
