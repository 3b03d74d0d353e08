/*
 * Static helpers for contract signing forms and bills. They gather a person's contract data from
 * an employment record through several HR platform services and call the rule engine. They read or
 * take contract numbers from code rules, with a check against contract numbers already in use.
 * They map bill form ids to business types and contract entities, derive end dates, period units
 * and probation months, and set which fields a form requires. They also copy party data from an
 * earlier contract onto a cancel form. The methods share no mutable state; getNumber is the one
 * that chains the form-to-entity mapping, the code-rule readers and the repository's duplicate
 * check.
 */
package kd.hr.hlcm.business.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.LogPrivacyUtil;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractCategoryEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;
import kd.hr.hlcm.common.enums.PostypeEnum;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * Only static members, so callers use the class directly and no instance holds state.
 */
public class ContractSignUtils {

    private static final Log LOGGER = LogFactory.getLog(ContractSignUtils.class);

    public static final String ACTIVE_ID_TERMINATE = "terminateOperation";
    public static final String TAG_TERMINATE_SELECTEDROWS = "terminateIDs";

    /**
     * 实际签约二开数据缓存
     */
    private static final String ACTUAL_SIGNCOMPANY_HIS_DATA = "actualsigncompanyhisdata";

    /**
     * 协议文本模板版本id
     */
    private static final String CONTRACT_TEMPLATE_VID = "contracttemplate.vid";

    /**
     * Both helpers are built once when the class loads and are shared by every caller; each is
     * bound to the entity name passed here.
     */
    public static final HRBaseServiceHelper CONTRACT_HELPER = new HRBaseServiceHelper("hlcm_contractsource");
    public static final HRBaseServiceHelper ACTIVITY_HELPER = new HRBaseServiceHelper("hlcm_activity");

    /**
     * @Description:  根据任职经历获取人员信息
     * @Param:  [erManFileId]
     * @return:  java.util.Map<java.lang.String,java.lang.Object>
     *
     */
    public static Map<String, Object> getPersonInfoByErManFile(Long erManFileId) {
        // When the card-field lookup comes back empty, a new empty map is returned and none of the
        // later credential, probation, address or nationality calls run.
        Map<String, Object> erManFileInfo = IHSPMFileService.getInstance().getCardFieldByErManFileId(erManFileId);
        if (CollectionUtils.isEmpty(erManFileInfo)) {
            return Maps.newHashMap();
        }
        // Source keys are renamed to form field names, for example "name" to "empname",
        // "company_id" to "signedcompany" and "adminorg_id" to "department". The size is only a
        // hint, because credential, probation, address and nationality keys are added later.
        HashMap<String, Object> manFile = Maps.newHashMapWithExpectedSize(erManFileInfo.size());
        manFile.put("empname", erManFileInfo.get("name")); // 姓名
        manFile.put("empnumber", erManFileInfo.get("number")); // 工号
        manFile.put("postype", erManFileInfo.get("postype_id")); // 任职类型
        Date useStartDate = (Date) erManFileInfo.get("startdate");
        manFile.put("startdate", useStartDate); // 起始日期：使用任职经历的生效日期

        String phone = (String) erManFileInfo.get("phone");
        manFile.put("empphone", phone); // 联系方式

        // Ids are turned into Long values. personId and employeeId are then the arguments of the
        // later HR service lookups, so they must be read before those calls.
        Long employeeId = HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("employee_id"));
        manFile.put("employee_id", employeeId); // 员工信息

