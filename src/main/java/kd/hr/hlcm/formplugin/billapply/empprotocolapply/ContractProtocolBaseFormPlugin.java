/*
 * Base form plugin for labour-contract protocol bills. It fills and clears the signer panel from
 * the selected labour-person file and picks a contract number for new bills. It limits the
 * contract-template picker and runs the checks and confirmation prompts needed before a file is
 * accepted. Page status drives what is shown: edit requests open as view, and successful save,
 * submit, unsubmit, submit-effect or terminate switch the page back to view. Field "paneltype"
 * ("0" empty, "1" file loaded) and the page-cache keys "ermanfile" and "secondaryPops" are shared
 * between checkPersonPanel, confirmCallBack and showPopConfirm, which together form a chain of
 * confirm dialogs. Subclasses call the protected helpers, such as loadPageInfo, checkPersonPanel
 * and clearBillInfoWhenSwitchFileID, from their own event handlers.
 */
package kd.hr.hlcm.formplugin.billapply.empprotocolapply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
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
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.repository.LicenseRepository;
import kd.hr.hlcm.business.domian.service.hbpm.IHbpmService;
import kd.hr.hlcm.business.utils.AttachmentUtils;
import kd.hr.hlcm.business.utils.ContractPageLoadUtils;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.business.vaildator.ContractProtocolValidatorFactory;
import kd.hr.hlcm.business.vaildator.ContractSignValidatorFactory;
import kd.hr.hlcm.business.vaildator.IsOrgSameValidator;
import kd.hr.hlcm.business.vaildator.ValidatorHolder;
import kd.hr.hlcm.common.entity.NoticeEntity;
import kd.hr.hlcm.common.enums.BillStatusEnum;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.utils.HeadCardUtil;
import kd.hr.hlcm.formplugin.billapply.contractapply.ContractSignServiceHelper;
import kd.hr.hlcm.formplugin.utils.CardInfoHelper;
import kd.hr.hlcm.formplugin.utils.ContractFormTipUtils;
import kd.hr.hlcm.formplugin.utils.TerminateHelper;

/**
 * Serves as both the form plugin and the F7 listener of its own lookup fields, so every F7 event
 * it registers comes back to beforeF7Select.
 */
