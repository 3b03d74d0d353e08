/*
 * Guards the perterminate operation on a sign bill form or list. It finds the bill id and form id,
 * and cancels the operation when the list selection or the bill's handlestatus fails validation.
 * Otherwise it opens the terminate confirmation page built by TerminateUtils with the pending
 * activity's id. Closing that page calls back into the given plugin under
 * ContractSignUtils.ACTIVE_ID_TERMINATE.
 */
package kd.hr.hlcm.formplugin.utils;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.TerminateRepository;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.business.utils.TerminateUtils;
import kd.hr.hlcm.common.enums.ProcessStatusEnum;

/**
 * @Description 终止流程：校验单据后打开终止流程确认页面
 */
public class TerminateHelper {

    private static final String OPERATE_PRE_TERMINATE = "perterminate";

    private TerminateHelper() {
    }

    /**
     * 终止流程（perterminate）前校验：列表一次只能选一条单据，只有处理中的单据可以终止；
     * 校验通过后打开终止流程确认页面，关闭时回调插件的 terminateOperation
     *
     * @param view 单据或列表视图
     * @param tip 确认页面的提示，为空时用默认提示
     * @param plugin 接收确认页面关闭回调的插件
     * @param args 操作事件参数，非 perterminate 操作不处理
     */
    public static void terminateValidate(IFormView view, String tip, AbstractFormPlugin plugin,
        BeforeDoOperationEventArgs args) {
        // The event source is cast to FormOperate, and every other operation key returns without
        // touching the event.
        if (!HRStringUtils.equals(((FormOperate) args.getSource()).getOperateKey(), OPERATE_PRE_TERMINATE)) {
            return;
        }
        Object signBillId;
        String formId;
        if (view instanceof IListView) {
            IListView listView = (IListView) view;
            // A failed selection check cancels the operation and leaves the notification to
            // ContractFormTipUtils.
            if (!ContractFormTipUtils.getInstance().checkTerminateSelectRowOne(listView)) {
                args.setCancel(true);
                return;
            }
            // Only the first selected row is used, which the check above makes the single one.
            signBillId = listView.getSelectedRows().get(0).getPrimaryKeyValue();
            formId = listView.getBillFormId();
        } else {
            // On a bill form the bill id and form id come from the open bill itself.
            signBillId = view.getModel().getDataEntity().getPkValue();
            formId = view.getEntityId();
        }
        // Only handlestatus is loaded, which is what validateStatus inspects.
        DynamicObject signBill =
            HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase", "handlestatus", signBillId);
        // An empty Optional lets the bill be terminated. For example, handlestatus 2 passes, while
        // handlestatus 3 or a bill that is not found yields a message, cancels the operation and
        // shows the message.
        Optional<String> errorMsg = TerminateRepository.getInstance().validateStatus(signBill);
        if (errorMsg.isPresent()) {
            args.setCancel(true);
            view.showErrorNotification(errorMsg.get());
            return;
        }
        // 单据当前待处理的签署活动
        DynamicObject activity = HLCMCommonRepository.queryDynamicObject("hlcm_activity", "id", new QFilter[] {
            new QFilter("signapply.id", "=", signBillId),
            new QFilter("processstatus", "=", ProcessStatusEnum.PENDING.getValue())});
        String confirmTip = HRStringUtils.isEmpty(tip) ? ResManager.loadKDString(
            "终止流程后单据的流程将全部终止，且不可撤销，如果确认终止，请填写以下信息：", "TerminateHelper_0", "hr-hlcm-formplugin") : tip;
        FormShowParameter showParameter = TerminateUtils.getInstance().returnOperationPage(confirmTip, signBillId,
            activity == null ? 0L : activity.getLong("id"), formId);
        // The callback id lets the plugin tell this page's close apart from its other callbacks.
        showParameter.setCloseCallBack(new CloseCallBack(plugin, ContractSignUtils.ACTIVE_ID_TERMINATE));
        view.showForm(showParameter);
    }
}
