/*
 * Shows the current user's sign bill, chosen by the "id" custom parameter, as an editable
 * personal-information form, and lets the employee confirm it. Binding fills the model from the
 * bill. Binding also makes the page read-only unless the bill's business status is CONFIRM. After
 * a successful "confirm" operation, the code checks the ID card data and the phone prefix. It then
 * reloads the bill to recheck its status, submits through empInfoConfirm, and opens
 * hlcm_signcontractinfo with the same id. Both stages read the bill again from the "id" parameter
 * rather than sharing state between them.
 */
package kd.hr.hlcm.formplugin.mobile;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.enums.BusinessStatusEnum;

/**
 * 描述：个人信息确认页
 */
public class EmpInfoConfirmPlugin extends AbstractMobFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(EmpInfoConfirmPlugin.class);
    /**
     * Operation key that afterDoOperation reacts to; any other key is ignored.
     */
    private static final String CONFIRM = "confirm";
    /**
     * Prompt record id passed to initPrompt together with HTML_AP.
     */
    private static final Long PROMPT_ID = 1386961390048260096L;
    /**
     * Key of the control that initPrompt fills with the prompt content.
     */
    private static final String HTML_AP = "htmlap";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // Sets the permission flag on the show parameter before the form opens, for every caller.
        e.getFormShowParameter().setHasRight(true);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView formView = this.getView();
        try {
            // The prompt is set up inside the try, so a failure here also ends with the page
            // read-only and an error shown.
            ISignManageService.getInstance().initPrompt(formView, PROMPT_ID, HTML_AP);
            //登录员工取值
            DynamicObject signBill = ISignManageService.getInstance().loadCurUserSignBill((String) this.getView().getFormShowParameter().getCustomParam("id"));
            LOGGER.info("EmpInfoConfirmPlugin#signBill.businessstatus={}",signBill.getString("businessstatus"));
            // Any status other than CONFIRM, such as STOP or an already confirmed bill, leaves the
            // page in view status so the fields cannot be edited.
            if (!HRStringUtils.equals(signBill.getString("businessstatus"),
                    BusinessStatusEnum.CONFIRM.getCombKey())) {
                formView.setStatus(OperationStatus.VIEW);
            }

            IDataModel dataModel = this.getModel();
            dataModel.setValue("empname", signBill.get("empname"));
            dataModel.setValue("cardtype", signBill.get("cardtype"));
            dataModel.setValue("cardnumber", signBill.get("cardnumber"));
            // Hyphens are stripped before the value reaches the model, e.g. "+86-13800000000"
            // becomes "+8613800000000". The confirm step later requires the "+86" prefix.
            String empPhone = signBill.getString("empphone").replace("-", "");
            dataModel.setValue("empphone", empPhone);
            dataModel.setValue("residentialaddress", signBill.get("residentialaddress"));
        } catch (Exception exception) {
            LOGGER.error(exception.getMessage(), exception);
            formView.setStatus(OperationStatus.VIEW);
            if (exception instanceof KDException) {
                formView.showErrorNotification(exception.getMessage());
            } else {
                formView.showErrorNotification(ResManager.loadKDString("系统异常，请联系系统管理员。", "SignContractInfoPlugin_2", "hr-hlcm-formplugin"));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Runs only when the confirm operation itself succeeded; a null or failed result does
        // nothing.
        if (HRStringUtils.equals(args.getOperateKey(), CONFIRM) && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            IFormView formView = this.getView();
            DynamicObject dataEntity = this.getModel().getDataEntity();
            LOGGER.info("EmpInfoConfirmPlugin#dataEntity.cardtype={}",dataEntity.getDynamicObject("cardtype"));
            // 检查提交的证件信息是否合法
            String msg = ContractSignApplyRepository.getInstance().checkIDCard(dataEntity);

            if (HRStringUtils.isNotEmpty(msg)) {
                formView.showErrorNotification(msg);
                return;
            }
            String empPhone = dataEntity.getString("empphone");
            // The prefix check ignores case; a number entered without "+86", e.g. "13800000000",
            // is rejected.
            if (!HRStringUtils.startsWithIgnoreCase(empPhone, "+86")) {
                formView.showErrorNotification(ResManager.loadKDString("只可输入中国大陆的手机号码。", "EmpInfoConfirmPlugin_0", "hr-hlcm-formplugin"));
                return;
            }
            String id = formView.getFormShowParameter().getCustomParam("id");
            // The bill is reloaded instead of trusting the status seen at bind time, so a bill
            // stopped or confirmed since the page opened is caught before submitting.
            DynamicObject signBill = ISignManageService.getInstance().loadCurUserSignBill(id);
            LOGGER.info("EmpInfoConfirmPlugin#id={},signBill.businessstatus={}",id,signBill.getString("businessstatus"));
            if (HRStringUtils.equals(signBill.getString("businessstatus"),
                    BusinessStatusEnum.STOP.getCombKey())) {
                //业务状态-终止
                formView.showErrorNotification(
                        ResManager.loadKDString("您的签署流程已终止，请联系HR进行处理。",
                                "EmpInfoConfirmPlugin_3", "hr-hlcm-formplugin"));
            } else if (!HRStringUtils.equals(signBill.getString("businessstatus"),
                    BusinessStatusEnum.CONFIRM.getCombKey())) {
                //个人信息已提交确认
                formView.showErrorNotification(
                        ResManager.loadKDString("您的个人信息已提交确认，不可重复确认。",
                                "EmpInfoConfirmPlugin_4", "hr-hlcm-formplugin"));
            } else {
                // Only KDBizException is handled here; other exceptions thrown by empInfoConfirm
                // propagate out of afterDoOperation.
                try {
                    ISignManageService.getInstance().empInfoConfirm(id,dataEntity);
                } catch (KDBizException exception) {
                    formView.showErrorNotification(exception.getMessage());
                    return;
                }

                LOGGER.info("EmpInfoConfirmPlugin#show----hlcm_signcontractinfo");
                //提交信息完成后，打开签署信息界面
                MobileFormShowParameter showParameter = new MobileFormShowParameter();
                showParameter.setFormId("hlcm_signcontractinfo");
                showParameter.setCustomParam("id",id);
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                formView.showForm(showParameter);
            }
        }

    }
}