public class ContractProtocolBaseFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    private static final Log LOGGER = LogFactory.getLog(ContractProtocolBaseFormPlugin.class);

    /**
     * Operation keys that, when they succeed, put the page back into view status and refresh it in
     * afterDoOperation; other operations leave the status alone.
     */
    private static final Set<String> REFRESH_OP =
            Sets.newHashSet("unsubmit", "submit", "save", "submiteffect", "terminate");

    /**
     * Marker value: written to "paneltype" once the person panel has been filled, and stored in
     * the page cache under a file id after every prompt for that file has been agreed.
     */
    protected static final String CHECK_ERMANFILE_FLAG = "1";

    /**
     * Page-cache key that holds the file id waiting for confirmation; checkPersonPanel writes it,
     * and confirmCallBack and showPopConfirm read and remove it.
     */
    String PAGECACHE_ER_MAN_FILE = "ermanfile";

    /**
     * Callback id of the confirm dialogs opened by checkPersonPanel; confirmCallBack reacts only
     * to this id, and showPopConfirm reuses it so each follow-up dialog comes back to the same
     * handler.
     */
    protected static final String CONFIRM_CHECK = "confirmFileIdSwitch";

    @Override
    public void afterCreateNewData(EventObject e) {
        // On a new bill, the business type is looked up from the form id. Only the cancel type
        // skips number generation; every other type gets a contract number for the org in
        // "ermanorg".
        IFormView view = getView();
        //获取当前单据标识
        String billFormId = view.getEntityId();
        //获取业务类型，避免为解除协议页面
        String businessType = ContractSignUtils.getBusinessTypeByBillFormId(billFormId);
        //解除协议不需要带出合同编号
        List<String> businessTypes = Collections.singletonList(BusinessTypeEnum.CANCEL.getCombKey());
        if (!businessTypes.contains(businessType)) {
            // Reads the org id through the "ermanorg.id" path of the freshly created entity and
            // passes it on as a string to the numbering rule.
            long ermanorgId = getModel().getDataEntity().getLong("ermanorg.id");
            setContractNumberFormIDByCurrFormID(billFormId, ermanorgId);
        }
        // "0" marks that no labour file is loaded yet; setPersonPanelInfo later switches it to
        // CHECK_ERMANFILE_FLAG.
        getModel().setValue("paneltype", "0");
    }

    /**
     * 根据不同业务增加合同编码
     * 
     */
    private void setContractNumberFormIDByCurrFormID(String billFormId, Long orgId) {

        // Asks the code rule for a number for this bill form and org; an empty result leaves
        // "contractnumber" untouched instead of blanking it.
        String htNumber = ContractSignUtils.getNumber(billFormId, false, String.valueOf(orgId));
        if (!HRStringUtils.isEmpty(htNumber)) {
            this.getModel().setValue("contractnumber", htNumber);
        }

        // Whether the number may be edited by hand depends on the code rule of the contract entity
        // linked to this sign bill, for the same org.
        String contractEntityName = ContractSignUtils.getContractNameBySignBill(billFormId);
        this.getView().setEnable(
            ContractSignUtils.codeRuleIsModify(contractEntityName, String.valueOf(orgId)), "contractnumber");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        // Any request to open in edit status is turned into view status before the form is built,
        // so an existing bill opens read-only.
        if (formShowParameter.getStatus() == OperationStatus.EDIT) {
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Each control is checked for null because a form using this plugin may lack either field;
        // both fields route to beforeF7Select below.
        BasedataEdit erManFile = getControl("ermanfile");
        if (Objects.nonNull(erManFile)) {
            erManFile.addBeforeF7SelectListener(this);
        }
        // 合同模板中多选的合同模板校验
        BasedataEdit contractTemplate = getControl("contracttemplate");
        if (Objects.nonNull(contractTemplate)) {
            contractTemplate.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        String businesstype = getModel().getDataEntity().getString("businesstype");
        // The licence check runs only for business type "1" on a new page; other types and opened
        // bills skip it.
        if ("1".equals(businesstype) && OperationStatus.ADDNEW.equals(status)) {
            Map<String, String> verifyResult =
                LicenseRepository.getInstance().verifyCertCountForForm(this.getModel().getDataEntityType().getName());
            LOGGER.info("ContractProtocolBaseFormPlugin.beforeBindData: " + JSONObject.toJSON(verifyResult));

            // Boolean.parseBoolean returns false for null or any text other than "true", so a
            // missing "showMessage" entry shows no error.
            Boolean ifShowMessage = Boolean.parseBoolean(verifyResult.get("showMessage"));
            if (ifShowMessage) {
                String verifyCertMessage = verifyResult.get("message");
                this.getView().showErrorNotification(verifyCertMessage);
            }
        }

    }

    @Override
    public void afterBindData(EventObject event) {
        IDataModel model = getModel();
        IFormView view = getView();
        DynamicObject dataEntity = model.getDataEntity();
        OperationStatus pageStatus = view.getFormShowParameter().getStatus();
        // Edit shows the panel without overwriting field values, view fills the person card, and
        // add-new shows only the new-bill header. After any branch the model is marked unchanged,
        // so values set by code during binding do not count as user edits.
        switch (pageStatus) {
            case EDIT:
                setPersonPanelInfo(false);
                HeadCardUtil.showBillHeadNew(view, dataEntity);
                // Both the bill header panel and the person card panel are made visible only in
                // edit status.
                getView().setVisible(Boolean.TRUE, new String[] {"billheadpanelap", "personcardinfopanelap"});
                ContractSignUtils.updateEndDateControlMustByPeriodType(getView(), false);
                break;
            case VIEW:
                HeadCardUtil.showBillHeadView(view, dataEntity, "1");
                // 暂存时 不赋值
                String billStatus = dataEntity.getString("billstatus");
                // A bill in staging status skips filling the person card; every other status fills
                // it.
                if (!HRStringUtils.equals(BillStatusEnum.STATUS_STAGING.getCode(), billStatus)) {
                    setPersonCardAllInfo();
                }
                ContractSignUtils.updateEndDateControlMustByPeriodType(getView(), false);
                break;
            case ADDNEW:
                HeadCardUtil.showBillHeadNew(view, dataEntity);
                break;
            default:
                break;
        }
        // 数据是否 更改标识清除
        model.setDataChanged(false);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Only the terminate action is handled; other closed callbacks are ignored here.
        if (HRStringUtils.equals(actionId, ContractSignUtils.ACTIVE_ID_TERMINATE)) {
            // 解约失败弹出提示信息
            ContractFormTipUtils.getInstance().showTerminateTip(closedCallBackEvent, this.getView());
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();

        // In any status other than view, changes to fields filled by code are discarded. Only
        // edits to other fields then keep the bill marked as changed when it closes.
        if (!status.equals(OperationStatus.VIEW)) {

            List<String> uncheckField = getUnCheckField();
            // 获取所有属性
            DataEntityState dataEntityState = this.getModel().getDataEntity().getDataEntityState();
            // 此属性value已经被改变且还没有提交到数据库
            Iterable<IDataEntityProperty> bizChangedProperties = dataEntityState.getBizChangedProperties();

            // Each field reported as changed is matched by property name against getUnCheckField;
            // a match clears its change flag through the property ordinal.
            for (IDataEntityProperty iDataEntityProperty : bizChangedProperties) {
                String name = iDataEntityProperty.getName();
                if (uncheckField.contains(name)) {
                    dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
                }
            }
            // 再获取一次判断
            bizChangedProperties = dataEntityState.getBizChangedProperties();
            // The changed set is read again after clearing. If nothing is left, the whole model is
            // marked unchanged; otherwise the flag stays as the platform set it.
            if (!bizChangedProperties.iterator().hasNext()) {
                getModel().setDataChanged(false);
            }
          
        } else {
            // A view page is always treated as unchanged on close.
            getModel().setDataChanged(false);
        }

    }

    /**
     * Names of fields filled from the person file or derived by code; beforeClosed ignores changes
     * to them. Some appear both as the field and as its "_id" form, since either name may be
     * reported.
     */
    private List<String> getUnCheckField() {
        List<String> unCheckField = Lists.newArrayListWithCapacity(17);
        unCheckField.add("paneltype");
        unCheckField.add("actualsigncompanyhis");
        unCheckField.add("probationperiodunit");
        unCheckField.add("postype");
        unCheckField.add("postype_id");
        unCheckField.add("postionhis_id");
        unCheckField.add("baselocation_id");
        unCheckField.add("cardtype_id");
        unCheckField.add("person_id");
        unCheckField.add("departmenthis_id");
        unCheckField.add("actualsigncompanyhis_id");
        unCheckField.add("probationstartdate");
        unCheckField.add("probationenddate");
        unCheckField.add("empnumber");
        unCheckField.add("signedcompanyhis");
        unCheckField.add("departmenthis");
        unCheckField.add("postionhis");
        return unCheckField;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        IFormView view = getView();
        FormOperate source = (FormOperate)afterDoOperationEventArgs.getSource();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = source.getOperateKey();
        // Both conditions must hold: a failed save or submit leaves the page in its current
        // status.
        if (REFRESH_OP.contains(operateKey) && operationResult.isSuccess()) {
            // Switches to view before the show parameter is cached, so the cached parameter
            // carries view status into the refreshed page.
            getView().setStatus(OperationStatus.VIEW);
            //调用缓存赋值，防止发起后制单节点“来源单据”字段为空
            getView().cacheFormShowParameter();
            getView().updateView();
        }

    }

    /**
     * 校验签署时间
     */
    protected void checkSignDateInfo() {
        // 获取 劳动者档案 字段值
        DynamicObject erManFile = (DynamicObject)this.getModel().getValue("ermanfile");
        // Without a labour file there is nothing to compare dates against, so the check is skipped
        // silently.
        if (HRObjectUtils.isEmpty(erManFile)) {
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();
        // The repository returns an error text, and a non-empty text means the dates failed; the
        // message is only shown and nothing is blocked.
        String errorMsg = instance.isDateEndSignValidate(dataEntity);
        if (!HRStringUtils.isEmpty(errorMsg)) {
            getView().showErrorNotification(errorMsg);
        }
    }

    /**
     * 合同模板选择时过滤已选模板
     * 
     * @param evt
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        IDataEntityProperty property = evt.getProperty();
        // The cast relies on the F7 opening a list; filters are added to the live list the picker
        // will use. The "ermanfile" field, also registered, gets no extra filter here.
        ListFilterParameter listFilterParameter = ((ListShowParameter)evt.getFormShowParameter()).getListFilterParameter();
        List<QFilter> qFilters = listFilterParameter.getQFilters();

        // 是否为 合同模板 字段
        if (HRStringUtils.equals("contracttemplate", property.getName())) {
            // Every row's template number is excluded, including the row being edited. Example:
            // rows holding T1 and T2 yield "number not in [T1, T2]"; with no templates chosen the
            // list is empty.
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            List<String> contractNumbers = new ArrayList<>();
            // 收集已选合同模板编码
            for (DynamicObject dy : entryEntity) {
                DynamicObject contractTemplateDy = (DynamicObject)dy.get("contracttemplate");
                if (!HRObjectUtils.isEmpty(contractTemplateDy)) {
                    contractNumbers.add(contractTemplateDy.getString("number"));
                }
            }
            qFilters.add(new QFilter("number", "not in", contractNumbers));
            contractTemplateFilterInit(qFilters);
        }

    }

    /**
     * 合同模板中不可选数据
     *
     */
    private void contractTemplateFilterInit(List<QFilter> qFilters) {
        // 针对不同单据id自定义过滤条件
        String entityId = getView().getEntityId();
        // 员工协议
        Set<Long> ygSets = Sets.newHashSet(ContractTypeCatEnum.EMP.getPkId(), ContractTypeCatEnum.OTHER.getPkId());
        // The employee protocol form allows the employee and other contract groups. The
        // other-agreements form allows only the other group. Any other form id gets no group
        // filter and only a warning.
        if ("hlcm_empprotocolnew".equals(entityId)) {
            qFilters.add(new QFilter("contracttype.group", "in", ygSets));
        } else if ("hlcm_otheragreements".equals(entityId)) {
            qFilters.add(new QFilter("contracttype.group", "=", ContractTypeCatEnum.OTHER.getPkId()));
        } else {
            LOGGER.warn("entityId|{}", entityId);
        }
    }

    protected void setCompanyAndHisInfo() {
        // Needs "actualsigncompany" to be set; if it is missing, the history field keeps its old
        // value and only an error is logged.
        DynamicObject actualSignCompanyDy = (DynamicObject)this.getModel().getDataEntity().get("actualsigncompany");
        if (HRObjectUtils.isEmpty(actualSignCompanyDy)) {
            LOGGER.error("ContractProtocolBaseFormPlugin.setCompanyAndHisInfo_actualSignCompanyDy is null!");
            return;
        }
        // The history field stores the version id ("vid") of the chosen company, not its primary
        // key.
        this.getModel().setValue("actualsigncompanyhis", actualSignCompanyDy.getLong("vid"));
    }

    /**
     * 初始化面板信息
     */
    protected void setPersonPanelInfo(boolean isNeedSetPersonValue) {

        // 获取 劳动者 字段值
        DynamicObject erManFile = (DynamicObject)this.getModel().getValue("ermanfile");
        // Precondition: "ermanfile" must already hold a value, since its primary key is read as a
        // Long without a check.
        Long erManFileId = (Long)erManFile.getPkValue();
        // 页面赋值  人员基本信息面板
        HeadCardUtil.showSignPersonHead(this.getView(), erManFileId);
        // 根据不同情况隐去页面上的 人员面板
        if (isNeedSetPersonValue) {
            // 给不显示的面板赋值
            setPersonInfo(erManFileId);
            // 赋值员工
            this.getModel().setValue("employee", erManFile.getDynamicObject("employee"));
        }

        // Marks the panel as loaded whether or not the hidden fields were filled.
        this.getModel().setValue("paneltype", CHECK_ERMANFILE_FLAG);
    }

    protected boolean isBusinessTypeNew() {
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        // True only when "businesstype" equals the NEW combined key; it gates the date copying and
        // the date and save checks.
        return HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType);
    }

    /**
     * 根据rowData查询结果赋值给字段
     * 
     * @param erManFileId 劳动者档案id
     */
    @SuppressWarnings("DuplicatedCode")
    protected void setPersonInfo(Long erManFileId) {
        // Fields are filled from one lookup map keyed by the person file. Each organisational item
        // is stored twice: its history version from IHbpmService and its current id in the
        // matching "cur" field.
        IDataModel model = this.getModel();
        // rowData查询结果
        Map<String, Object> personInfo = ContractSignUtils.getPersonInfoByErManFile(erManFileId);

        // 用工信息 赋值
        model.setValue("empname", personInfo.get("empname"));
        model.setValue("empnumber", personInfo.get("empnumber"));
        model.setValue("postype", personInfo.get("postype"));
        // 入职日期 赋值

        if (isBusinessTypeNew()) {
            // Only new contracts take the entry date. The effective start date is copied only when
            // that date is non-null, so an existing value is not cleared.
            Date startDate = (Date)personInfo.get("startdate");
            model.setValue("startdate", startDate);
            // 合同实际生效日期赋值(不为空才进行赋值)
            if (!HRObjectUtils.isEmpty(startDate)) {
                model.setValue("usestartdate", startDate);
            }
        }

        // 人员信息
        Long personId = (Long)personInfo.get("person_id");
        model.setValue("person", personId);
        // 员工电话
        model.setValue("empphone", personInfo.get("empphone"));
        // 所属地 赋值
        model.setValue("baselocation", personInfo.get("location_id"));
        // 国籍
        model.setValue("nation", personInfo.get("nationality_id"));
        Long cardTypeId = (Long)personInfo.get("cardtype");
        // 证件类型
        model.setValue("cardtype", cardTypeId);
        // 证件号码
        String cardNumber = (String)personInfo.get("cardnumber");
        model.setValue("cardnumber", cardNumber);

        // 试用期  试用期开始日期 试用期结束日期 试用期期限 试用期期限单位 户籍 居住地址
        model.setValue("probationstartdate", personInfo.get("probationstartdate"));
        model.setValue("probationenddate", personInfo.get("probationenddate"));
        // Period and unit are stored raw. When the period is non-zero, "probationperiodunit" also
        // gets a display text: for example period 3 is joined with the label ProbationUnitEnum
        // gives for the unit key. A zero or null period leaves that text unchanged.
        Integer probationPeriod = (Integer)personInfo.get("probationperiod");
        model.setValue("probationperiod", personInfo.get("probationperiod"));
        model.setValue("probationunit", personInfo.get("probationperiodunit"));
        if (!Objects.isNull(probationPeriod) && probationPeriod.intValue() != 0) {
            // 试用期限（包含单位）
            model.setValue("probationperiodunit",
                personInfo.get("probationperiod") + ProbationUnitEnum.getValueByKey((String)personInfo.get("probationperiodunit")));
        }
        model.setValue("householdregister", personInfo.get("householdregister"));
        model.setValue("residentialaddress", personInfo.get("residentialaddress"));

        Long companyId = (Long)personInfo.get("signedcompany");
        IHbpmService instance = IHbpmService.getInstance();
        // The same IHbpmService instance resolves the history versions for company, department,
        // position, standard position and job.
        model.setValue("signedcompanyhis", instance.getAdminOrgHis(companyId));
        model.setValue("curcompany", companyId);

        Long departmentId = (Long)personInfo.get("department");
        model.setValue("departmenthis", instance.getAdminOrgHis(departmentId));
        model.setValue("curdept", departmentId);

        Long positionId = (Long)personInfo.get("position");
        model.setValue("postionhis", instance.getPosHis(positionId));
        model.setValue("curpostion", positionId);

        Long stdPositionId = (Long)personInfo.get("stdposition");
        model.setValue("stdpostionhis", instance.getStdPosHis(stdPositionId));
        model.setValue("curstdpostion", stdPositionId);

        Long jobId = (Long)personInfo.get("job");
        // The "job" field receives the history version while "curjob" keeps the current id, unlike
        // the others whose history goes into a "his" field.
        model.setValue("job", instance.getJobHis(jobId));
        model.setValue("curjob", jobId);

        Long orgId = (Long)personInfo.get("org_id");
        // The three org fields receive plain ids straight from the lookup map, with no history
        // conversion.
        model.setValue("ermanorg", orgId);
        Long affiliateadminorgId = (Long)personInfo.get("affiliateadminorg_id");
        model.setValue("adminororg", affiliateadminorgId);
        Long empGroupId = (Long)personInfo.get("empgroup_id");
        model.setValue("ermanperorg", empGroupId);
    }

    /**
     * 通过 劳动者档案ID 进行面板赋值，赋初始值
     */
    protected void checkErManFileIDPassLoadPageInfo() {

        // Fills the visible panel and the hidden person fields first. The rule engine then sets
        // protocol data, driven by the "ermanfile" field.
        setPersonPanelInfo(true);
        // 设置面板类型
        this.getModel().setValue("paneltype", CHECK_ERMANFILE_FLAG);

        // 合同模板初始化
        ContractSignServiceHelper.getInstance().setProtocolInfoByRuleEngine(this.getView(), this.getModel(), "ermanfile");
    }

    void loadPageInfo() {

        // Runs in this order: person panel and rule-engine defaults, then the agreement awaiting
        // termination, then the old-contract routing triggered by sign status.
        checkErManFileIDPassLoadPageInfo();

        // 待解约协议赋值
        ContractRepository.getInstance().setEmploymentAgreementToBeTerminatedValue(this.getModel());

        // 已签署合同时 原合同ID相关路由规则引擎触发
        ContractSignUtils.propertyChangedOldContractSignStatus(this.getView(), true);

    }

    /**
     * 切换劳动者档案字段 清空基础信息数据 系列字段 包括签约主体字段相关 人员基本信息字段相关
     */
    protected void clearBillInfoWhenSwitchFileID() {
        // Resets everything taken from the previous labour file so a newly chosen file starts from
        // empty values.
        IDataModel model = this.getModel();
        // 将关键字段 设置成 为空
        ContractSignUtils.setControlIsEmpty(this.getView(),
            new String[] {"startdate", "empname", "empnumber", "empphone", "cardtype", "cardnumber", "householdregister", "residentialaddress",
                    "signedcompany", "position", "department", "probationstartdate", "probationenddate", "probationperiod",
            });
        // Both signing-company fields are cleared along with the listed controls.
        model.setValue("suggestsigncompany", null);
        model.setValue("actualsigncompany", null);
        // 隐藏字段清空 // 现员工任职情况 隐藏字段清空
        model.setValue("curcompany", null);
        model.setValue("curdept", null);
        model.setValue("curpostion", null);
        model.setValue("curstdpostion", null);
        model.setValue("curjob", null);

        // 清空合同类型
        model.setValue("contracttype", null);
        // 清空合同周期类型
        model.setValue("periodtype", null);

        // Clears the page-cache entries holding earlier selections so later handlers do not reuse
        // the old file's choices.
        PageCache cache = (PageCache)this.getView().getService(IPageCache.class);

        cache.put("startdate", null);
        cache.put("cacheselectcompany", null);
        cache.put("cacheselectcontracttype", null);
        cache.put("cacheselectsignway", null);
        cache.put("cacheermanfileid", null);

        model.setValue("enddate", null);
        model.setValue("usestartdate", null);
        model.setValue("period", null);
        model.setValue("signeddate", null);
        model.setValue("probationperiodunit", null);
        model.setValue("signway", null);
        model.setValue("oldcontract", null);
        // The period unit is reset to years instead of being left empty.
        model.setValue("periodunit", PeriodUnitEnum.YEAR.getCombKey());

        // The sign reason gets an empty LocaleString rather than null.
        model.setValue("signreason", new LocaleString());

        // 删除entry行
        int cnt = model.getEntryRowCount("entryentity");
        // All rows are deleted only when the first row has a template or a non-empty seq. For
        // example, two rows where the first has neither are kept as they are.
        if (cnt > 0) {
            int[] deleteIndex = new int[cnt];
            for (int j = 0; j < cnt; j++) {
                deleteIndex[j] = j;
            }
            DynamicObject entryRowEntity = model.getEntryRowEntity("entryentity", 0);
            if (!HRObjectUtils.isEmpty(entryRowEntity.getDynamicObject("contracttemplate"))
                    || !HRStringUtils.isEmpty(entryRowEntity.getString("seq"))) {
                model.deleteEntryRows("entryentity", deleteIndex);
            }
        }
        // Invokes the "newentry" operation after any deletion.
        this.getView().invokeOperation("newentry");
        // 清空附件
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
        // Attachments in "attachmentpanel" are cleared with the rest of the bill data.
        AttachmentUtils.clearAttachmentData(attachmentPanel);
    }

    /**
     * 设置人员面板所有信息
     */
    protected void setPersonCardAllInfo() {
        // 获取当前表单ID
        String billFormId = this.getView().getEntityId();
        // On the protocol-relieve form the card is filled from the stored original contract
        // instead of the current bill. Precondition: "oldcontract" must be set.
        if (HRStringUtils.equals("hlcm_empprotocolrelieve", billFormId)) {
            Object oldContractID = this.getModel().getDataEntity().getDynamicObject("oldcontract").get("id");
            // 解除时必须查询“合同基本信息”信息，为了解决当公司主体为历史时，乙方信息没有代入的问题
            DynamicObject oldContract =
                CommonRepository.queryDynamicObjectByPk("hlcm_contract",
                    "name,cardtype,actualsigncompanyhis,suggestsigncompanyhis,cardnumber,householdregister,suggestsigncompany,actualsigncompany,"
                        + "residentialaddress,empphone,signreason",
                    oldContractID);
            // Reads only the listed fields of "hlcm_contract" by primary key and hands them to the
            // main-contract card filler.
            ContractPageLoadUtils.getInstance().setMainContractInfo(oldContract, getView());
        } else {
            // Every other form fills the card from the bill's own data entity.
            CardInfoHelper.getInstance().setMainConInfo(this.getModel().getDataEntity(), this.getView());
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();

        if (HRStringUtils.equals(callBackId, CONFIRM_CHECK)) {

            // Cancel aborts the pending selection by clearing "ermanfile"; any other result
            // continues the prompt chain for the cached file id.
            if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.Cancel)) {
                getModel().setValue("ermanfile", null);
            } else {
                String fileId = getPageCache().get(PAGECACHE_ER_MAN_FILE);
                // 信息提示
                showPopConfirm(callBackId, fileId);
            }
        }
    }

    /**
     * 信息提示
     */
    private void showPopConfirm(String callBackId, String fileId) {
        // "secondaryPops" holds the JSON list of prompts for the pending file. The status moves
        // NO_PROCESS to PENDING when shown, and PENDING to AGREED once the user confirms.
        String secondaryPops = getPageCache().get("secondaryPops");
        List<NoticeEntity> noticeEntities = JSONArray.parseArray(secondaryPops, NoticeEntity.class);
        // The prompt just confirmed is the PENDING one, so it becomes AGREED.
        for (NoticeEntity noticeEntity : noticeEntities) {
            if (noticeEntity.getNoticeStatus().equals(NoticeEntity.NoticeStatusEnum.PENDING.ordinal())) {
                noticeEntity.setNoticeStatus(NoticeEntity.NoticeStatusEnum.AGREED.ordinal());
            }
        }
        //未通过的规则数
        long count = noticeEntities.stream().filter(noticeEntity -> noticeEntity.getNoticeStatus().intValue() != NoticeEntity.NoticeStatusEnum.AGREED.ordinal())
            .count();

        // For example [AGREED, NO_PROCESS] gives a count of 1: the NO_PROCESS prompt is shown next
        // and marked PENDING. Once all are AGREED the chain ends.
        if (count != 0) {
            //找到该类提示信息中未处理过的一条消息，然后提示用户

            Optional<NoticeEntity> noProcessOpt =
                    noticeEntities.stream().filter(noticeEntity -> noticeEntity.getNoticeStatus().equals(NoticeEntity.NoticeStatusEnum.NO_PROCESS.ordinal()))
                            .findFirst();
            if (noProcessOpt.isPresent()) {
                NoticeEntity noticeEntity = noProcessOpt.get();
                // The listener carries the same callback id, so the next OK or Cancel comes back
                // to confirmCallBack.
                getView().showConfirm(noticeEntity.getErrorMsg(), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(callBackId, this));
                noticeEntity.setNoticeStatus(NoticeEntity.NoticeStatusEnum.PENDING.ordinal());
            }
            // The updated statuses are written back, since the next callback parses the list from
            // the cache again.
            getPageCache().put("secondaryPops", JSON.toJSONString(noticeEntities));
        } else {
            // All prompts agreed: the prompt list and pending key are removed, and the file id is
            // stored with flag "1".
            getPageCache().remove("secondaryPops");
            getPageCache().put(fileId, CHECK_ERMANFILE_FLAG);
            // Setting "ermanfile" to null and then to the id makes the field change twice, so any
            // change handling for the file runs again.
            getPageCache().remove(PAGECACHE_ER_MAN_FILE);
            // 开始重新启用加载
            getModel().setValue("ermanfile", null);
            getModel().setValue("ermanfile", fileId);

        }
    }

    /**
     * 校验面板信息
     *
     * @return 校验是否通过
     */
    protected boolean checkPersonPanel() {
        String fileId = getPageCache().get("ermanfile");
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // 校验劳动者所属组织
        ValidatorHolder isOrgSameHolder = new ValidatorHolder(this.getModel().getDataEntity());
        // The org-match check runs first; a non-empty message shows an error and stops before the
        // manual checks.
        isOrgSameHolder.addValidator(new IsOrgSameValidator());
        Object msg = isOrgSameHolder.startValidate();
        // 校验通过时返回null，否则返回错误信息
        if (msg != null) {
            // 类型强制转换 object转字符串
            String errorMsg = (String) msg;
            if (!HRStringUtils.isEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                return false;
            }
        }
        
        // 手工录入校验
        ValidatorHolder importValidatorHolder = ContractSignValidatorFactory.getManualValidatorHolder(dataEntity);
        // Validators return null or an error text; null and empty both count as passing.
        Object error = importValidatorHolder.startValidate();
        String errorMsg = "";
        if (error != null) {
            errorMsg = (String) error;
        }
        if (HRStringUtils.isNotEmpty(errorMsg)) {
            this.getView().showErrorNotification(errorMsg);
            return false;
        }

        // Nulls are dropped and the rest collected into a set. Only NOTICE-level prompts ask for
        // confirmation; other levels let the check pass.
        List<NoticeEntity> noticeEntities = ContractProtocolValidatorFactory.getManualTipNoticeEntities(dataEntity);
        // 过滤
        Set<NoticeEntity> noticeEntitiesNotEmpty = noticeEntities.stream().filter(Objects::nonNull).collect(Collectors.toSet());
        // 判空 如果有数据只弹一条提示
        if (!HRObjectUtils.isEmpty(noticeEntitiesNotEmpty) && noticeEntitiesNotEmpty.size() > 0) {
            // 筛选提示级别的信息
            List<NoticeEntity> tipNotices = noticeEntitiesNotEmpty.stream()
                .filter(notice -> notice.getNoticeLevel().equals(NoticeEntity.NoticeLevel.NOTICE.getVal())).collect(
                    Collectors.toList());
            // Only the first notice is shown now; the rest follow one at a time through
            // confirmCallBack and showPopConfirm.
            if (!HRObjectUtils.isEmpty(tipNotices) && tipNotices.size() > 0) {
                // 第一条提示信息
                NoticeEntity noticeEntity = tipNotices.get(0);
                getView().showConfirm(noticeEntity.getErrorMsg(), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(CONFIRM_CHECK, this));
                // Marked PENDING before caching so that showPopConfirm can find it and turn it
                // into AGREED when the user confirms.
                noticeEntity.setNoticeStatus(NoticeEntity.NoticeStatusEnum.PENDING.ordinal());
                // 缓存提示信息及劳动者档案
                getPageCache().put("secondaryPops", JSON.toJSONString(tipNotices));
                // Caches the file id so the chain can set it again once every prompt is agreed.
                getPageCache().put(PAGECACHE_ER_MAN_FILE, this.getModel().getDataEntity().getString("ermanfile_id"));
                // False here means confirmation is pending, not that validation failed.
                return false;
            }
        }

        return true;
    }

    /**
     * 空白页加载
     */
    protected void initEmptyPage() {
        // Returns the page to the empty state that afterCreateNewData sets up, with no labour
        // file.
        this.getModel().setValue("paneltype", "0");
        this.getModel().setValue("ermanfile", null);
    }

    /**
     * 校验入职日期与合同实际生效日期，并设置起止日期
     */
    protected void checkStartDate() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();
        // 是新建才需要进行校验
        if (isBusinessTypeNew()) {
            // For new contracts the entry date and the effective start date are checked together;
            // an error is shown and the start and end dates are not set.
            Date startDate = dataEntity.getDate("startdate");
            Date useStartDate = dataEntity.getDate("usestartdate");
            String errorMsg = instance.checkEmpContractUseStartDate(startDate, useStartDate);
            if (!HRStringUtils.isEmpty(errorMsg)) {
                getView().showErrorNotification(errorMsg);
                return;
            }
        }
        // Reached when the bill is not new or the date check passed; fills the start and end date
        // information.
        ContractSignUtils.setStartDateAndEndDateInfo(getView());
    }

    /**
     * 在保存动作之前进行校验 不为其余单据进行增加校验规则
     *
     * @param evt
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String businessType = getModel().getDataEntity().getString("businesstype");

        // Only save on a NEW-type bill checks the fixed required fields; the termination check
        // then runs for every operation with an empty string argument.
        FormOperate operate = (FormOperate)evt.getSource();
        // 新建员工协议时，校验固定必填项
        if (HRStringUtils.equals(operate.getOperateKey(), "save")
                && HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
            // A present message means a required value is missing: the operation is cancelled and
            // the message is shown as a tip.
            ContractSignUtils.validateFixedMustInput(getModel().getDataEntity()).ifPresent(validateMsg -> {
                evt.setCancel(true);
                getView().showTipNotification(validateMsg);
            });
        }
        // 解约前校验
        TerminateHelper.terminateValidate(this.getView(), "", this, evt);
    }

}
