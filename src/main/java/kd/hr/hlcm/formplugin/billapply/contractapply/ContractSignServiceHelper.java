/*
 * Shared helper for the contract apply bill forms. It fills bill fields from rule-engine results
 * for the selected employee file, and it sets which panels and toolbar buttons show for each
 * handle status and bill status. It can also reset a bill's fields, entry rows and attachments.
 * For rule filling, setContractInfoByRuleEngine or setProtocolInfoByRuleEngine picks a scene and
 * hands off to callRuleEngine, which builds the input with getInputMap and passes each match and
 * default result map to setValueByRuleEngineResult. Those setters write into the data model and
 * record one label per filled field in a map that lives for a single engine call, and
 * showTipResult turns the labels into one notification. The setPersonCard methods branch on the
 * bill's statuses and end with handleAudit, so audit views override earlier button choices.
 */
package kd.hr.hlcm.formplugin.billapply.contractapply;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.business.utils.AttachmentUtils;
import kd.hr.hlcm.business.utils.ContractPageLoadUtils;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.common.enums.BillStatusEnum;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.CrossTypeEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.enums.RuleEngineSceneEnum;
import kd.hr.hlcm.common.utils.HeadCardUtil;
import kd.hr.hlcm.formplugin.utils.CardInfoHelper;

/**
 * 劳动合同管理-基础功能封装
 */
public class ContractSignServiceHelper {
    /**
     * Shared logger; unknown business types, unknown cross types and engine failures are only
     * logged here, never thrown to the caller.
     */
    private static final Log LOGGER = LogFactory.getLog(ContractSignServiceHelper.class);

    /**
     * The one instance handed out by getInstance; the class holds no other fields, so callers
     * share it without carrying any state between calls.
     */
    private static final ContractSignServiceHelper CONTRACT_BASE_SIGN_SERVICE_HELPER =
        new ContractSignServiceHelper();

    /**
     * Private so that callers go through getInstance instead of creating their own helpers.
     */
    private ContractSignServiceHelper() {

    }

    public static ContractSignServiceHelper getInstance() {
        return CONTRACT_BASE_SIGN_SERVICE_HELPER;
    }

    /**
     *
     * @param model IDataModel
     * @description 设置试用期期限
     */
    public void setProbationPeriod(IDataModel model) {
        // The period is read as an int, and a stored 0 counts as "no probation": the combined
        // display field is emptied instead of showing a zero period.
        int probationPeriod = model.getDataEntity().getInt("probationperiod");
        if (probationPeriod == 0) {
            model.setValue("probationperiodunit", null);
        } else {
            // The unit key stored on the bill is turned into its display text by
            // ProbationUnitEnum, then appended to the number. For example, a period of 3 produces
            // "3" followed by that unit text.
            String probationUnit =
                ProbationUnitEnum.getValueByKey(model.getDataEntity().getString("probationunit"));
            model.setValue("probationperiodunit", probationPeriod + probationUnit);
        }
    }

