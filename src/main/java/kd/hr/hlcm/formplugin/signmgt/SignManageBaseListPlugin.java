/*
 * Abstract base for signing list plugins that hands two events to shared helpers. When a form
 * closes with the terminate action id, it shows the terminate tip. Before the perterminate
 * operation runs, it validates termination using the tip text set by subclasses.
 */
package kd.hr.hlcm.formplugin.signmgt;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.formplugin.utils.ContractFormTipUtils;
import kd.hr.hlcm.formplugin.utils.TerminateHelper;

public abstract class SignManageBaseListPlugin extends HRDataBaseList {

    /**
     * Stays empty until a subclass calls setTerminateTip, so validation gets an empty tip by
     * default.
     */
    private String terminateTip = "";

    /**
     * 设置终止校验的提示信息
     */
    protected void setTerminateTip(String terminateTip) {
        this.terminateTip = terminateTip;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, ContractSignUtils.ACTIVE_ID_TERMINATE)) {
            ContractFormTipUtils.getInstance().showTerminateTip(closedCallBackEvent, this.getView());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        IFormView view = this.getView();
        // Only perterminate is validated, and every other operation passes through unchanged.
        if (operateKey.equals("perterminate")) {
            TerminateHelper.terminateValidate(view, terminateTip, this, args);
        }
    }
}
