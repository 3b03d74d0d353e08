/*
 * Drives the contract application form for signing, renewing, changing, cancelling and stopping
 * contracts: it fills defaults on a new bill, filters selection lists, reacts to field changes
 * with date, period and ID checks, and tidies the change flags before close. Choosing a person
 * runs a chain of checks: org match, manual validators, then weak-confirm checks that may ask the
 * user to confirm. Each confirmed check id is kept in the page cache, and the weak-confirm check
 * re-runs until none remain. Only then are person, old-contract and rule-engine data filled.
 * Business type is read from the bill on every call and picks the branch in most methods.
 */
package kd.hr.hlcm.formplugin.billapply.contractapply;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.repository.LicenseRepository;
import kd.hr.hlcm.business.domian.service.hbpm.IHbpmService;
import kd.hr.hlcm.business.utils.CancelProtocolValidUtils;
import kd.hr.hlcm.business.utils.ContractDurationCalculateHelper;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.business.utils.ModelUtils;
import kd.hr.hlcm.business.vaildator.ContractSignValidatorFactory;
import kd.hr.hlcm.business.vaildator.IsOrgSameValidator;
import kd.hr.hlcm.business.vaildator.ValidatorHolder;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.PostypeEnum;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.hr.hlcm.common.utils.HeadCardUtil;
import kd.hr.hlcm.formplugin.utils.ContractFormTipUtils;
import kd.hr.hlcm.formplugin.utils.TerminateHelper;
import kd.hr.hlcm.formplugin.utils.WorkBenchHelper;

import org.apache.commons.lang3.tuple.ImmutablePair;