    /**
     * 查询主合同信息并赋值
     * 
     * @param view
     * @param model
     */
    public void setPersonCardAllInfo(IFormView view, IDataModel model) {
        CardInfoHelper instance = CardInfoHelper.getInstance();
        // The business type is read from the bill data. New, renew and change bills first load the
        // main contract card and then their type-specific details, so the main card is always
        // filled before the variant overlays it.
        String businessType = model.getDataEntity().getString("businesstype");
        if (HRStringUtils.equals(businessType, BusinessTypeEnum.NEW.getCombKey())) {
            instance.setMainConInfo(model.getDataEntity(), view);
            instance.setNewConInfo(model, view);
        } else if (HRStringUtils.equals(businessType, BusinessTypeEnum.RENEW.getCombKey())) {
            instance.setMainConInfo(model.getDataEntity(), view);
            instance.setRenewConInfo(model, view);
        } else if (HRStringUtils.equals(businessType, BusinessTypeEnum.CHANGE.getCombKey())) {
            instance.setMainConInfo(model.getDataEntity(), view);
            instance.setChangeConInfo(model, view);
        } else if (Arrays
            .asList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey())
            .contains(businessType)) {
            // Cancel and stop bills do not use CardInfoHelper. They reload the old contract from
            // hlcm_contract by its primary key and show it through ContractPageLoadUtils. With no
            // old contract selected, nothing is loaded.
            DynamicObject oldContract = model.getDataEntity().getDynamicObject("oldcontract");
            if (Objects.nonNull(oldContract)) {
                DynamicObject dataEntity =
                    HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contract", null, oldContract.getPkValue());
                ContractPageLoadUtils.getInstance().setMainContractInfo(dataEntity, view);
            }
        } else {
            LOGGER.warn("businessType|{}", businessType);
        }
    }

    /**
     * 根据跨类型获取对应的业务id字段
     * 
     * @param crossType 跨类型
     * @return 具体业务id
     */
    public String getCrossIdTypeByCrossType(String crossType) {
        // Maps a cross type code to the name of the field that holds that cross action's id.
        // Unknown codes fall through with a warning, and null is returned, so callers must handle
        // a null field name.
        String crossId = null;
        if (HRStringUtils.equals(CrossTypeEnum.QUITE.getCode(), crossType)) {
            crossId = "crossquiteactionId";
        } else if (HRStringUtils.equals(CrossTypeEnum.TRANSFER.getCode(), crossType)) {
            crossId = "crosstransferactionId";
        } else if (HRStringUtils.equals(CrossTypeEnum.RETIRE.getCode(), crossType)) {
            crossId = "crossretireactionId";
        } else if (HRStringUtils.equals(CrossTypeEnum.EXIST_FUTURE.getCode(), crossType)) {
            crossId = "existfutureactionid";
        } else {
            LOGGER.warn("crossType|{}", crossType);
        }
        return crossId;
    }

    /**
     * 根据选中的档案调用规则引擎，按返回的规则引擎结果对单据赋值
     * 
     * @param model IDataModel
     */
    protected void setContractInfoByRuleEngine(IFormView view, IDataModel model, String operatorId) {
        // Without a selected employee file there is nothing to feed the engine, so the bill is
        // left untouched.
        if (HRObjectUtils.isEmpty(model.getValue("ermanfile"))) {
            return;
        }
        // Here the business type comes from the form id rather than from the bill's businesstype
        // field, so it depends only on which bill form is open.
        String billFormId = view.getEntityId();
        // 获取业务类型，但取消和终止合同则不进行自动赋值
        String businessType = ContractSignUtils.getBusinessTypeByBillFormId(billFormId);

        if (Lists.newArrayList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey())
            .contains(businessType)) {
            return;
        }

        // Only new, renew and change map to an engine scene. Any other type leaves sceneEnum null,
        // so the engine is not called and only a warning is logged.
        RuleEngineSceneEnum sceneEnum = null;
        if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
            sceneEnum = RuleEngineSceneEnum.CONTRACT_NEW;
        } else if (HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType)) {
            sceneEnum = RuleEngineSceneEnum.CONTRACT_RENEW;
        } else if (HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType)) {
            sceneEnum = RuleEngineSceneEnum.CONTRACT_CHANGE;
        } else {
            LOGGER.warn("businessTypeEnum|{}", businessType);
        }
        if (sceneEnum != null) {
            callRuleEngine(view, model, sceneEnum.getSceneNumber(), sceneEnum.getCommonParam(), operatorId);
        }
    }

    /**
     * 根据选中的档案调用规则引擎，按返回的规则引擎结果对协议单据赋值
     * 
     * @param model IDataModel
     */
    public void setProtocolInfoByRuleEngine(IFormView view, IDataModel model, String operatorId) {
        // Protocol bills choose their scene from the form id. The relieve form returns early, and
        // only the new-employee-protocol and other-agreement forms have a scene; every other form
        // id is a no-op.
        String billFormId = view.getEntityId();
        // 员工解除、终止劳务单据（不进行规则引擎规则设置）
        if (HRStringUtils.equals("hlcm_empprotocolrelieve", billFormId)) {
            return;
        }
        RuleEngineSceneEnum sceneEnum = null;
        switch (billFormId) {
            case "hlcm_empprotocolnew":
                sceneEnum = RuleEngineSceneEnum.EMP_NEW;
                break;
            case "hlcm_otheragreements":
                sceneEnum = RuleEngineSceneEnum.OTHER_NEW;
                break;
            default:
                break;
        }
        if (sceneEnum != null) {
            callRuleEngine(view, model, sceneEnum.getSceneNumber(), sceneEnum.getCommonParam(), operatorId);
        }
    }

    /**
     * 调用规则引擎方法
     * 
     * @param model
     * @param sceneNumber
     * @param commonInOutParam
     */
    private void callRuleEngine(IFormView view, IDataModel model, String sceneNumber, String commonInOutParam,
        String operatorId) {
        // The employee file is checked again here because setProtocolInfoByRuleEngine, unlike the
        // contract path, does not check it before calling.
        DynamicObject erManFile = (DynamicObject)model.getValue("ermanfile");
        if (HRObjectUtils.isEmpty(erManFile)) {
            LOGGER.info("ContractSignServiceHelper========callRuleEngine======erManFile=is=empty");
            return;
        }

        // The file's primary key is cast to Long. The card fields looked up from it supply the
        // employee, department-employee, company-employee and person ids that getInputMap needs.
        Long erManFileId = (Long)erManFile.getPkValue();
        Map<String, Object> erManFileInfo = IHSPMFileService.getInstance().getCardFieldByErManFileId(erManFileId);
        // An empty card-field map means the file cannot be resolved to employee records, so the
        // engine call is skipped instead of being sent incomplete input.
        if (CollectionUtils.isEmpty(erManFileInfo)) {
            LOGGER.info("ContractSignServiceHelper========callRuleEngine======erManFileId|{}======erManFileInfos|{}",
                erManFileId, JSONObject.toJSONString(erManFileInfo));
            return;
        }

        // 入参
        Map<String, Object> inputMap = getInputMap(erManFileInfo, model, commonInOutParam);

        try {
            // The engine is called under the "hlcm" app with the scene number, and the bill's
            // organisation number selects the rules. The input map carries the employee entities
            // plus the bill itself.
            Map<String, Object> ruleEngineResult =
                ContractSignUtils.callRuleEngine("hlcm", sceneNumber, model.getDataEntity().getString("org.number"),
                    null, inputMap);
            LOGGER.info("ContractSignServiceHelper========callRuleEngine======stringObjectMap|{}",
                ruleEngineResult.toString());
            // Only a response code of exactly "200" counts as success. Any other code, including a
            // missing one, ends the call without changing the bill.
            if (!HRStringUtils.equals("200", (String)ruleEngineResult.get("responseCode"))) {
                LOGGER.info("ContractSignServiceHelper========callRuleEngine======responseCode|{}",
                    ruleEngineResult.get("responseCode"));
                return;
            }

            // The policy results arrive as an untyped list of maps, each holding an optional list
            // of ruleResults and an optional defaultResults map.
            List policyResultsList = (List)ruleEngineResult.get("policyResults");
            if (CollectionUtils.isEmpty(policyResultsList)) {
                LOGGER.info("ContractSignServiceHelper========callRuleEngine======policyResultsList=is=Empty");
                return;
            }
            // 策略结果倒序处理
            Collections.reverse(policyResultsList);
            // The labels are keyed by field name, so a field filled by several policies or rules
            // is listed only once in the notification.
            Map<String, String> tipResult = new HashMap<>(4);
            for (Object policy : policyResultsList) {
                Map policyMap = (Map)policy;
                List<Map> ruleResultList = (List<Map>)policyMap.get("ruleResults");
                if (!CollectionUtils.isEmpty(ruleResultList)) {
                    // Within one policy, every rule's matchResults are applied before the policy's
                    // defaultResults. A default that sets the same field therefore overwrites the
                    // matched value.
                    ruleResultList.forEach(rule -> {
                        Map matchResults = (Map)rule.get("matchResults");
                        setValueByRuleEngineResult(matchResults, commonInOutParam, operatorId, view, model, tipResult);
                    });
                }
                // A missing defaultResults map is passed on as null; setValueByRuleEngineResult
                // skips empty or null maps.
                Map defaultResults = (Map)policyMap.get("defaultResults");
                setValueByRuleEngineResult(defaultResults, commonInOutParam, operatorId, view, model, tipResult);
            }
            // The notification is raised only after every policy has been applied, so the user
            // sees one combined message.
            showTipResult(tipResult, view);
            LOGGER.info("ContractSignServiceHelper========callRuleEngine======tipResult|{}", tipResult.size());
        } catch (Exception ex) {
            LOGGER.error("ContractSignServiceHelper========callRuleEngine======error..", ex);
        }

    }

    /**
     * Builds the engine input: the employee, department-employee and company-employee entities
     * loaded by the ids in the card fields, and the bill's own data entity under the scene's
     * common parameter name, which is also the key that setValueByRuleEngineResult reads back.
     */
    private Map<String, Object> getInputMap(Map<String, Object> erManFileInfo, IDataModel model,
        String commonInOutParam) {
        Map<String, Object> inputMap = new HashMap<>(7);
        inputMap.put("hrpi_employee",
            CommonRepository.queryDynamicObjectByPk("hrpi_employee", "", erManFileInfo.get("employee_id")));
        inputMap.put("hrpi_depemp",
            CommonRepository.queryDynamicObjectByPk("hrpi_depemp", "", erManFileInfo.get("depemp_id")));
        inputMap.put("hrpi_cmpemp",
            CommonRepository.queryDynamicObjectByPk("hrpi_cmpemp", "", erManFileInfo.get("cmpemp_id")));
        inputMap.put(commonInOutParam, model.getDataEntity());

        // 获取人员非时序信息
        List<Map> perNonPropList = (List<Map>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
            "listPersonAttachs", new Object[] {erManFileInfo.get("person_id"), "hrpi_pernontsprop"});
        if (!CollectionUtils.isEmpty(perNonPropList)) {
            inputMap.put("hrpi_pernontsprop",
                CommonRepository.queryDynamicObjectByPk("hrpi_pernontsprop", "", perNonPropList.get(0).get("id")));
        }
        // 获取人员合同工作地点信息
        List<Map> contrWorkLoc = (List<Map>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
            "listEmployeeAttachs", new Object[] {erManFileInfo.get("employee_id"), "hrpi_contrworkloc"});
        if (!CollectionUtils.isEmpty(contrWorkLoc)) {
            inputMap.put("hrpi_contrworkloc",
                CommonRepository.queryDynamicObjectByPk("hrpi_contrworkloc", "", contrWorkLoc.get(0).get("id")));
        }
        // 获取人员雇佣信息
        List<Map> empJobRelList = (List<Map>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
            "listEmployeeAttachs", new Object[] {erManFileInfo.get("employee_id"), "hrpi_empjobrel"});
        if (!CollectionUtils.isEmpty(empJobRelList)) {
            inputMap.put("hrpi_empjobrel",
                CommonRepository.queryDynamicObjectByPk("hrpi_empjobrel", "", empJobRelList.get(0).get("id")));
        }
        return inputMap;
    }

    /**
     * Applies one engine result map to the bill. operatorId names the field that triggered the
     * call; the company, sign way and card type setters are skipped when it matches their field,
     * so the triggering field is not rewritten by the engine.
     */
    private void setValueByRuleEngineResult(Map matchedResults, String commonInOutParam, String operatorId,
        IFormView formView, IDataModel dataModel, Map<String, String> tipResult) {
        if (!CollectionUtils.isEmpty(matchedResults)) {
            // The bill-shaped result object may be absent. Each setter checks for null itself, and
            // the template step below does not depend on it.
            DynamicObject applyObject = (DynamicObject)matchedResults.get(commonInOutParam);
            if (!HRStringUtils.equals("actualsigncompany", operatorId)) {
                setSignCompany(applyObject, dataModel, tipResult);
            }
            if (!HRStringUtils.equals("signway", operatorId)) {
                setSignWay(applyObject, dataModel, tipResult);
            }
            // The contract template result is accepted as a single object, an array or a
            // collection, and every form is turned into an array. Any other value, including null,
            // adds no template rows and only logs a warning.
            Object tempObject = matchedResults.get("hlcm_contracttemplate");
            if (tempObject instanceof DynamicObject) {
                setContractTemplate(new DynamicObject[] {(DynamicObject)tempObject}, formView, dataModel, tipResult);
            } else if (tempObject instanceof DynamicObject[]) {
                setContractTemplate((DynamicObject[])tempObject, formView, dataModel, tipResult);
            } else if (tempObject instanceof DynamicObjectCollection) {
                // The template step runs whatever operatorId is, because templates append entry
                // rows rather than overwrite a field the user edited.
                DynamicObjectCollection dc = (DynamicObjectCollection)tempObject;
                setContractTemplate(dc.toArray(new DynamicObject[0]), formView, dataModel, tipResult);
            } else {
                LOGGER.warn("tempObject is not instanceof DynamicObject");
            }

            if (!HRStringUtils.equals("cardtype", operatorId)) {
                setCardType(applyObject, dataModel, tipResult);
            }

        }
    }

    /**
     * 设置应签单位和实签单位
     *
     * @param dy 规则引擎结果
     * @param model 当前模型
     */
    private void setSignCompany(DynamicObject dy, IDataModel model, Map<String, String> tipResult) {
        if (!Objects.isNull(dy)) {
            DynamicObject suggestSignCompany = dy.getDynamicObject("suggestsigncompany");
            if (!Objects.isNull(suggestSignCompany)) {
                // The suggested company is re-read from hbss_signcompany, so its current enable
                // flag and version id are used rather than whatever the engine returned.
                HRBaseServiceHelper signCompanyHelper = new HRBaseServiceHelper("hbss_signcompany");
                DynamicObject signCompanyDy = signCompanyHelper.queryOne("id,vid,enable", suggestSignCompany.getPkValue());
                // A disabled or deleted company is ignored. When it is enabled, the suggested and
                // actual company are set to the same record, and both history fields get its vid.
                if (Objects.nonNull(signCompanyDy) && signCompanyDy.getBoolean("enable")) {
                    model.setValue("suggestsigncompany", signCompanyDy);
                    model.setValue("suggestsigncomphis", signCompanyDy.getLong("vid"));
                    model.setValue("actualsigncompany", signCompanyDy);
                    model.setValue("actualsigncompanyhis", signCompanyDy.getLong("vid"));
                    // Only the suggested-company label is recorded, even though the actual company
                    // is also filled.
                    tipResult.put("suggestsigncompany",
                        ResManager.loadKDString("应签单位", "ContractSignServiceHelper_2", "hr-hlcm-formplugin"));
                }
            }
        }
    }

    /**
     * 设置单据基础信息中的签署方式为规则引擎建议的方式
     *
     * @param dy 规则引擎结果
     * @param model 当前模型
     */
    private void setSignWay(DynamicObject dy, IDataModel model, Map<String, String> tipResult) {
        if (!Objects.isNull(dy)) {
            String signWay = dy.getString("signway");
            // An empty sign way from the engine leaves the current value untouched.
            if (!HRStringUtils.isEmpty(signWay)) {
                // 设置签署方式
                model.setValue("signway", signWay);
                tipResult.put("signway", ResManager.loadKDString("签署方式", "ContractSignServiceHelper_3", "hr-hlcm-formplugin"));
            }
        }
    }

    /**
     * 设置单据基础信息中的证件类型
     *
     * @param dy 规则引擎结果
     * @param model 当前模型
     */
    private void setCardType(DynamicObject dy, IDataModel model, Map<String, String> tipResult) {
        if (dy != null) {

            DynamicObject cardTypeDy = dy.getDynamicObject("cardtype");
            DynamicObject cardTypeValue = model.getDataEntity().getDynamicObject("cardtype");
            LOGGER.info("setCardType#cardTypeDy={},cardTypeValue={}", cardTypeDy, cardTypeValue);
            // Both the engine's card type and the bill's current card type must be present; with
            // no card type on the bill yet, the engine's value is not applied.
            if (HRObjectUtils.isEmpty(cardTypeDy)) {
                return;
            }

            if (HRObjectUtils.isEmpty(cardTypeValue)) {
                return;
            }  
            Long engineCardTypeId = (Long)cardTypeDy.getPkValue();
            Long cardTypeId = (Long)cardTypeValue.getPkValue();
            LOGGER.info("setCardType#engineCardTypeId={},cardTypeId={}", engineCardTypeId, cardTypeId);
            // The type is replaced only when the ids differ, and the card number is then emptied
            // because it belonged to the previous type.
            if (!HRObjectUtils.equals(engineCardTypeId, cardTypeId)) {
                // 设置证件类型
                model.setValue("cardtype", cardTypeDy);
                model.setValue("cardnumber","");
            }
            // The label is recorded whenever both card types are present, even when the ids
            // matched and nothing changed.
            tipResult.put("cardtype", ResManager.loadKDString("证件类型", "ContractSignServiceHelper_5", "hr-hlcm-formplugin"));
        }
    }

    private void setContractTemplate(DynamicObject[] dynamicObjects, IFormView formView, IDataModel dataModel,
        Map<String, String> tipResult) {
        // Collects the template ids already on the entry rows so that templates suggested again by
        // later policies or rules are not added twice. For example, rows holding template 10 with
        // engine templates 10 and 20 leave only 20 to add.
        List<Long> selectedIds = dataModel.getDataEntity(true).getDynamicObjectCollection("entryentity").stream()
            .map(dy -> dy.getLong("contracttemplate.id")).collect(Collectors.toList());
        List<Long> templateIds =
            Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).filter(id -> !selectedIds.contains(id))
                .collect(Collectors.toList());
        // Of the remaining ids, only templates that are enabled and in status "C" are loaded. If
        // none qualify, the method returns before touching the rows.
        QFilter filter = new QFilter("enable", "=", Boolean.TRUE).and("status", "=", "C").and("id", "in", templateIds);
        DynamicObject[] contractTemplates =
            CommonRepository.query("hlcm_contracttemplate", "id", new QFilter[] {filter});
        if (contractTemplates.length == 0) {
            return;
        }
        // A first row with no template is dropped before new rows are created, so the new
        // templates do not sit below an empty row.
        DynamicObject entryRowEntity = dataModel.getEntryRowEntity("entryentity", 0);
        if (entryRowEntity != null && HRObjectUtils.isEmpty(entryRowEntity.getDynamicObject("contracttemplate"))) {
            dataModel.deleteEntryRow("entryentity", 0);
        }
        // 控制dataChanged
        formView.getModel().beginInit();
        // One row is created per template. The returned indexes address the new rows, and each row
        // is stamped with the current user, the current time and the template's attachment name.
        int[] rows = dataModel.batchCreateNewEntryRow("entryentity", contractTemplates.length);
        for (int i = 0; i < contractTemplates.length; i++) {
            dataModel.setValue("contracttemplate", contractTemplates[i], rows[i]);
            dataModel.setValue("opperson", RequestContext.get().getCurrUserId(), rows[i]);
            dataModel.setValue("opdate", new Date(), rows[i]);
            dataModel.setValue("attachmentfield1", getAttachmentName(contractTemplates[i]), rows[i]);
        }
        // 控制dataChanged
        formView.getModel().endInit();
        // The entry grid is refreshed explicitly, because values written while in init mode are
        // not pushed to the page by themselves.
        formView.updateView("entryentity");
        tipResult.put("contracttemplate",
            ResManager.loadKDString("合同模板", "ContractSignServiceHelper_1", "hr-hlcm-formplugin"));
    }

    /**
     * Looks up the attachments stored against this template, using the template's primary key as a
     * string in finterid. It returns the name of the first row the query yields, or null when the
     * template has no attachment.
     */
    private String getAttachmentName(DynamicObject contractTemplate) {
        QFilter[] filters = {new QFilter("fbilltype", "=", "hlcm_contracttemplate"),
            new QFilter("finterid", "=", String.valueOf(contractTemplate.getPkValue()))};
        DynamicObject[] attachments = CommonRepository.query("bos_attachment",
            String.join(",", "ffileid", "fattachmentname"), filters);
        return Stream.of(attachments).findFirst().map(attachment -> attachment.getString("fattachmentname")).orElse(null);
    }

    /**
     * 弹出赋值提示
     *
     * @param tipResult 赋值提示结果
     */
    private void showTipResult(Map<String, String> tipResult, IFormView view) {
        // An empty map means nothing was filled, so no notification appears.
        if (!CollectionUtils.isEmpty(tipResult)) {
            String prefixTip = ResManager.loadKDString("已根据业务规则自动为您匹配出对应的数据：", "ContractSignServiceHelper_0", "hr-hlcm-formplugin");
            String splitTip = ResManager.loadKDString("、", "ContractSignServiceHelper_4", "hr-hlcm-formplugin");
            // Each label is appended and followed by the separator. The final substring drops one
            // character, which removes the trailing separator only while that separator text is a
            // single character long. Labels follow HashMap iteration order, not the order in which
            // fields were filled.
            StringBuilder tips = new StringBuilder(prefixTip);
            for (Map.Entry<String, String> entry : tipResult.entrySet()) {
                tips.append(entry.getValue()).append(splitTip);
            }
            String showTips = tips.toString();
            view.showSuccessNotification(showTips.substring(0, showTips.length() - 1));
        }
    }

    /**
     * 劳动合同-展示已选择的人员的基础信息
     * 
     * @param view 单据页面
     * @param model 当前模型
     * @param signDy 合同签署申请单信息
     */
    public void setPersonCardMain(IFormView view, IDataModel model, DynamicObject signDy) {
        // The layout follows the form's open status. A new bill shows only the bill head and bill
        // info; edit shows the signer's person head as well, which requires ermanfile to be set;
        // any other status shows the read-only head view.
        OperationStatus status = view.getFormShowParameter().getStatus();
        if (status.equals(OperationStatus.ADDNEW)) {
            // 设置单据头
            HeadCardUtil.showBillHeadNew(view, signDy);
            view.setVisible(Boolean.TRUE, "billinfopanelap");
            view.setVisible(Boolean.FALSE, "personcardinfopanelap", "employeeinfopanelap");
        } else if (status.equals(OperationStatus.EDIT)) {
            // In edit and view mode the probation display text is rebuilt from the stored period
            // and unit before the head is drawn.
            setProbationPeriod(model);
            DynamicObject erManFile = (DynamicObject)signDy.get("ermanfile");
            // 设置单据头
            HeadCardUtil.showSignPersonHead(view, erManFile.getPkValue());
            HeadCardUtil.showBillHeadNew(view, signDy);
            view.setVisible(Boolean.TRUE, "billheadpanelap", "personcardinfopanelap", "billinfopanelap");
            view.setVisible(Boolean.FALSE, "headviewpanelap");
        } else {
            setProbationPeriod(model);
            // 设置单据头
            HeadCardUtil.showBillHeadView(view, signDy, "1");
            view.setVisible(Boolean.FALSE, "billheadpanelap", "personcardinfopanelap", "billinfopanelap");
            view.setVisible(Boolean.TRUE, "headviewpanelap");
        }
    }

    /**
     * 劳动合同新增申请单-页面加载时加载人员基础信息
     * 
     * @param view 单据页面
     * @param model 当前模型
     * @param signDy 合同签署申请单信息
     */
    public void setPersonCardNew(IFormView view, IDataModel model, DynamicObject signDy) {
        // The handle status decides the layout. Archived and process-ended bills show the
        // read-only main-contract panel; to-submit bills and bills sent back for resubmission show
        // the editable employee and sign-company panels; other in-process bills are read-only with
        // only unsubmit and terminate-process buttons.
        String handleStatus = signDy.getString("handlestatus");
        String billStatus = signDy.getString("billstatus");
        boolean isExistsWorkflow = signDy.getBoolean("isexistsworkflow");
        if (HRStringUtils.equals(HandleStatusEnum.ARCHIVE.getCombKey(), handleStatus)) {
            setPersonCardAllInfo(view, model);
            view.setVisible(Boolean.FALSE, "bar_save", "bar_modify", "bar_submit", "bar_submiteffect", "bar_unsubmit",
                "bar_termprocess", "bar_viewflowchart");
            view.setVisible(Boolean.FALSE, "employeeinfopanelap", "signcompanypanelap", "contractinfopanel",
                "presignpanelap", "stopinfoflexpanela", "flexrightpanelap", "oldcontractpanelap", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "contractmaininfopanel", "tosignpanelap");

        } else if (HRStringUtils.equals(HandleStatusEnum.PROCESSEND.getCombKey(), handleStatus)) {
            handleProcessEnd(view, model, billStatus);
            view.setVisible(Boolean.FALSE, "employeeinfopanelap", "signcompanypanelap", "contractinfopanel",
                "presignpanelap", "flexrightpanelap", "oldcontractpanelap", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "contractmaininfopanel", "tosignpanelap");

        } else {
            if (HRStringUtils.equals(HandleStatusEnum.PROCESSIN.getCombKey(), handleStatus)) {
                if (HRStringUtils.equals(BillStatusEnum.STATUS_RESUBMIT.getCode(), billStatus)) {
                    view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_submiteffect");
                    view.setVisible(Boolean.TRUE, "bar_save", "bar_termprocess", "bar_modify", "bar_submit",
                        "bar_close");
                    view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel", "stopinfoflexpanela",
                        "flexrightpanelap");
                    view.setVisible(Boolean.TRUE, "employeeinfopanelap", "signcompanypanelap", "tosignpanelap");
                    // A resubmitted bill keeps its sign way locked while other fields stay
                    // editable.
                    view.setEnable(Boolean.FALSE, "signway");
                } else {
                    setPersonCardAllInfo(view, model);
                    view.setVisible(Boolean.TRUE, "bar_termprocess", "bar_unsubmit");
                    view.setVisible(Boolean.FALSE, "bar_modify", "bar_submit", "bar_save", "bar_submiteffect");
                    view.setVisible(Boolean.FALSE, "employeeinfopanelap", "signcompanypanelap", "contractinfopanel",
                        "presignpanelap", "stopinfoflexpanela", "oldcontractpanelap");
                    view.setVisible(Boolean.TRUE, "contractmaininfopanel", "tosignpanelap", "flexrightpanelap");
                }
            } else if (HRStringUtils.equals(HandleStatusEnum.TOSUBMIT.getCombKey(), handleStatus)) {
                view.setVisible(Boolean.FALSE, "bar_termprocess", "bar_unsubmit", "bar_viewflowchart");
                view.setVisible(Boolean.TRUE, "bar_save", "bar_modify", "bar_submit", "bar_submiteffect", "bar_close");
                view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel", "stopinfoflexpanela",
                    "flexrightpanelap");
                view.setVisible(Boolean.TRUE, "employeeinfopanelap", "signcompanypanelap", "tosignpanelap");
            } else {
                view.setVisible(Boolean.FALSE, "bar_termprocess", "bar_submiteffect", "bar_submit");
                view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel", "employeeinfopanelap",
                    "stopinfoflexpanela", "flexrightpanelap");
                view.setVisible(Boolean.TRUE, "signcompanypanelap", "tosignpanelap");
            }
        }
        // The unsubmit button is finally decided by bill status alone, showing only for submitted
        // bills, whatever the branches above set.
        view.setVisible(HRStringUtils.equals(BillStatusEnum.STATUS_SUBMITED.getCode(), billStatus),
            "bar_unsubmit");
        // Bills opened in edit mode never show the terminate-process button.
        if (view.getFormShowParameter().getStatus() == OperationStatus.EDIT) {
            view.setVisible(Boolean.FALSE, "bar_termprocess");
        }
        // Runs last so that an audit view can hide the editing buttons the branches above may have
        // shown.
        handleAudit(view, isExistsWorkflow);
    }

    /**
     * 劳动合同续签申请单-页面加载时加载人员基础信息
     * 
     * @param view 单据页面
     * @param model 当前模型
     * @param signDy 合同签署申请单信息
     */
    public void setPersonCardRenew(IFormView view, IDataModel model, DynamicObject signDy) {
        // Follows the same status branches as setPersonCardNew, but archived and ended bills also
        // show the contract info panel, and editable states also show the old contract panel.
        // There is no extra rule for the terminate button in edit mode.
        String handleStatus = signDy.getString("handlestatus");
        String billStatus = signDy.getString("billstatus");
        boolean isExistsWorkflow = signDy.getBoolean("isexistsworkflow");
        if (HRStringUtils.equals(HandleStatusEnum.ARCHIVE.getCombKey(), handleStatus)) {
            setPersonCardAllInfo(view, model);
            view.setVisible(Boolean.FALSE, "bar_save", "bar_modify", "bar_submit", "bar_submiteffect", "bar_unsubmit",
                "bar_termprocess", "bar_viewflowchart");
            view.setVisible(Boolean.FALSE, "employeeinfopanelap", "signcompanypanelap", "tosignpanelap",
                "oldcontractpanelap", "presignpanelap", "stopinfoflexpanela", "flexrightpanelap", "oldcontractpanelap",
                "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "contractmaininfopanel", "contractinfopanel");

        } else if (HRStringUtils.equals(HandleStatusEnum.PROCESSEND.getCombKey(), handleStatus)) {
            handleProcessEnd(view, model, billStatus);
            view.setVisible(Boolean.FALSE, "employeeinfopanelap", "signcompanypanelap", "tosignpanelap",
                "oldcontractpanelap", "presignpanelap", "flexrightpanelap", "oldcontractpanelap", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "contractmaininfopanel", "contractinfopanel");
        } else {
            if (HRStringUtils.equals(HandleStatusEnum.PROCESSIN.getCombKey(), handleStatus)) {
                if (HRStringUtils.equals(BillStatusEnum.STATUS_RESUBMIT.getCode(), billStatus)) {
                    view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_submiteffect");
                    view.setVisible(Boolean.TRUE, "bar_termprocess", "bar_save", "bar_modify", "bar_submit",
                        "bar_close");
                    view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel", "stopinfoflexpanela",
                        "flexrightpanelap");
                    view.setVisible(Boolean.TRUE, "employeeinfopanelap", "signcompanypanelap", "tosignpanelap",
                        "oldcontractpanelap");
                    view.setEnable(Boolean.FALSE, "signway");
                } else {
                    setPersonCardAllInfo(view, model);
                    view.setVisible(Boolean.TRUE, "bar_termprocess", "bar_unsubmit");
                    view.setVisible(Boolean.FALSE, "bar_modify", "bar_submit", "bar_save", "bar_submiteffect");
                    view.setVisible(Boolean.FALSE, "employeeinfopanelap", "signcompanypanelap", "tosignpanelap",
                        "oldcontractpanelap", "presignpanelap", "stopinfoflexpanela", "oldcontractpanelap");
                    view.setVisible(Boolean.TRUE, "contractmaininfopanel", "contractinfopanel", "flexrightpanelap");
                }
            } else if (HRStringUtils.equals(HandleStatusEnum.TOSUBMIT.getCombKey(), handleStatus)) {
                view.setVisible(Boolean.FALSE, "bar_termprocess", "bar_unsubmit", "bar_viewflowchart");
                view.setVisible(Boolean.TRUE, "bar_save", "bar_modify", "bar_submit", "bar_submiteffect", "bar_close");
                view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel", "stopinfoflexpanela",
                    "flexrightpanelap");
                view.setVisible(Boolean.TRUE, "employeeinfopanelap", "signcompanypanelap", "tosignpanelap",
                    "oldcontractpanelap");
            } else {
                view.setVisible(Boolean.FALSE, "bar_termprocess", "bar_submiteffect", "bar_submit");
                view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel", "employeeinfopanelap",
                    "stopinfoflexpanela", "flexrightpanelap");
                view.setVisible(Boolean.TRUE, "signcompanypanelap", "tosignpanelap", "oldcontractpanelap");
            }
        }
        // As in the new-bill layout, unsubmit visibility is decided last by the submitted bill
        // status alone.
        view.setVisible(HRStringUtils.equals(BillStatusEnum.STATUS_SUBMITED.getCode(), billStatus),
            "bar_unsubmit");
        handleAudit(view, isExistsWorkflow);
    }

    /**
     * 结束阶段下的展示情况
     *
     * @param view 表单视图
     * @param model 数据模型
     * @param billStatus 单据状态
     */
    private void handleProcessEnd(IFormView view, IDataModel model, String billStatus) {
        // Ended bills load the full contract card first. The stop-info panel then stays hidden for
        // bills that did not pass and shows in every other end state, and all editing and workflow
        // buttons are hidden.
        setPersonCardAllInfo(view, model);
        if (HRStringUtils.equals(BillStatusEnum.STATUS_NO_PASS.getCode(), billStatus)) {
            view.setVisible(Boolean.FALSE, "stopinfoflexpanela");
        } else {
            view.setVisible(Boolean.TRUE, "stopinfoflexpanela");
        }
        view.setVisible(Boolean.FALSE, "bar_modify", "bar_submit", "bar_submiteffect", "bar_unsubmit", "bar_termprocess");
    }

    /**
     * 处理流程审批情况下的页面展示
     *
     * @param view 表单视图
     * @param isExistsWorkflow 是否存在流程
     */
    private void handleAudit(IFormView view, boolean isExistsWorkflow) {
        // An audit view hides every editing button, whatever status the bill is in.
        boolean isAudit = ContractSignUtils.isAuditView(view);
        if (isAudit) {
            view.setVisible(Boolean.FALSE, "bar_save", "bar_submit", "bar_unsubmit", "bar_submiteffect",
                "bar_termprocess", "bar_modify");
        }
        // The workflow side panel and flow-chart button show only when the bill has a workflow and
        // is not being audited; otherwise the side panel is hidden, while the flow-chart button
        // keeps its earlier setting.
        if (isExistsWorkflow && !isAudit) {
            view.setVisible(Boolean.TRUE, "flexrightpanelap", "bar_viewflowchart");
        } else {
            view.setVisible(Boolean.FALSE, "flexrightpanelap");
        }
    }

    /**
     * 劳动合同终止申请单-页面加载时加载人员基础信息
     * 
     * @param view 单据页面
     * @param model 当前模型
     * @param signDy 合同签署申请单信息
     */
    public void setPersonCardStop(IFormView view, IDataModel model, DynamicObject signDy) {
        String handleStatus = signDy.getString("handlestatus");
        String billStatus = signDy.getString("billstatus");
        boolean isExistsWorkflow = signDy.getBoolean("isexistsworkflow");
        // 确保一定展示出流程失败原因
        view.setVisible(HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey()),
            "stopinfoflexpanela");

        // Staging and resubmitted bills show the editable sign-company and employee panels instead
        // of the main-contract panel; every other bill status shows the main contract.
        if (Arrays.asList(BillStatusEnum.STATUS_STAGING.getCode(), BillStatusEnum.STATUS_RESUBMIT.getCode())
            .contains(billStatus)) {
            view.setVisible(Boolean.FALSE, "contractmaininfopanel");
            view.setVisible(Boolean.TRUE, "signcompanyfilepanelap", "employeeinfopanelap");
        } else {
            view.setVisible(Boolean.TRUE, "contractmaininfopanel");
            view.setVisible(Boolean.FALSE, "signcompanyfilepanelap", "employeeinfopanelap");
        }
        if (HRStringUtils.equals(HandleStatusEnum.ARCHIVE.getCombKey(), handleStatus)) {
            setPersonCardAllInfo(view, model);
            view.setVisible(Boolean.FALSE, "bar_save", "bar_modify", "bar_submit", "bar_submiteffect", "bar_unsubmit",
                "bar_termprocess", "bar_viewflowchart");
        } else if (HRStringUtils.equals(HandleStatusEnum.PROCESSEND.getCombKey(), handleStatus)) {
            handleProcessEnd(view, model, billStatus);
        } else {
            if (HRStringUtils.equals(HandleStatusEnum.PROCESSIN.getCombKey(), handleStatus)) {
                if (HRStringUtils.equals(BillStatusEnum.STATUS_RESUBMIT.getCode(), billStatus)) {
                    view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_submiteffect");
                    view.setVisible(Boolean.TRUE, "bar_termprocess", "bar_save", "bar_modify", "bar_submit",
                        "bar_close");
                } else {
                    setPersonCardAllInfo(view, model);
                    view.setVisible(Boolean.TRUE, "bar_termprocess", "bar_unsubmit");
                    view.setVisible(Boolean.FALSE, "bar_modify", "bar_submit", "bar_save", "bar_submiteffect");
                }
            } else if (HRStringUtils.equals(HandleStatusEnum.TOSUBMIT.getCombKey(), handleStatus)) {
                view.setVisible(Boolean.FALSE, "bar_termprocess", "bar_unsubmit", "bar_viewflowchart");
                view.setVisible(Boolean.TRUE, "bar_save", "bar_modify", "bar_submit", "bar_submiteffect", "bar_close");
            } else {
                view.setVisible(Boolean.FALSE, "bar_termprocess", "bar_submiteffect", "bar_submit");
            }
        }
        // The old contract panel is shown for stop bills in every status.
        view.setVisible(Boolean.TRUE, "oldcontractpanelap");
        view.setVisible(HRStringUtils.equals(BillStatusEnum.STATUS_SUBMITED.getCode(), billStatus),
            "bar_unsubmit");
        handleAudit(view, isExistsWorkflow);

    }

    /**
     * 清除单据中的所有信息
     *
     * @param view 表单视图
     * @param model 数据模型
     */
    public void clearBillInfo(IFormView view, IDataModel model) {
        // The listed header fields, from sign companies through personal and date fields to
        // reasons, are emptied together through ContractSignUtils.
        List<String> controls = new ArrayList<>(64);
        controls.add("suggestsigncompany");
        controls.add("suggestsigncomphis");
        controls.add("actualsigncompany");
        controls.add("actualsigncompanyhis");
        controls.add("contracttype");
        controls.add("periodtype");
        controls.add("signway");
        controls.add("empname");
        controls.add("empnumber");
        controls.add("empphone");
        controls.add("cardtype");
        controls.add("cardnumber");
        controls.add("householdregister");
        controls.add("residentialaddress");
        controls.add("position");
        controls.add("department");
        controls.add("startdate");
        controls.add("enddate");
        controls.add("signeddate");
        controls.add("probationstartdate");
        controls.add("probationenddate");
        controls.add("probationunit");
        controls.add("probationperiodunit");
        controls.add("oldcontract");
        controls.add("signreason");
        controls.add("usestartdate");
        controls.add("cancelreason");
        controls.add("canceldate");
        ContractSignUtils.setControlListIsEmpty(view, controls);

        // All entry rows are deleted only when the first row has a template or a sequence value; a
        // first row with neither leaves the rows in place.
        int cnt = model.getEntryRowCount("entryentity");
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
        // The newentry operation runs after the rows are cleared so that the entry grid has a row
        // to work with.
        view.invokeOperation("newentry");
        AttachmentPanel attachmentPanel = view.getControl("attachmentpanel");
        // The attachment panel is emptied on the page, and then the stored attachments for this
        // bill's entity name and primary key are removed.
        AttachmentUtils.clearAttachmentData(attachmentPanel);
        // 清除附件
        DynamicObject dataEntity = model.getDataEntity();
        AttachmentServiceHelper.remove(dataEntity.getDataEntityType().getName(), dataEntity.getPkValue());
        // Defaults are restored: the period unit goes back to the year unit, the reason fields are
        // set to null, and both period numbers are set to zero.
        model.setValue("periodunit", PeriodUnitEnum.YEAR.getCombKey());
        model.setValue("signreason", null);
        model.setValue("cancelreason", null);
        model.setValue("period", BigDecimal.ZERO);
        model.setValue("probationperiod", BigDecimal.ZERO);
    }
}
