/*
 * Backs the sign-failed mobile page. After a successful "resign" operation, it reloads the current
 * user's sign bill from the "id" custom parameter and restarts signing through empSign on the
 * bill's first entry row.
 */
package kd.hr.hlcm.formplugin.mobile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;

/**
 * 描述：签署失败页插件
 */
public class SignFailedPlugin extends AbstractMobFormPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // Sets the permission flag on the show parameter before the form opens.
        e.getFormShowParameter().setHasRight(true);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (HRStringUtils.equals(args.getOperateKey(), "resign")
                && args.getOperationResult() != null
                && args.getOperationResult().isSuccess()) {
            // 重新发起签署
            DynamicObject signBill = ISignManageService.getInstance().loadCurUserSignBill((String)this.getView().getFormShowParameter().getCustomParam("id"));

            // The first entry row is taken as the contract; an empty collection throws here.
            DynamicObject contract =
                    signBill.getDynamicObjectCollection("entryentity").get(0);
            ISignManageService.getInstance().empSign(getView(), signBill,contract);
        }
    }
}