public class ContractSignFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(ContractSignFormPlugin.class);

    /**
     * Property key for the actual signing company's history data id; listed in getUnCheckField so
     * changes to it are not treated as user edits.
     */
    private static final String ACTUAL_SIGNCOMPANYHIS_DATA_ID = "actualsigncompanyhisdata_id";

    /**
     * Attaches this plugin as the before-selection listener of three basedata fields; the null
     * checks let the same plugin serve bill forms that lack some of these controls.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit erManFile = this.getControl("ermanfile");
        if(Objects.nonNull(erManFile)){
            erManFile.addBeforeF7SelectListener(this);
        }

        BasedataEdit contractTemplate = this.getControl("contracttemplate");
        if(Objects.nonNull(contractTemplate)){
            contractTemplate.addBeforeF7SelectListener(this);
        }

        BasedataEdit reasonType = this.getControl("cancelreasontype");
        if(Objects.nonNull(reasonType)){
            reasonType.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Runs once for a new bill: business type comes from the bill form id, and protocol type is
     * fixed to contract. Only NEW, RENEW and CHANGE pre-fetch a contract number from the code
     * rule. Under a workbench jump the person is pre-filled and checked as if it had just been
     * selected.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        String billFormId = view.getEntityId();
        String businessType = ContractSignUtils.getBusinessTypeByBillFormId(billFormId);
        model.setValue("businesstype", businessType);
        model.setValue("protocoltype", ProtocolTypeEnum.CON.getCombKey());

        List<String> contractBusinessTypes = Arrays.asList(BusinessTypeEnum.NEW.getCombKey(),BusinessTypeEnum.RENEW.getCombKey(),BusinessTypeEnum.CHANGE.getCombKey());
        if(contractBusinessTypes.contains(businessType)){
            // The number is generated for the employment org held on the new data; its id is
            // passed as a string to both code-rule calls.
            long ermanorgId = this.getModel().getDataEntity().getLong("ermanorg.id");
            String htNumber = ContractSignUtils.getNumber(billFormId,false,String.valueOf(ermanorgId));
            // An empty number from the code rule leaves the field untouched and its enabled state
            // unchanged.
            if(!HRStringUtils.isEmpty(htNumber)){
                String contractEntityName = ContractSignUtils.getContractNameBySignBill(billFormId);
                // The number field stays editable only when the contract entity's code rule allows
                // manual changes for this org.
                view.setEnable(ContractSignUtils.codeRuleIsModify(contractEntityName, String.valueOf(ermanorgId)), new String[]{"contractnumber"});
                model.setValue("contractnumber", htNumber);
            }
        }
        // Panel type is "0" while no person is filled; setPersonPanelInfo sets "1" and
        // clearPersonInfo resets it to "0".
        this.getModel().setValue("paneltype","0");

        if(WorkBenchHelper.isWorkBenchSkip(this.getView())){
            WorkBenchHelper.fillErmanFile(this.getView());

            // Same rule as a manual person change: fill the panels only when the check returns
            // true with an empty message, i.e. no confirmation is pending.
            ImmutablePair<Boolean, String> isPairValue = checkPersonPanelInfo();
            if(isPairValue.getLeft() && HRStringUtils.isEmpty(isPairValue.getRight())){
                setPersonPanelInfoAll();
            }

            // Marks every entry row as pushed and business-changed so the framework treats the
            // pre-filled rows as changed data.
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            entryEntity.forEach(entry->{
                entry.getDataEntityState().setPushChanged(true);
                entry.getDataEntityState().setBizChanged(true);
            });
        }
    }

    /**
     * An edit opening is downgraded to view, so a bill always opens read-only; editing starts
     * through the modify operation handled in beforeDoOperation.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        if (formShowParameter.getStatus() == OperationStatus.EDIT) {
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 校验证照签发数量是否达上限
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        // The license check runs only when a type-"1" bill is first opened for creation; a missing
        // showMessage parses as false, so no notice is shown.
        if("1".equals(businessType)  && OperationStatus.ADDNEW.equals(status) ){
            Map<String, String> verifyResult = LicenseRepository.getInstance().verifyCertCountForForm(this.getModel().getDataEntityType().getName());
            boolean ifShowMessage = Boolean.parseBoolean(verifyResult.get("showMessage"));
            if(ifShowMessage){
                String verifyCertMessage = verifyResult.get("message");
                this.getView().showErrorNotification(verifyCertMessage);
            }
        }

        if(WorkBenchHelper.isWorkBenchSkip(this.getView())){
            WorkBenchHelper.setFormTitle(this.getView());
        }
    }

    /**
     * End-date mandatoriness is set from the period type before the panels and buttons are
     * arranged; the workbench branch shows the person panels only while adding.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        ContractSignUtils.updateEndDateControlMustByPeriodType(getView(), false);
        setPanelAndBtn(this.getView(),this.getModel().getDataEntity());

        if(WorkBenchHelper.isWorkBenchSkip(this.getView())){
            WorkBenchHelper.setEnable(this.getView());

            if(getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW){
                getView().setVisible(true,"employeeinfopanelap", "personcardinfopanelap");
            }
        }
    }

    /**
     * For the template field, already-used templates are filtered out and contract-type groups
     * restricted; for the cancel-reason field the current entity id is passed as a list parameter.
     * The person field gets no extra filter here.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        IDataEntityProperty property = evt.getProperty();
        ListFilterParameter listFilterParameter = ((ListShowParameter)evt.getFormShowParameter()).getListFilterParameter();
        List<QFilter> qFilters = new ArrayList<>();
        String propertyName = property.getName();
        if(HRStringUtils.equals("contracttemplate", propertyName)){

            // Collects the template numbers already chosen in the entry rows; with rows holding
            // templates A and B, the list offers neither, so a template cannot be picked twice.
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            List<String> contractNumbers = new ArrayList<>();
            for(DynamicObject dy: entryEntity){
                DynamicObject contractTemplateDy = (DynamicObject) dy.get("contracttemplate");
                if(!HRObjectUtils.isEmpty(contractTemplateDy)){
                    contractNumbers.add(contractTemplateDy.getString("number"));
                }
            }

            qFilters.add(new QFilter("number","not in",contractNumbers));

            DynamicObject contracttype = this.getModel().getDataEntity().getDynamicObject("contracttype");
            String entityId = this.getView().getEntityId();
            // On the cancel form a contract type must be chosen first; the list then shows only
            // templates of the OTHER group whose type name matches the chosen type.
            if("hlcm_contractapplycancel".equals(entityId)){
                if(HRObjectUtils.isEmpty(contracttype)){
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择合同类型。","ContractSignFormPlugin_5", "hr-hlcm-formplugin"));
                    // Cancelling the event stops the selection list from opening until a contract
                    // type is set.
                    evt.setCancel(true);
                    return;
                }

                qFilters.add(new QFilter("contracttype.group","=",ContractTypeCatEnum.OTHER.getPkId()));
                qFilters.add(new QFilter("contracttype.name","=",contracttype.getString("name")));
                listFilterParameter.setQFilters(qFilters);
                // Returns before the general group filter, so the cancel form never gets the
                // CON/OTHER filter.
                return;
            }
            // Every other form sees templates of the CON or OTHER type groups, minus those already
            // used.
            Set<Long> conSets = Sets.newHashSet(ContractTypeCatEnum.CON.getPkId(), ContractTypeCatEnum.OTHER.getPkId());
            qFilters.add(new QFilter("contracttype.group","in",conSets));
            listFilterParameter.setQFilters(qFilters);
        } else  if (HRStringUtils.equals("cancelreasontype", propertyName)) {
            // The custom params are read, extended with the entity id under "islistfilter", and
            // written back so the opened list receives it.
            Map<String, Object> customParams = evt.getFormShowParameter().getCustomParams();
            customParams.put("islistfilter", getView().getEntityId());
            evt.getFormShowParameter().setCustomParams(customParams);
        }

    }

    /**
     * Operation hooks: terminate is validated first; save refreshes the company history field and
     * cancels when a fixed-input message is returned; modify re-evaluates whether the contract
     * number may be edited. Other keys are only logged.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate source = (FormOperate) args.getSource();
        final String operateKey = source.getOperateKey();
        IFormView view = this.getView();
        if(operateKey.equals("perterminate")){
            // 校验
            TerminateHelper.terminateValidate(this.getView(),"",this,args);
        }else if(HRStringUtils.equals(operateKey,"save")){
            // Must run before the mandatory-input check so the history version matches the
            // currently selected signing company when the bill is validated and saved.
            setCompanyAndHisInfo();
            ContractSignUtils.validateFixedMustInput(getModel().getDataEntity()).ifPresent(validateMsg -> {
                args.setCancel(true);
                this.getView().showTipNotification(validateMsg);
            });
        }else if(HRStringUtils.equals(operateKey,"modify")){
            long ermanorgId = this.getModel().getDataEntity().getLong("ermanorg.id");
            // Unlike afterCreateNewData, which uses the entity tied to the bill form, modify
            // always checks the code rule of the contract entity for the bill's org.
            view.setEnable(ContractSignUtils.codeRuleIsModify("hlcm_contract", String.valueOf(ermanorgId)), new String[]{"contractnumber"});
        }else{
            LOGGER.info("operateKey|{}",operateKey);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        final String operateKey = formOperate.getOperateKey();
        DynamicObject entity = this.getModel().getDataEntity();

        // Failed operations, a missing result, the pre-step operations, terminate and refresh
        // leave the form as is.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()
                || HRStringUtils.equals("preunsubmit", operateKey)
                || HRStringUtils.equals("presubmiteffect", operateKey)
                || HRStringUtils.equals("presubmit", operateKey)
                || HRStringUtils.equals("perterminate", operateKey)
                || HRStringUtils.equals("refresh", operateKey)) {
            return;
        }

        // After a successful save or submit the form switches to view and the show parameter is
        // cached, so the changed status persists on this page; other successful operations only
        // refresh panels and buttons.
        if (Arrays.asList("save","submit","submiteffect").contains(operateKey)) {
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().cacheFormShowParameter();
            this.getView().updateView();
        }else{
            setPanelAndBtn(this.getView(), entity);
        }
    }

    /**
     * Handles confirmations raised in this plugin. Yes on unsubmit records the id and runs
     * unsubmit. Yes on a cross-business warning records the id and re-runs the weak-confirm check.
     * Cancel on such a warning drops the selected person.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        String callBackId = messageBoxClosedEvent.getCallBackId();
        // These four ids are the cross-business confirmation keys, the same ones reset in
        // checkPersonPanelInfo and clearPersonInfo.
        List<String> crossActionIds = Lists.newArrayList("crossquiteactionId","crosstransferactionId","crossretireactionId","existfutureactionid");
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if(result == MessageBoxResult.Yes){
            if(HRStringUtils.equals(callBackId,"unsubmitactionId")){
                getPageCache().put(callBackId,callBackId);
                this.getView().invokeOperation("unsubmit");
            }

            if(crossActionIds.contains(callBackId)){
                // The cached id records the user's consent; getCrossInfo passes the page cache to
                // the validator factory, so the next round sees which confirmations were given.
                getPageCache().put(callBackId,callBackId);
                getCrossInfo();
            }
        }else if(result == MessageBoxResult.Cancel){
            if(crossActionIds.contains(callBackId)){
                clearPersonInfo();
            }
        }else{
            // Any other result, such as No or OK, is only logged.
            LOGGER.warn("result|{}",result);
        }
    }

    /**
     * 监听属性发生变化时的动作
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // Duration-related fields are recalculated for every changed property, before the
        // case-specific checks below.
        ContractDurationCalculateHelper.getInstance().calcContractDurationRelatedFields(this.getModel(),propertyName);
        switch (propertyName){
            case "ermanfile":
                // Person selected or cleared: fill the person data only when the checks pass with
                // no message waiting for confirmation.
                ImmutablePair<Boolean, String> isPairValue = checkPersonPanelInfo();
                if(isPairValue.getLeft() && HRStringUtils.isEmpty(isPairValue.getRight())){
                    setPersonPanelInfoAll();
                }
                break;
            case "startdate":
                // Start and end date checks run only when the shared date setup reports the dates
                // as valid.
                boolean isDateValid = ContractSignUtils.setStartDateAndEndDateInfo(this.getView());
                if(isDateValid){
                    checkStartDateInfo();
                }
                break;
            case "enddate":
                isDateValid = ContractSignUtils.setStartDateAndEndDateInfo(this.getView());
                if(isDateValid){
                    checkEndDateInfo();
                }
                break;
            // Period and period unit skip the date setup and go straight to the end-date checks.
            case "period":
            case "periodunit":
                checkEndDateInfo();
                break;
            case "periodtype":
                // The renew count is refreshed first because checkPeriodTypeInfo reads it for its
                // renewal warning.
                setRenewCount();
                ContractSignUtils.updateEndDateControlMustByPeriodType(getView(), true);
                checkPeriodTypeInfo();
                break;
            case "canceldate":
                checkCancelDateInfo();
                break;
            case "signeddate":
                checkSignDateInfo();
                break;
            case "actualsigncompany":
                setCompanyAndHisInfo();
                break;
            case "cardnumber":
                // The ID card check is skipped on the cancel and end forms; elsewhere any message
                // is shown as an error without blocking.
                Set<String> contractEntityIds = Sets.newHashSet("hlcm_contractapplycancel", "hlcm_contractapplyend");
                String entityId = this.getView().getEntityId();
                if (!contractEntityIds.contains(entityId)) {
                    String msg = ContractSignApplyRepository.getInstance().checkIDCard(this.getView().getModel().getDataEntity());
                    if (HRStringUtils.isNotEmpty(msg)) {
                        getView().showErrorNotification(msg);
                    }
                }
                break;
            case "cardtype":
                // Changing the card type empties the card number so a number of the old type is
                // not kept.
                this.getModel().setValue("cardnumber", "");
                break;
            case "signway":
                DynamicObject dataEntity = this.getModel().getDataEntity();
                String signWay =  dataEntity.getString("signway");
                String entityIdStr = getView().getEntityId();

                // Only on the cancel form: warns about multiple entries, restores the old phone
                // for electronic signing, and leaves the phone editable only for paper signing.
                if (HRStringUtils.isNotEmpty(signWay) && "hlcm_contractapplycancel".equals(entityIdStr)) {
                    String existMultiEntry = CancelProtocolValidUtils.getInstance().isExistMultiEntry(dataEntity, ProtocolTypeEnum.loadKDStringByKey(ProtocolTypeEnum.CON.getCombKey()));
                    if (HRStringUtils.isNotEmpty(existMultiEntry)) {
                        getView().showTipNotification(existMultiEntry);
                    }
                    if (SignWayEnum.ELECTRONIC.getCombKey().equals(signWay)) {
                        this.getModel().setValue("empphone", dataEntity.getString("oldempphone"));
                    }
                    getView().setEnable(SignWayEnum.PAPER.getCombKey().equals(signWay), "empphone");
                }
                break;
            case "issignprotocol":
                DynamicObject applyDy = this.getModel().getDataEntity();
                // Unticking protocol signing on a CANCEL bill drops all entry rows and the signing
                // fields, since there is then no protocol to sign.
                if (!applyDy.getBoolean("issignprotocol") && HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(),applyDy.getString("businesstype"))) {
                    DynamicObjectCollection entryentity = getModel().getEntryEntity("entryentity");
                    // Rows are deleted from the last index down so the indexes still to visit do
                    // not shift; with 3 rows it deletes 2, then 1, then 0.
                    for (int i = entryentity.size() - 1; i >= 0; i--) {
                        this.getModel().setValue("contracttemplate", null,i);
                        this.getModel().deleteEntryRow("entryentity", i);
                    }
                    this.getView().updateView("entryentity");
                    this.getModel().setValue("signeddate",null);
                    this.getModel().setValue("contracttype",null);
                    this.getModel().setValue("signway",null);
                }
                break;
            default :
                break;
        }
    }

    /**
     * Before closing, changes to fields filled by code are unflagged; if no business change
     * remains, the model is marked unchanged, so such fields alone do not count as unsaved edits.
     * In view status the model is always marked unchanged.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        if(isNotView()){
            List<String> uncheckField = getUnCheckField();
            DataEntityState dataEntityState = this.getModel().getDataEntity().getDataEntityState();
            Iterable<IDataEntityProperty> bizChangedProperties = dataEntityState.getBizChangedProperties();
            for(IDataEntityProperty iDataEntityProperty:bizChangedProperties){
                String name = iDataEntityProperty.getName();
                if(uncheckField.contains(name)){
                    dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(),false);
                }
            }
            // Re-read after the flags were cleared, since the earlier iterable reflects the state
            // before clearing.
            bizChangedProperties = dataEntityState.getBizChangedProperties();
            if(!bizChangedProperties.iterator().hasNext()){
                this.getModel().setDataChanged(false);
            }
        }else{
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * Lists the fields that code fills, such as history versions, panel type and probation text;
     * their changes are ignored when closing.
     */
    private List<String> getUnCheckField() {
        List<String> unCheckField = Lists.newArrayList();
        unCheckField.add("crossaction");
        unCheckField.add("paneltype");
        unCheckField.add("probationperiodunit");
        unCheckField.add("probationstartdate");
        unCheckField.add("probationenddate");
        unCheckField.add(ACTUAL_SIGNCOMPANYHIS_DATA_ID);
        unCheckField.add("empnumber");
        unCheckField.add("signedcompanyhis");
        unCheckField.add("departmenthis");
        unCheckField.add("postionhis");
        unCheckField.add("actualsigncompanyhis_id");
        unCheckField.add("suggestsigncomphis_id");
        unCheckField.add("postype_id");

        DynamicObject erManFile = (DynamicObject) this.getModel().getValue("ermanfile");
        // An empty person field is not counted as a change; once a person is chosen, the person
        // field still counts.
        if(HRObjectUtils.isEmpty(erManFile)){
            unCheckField.add("ermanfile_id");
        }

        return unCheckField;
    }

    /**
     * 检查合同开始日期相关信息
     */
    private void checkStartDateInfo(){
        DynamicObject erManFile = (DynamicObject) this.getModel().getValue("ermanfile");
        if(HRObjectUtils.isEmpty(erManFile)){
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();
        if(isBusinessTypeNew()){
            //开始日期校验
            ImmutablePair<Boolean, String> validateResult = instance.isCheckContractUseStartDate(dataEntity);
            // showErrorMsg returns true when the pair's left is true: a non-empty message is then
            // shown as a tip and the period tip below is skipped. A false left shows the message
            // as an error and continues.
            boolean notPass = showErrorMsg(validateResult);
            if(notPass){
                return;
            }
            //周期校验，不阻断
            String contractPeriodResult = instance.isCheckContractPeriod(dataEntity);
            if(HRStringUtils.isNotEmpty(contractPeriodResult)){
                this.getView().showTipNotification(contractPeriodResult);
            }
        }

        if(isBusinessTypeRenew()){
            //业务类型续签，开始日期与原合同结束日期校验
            ImmutablePair<Boolean, String> validateResult = instance.isDateStartOldEndValidate(dataEntity);
            showErrorMsg(validateResult);
        }
        if(isBusinessTypeChange()) {
            //业务类型变更，开始日期与原合同日期校验
            String errorMsg = instance.isDateStartOldStartValidate(dataEntity);
            // Both repository checks are evaluated before the call, but only the first non-empty
            // message is shown.
            handleErrorMsg(errorMsg, instance.isDateStartOldEnd2Validate(dataEntity));
        }

    }

    /**
     * Shows one tip at most: the first message if non-empty, otherwise the second; for ("", "x")
     * it shows "x", for ("a", "x") only "a".
     */
    private void handleErrorMsg(String errorMsg, String oldEndErrorMsg) {
        if (!HRStringUtils.isEmpty(errorMsg)) {
            this.getView().showTipNotification(errorMsg);
            return;
        }
        errorMsg = oldEndErrorMsg;
        if (!HRStringUtils.isEmpty(errorMsg)) {
            this.getView().showTipNotification(errorMsg);
        }
    }

    /**
     * 检查合同结束日期相关信息
     */
    private void checkEndDateInfo(){
        DynamicObject erManFile = (DynamicObject) this.getModel().getValue("ermanfile");
        if(HRObjectUtils.isEmpty(erManFile)){
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();

        if(isBusinessTypeNew()){
            //周期校验，不阻断
            String errorMsg = instance.isCheckContractPeriod(dataEntity);
            if (!HRStringUtils.isEmpty(errorMsg)) {
                this.getView().showTipNotification(errorMsg);
                return;
            }
        }

        String errorMsg = instance.isDateEndSignValidate(dataEntity);
        if(!HRStringUtils.isEmpty(errorMsg)){
            this.getView().showErrorNotification(errorMsg);
        }
    }

    /**
     * 检查终止日期相关信息
     */
    private void checkCancelDateInfo(){
        DynamicObject erManFile = (DynamicObject) this.getModel().getValue("ermanfile");
        if(HRObjectUtils.isEmpty(erManFile)){
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();

        if(isBusinessTypeCancel() || isBusinessTypeStop()){
            String errorMsg = instance.isDateStartOldEnd3Validate(dataEntity);
            if(!HRStringUtils.isEmpty(errorMsg)){
                this.getView().showErrorNotification(errorMsg);
            }
        }
    }

    /**
     * Order matters: person data is filled first because the old-contract lookups read it from the
     * bill; sign status and the rule engine come last so they work on the filled bill.
     */
    private void setPersonPanelInfoAll() {
        setPersonPanelInfo();
        if(isBusinessTypeRenew()){
            setOldContractInfo();
        }else if(isBusinessTypeChange()){
            setOldContractInfo();
        }else if(isBusinessTypeCancel() || isBusinessTypeStop()){
            propertyChangedCancelContractInfo();
        }else {
            LOGGER.info("businessType is not Renew,Change,Cancel,Stop");
        }

        boolean workBenchSkip = WorkBenchHelper.isWorkBenchSkip(this.getView());
        // 根据旧合同设置签署状态
        ContractSignUtils.propertyChangedOldContractSignStatus(getView(), !workBenchSkip);

        // 如果 规则引擎有配置，则设置合同信息
        ContractSignServiceHelper.getInstance().setContractInfoByRuleEngine(this.getView(),this.getModel(), "ermanfile");
    }

    /**
     * Expects the person field to be set, as the checks before it ensure; panel type "1" marks the
     * person panel as filled.
     */
    private void setPersonPanelInfo() {
        // 人员信息、根据人员信息设置人员卡片
        DynamicObject erManFile = (DynamicObject) this.getModel().getValue("ermanfile");
        Long erManFileId = (Long) erManFile.getPkValue();
        HeadCardUtil.showSignPersonHead(getView(), erManFileId);
        setPersonInfo(erManFileId);
        this.getModel().setValue("paneltype","1");
        this.getModel().setValue("employee", erManFile.getDynamicObject("employee"));
    }

    /**
     * Period-type warnings, none of them blocking. For NEW bills without the expatriate post type,
     * a task-based period allows no probation, and a non-fixed period allows at most 6 probation
     * months. Any RENEW bill renewed twice or more is told to use a non-fixed period.
     */
    private void checkPeriodTypeInfo(){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject periodTypeDy = dataEntity.getDynamicObject("periodtype");
        if(HRObjectUtils.isEmpty(periodTypeDy)){
            return;
        }

        long posTypeId = dataEntity.getLong("postype.id");
        Object periodTypeId = periodTypeDy.getPkValue();
        if(isBusinessTypeNew()){
            if(Objects.equals(posTypeId,PostypeEnum.EXPATRIATE.getCombKey())){
                return;
            }

            String empName = dataEntity.getString("empname");
            String periodTypeName = periodTypeDy.getString("name");
            BigDecimal probationPeriod = dataEntity.getBigDecimal("probationperiod");
            String probationPeriodUnit = dataEntity.getString("probationperiodunit");

            // Any probation above zero triggers the tip; a null or zero probation does not.
            if(Objects.equals(periodTypeId, ContractPeriodTypeEnum.COMPTASK.getPkId())){
                if(probationPeriod != null && probationPeriod.compareTo(BigDecimal.ZERO) > 0){
                    String tip = String.format(Locale.ROOT, ResManager.loadKDString("当前合同期限类型为%1$s，不得约定试用期，检测到%2$s试用期限为%3$s，请调整。",
                            "ContractSignFormPlugin_3", "hr-hlcm-formplugin"), periodTypeName, empName, probationPeriodUnit);
                    this.getView().showTipNotification(tip);
                }
            }

            if(Objects.equals(periodTypeId, ContractPeriodTypeEnum.NONFIXED.getPkId())){
                BigDecimal probationPeriodMonth = ContractSignUtils.calcProbationPeriodMonth(dataEntity);
                // Compares the converted month count with 6: 7 months warns, exactly 6 does not;
                // the tip is skipped when the probation is null.
                if(probationPeriod != null && probationPeriodMonth.compareTo(new BigDecimal(6)) > 0){
                    String tip = String.format(Locale.ROOT, ResManager.loadKDString("当前合同期限类型为%1$s，试用期不得超过6个月，检测到%2$s试用期限为%3$s，请调整。",
                            "ContractSignFormPlugin_4", "hr-hlcm-formplugin"), periodTypeName, empName, probationPeriodUnit);
                    this.getView().showTipNotification(tip);
                }
            }
        }

        String businessType = dataEntity.getString("businesstype");
        int renewCount = dataEntity.getInt("renewcount");
        // With a renew count of 2 and a fixed period type the legal tip appears; a count of 1, or
        // a non-fixed period, shows nothing.
        if(HRStringUtils.equals(businessType, BusinessTypeEnum.RENEW.getCombKey()) && renewCount >= 2 && !Objects.equals(periodTypeId, ContractPeriodTypeEnum.NONFIXED.getPkId())){
            String renewCountTip = ResManager.loadKDString("根据《中华人民共和国劳动合同法》：连续订立二次固定期限劳动合同后，除特殊情形，应当订立无固定期限劳动合同",
                    "ContractSignFormPlugin_2", "hr-hlcm-formplugin");
            this.getView().showTipNotification(renewCountTip);
        }

    }

    /**
     * Copies the version id of the chosen signing company into its history field; with no company
     * chosen the history field is left as it is.
     */
    private void setCompanyAndHisInfo() {
        DynamicObject actualSignCompanyDy = (DynamicObject) this.getModel().getDataEntity().get("actualsigncompany");
        if(HRObjectUtils.isEmpty(actualSignCompanyDy)){
            return;
        }
        this.getModel().setValue("actualsigncompanyhis",actualSignCompanyDy.getLong("vid"));
    }

    /**
     * Copies the person record's data onto the bill; the map values must have the types cast here.
     * History fields get version records from the HR service, while the matching cur fields hold
     * the current ids.
     */
    private void setPersonInfo(Long erManFileId) {
        IDataModel model = this.getModel();
        Map<String, Object> personInfo = ContractSignUtils.getPersonInfoByErManFile(erManFileId);
        model.setValue("empname", personInfo.get("empname"));
        model.setValue("empnumber", personInfo.get("empnumber"));
        model.setValue("postype",personInfo.get("postype"));
        // Only NEW bills take the person's start date as both contract start and use-start date.
        if(isBusinessTypeNew()){
            Date startDate = (Date)personInfo.get("startdate");
            if(!HRObjectUtils.isEmpty(startDate)){
                ModelUtils.setDateValue("startdate",startDate,model);
                model.setValue("usestartdate",startDate);
            }
        }
        Long personId = (Long) personInfo.get("person_id");
        model.setValue("person", personId);
        model.setValue("empphone", personInfo.get("empphone"));
        // CANCEL bills also keep the phone as the old phone, which the signing-way change restores
        // for electronic signing.
        if (isBusinessTypeCancel()) {
            model.setValue("oldempphone", personInfo.get("empphone"));
        }
        model.setValue("baselocation", personInfo.get("location_id"));

        model.setValue("nation", personInfo.get("nationality_id"));

        Long cardTypeId = (Long) personInfo.get("cardtype");
        model.setValue("cardtype", cardTypeId);
        String cardNumber = (String) personInfo.get("cardnumber");
        model.setValue("cardnumber", cardNumber);
        Integer probationPeriod = (Integer) personInfo.get("probationperiod");
        Date preRegularDate = (Date) personInfo.get("probationenddate");
        // Probation is filled only when the period is non-zero and a regular date exists; the end
        // date is the day before the regular date, and the unit text joins the period with the
        // unit's label.
        if (!Objects.isNull(probationPeriod) && probationPeriod != 0 && !Objects.isNull(preRegularDate)) {
            model.setValue("probationstartdate", personInfo.get("probationstartdate"));
            model.setValue("probationenddate",HRDateTimeUtils.getBeforeDay(preRegularDate));
            model.setValue("probationperiod", personInfo.get("probationperiod"));
            model.setValue("probationunit", personInfo.get("probationperiodunit"));
            model.setValue("probationperiodunit", personInfo.get("probationperiod") + ProbationUnitEnum.getValueByKey((String)personInfo.get("probationperiodunit")));
        }
        model.setValue("householdregister", personInfo.get("householdregister"));
        model.setValue("residentialaddress", personInfo.get("residentialaddress"));

        // 设置组织
        Long companyId = (Long) personInfo.get("signedcompany");
        IHbpmService instance = IHbpmService.getInstance();
        model.setValue("signedcompanyhis", instance.getAdminOrgHis(companyId));
        model.setValue("curcompany", companyId);
        Long departmentId = (Long) personInfo.get("department");
        model.setValue("departmenthis", instance.getAdminOrgHis(departmentId));
        model.setValue("curdept", departmentId);
        // 岗位
        Long positionId = (Long) personInfo.get("position");
        model.setValue("postionhis", instance.getPosHis(positionId));
        model.setValue("curpostion", positionId);
        // 标准岗位
        Long stdPositionId = (Long) personInfo.get("stdposition");
        model.setValue("stdpostionhis", instance.getStdPosHis(stdPositionId));
        model.setValue("curstdpostion", stdPositionId);
        // 职务
        Long jobId = (Long) personInfo.get("job");
        model.setValue("job", instance.getJobHis(jobId));
        model.setValue("curjob", jobId);
        // 任职组织
        Long orgId = (Long) personInfo.get("org_id");
        model.setValue("ermanorg", orgId);
        // 行政组织
        Long affiliateAdminOrgId = (Long) personInfo.get("affiliateadminorg_id");
        model.setValue("adminororg", affiliateAdminOrgId);
        // 人员组
        Long empGroupId = (Long) personInfo.get("empgroup_id");
        model.setValue("ermanperorg", empGroupId);

        this.getView().setVisible(true, "personcardinfopanelap", "employeeinfopanelap");
    }

    /**
     * Removes the chosen person: the bill info is cleared, the person field emptied, the
     * cross-business confirmations reset so a new person starts unconfirmed, and the person panels
     * hidden.
     */
    private void clearPersonInfo() {
        ContractSignServiceHelper.getInstance().clearBillInfo(getView(),getModel());
        this.getModel().setValue("paneltype","0");
        this.getModel().setValue("ermanfile",null);
        PageCache cache = (PageCache)this.getView().getService(IPageCache.class);
        cache.put("crossquiteactionId",null);
        cache.put("crosstransferactionId",null);
        cache.put("crossretireactionId",null);
        cache.put("existfutureactionid",null);
        this.getView().setVisible(false, "personcardinfopanelap", "employeeinfopanelap");
    }

    /**
     * True for add, and for any status other than view; edit openings become view in preOpenForm.
     */
    private boolean isNotView() {
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        return status != OperationStatus.VIEW;
    }

    /**
     * Each business-type test reads the bill's current value, so it follows the type set in
     * afterCreateNewData.
     */
    private boolean isBusinessTypeNew(){
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(),businessType);
    }

    private boolean isBusinessTypeRenew(){
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(),businessType);
    }

    private boolean isBusinessTypeChange(){
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(),businessType);
    }

    private boolean isBusinessTypeCancel(){
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(),businessType);
    }

    private boolean isBusinessTypeStop(){
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(),businessType);
    }

    /**
     * Only the terminate callback is handled; it shows the terminate tip.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, ContractSignUtils.ACTIVE_ID_TERMINATE)) {
            ContractFormTipUtils.getInstance().showTerminateTip(closedCallBackEvent,getView());
        }
    }

    /**
     * 检查合同签署日期相关信息
     */
    private void checkSignDateInfo(){
        DynamicObject erManFile = (DynamicObject) this.getModel().getValue("ermanfile");
        if(HRObjectUtils.isEmpty(erManFile)){
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();

        String errorMsg = instance.isDateEndSignValidate(dataEntity);
        if(!HRStringUtils.isEmpty(errorMsg)){
            this.getView().showErrorNotification(errorMsg);
        }
    }
    /**
     * Returns (fill, message): the person data is filled by the caller only for (true, ""). A
     * missing person or a failed org or manual check clears the person and returns (false, "").
     */
    private ImmutablePair<Boolean, String> checkPersonPanelInfo() {
        ImmutablePair<Boolean, String> immutablePair = ImmutablePair.of(false, "");
        DynamicObject erManFile = (DynamicObject) this.getModel().getValue("ermanfile");
        if(HRObjectUtils.isEmpty(erManFile)){
            clearPersonInfo();
            return immutablePair;
        }

        ValidatorHolder isOrgSameHolder = new ValidatorHolder(getModel().getDataEntity());
        isOrgSameHolder.addValidator(new IsOrgSameValidator());
        Object msg = isOrgSameHolder.startValidate();
        if (msg != null) {
            String errorMsg = (String) msg;
            if (!HRStringUtils.isEmpty(errorMsg)) {
                clearPersonInfo();
                getView().showErrorNotification(errorMsg);
                return immutablePair;
            }
        }

        // Bill data is cleared before the new person's data is loaded, so values from an earlier
        // person do not remain.
        ContractSignServiceHelper.getInstance().clearBillInfo(getView(),getModel());

        String erManFileId = String.valueOf(erManFile.getPkValue());
        String erCache = this.getPageCache().get("pagecacheermanfileid");
        // Reselecting the same person keeps earlier confirmations; a different person resets them
        // and the use-start or cancel date tied to the old person.
        if(!HRStringUtils.equals(erCache,erManFileId)){
            getPageCache().put("crossquiteactionId",null);
            getPageCache().put("crosstransferactionId",null);
            getPageCache().put("crossretireactionId",null);
            getPageCache().put("existfutureactionid",null);
            if(isBusinessTypeNew()){
                getModel().setValue("usestartdate", null);
            }
            if(isBusinessTypeCancel()){
                getModel().setValue("canceldate", null);
            }
        }
        getPageCache().put("pagecacheermanfileid",erManFileId);

        // Outside view status the manual validators run and then the weak-confirm chain; in view
        // status the pair (true, "") lets the caller fill the panels directly.
        if (isNotView()){
            // 人工信息的时候 需要校验人员是否存在跨业务数据
            ValidatorHolder importValidatorHolder = ContractSignValidatorFactory.getManualValidatorHolder(getModel().getDataEntity(true));
            Object error = importValidatorHolder.startValidate();
            if (error != null) {
                String errorMsg = (String) error;
                if (!HRStringUtils.isEmpty(errorMsg)) {
                    clearPersonInfo();
                    getView().showErrorNotification(errorMsg);
                    return immutablePair;
                }
            }
            return getCrossInfo();
        }
        return ImmutablePair.of(true, "");
    }

    /**
     * Recursive weak-confirm check. With no validators left it fills the panels itself and returns
     * (false, "") so the caller does not fill again. A non-empty error asks for confirmation and
     * returns the message, so filling waits for confirmCallBack. A null error caches the check id
     * and repeats; an empty error returns (true, "").
     */
    private ImmutablePair<Boolean, String> getCrossInfo() {
        ValidatorHolder importValidatorHolder = ContractSignValidatorFactory.getValidatorHolderWeakConfirm(getModel().getDataEntity(), this.getPageCache());
        if (CollectionUtils.isEmpty(importValidatorHolder.getValidators())) {
            setPersonPanelInfoAll();
            return ImmutablePair.of(false, "");
        }

        DynamicObject signObj =  importValidatorHolder.getSignObj();
        // The cross action is read from the holder's bill object before validation and turned into
        // the confirm id used as the callback and cache key.
        String crossAction = signObj.getString("crossaction");
        Object error = importValidatorHolder.startValidate();

        String crossTypeId = ContractSignServiceHelper.getInstance().getCrossIdTypeByCrossType(crossAction);
        if (error != null) {
            String errorMsg = (String) error;
            if (!HRStringUtils.isEmpty(errorMsg)) {
                this.getView().showConfirm(errorMsg, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(crossTypeId,this));
                return ImmutablePair.of(true, errorMsg);
            }
            return ImmutablePair.of(true, "");
        }

        // A passing check is recorded like a confirmation, so the next round builds its validators
        // from the updated cache.
        getPageCache().put(crossTypeId,crossTypeId);
        return getCrossInfo();

    }

    /**
     * Refreshes sign status fields on the bill from the repository, then shows or hides the person
     * and contract panels by business type; on CANCEL bills the phone is locked for electronic
     * signing.
     */
    private void setPanelAndBtn(IFormView view, DynamicObject signDy) {
        // 获取电子签状态
        DynamicObject signStatusDynamicObject = HRObjectUtils.isEmpty(signDy) ? null : ContractSignApplyRepository.getInstance().getSignStatusDynamicObject(signDy);
        if(signStatusDynamicObject != null){
            // Set directly on the data object rather than through the model, before the panel
            // helpers read them.
            signDy.set("handlestatus",signStatusDynamicObject.getString("handlestatus"));
            signDy.set("billstatus",signStatusDynamicObject.getString("billstatus"));
            signDy.set("isexistsworkflow",signStatusDynamicObject.getBoolean("isexistsworkflow"));
        }

        // 将人员相关信息、人员信息、合同信息，显示、隐藏
        ContractSignServiceHelper.getInstance().setPersonCardMain(view,getModel(),signDy);
        if(isBusinessTypeStop() || isBusinessTypeCancel()){
            // 终止 - 人员相关信息、显示、隐藏
            ContractSignServiceHelper.getInstance().setPersonCardStop(view, getModel(), signDy);

            setCancelContractInfo();
            if (isBusinessTypeCancel()) {
                String signWay = signDy.getString("signway");
                if (SignWayEnum.ELECTRONIC.getCombKey().equals(signWay)) {
                    getView().setEnable(false, "empphone");
                } else {
                    getView().setEnable(true, "empphone");
                }
            }
        }else if(isBusinessTypeRenew() || isBusinessTypeChange()){
            // 续签、变更 - 人员相关信息、显示、隐藏
            ContractSignServiceHelper.getInstance().setPersonCardRenew(view,getModel(),signDy);
        }else if(isBusinessTypeNew()){
            // 新签 - 人员相关信息、显示、隐藏
            ContractSignServiceHelper.getInstance().setPersonCardNew(view, getModel(), signDy);
        }else {
            LOGGER.warn("BusinessType|{}",this.getModel().getDataEntity().getString("businesstype"));
        }
    }

    /**
     * Loads the person's previous contract; for RENEW the new start is the day after the old
     * contract's actual end, or its planned end when no actual end exists.
     */
    private void setOldContractInfo() {
        DynamicObject oldContract = ContractSignApplyRepository.getInstance().getOldContract(this.getModel().getDataEntity());
        this.getModel().setValue("oldcontract", oldContract);
        if(isBusinessTypeRenew() && !HRObjectUtils.isEmpty(oldContract)){
            Date endDate = oldContract.getDate("enddate");
            Date actualEndDate = oldContract.getDate("actualenddate");
            if(!Objects.isNull(actualEndDate)){
                this.getModel().setValue("startdate",HRDateTimeUtils.getNextDay(actualEndDate));
            }else if(!Objects.isNull(endDate)){
                this.getModel().setValue("startdate",HRDateTimeUtils.getNextDay(endDate));
            }else{
                LOGGER.warn("endDate is null,actualEndDate is null");
            }
        }
    }

    /**
     * Used when a person is chosen on CANCEL or STOP bills: the contract to cancel is looked up
     * from the person, its parties copied, and on CANCEL its phone copied unless the form is in
     * view status.
     */
    private void propertyChangedCancelContractInfo() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject cancelContract = ContractSignApplyRepository.getInstance().getCancelContractByErManFile(dataEntity);
        this.getModel().setValue("oldcontract", cancelContract);
        if(!HRObjectUtils.isEmpty(cancelContract)){
            ContractSignUtils.setCancelPartyABInfo(cancelContract,this.getModel());
            if(isBusinessTypeCancel()){
                this.getModel().setValue("oldempphone",cancelContract.getString("empphone"));
                if(!OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())){
                    this.getModel().setValue("empphone",cancelContract.getString("empphone"));
                }
            }
        }
    }

    /**
     * Used while binding data: reloads the full contract record by id before copying party data;
     * the phone is overwritten only while adding, so a saved bill keeps its own phone.
     */
    private void setCancelContractInfo() {
        DynamicObject cancelContract = this.getModel().getDataEntity().getDynamicObject("oldcontract");
        if(!HRObjectUtils.isEmpty(cancelContract)){
            cancelContract = CommonRepository.queryById("hlcm_contract",null,cancelContract.getLong("id"));
            ContractSignUtils.setCancelPartyABInfo(cancelContract,this.getModel());
            if(isBusinessTypeCancel()) {
                this.getModel().setValue("oldempphone", cancelContract.getString("empphone"));
                if(OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())){
                    this.getModel().setValue("empphone", cancelContract.getString("empphone"));
                }
            }
        }

    }

    /**
     * Stores the repository's renewal count on the bill, where checkPeriodTypeInfo reads it.
     */
    private void setRenewCount() {
        int renewCount = ContractSignApplyRepository.getInstance().getRenewCount(this.getModel().getDataEntity());
        this.getModel().setValue("renewcount", renewCount);
    }

    /**
     * Left true means a tip for a non-empty message and returns true; left false shows the message
     * as an error and returns false.
     */
    private boolean showErrorMsg(ImmutablePair<Boolean, String> validateResult) {
        String msg = validateResult.getRight();
        if(validateResult.getLeft()){
            if(HRStringUtils.isNotEmpty(msg)){
                this.getView().showTipNotification(msg);
            }
            return true;
        }else{
            this.getView().showErrorNotification(msg);
            return false;
        }
    }
}
