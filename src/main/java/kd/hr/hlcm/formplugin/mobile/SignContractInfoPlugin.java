/*
 * Renders a read-only mobile summary of the current user's sign bill: the signing company,
 * employee details and contract term. Each value is written into a label control. It also decides
 * whether the "tosign" and "viewcontract" buttons and the attachment panel are shown. That choice
 * depends on the bill's business status and the isdone flag of the first "entryentity" row. Each
 * event handler reloads the bill from the "id" custom parameter instead of sharing state.
 * afterDoOperation sends "tosign" either to an external hand-sign URL from IHRCSService or to
 * empSign, and "viewcontract" opens the presign document and rebinds the attachment panel.
 */
package kd.hr.hlcm.formplugin.mobile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.utils.AttachmentUtils;
import kd.hr.hlcm.business.utils.HLCMExceptionUtils;
import kd.hr.hlcm.business.utils.ProxyUtils;
import kd.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.utils.ComboUtils;

/**
 * 描述：电子签署功能界面
 */
public class SignContractInfoPlugin extends AbstractMobBillPlugIn {

    private static final Log LOGGER = LogFactory.getLog(SignContractInfoPlugin.class);

    private static final String UNIFIEDCODE = "unifiedcode";
    private static final String REPRESENTATIVE = "representative";
    private static final String ADDRESS = "address";
    /**
     * Label key for the company phone; the value shown comes from the company's CONTACTNUMBER
     * field, not a field of this name.
     */
    private static final String COMPANYPHONE = "companyphone";
    private static final String CONTACTNUMBER = "contactnumber";
    private static final String PERIOD_UNIT = "periodunit";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        e.getFormShowParameter().setHasRight(true);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView formView = this.getView();
        // 先隐藏按钮，再决策显示还是隐藏
        formView.setVisible(Boolean.FALSE, "tosign","viewcontract");
        try {
            // 获取单据ID参数
            String id = formView.getFormShowParameter().getCustomParam("id");
            //登录员工取值
            DynamicObject signBill = ISignManageService.getInstance().loadCurUserSignBill(id);
            String businessStatus = signBill.getString("businessstatus");

            // Only the first entry row is treated as the contract. An empty collection throws here
            // and ends in the catch, which hides both buttons.
            DynamicObject contract =
                signBill.getDynamicObjectCollection("entryentity").get(0);
            String preSignDocUrl = contract.getString("presigndocurl");

            DynamicObject actualSignCompany = signBill.getDynamicObject("actualsigncompany");

            this.setLabelText("actualsigncompany", actualSignCompany.getString("name"));
            this.setLabelText(UNIFIEDCODE, actualSignCompany.getString("unifiedcode"));
            this.setLabelText(REPRESENTATIVE, actualSignCompany.getString("representative"));
            this.setLabelText(ADDRESS, actualSignCompany.getString("address"));
            this.setLabelText(COMPANYPHONE, actualSignCompany.getString(CONTACTNUMBER));

            this.setLabelText("empname", signBill.getString("empname"));

            DynamicObject cardType = signBill.getDynamicObject("cardtype");
            // A missing card type shows "-" instead of failing.
            this.setLabelText("cardtype", HRObjectUtils.isEmpty(cardType) ? "-" : cardType.getString("name"));

            this.setLabelText("cardnumber", signBill.getString("cardnumber"));
            this.setLabelText("householdregister", signBill.getString("householdregister"));
            this.setLabelText("residentialaddress", signBill.getString("residentialaddress"));
            this.setLabelText("empphone", signBill.getString("empphone"));
            this.setLabelText("periodtype", signBill.getDynamicObject("periodtype").getString("name"));
            this.setLabelText("startdate", signBill.getDate("startdate"));
            Date endDate = signBill.getDate("enddate");
            this.setLabelText("enddate", endDate);
            this.setLabelText(PERIOD_UNIT, ComboUtils.getComboOptionLocaleName(signBill, PERIOD_UNIT));
            // The period is shown only when there is an end date. Without one, the period label
            // shows "-" and the unit label is hidden.
            if (endDate != null) {
                // Rounded to one decimal with HALF_DOWN, e.g. 2.25 becomes 2.2 and 2.26 becomes
                // 2.3. Zero would print as "0.0", so it is written as "0" instead.
                BigDecimal period = signBill.getBigDecimal("period").setScale(1, RoundingMode.HALF_DOWN);
                if (period.compareTo(BigDecimal.ZERO) == 0)
                    this.setLabelText("period", "0");
                else
                    this.setLabelText("period", period);
            }
            else {
                formView.setVisible(Boolean.FALSE, PERIOD_UNIT);
                this.setLabelText("period", "-");
            }

            // && binds tighter than ||, so the button shows for PSIGN, or for CONFIRM only when
            // the presign document URL is non-empty. CONFIRM with an empty URL keeps it hidden.
            boolean toSignVisible =
                HRStringUtils.equals(businessStatus, BusinessStatusEnum.PSIGN.getCombKey())
                    || HRStringUtils.equals(businessStatus, BusinessStatusEnum.CONFIRM.getCombKey()) && !HRStringUtils.isEmpty(preSignDocUrl);
            LOGGER.info("SignContractInfoPlugin#businessStatus={},toSignVisible={}", businessStatus, toSignVisible);
            if (toSignVisible) {
                // 待签署状态，显示去签署按钮
                formView.setVisible(Boolean.TRUE, "tosign");
            } else {
                // 其他状态：隐藏去签署按钮，若合同已签，则显示查看劳动合同按钮；流程停止时不显示查看合同按钮
                boolean viewContractVisible = contract.getBoolean("isdone") && !HRStringUtils.equals(businessStatus,
                    BusinessStatusEnum.STOP.getCombKey());
                formView.setVisible(viewContractVisible, "viewcontract");
            }
        } catch (Exception exception) {
            LOGGER.error(exception.getMessage(), exception);
            // Re-hides both buttons so a failure part way through never leaves either one visible.
            formView.setVisible(Boolean.FALSE, "tosign", "viewcontract");
            if (exception instanceof KDException) {
                formView.showErrorNotification(exception.getMessage());
            } else {
                formView.showErrorNotification(ResManager.loadKDString("系统异常，请联系系统管理员。", "SignContractInfoPlugin_2", "hr-hlcm-formplugin"));
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // afterBindData reloads the bill on its own and sits outside any try, so a load failure
        // here propagates.
        String id = this.getView().getFormShowParameter().getCustomParam("id");
        DynamicObject signBill = ISignManageService.getInstance().loadCurUserSignBill(id);
        String businessStatus = signBill.getString("businessstatus");

        DynamicObjectCollection entryEntity = signBill.getDynamicObjectCollection("entryentity");
        // With no entry rows, both the attachment panel and the business-type check are skipped.
        if (entryEntity.isEmpty()) {
            return;
        }
        DynamicObject contract =
            entryEntity.get(0);
        // Uses the same rule as the viewcontract button: the contract is done and the status is
        // not STOP.
        boolean attachmentVisible = contract.getBoolean("isdone")
            && !HRStringUtils.equals(businessStatus, BusinessStatusEnum.STOP.getCombKey());
        this.getView().setVisible(attachmentVisible, "attachmentpanelap");

        if (attachmentVisible) {
            AttachmentPanel attachmentPanel = this.getControl("attachmentpanelap");
            // Binds attachments of entity hlcm_signattachment that belong to this bill id.
            AttachmentUtils.bindAttachment(attachmentPanel, "hlcm_signattachment", id);
        }

        try {
            // 业务类型为4时，隐藏flexpanelap21面板
            if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), signBill.getString("businesstype"))) {
                this.getView().setVisible(Boolean.FALSE, "flexpanelap21");
            }
        }catch(Exception exe) {
            LOGGER.error("setFlexInvisible.fail", exe);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A null or failed operation result ends handling for every operate key.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        IFormView formView = this.getView();
        LOGGER.info("SignContractInfoPlugin#operateKey={}", operateKey);
        // 获取单据ID参数
        String id = formView.getFormShowParameter().getCustomParam("id");
        // The bill is reloaded at click time, so the decision uses the current status rather than
        // the one rendered at bind time.
        DynamicObject signBill = ISignManageService.getInstance().loadCurUserSignBill(id);
        String businessStatus = signBill.getString("businessstatus");

        DynamicObjectCollection entryEntity = signBill.getDynamicObjectCollection("entryentity");

        if (HRStringUtils.equals(operateKey, "tosign")) {
            DynamicObject contract =
                entryEntity.get(0);
            String contractNo = contract.getString("contractno");

            // Only PSIGN leads to signing. CONFIRM reports that data is still processing, STOP
            // reports termination, and any other status reports an update; the last two then
            // invoke "refresh".
            if (HRStringUtils.equals(businessStatus, BusinessStatusEnum.PSIGN.getCombKey())) {
                try{
                    // The hand-sign URL path needs a non-empty contract number and a true
                    // authStatus; otherwise signing goes through empSign with the view.
                    if (!HRStringUtils.isEmpty(contractNo)
                            && IHRCSService.getInstance().authStatus(signBill, contract)) {
                        // 已开通签署服务，先判断是否已签署；若已签署，则提示已签
                        boolean signStatus = IHRCSService.getInstance().signStatus(signBill, contract,contractNo);
                        // If the contract is already signed, an error is shown and the buttons are
                        // swapped in place instead of opening the signing URL again.
                        if (!signStatus) {
                            // 未签署时，通过链接进入手签页面
                            SignRespParam signRespParam = IHRCSService.getInstance().getHandSignUrl(signBill, contractNo);
                            formView.openUrl(signRespParam.getHandSignUrl());
                        }else{
                            formView.showErrorNotification(ResManager.loadKDString("您已完成签署，不允许重复签署。",
                                    "SignContractInfoPlugin_0", "hr-hlcm-formplugin"));
                            formView.setVisible(Boolean.FALSE, "tosign");
                            formView.setVisible(Boolean.TRUE, "viewcontract");
                        }
                    }
                    else {
                        ISignManageService.getInstance().empSign(formView, signBill,contract);
                    }
                }catch(Exception exp){
                    LOGGER.error("call IHRCSService error",exp);
                    formView.showErrorNotification(HLCMExceptionUtils.handleException(exp));
                }
            } else if (HRStringUtils.equals(businessStatus, BusinessStatusEnum.CONFIRM.getCombKey())) {
                // 待确认状态，提示数据处理中，请稍后重试。
                formView.showErrorNotification(ResManager.loadKDString("数据处理中，请稍后重试。",
                    "SignContractInfoPlugin_1", "hr-hlcm-formplugin"));
            } else if (HRStringUtils.equals(businessStatus, BusinessStatusEnum.STOP.getCombKey())) {
                // 终止状态，提示您的签署流程已终止，请联系HR进行处理。
                formView.showErrorNotification(ResManager.loadKDString("您的签署流程已终止，请联系HR进行处理，页面刷新中。",
                    "SignContractInfoPlugin_3", "hr-hlcm-formplugin"));
                formView.invokeOperation("refresh");
            } else {
                // 其他状态：业务状态已变更，提示您的签署流程状态已更新，页面刷新
                formView.showTipNotification(ResManager.loadKDString("您的签署流程状态已更新，页面刷新中。",
                    "SignContractInfoPlugin_4", "hr-hlcm-formplugin"));
                formView.invokeOperation("refresh");
            }
        } else if (HRStringUtils.equals(operateKey, "viewcontract")) {
            DynamicObject contract =
                entryEntity.get(0);

            // The stored presign document path is resolved to a real path by the attachment file
            // service. It is expanded to a full attachment URL and passed through ProxyUtils
            // before opening.
            String attachmentUrl= contract.getString("presigndocurl");

            FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
            String url = attachFileServiceExt.getRealPath(attachmentUrl);
            String fullUrl = UrlService.getAttachmentFullUrl(url);
            String downloadRealUrl = ProxyUtils.attachmentDownloadRealUrl(fullUrl);
            this.getView().openUrl(downloadRealUrl);

            // The attachment panel is rebound to the bill's attachments after the document is
            // opened.
            AttachmentPanel attachmentPanel = this.getControl("attachmentpanelap");
            AttachmentUtils.bindAttachment(attachmentPanel, "hlcm_signattachment", id);
        } else {
            // Unrecognized operate keys are only logged at warn level.
            LOGGER.warn("operateKey|{}", operateKey);
        }
    }

    /**
     * 设置标签控件的文本内容
     *
     * @param labelName 标签控件的名称
     * @param text 标签控件要显示的文本内容
     */
    private void setLabelText(String labelName, Object text) {
        // If the form has no control with this name, the value is skipped silently.
        Label label = this.getView().getControl(labelName);
        if (label == null) {
            return;
        }
        // Empty values show "-". A Date is formatted by HRDateTimeUtils.formatDate, and anything
        // else uses toString, e.g. a BigDecimal of 2.5 shows "2.5".
        if (HRObjectUtils.isEmpty(text)) {
            label.setText("-");
            return;
        }
        if (text instanceof Date) {
            label.setText(HRDateTimeUtils.formatDate((Date)text));
        } else {
            label.setText(text.toString());
        }
    }
}