        Long personId = HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("person_id")); // 人员信息
        manFile.put("person_id", personId);

        manFile.put("location_id", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("location_id")));  // 工作地
        manFile.put("empgroup_id", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("empgroup_id")));  // 人员类型
        manFile.put("org_id", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("org_id")));  // 任职组织
        manFile.put("affiliateadminorg_id", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("affiliateadminorg_id")));  // 所属部门
        manFile.put("signedcompany", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("company_id")));  // 签约公司本公司
        manFile.put("department", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("adminorg_id"))); // 任职经历.部门
        manFile.put("position", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("position_id"))); // 任职经历.岗位
        manFile.put("stdposition", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("stdposition_id")));
        manFile.put("job", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("job_id")));


        // 获取证件类型（任职经历 人员基本信息 - 证件）
        List<Map> perCreMap = (List<Map>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "listPersonAttachs", new Object[]{personId, "hrpi_percre"});
        // The loop walks the credentials in list order. A major credential writes the card fields
        // but the loop goes on, so a later entry of the id-card type labelled below overwrites it
        // and stops the loop. For example, with [A major, B id card] the result is B. With [A
        // major, C other] it stays A. A later major entry also overwrites an earlier one.
        if (!CollectionUtils.isEmpty(perCreMap)) {
            for (Map tmpMap : perCreMap) {
                Long credentTypeId = (Long) tmpMap.get("credentialstype_id");
                Boolean isMajor = (Boolean) tmpMap.get("ismajor");
                // 选择主要证件的值（任职已填）
                if (isMajor) {
                    setCardInfo(manFile, tmpMap);
                }
                // 居民身份证
                if (credentTypeId == 1010L) {
                    setCardInfo(manFile, tmpMap);
                    break;
                }
            }
            //默认获取第一条
            if(manFile.get("cardtype") == null){
                setCardInfo(manFile, perCreMap.get(0));
            }
        }

        // 人员信息 员工信息 -试用 获取试用期 相关信息（任职经历 员工信息 - 试用期）
        List<Map> trialPeriodMap = (List<Map>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listEmployeeAttachs", new Object[]{employeeId, "hrpi_trialperiod"});
        // Only the first trial-period record is read; any further records are ignored.
        if (!CollectionUtils.isEmpty(trialPeriodMap)) {
            Date startDate = (Date) trialPeriodMap.get(0).get("startdate");
            manFile.put("probationstartdate", startDate); // 试用期开始时间
            Date endDate = (Date) trialPeriodMap.get(0).get("preregulardate");
            manFile.put("probationenddate", endDate); // 试用期结束时间
            Integer probation = (Integer) trialPeriodMap.get(0).get("probation");
            String probationUnit = (String) trialPeriodMap.get(0).get("probationunit");
            manFile.put("probationperiod", probation); // 试用期期限
            manFile.put("probationperiodunit", probationUnit); // 试用期期限单位
        }

        // 人员信息 人员基本信息 -> 联系信息 - 地址(任职经历 人员基本信息 - 联系信息)
        List<Map> perAddressDyList = (List<Map>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "listPersonAttachs", new Object[]{personId, "hrpi_peraddress"});
        // 获取户籍地址
        // 获取现居地址
        if (!CollectionUtils.isEmpty(perAddressDyList)) {
            // Each address goes to one of the two keys by the type ids labelled below. A later
            // address of the same type overwrites an earlier one, and any other type is only
            // logged.
            perAddressDyList.forEach(perAddress -> {
                Long addressTypeId = (Long) perAddress.get("addresstype_id");
                // 户籍地址
                if (1020L == addressTypeId) {
                    manFile.put("householdregister", perAddress.get("addressinfo"));
                }
                // 现居地址
                else if (1030L == addressTypeId) {
                    manFile.put("residentialaddress", perAddress.get("addressinfo"));
                } else {
                    LOGGER.info("addressTypeId|{}", addressTypeId);
                }
            });
        }

        // 国籍（任职经历 人员基本信息 - 基本信息）
        Map<String, Object> personInfoMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                "getPersonInfo", new Object[]{personId});
        // Nationality comes from a separate person-info call keyed by the same personId.
        manFile.put("nationality_id", personInfoMap.get("nationality_id"));

        // The phone and card number keys are handed to the privacy filter before the map is
        // logged; the map that is returned still holds them.
        LOGGER.info("ContractSignUtils.getPersonInfoByErManFile======manFile:|{}", LogPrivacyUtil.filterPrivacyProp(manFile, Lists.newArrayList("empphone","cardnumber")));
        return manFile;
    }

    /**
     * Writes the three card keys from one credential record. Each call overwrites the previous
     * values, which is how later matches in the credential loop take precedence.
     */
    private static void setCardInfo(HashMap<String, Object> manFile, Map tmpMap) {
        // 证件类型
        manFile.put("cardtype", tmpMap.get("credentialstype_id"));
        manFile.put("cardtypename", tmpMap.get("credentialstype"));
        // 证件号码
        manFile.put("cardnumber", tmpMap.get("number"));
    }

    /**
     * @Description: 重置数据
     * @Param:  [view, controlIds]
     * @return:  void
     *
     */
    public static void setControlIsEmpty(IFormView view, String... controlIds) {
        // A field is cleared only when the view has a control with that id; ids without a control
        // are skipped. Fields are set to an empty string, not null, and passing no ids does
        // nothing.
        for (String controlId : controlIds) {
            Control control = view.getControl(controlId);
            if (!HRObjectUtils.isEmpty(control)) {
                view.getModel().setValue(controlId, "");
            }
        }
    }

    /**
     * Same clearing as setControlIsEmpty, but the ids come as a list.
     */
    public static void setControlListIsEmpty(IFormView view, List<String> controlIds) {
        for (String controlId : controlIds) {
            Control control = view.getControl(controlId);
            if (!HRObjectUtils.isEmpty(control)) {
                view.getModel().setValue(controlId, "");
            }
        }
    }


    /**
     * 规则引擎调用
     *
     * @param bizApp          应用
     * @param sceneNumber     场景
     * @param buNumber        主实体
     * @param executePolicyIds 策略
     * @param inputParams     参数
     * @return 策略参数结果
     */
    public static Map<String, Object> callRuleEngine(String bizApp, String sceneNumber, String buNumber, List<Long> executePolicyIds, Map<String, Object> inputParams) {
        // The tenant id comes from the current RequestContext. Policy ids and input params are
        // added only when they are non-empty, so an empty list or map leaves the key out of the
        // request rather than sending it empty. The result is the rule service's raw map.
        Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(6);
        requestMap.put("tenantId", RequestContext.get().getTenantId());
        requestMap.put("bizApp", bizApp);
        requestMap.put("sceneNumber", sceneNumber);
        requestMap.put("buNumber", buNumber);
        if (!CollectionUtils.isEmpty(executePolicyIds)) {
            requestMap.put("executePolicyIds", executePolicyIds);
        }
        if (!CollectionUtils.isEmpty(inputParams)) {
            requestMap.put("inputParams", inputParams);
        }
        return (Map) HRMServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine", new Object[]{requestMap});
    }

    /**
     * A blank object of the entity gives the code-rule service its context. This "read" variant,
     * without an org, is what getNumber uses in preview mode.
     */
    public static String readCodeRuleNumberByCurrentDy(String dyName){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        return CodeRuleServiceHelper.readNumber(dyName,dynamicObject,null);
    }

    /**
     * Same as the method above, but the code rule is scoped to the given org id.
     */
    public static String readCodeRuleNumberByCurrentDy(String dyName,String orgId){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        return CodeRuleServiceHelper.readNumber(dyName,dynamicObject,orgId);
    }

    /**
     * The "get" variant, without an org. getNumber uses it when saving, and in preview to take a
     * number that is already in use so the next read moves on.
     */
    public static String getCodeRuleNumberByCurrentDy(String dyName){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        return CodeRuleServiceHelper.getNumber(dyName,dynamicObject,null);
    }

    /**
     * Same as the method above, but the code rule is scoped to the given org id.
     */
    public static String getCodeRuleNumberByCurrentDy(String dyName,String orgId){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        return CodeRuleServiceHelper.getNumber(dyName,dynamicObject,orgId);
    }

    /**
     * Checks for a code rule on the entity with no org scope, using a blank object as context.
     */
    public static boolean isExistByCurrentDy(String dyName){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        return CodeRuleServiceHelper.isExist(dyName,dynamicObject,null);
    }
    /**
     * 判断规则是否可改
     *
     * @param dyName 当前编号实体名称
     * @param orgId  业务单元id
     * @return
     */
    public static boolean codeRuleIsModify(String dyName, String orgId) {
        // The result of the modifiability check is logged before it is returned.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        boolean modifiable = CodeRuleServiceHelper.isModifiable(dyName, dynamicObject, orgId);
        LOGGER.info("ContractSignUtils.codeRuleIsModify.result:{}", modifiable);
        return modifiable;
    }

    /**
     * 校验编码规则是否为补断号
     *
     * @param dyName 当前编号实体名称
     * @param orgId  业务单元id
     * @return
     */
    public static boolean isShowCodeAddNew(String dyName, String orgId) {
        // Delegates to the code-rule add-view check for the entity, scoped to the org.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        return CodeRuleServiceHelper.isAddView(dyName, dynamicObject, orgId);
    }

    /**
     * Returns the rule's update-recover flag, or false when no rule is found for the entity and
     * org.
     */
    public static boolean isModifyCanUpdate(String dyName, String orgId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        CodeRuleInfo codeRule = CodeRuleServiceHelper.getCodeRule(dyName, dynamicObject, orgId);
        if (!HRObjectUtils.isEmpty(codeRule)) {
            return codeRule.isUpdateRecover();
        }
        return false;
    }

    /**
     * A null org id makes getNumber use the code-rule variants that have no org.
     */
    public static String getNumber(String billFormId, boolean isSave) {
        return getNumber(billFormId, isSave, null);
    }

    /**
     * billFormId is first mapped to its contract entity. Then up to 11 passes (i from 0 to 10)
     * either take a number (save) or read one (preview). A number that no existing contract uses
     * ends the loop. In preview, a number that is in use is taken once so that the next read moves
     * on. For example, if the read gives N, N is in use, one number is taken and a fresh read
     * follows.
     */
    public static String getNumber(String billFormId, boolean isSave, String orgId) {
        String htNumber = null;
        String contractBusinessType = ContractSignUtils.getContractNameBySignBill(billFormId);
        for (int i = 0; i <= 10; i++) {
            if (isSave) {
                if(HRStringUtils.isNotEmpty(orgId)){
                    htNumber = ContractSignUtils.getCodeRuleNumberByCurrentDy(contractBusinessType, orgId);
                }else {
                    htNumber = ContractSignUtils.getCodeRuleNumberByCurrentDy(contractBusinessType);
                }
            } else {
                if(HRStringUtils.isNotEmpty(orgId)){
                    htNumber = ContractSignUtils.readCodeRuleNumberByCurrentDy(contractBusinessType, orgId);
                }else {
                    htNumber = ContractSignUtils.readCodeRuleNumberByCurrentDy(contractBusinessType);
                }
            }
            // An empty number is returned at once, without the duplicate check or any retry.
            if (HRStringUtils.isEmpty(htNumber)) {
                return htNumber;
            }
            boolean existsContractNumber = ContractSignApplyRepository.getInstance().isExistsContractNumber(htNumber);
            if (!existsContractNumber) {
                break;
            }
            // Reached only when the number from the last pass is still in use, after 11 numbers
            // have been tried.
            if (i == 10) {
                throw new KDBizException(ResManager.loadKDString("获取合同编号异常，请联系管理员。", "ContractSignUtils_0", "hr-hlcm-business", new Object[0]));
            }

            // 预览时编号已被占用，消耗一个编号后重新读取
            if (!isSave) {
                if(HRStringUtils.isNotEmpty(orgId)){
                    ContractSignUtils.getCodeRuleNumberByCurrentDy(contractBusinessType, orgId);
                }else {
                    ContractSignUtils.getCodeRuleNumberByCurrentDy(contractBusinessType);
                }
            }
        }

        return htNumber;
    }

    /**
     * billFormId must not be null, because a switch on a null String throws NullPointerException.
     * Unknown ids give null, and so does "hlcm_empprotocolterminate", even though
     * getContractNameBySignBill maps that id.
     */
    public static String getBusinessTypeByBillFormId(String billFormId) {
        String businessType = null;
        switch (billFormId) {
            case "hlcm_contractapplynew":
            case "hlcm_otheragreements":
            case "hlcm_empprotocolnew":
                // 新签
                businessType = BusinessTypeEnum.NEW.getCombKey();
                break;
            case "hlcm_contractapplyrenew":
                // 续签
                businessType = BusinessTypeEnum.RENEW.getCombKey();
                break;
            case "hlcm_contractapplychange":
                // 变更
                businessType = BusinessTypeEnum.CHANGE.getCombKey();
                break;
            case "hlcm_contractapplycancel":
            case "hlcm_empprotocolrelieve":
                // 解除
                businessType = BusinessTypeEnum.CANCEL.getCombKey();
                break;
            case "hlcm_contractapplyend":
                // 终止
                businessType = BusinessTypeEnum.STOP.getCombKey();
                break;
            default:
                break;
        }
        return businessType;
    }


    /**
     * 根据合同模型编码获取合同实体名称
     *
     * @return
     */
    public static String getContractNameBySignBill(String billFormId) {
        // Maps each known form to one of three contract entities. There is no default branch, so
        // any other id returns null.
        String contractName = null;
        switch (billFormId) {
            case "hlcm_contractapplynew":
            case "hlcm_contractapplyrenew":
            case "hlcm_contractapplychange":
            case "hlcm_contractapplycancel":
            case "hlcm_contractapplyend":
                contractName = "hlcm_contract";
                break;
            case "hlcm_otheragreements":
                contractName = "hlcm_contractfileother";
                break;
            case "hlcm_empprotocolnew":
            case "hlcm_empprotocolrelieve":
            case "hlcm_empprotocolterminate":
                contractName = "hlcm_contractfileemp";
                break;
        }
        return contractName;
    }

    /**
     * 根据合作期限与起始日期计算结束日期
     *
     * @param model 主实体
     */
    public static void calcEndDateInfo(IDataModel model) {

        // The period is treated as years: the whole part adds years, and the fraction times 365
        // adds days, rounded half up. For example, 2.5 adds 2 years and then 182.5 rounded to 183
        // days. The result then moves back one day. A missing or non-positive period, or a missing
        // start date, leaves the end date unchanged.
        DynamicObject dataEntity = model.getDataEntity();
        // 根据合作期限与起算时间 计算 合同结束时间
        BigDecimal period = dataEntity.getBigDecimal("period");
        Date startDate = dataEntity.getDate("startdate");
        if (!Objects.isNull(period) && !Objects.isNull(startDate) && period.compareTo(BigDecimal.ZERO) > 0) {

            int year = period.intValue();
            Date result = HRDateTimeUtils.addYear(startDate, year);

            // 小数位时间计算
            // 合同期限 * 365天
            BigDecimal floatValue = period.subtract(new BigDecimal(year));
            if (floatValue.compareTo(BigDecimal.ZERO) > 0) {
                result = HRDateTimeUtils.addDay(result, floatValue.multiply(new BigDecimal("365")).setScale(0, RoundingMode.HALF_UP).intValue());
            }
            // Stepping back one day makes the end date the last day covered, so a period of
            // exactly 3 ends the day before the third anniversary.
            ModelUtils.setDateValue("enddate", HRDateTimeUtils.getBeforeDay(result), model);

        } else {
            return;
        }
    }

    /**
     * 设置起始日期 合同结束日期
     */
    public static boolean setStartDateAndEndDateInfo(IFormView view) {
        // On a validation message the error is shown, the period is reset to 0 and false is
        // returned, so the caller can stop processing.
        DynamicObject dataEntity = view.getModel().getDataEntity();
        String errorMsg = ContractSignApplyRepository.getInstance().isDateStartEndValidate(dataEntity);
        if (!HRStringUtils.isEmpty(errorMsg)) {
            view.showErrorNotification(errorMsg); // 只提示
            view.getModel().setValue("period", 0);
            return false;
        }
        return true;
    }

    /**
     * 判断是否是审核
     *
     * @param view
     * @return
     */
    public static boolean isAuditView(IFormView view) {
        // The parent page is looked up by its id. The result is true only when the parent's app id
        // is "wftask", and false when there is no parent.
        IFormView parentView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
        if (Objects.isNull(parentView)) {
            return false;
        }
        return HRStringUtils.equals("wftask", parentView.getFormShowParameter().getAppId());
    }

    /**
     * A fixed period type makes the end date, unit and period required. The non-fixed and task
     * types make them optional, and any other type leaves the flags as they are. Controls missing
     * from the form are skipped.
     */
    public static void updateEndDateControlMustByPeriodType(IFormView view, boolean isPropertyChanged) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObject periodTypeDy = dataEntity.getDynamicObject("periodtype");
        if (HRObjectUtils.isEmpty(periodTypeDy)) {
            // 期限类型必录
            return;
        }
        DateEdit endDate = view.getControl("enddate");
        ComboEdit periodUnit = view.getControl("periodunit");
        DecimalEdit period = view.getControl("period");

        // Nothing below runs when the period type is empty, including the reset that follows a
        // property change.
        long periodTypeId = periodTypeDy.getLong("id");
        if (periodTypeId == ContractPeriodTypeEnum.FIXED.getPkId()) {
            if (endDate != null) {
                endDate.setMustInput(true);
            }
            if (periodUnit != null) {
                periodUnit.setMustInput(true);
            }
            if (period != null) {
                period.setMustInput(true);
            }
        } else if (periodTypeId == ContractPeriodTypeEnum.NONFIXED.getPkId() || periodTypeId == ContractPeriodTypeEnum.COMPTASK.getPkId()) {
            if (endDate != null) {
                endDate.setMustInput(false);
            }
            if (periodUnit != null) {
                periodUnit.setMustInput(false);
            }
            if (period != null) {
                period.setMustInput(false);
            }
        }

        if (isPropertyChanged) {
            // Non-fixed gets unit "0". Every other type, the task type included, gets the year
            // unit; the period and end date are then cleared.
            String initPeriodUnit = (periodTypeId == ContractPeriodTypeEnum.NONFIXED.getPkId()) ?
                    "0" : PeriodUnitEnum.YEAR.getCombKey();
            view.getModel().setValue("periodunit", initPeriodUnit);
            view.getModel().setValue("period", "");
            view.getModel().setValue("enddate", "");
        }
    }

    /**
     * 固定期限校验
     *
     * @param dataEntity
     * @return
     */
    public static Optional<String> validateFixedMustInput(DynamicObject dataEntity) {
        // Stop and cancel bills are never checked. Other bills need periodtype to be filled,
        // because its primary key is read without a null check. Only fixed-period bills are
        // validated, and only the message for the first missing field is returned, in the order
        // end date, unit, period.
        String businessType = dataEntity.getString("businesstype");
        if (Sets.newHashSet(BusinessTypeEnum.STOP.getCombKey(), BusinessTypeEnum.CANCEL.getCombKey()).contains(businessType)) {
            return Optional.empty();
        }
        DynamicObject periodTypeDy = dataEntity.getDynamicObject("periodtype");
        Date endDate = dataEntity.getDate("enddate");
        String periodUnit = dataEntity.getString("periodunit");
        BigDecimal period = dataEntity.getBigDecimal("period");

        Object periodTypeId = periodTypeDy.getPkValue();
        if (!Objects.equals(ContractPeriodTypeEnum.FIXED.getPkId(), periodTypeId)) {
            return Optional.empty();
        }

        if (HRObjectUtils.isEmpty(endDate)) {
            return Optional.ofNullable(ResManager.loadKDString("请填写“合同结束日期”。", "ContractSignUtils_1", "hr-hlcm-business", new Object[0]));
        }
        if (HRObjectUtils.isEmpty(periodUnit)) {
            return Optional.ofNullable(ResManager.loadKDString("请填写“合同期限单位”。", "ContractSignUtils_2", "hr-hlcm-business", new Object[0]));
        }
        if (HRObjectUtils.isEmpty(period)) {
            return Optional.ofNullable(ResManager.loadKDString("请填写“合同期限”。", "ContractSignUtils_3", "hr-hlcm-business", new Object[0]));
        }

        return Optional.empty();
    }

    /**
     * 处理一些属性缓存展示
     *
     * @param cancelContract
     * @param cancelModel
     */
    public static void setCancelPartyABInfo(DynamicObject cancelContract, IDataModel cancelModel) {
        // Party A is set first, then party B; each writes its own fields on the cancel model.
        setCancelPartyAInfo(cancelContract, cancelModel);
        setCancelPartyBInfo(cancelContract, cancelModel);
    }

    /**
     * 设置解除甲乙方信息 乙方
     *
     * @param cancelContract
     * @param cancelModel
     */
    public static void setCancelPartyBInfo(DynamicObject cancelContract, IDataModel cancelModel) {
        // 乙方信息
        cancelModel.setValue("empname", cancelContract.getString("name"));
        // Copies party B fields from the earlier contract; its "name" field goes to "empname" on
        // the cancel form.
        cancelModel.setValue("cardtype", cancelContract.getDynamicObject("cardtype"));
        cancelModel.setValue("cardnumber", cancelContract.getString("cardnumber"));

        cancelModel.setValue("householdregister", cancelContract.getString("householdregister"));
        cancelModel.setValue("residentialaddress", cancelContract.getString("residentialaddress"));

        //员工联系方式
        Set<String> properties = cancelModel.getDataEntity().getDynamicObjectType().getProperties().stream().map(property -> property.getName()).collect(Collectors.toSet());
        // Property names are collected from the entity type on each call. oldempphone is written
        // only on forms whose entity defines it, so forms without that property still work.
        if (properties.contains("oldempphone")) {
            cancelModel.setValue("oldempphone", cancelContract.getString("empphone"));
        }
    }

    /**
     * 设置解除甲乙方信息 甲方
     *
     * @param cancelContract
     * @param cancelModel
     */
    public static void setCancelPartyAInfo(DynamicObject cancelContract, IDataModel cancelModel) {
        // 甲方信息 上份合同 实际签约二开字段
        cancelModel.setValue("oldcontract", cancelContract);
        // The key written here has the same value as the ACTUAL_SIGNCOMPANY_HIS_DATA constant,
        // spelled out as a literal.
        cancelModel.setValue("actualsigncompanyhisdata", cancelContract.getDynamicObject("actualsigncompanyhis"));
    }

    /**
     * Changes rows in place. Each row that has a template gets "texthis" set to the history record
     * whose key is the template version id. Rows without a template are untouched, and a null
     * collection does nothing.
     */
    public static void setSignTemplateHis(DynamicObjectCollection signTemplates) {
        if (Objects.isNull(signTemplates)) {
            return;
        }
        for (DynamicObject signTemplate : signTemplates) {
            DynamicObject curSignTemplate = signTemplate.getDynamicObject("contracttemplate");
            if(HRObjectUtils.isEmpty(curSignTemplate)){
                continue;
            }
            // 存放协议模板关联关系 存在应用传入主数据模板
            long curSignTemplateVid = signTemplate.getLong(ContractSignUtils.CONTRACT_TEMPLATE_VID);
            // 通过模板版本ID 查询 关联的 协议文本模板历史
            signTemplate.set("texthis", HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contracttemplatehis", null, curSignTemplateVid));
        }
    }


    /**
     * The steps run in order and later ones override earlier ones: empty becomes "0", a stop bill
     * becomes a single space, non-fixed becomes "0", and the task type with an empty or zero
     * period becomes "0". For example, a stop bill with a non-fixed period type ends with "0", not
     * a space.
     */
    public static void setPeriodUnit(DynamicObject signBill){
        if(HRObjectUtils.isEmpty(signBill.get("periodunit"))){
            signBill.set("periodunit", "0");
        }

        if(Lists.newArrayList(BusinessTypeEnum.STOP.getCombKey()).contains(signBill.getString("businesstype"))){
            signBill.set("periodunit", " ");
        }
        //考虑任务制，非固定期限时期限单位为0
        DynamicObject periodType = signBill.getDynamicObject("periodtype");
        BigDecimal period = signBill.getBigDecimal("period");
        if(!HRObjectUtils.isEmpty(periodType)){
            Object periodTypeId = periodType.getPkValue();
            if(Objects.equals(ContractPeriodTypeEnum.NONFIXED.getPkId(), periodTypeId)){
                signBill.set("periodunit", "0");
            }else if(Objects.equals(ContractPeriodTypeEnum.COMPTASK.getPkId(), periodTypeId)){
                if(HRObjectUtils.isEmpty(period) || period.compareTo(BigDecimal.ZERO) == 0){
                    signBill.set("periodunit", "0");
                }
            }
        }
    }


    /**
     * Only bills of the CON protocol type with a post type are handled. Full posts get the main
     * category and expatriate posts the outer one. Any other post type is only logged and the
     * category stays as it was.
     */
    public static void setContractCategory(DynamicObject signBill){
        if(!HRStringUtils.equals(signBill.getString("protocoltype"), ProtocolTypeEnum.CON.getCombKey())){
            return;
        }
        DynamicObject posType = signBill.getDynamicObject("postype");
        if(HRObjectUtils.isEmpty(posType)){
            return;
        }
        Object posTypeId = posType.getPkValue();
        if(Objects.equals(posTypeId, PostypeEnum.FULL.getCombKey())){
            signBill.set("contractcategory", ContractCategoryEnum.MAIN.getCombKey());
        }else if(Objects.equals(posTypeId, PostypeEnum.EXPATRIATE.getCombKey())){
            signBill.set("contractcategory", ContractCategoryEnum.OUTER.getCombKey());
        }else {
            LOGGER.warn("posTypeId|{} is not 1010 or 1040", posTypeId);
        }
    }


    /**
     * Does nothing in view status. Otherwise an error from the old-contract status check is shown,
     * and the employment record is cleared only when clearErManFile is true.
     */
    public static void propertyChangedOldContractSignStatus(IFormView formView, boolean clearErManFile) {
        if (formView.getFormShowParameter().getStatus() != OperationStatus.VIEW) {
            IDataModel model = formView.getModel();
            String errorMsg = ContractSignApplyRepository.getInstance().checkOldContractSignStatus(model.getDataEntity());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                formView.showErrorNotification(errorMsg);
                if (clearErManFile) {
                    // 销空人员信息
                    model.setValue("ermanfile", null);
                }
            }

        }
    }


    /**
     * probationperiod must be present, because every branch uses it directly. Weeks are converted
     * as ×7/30 and days as /30, each rounded half up to one decimal; for example, 8 weeks gives
     * 56/30, which is 1.9, and 45 days gives 1.5. Any other unit returns the value unchanged, with
     * its own scale.
     */
    public static BigDecimal calcProbationPeriodMonth(DynamicObject signBill){
        BigDecimal probationPeriod = signBill.getBigDecimal("probationperiod");
        String probationUnit = signBill.getString("probationunit");
        BigDecimal probationPeriodMonth = probationPeriod;
        // 1. 周转换 4舍5入
        if (HRStringUtils.equals(ProbationUnitEnum.WEEK.getCombKey(), probationUnit)) {
            probationPeriodMonth = probationPeriod.multiply(new BigDecimal(7)).divide(new BigDecimal(30), 1, RoundingMode.HALF_UP);
        }
        // 2. 天 转换 4舍5入
        else if (HRStringUtils.equals(ProbationUnitEnum.DAY.getCombKey(), probationUnit)) {
            probationPeriodMonth = probationPeriod.divide(new BigDecimal(30), 1,RoundingMode.HALF_UP);
        }
        else {
            // 月不转换
            LOGGER.info("probationPeriod|{}", probationPeriod.toString());
        }
        return probationPeriodMonth;
    }


}
