/*
 * Handles the shared center's pre-check and confirm-callback requests for contract-signing bill
 * operations and answers every request with one five-key result map. preValidate runs first:
 * terminate needs exactly one selection, a status check and a terminate page, while other
 * operations run a "pre" operation and then return a confirm text, a result page or the
 * multi-select confirm page. validCallBack then runs the real operation on the keys that
 * preValidate passed back, either inline for one key or through batchInvokeOperation and a result
 * page. Both methods catch any exception and return a failure map instead of throwing.
 */
package kd.hr.hlcm.business.domian.sharecenter.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.TerminateRepository;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmEnum;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.sharecenter.ShowFormService;
import kd.hr.hlcm.business.utils.TerminateUtils;

/**
 * @description: 共享中心单据各类操作展示时服务层
 */
public class ShowFormServiceImpl implements ShowFormService {

	 /** 日志. */
    private static final Log LOGGER = LogFactory.getLog(ShowFormServiceImpl.class);
    
    private static final String ABLE_OPERATE_PK_VALUES = "ableOperatePkValues";
    

	/**
	 * Reads operateKey, billFormId and selectedKeys from the request. A missing or non-list
	 * selectedKeys throws, and the catch block below turns that into a failure result. The
	 * showType codes paired with messages are 11 for plain tips, 12 for every validation or system
	 * error, 13, 20 and 30 for follow-up steps.
	 */
	@Override
	public Map<String, Object> preValidate(Map<String, Object> validateInfo) {
		LOGGER.info("ShowFormServiceImpl.preValidate.begin.and.param={}", validateInfo);

        try {
            // String.valueOf turns an absent key into the text "null" rather than null, so a
            // missing operateKey skips the terminate branch and reaches the template lookup
            // without throwing.
            String operateKey = String.valueOf(validateInfo.get("operateKey"));
            String formId = String.valueOf(validateInfo.get("billFormId"));
            List<Object> pkValues = (List<Object>)validateInfo.get("selectedKeys"); 
            
            // Terminate works on exactly one selected activity. Both more than one and none return
            // a tip, and only the single-selection case queries data.
            if (operateKey.equals("terminate")) {
            	if (pkValues.size() > 1) {
            		String tip = ResManager.loadKDString("一次只能终止一条流程，请选择一条需要终止流程的单据。", "ContractFormTipUtils_2",
    						"hr-hlcm-formplugin");
            		return resultMap(tip, "11", null, null, true);
            	}
            	
            	else if (pkValues.size() == 0) {
            		String tip = ResManager.loadKDString("请先选择需要终止流程的单据。", "ContractFormTipUtils_3",
    						"hr-hlcm-formplugin");
            		return resultMap(tip, "11", null, null, true);
            	}
            	
            	else {
            		String tip = ResManager.loadKDString("终止流程后人员的流程将全部终止，且不可撤销，如果确认终止，请填写以下信息：", "ContractSignListPlugin_4",
        					"hr-hlcm-formplugin");
            		 
            		 // The selected key is cast to Long and treated as an activity id. The
            		 // activity's signapply reference then locates the contract bill, loading only
            		 // handlestatus and activityins.
            		 DynamicObject activity = CommonRepository.queryById("hlcm_activity", "signapply",(Long)pkValues.get(0));

                     // 查询单据信息并校验单据状态
                     DynamicObject signBill = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase", String.join(",",
                             Lists.newArrayList("handlestatus", "activityins")), activity.getLong("signapply.id"));
                     // A present Optional holds the reason the bill's status blocks termination,
                     // and it is returned as an error without building any page.
                     Optional<String> optionalResult = TerminateRepository.getInstance().validateStatus(signBill);
                     if (optionalResult.isPresent()) {
                    	 return resultMap(optionalResult.get(), "12", null, null, true);
                     }
                     
                     signBill.getLong("id");
                     // The terminate page gets the confirmation tip, the bill's primary key, the
                     // activity id and the calling form id, and it is returned with code 20 and
                     // the original selection.
                     FormShowParameter formShowParameter = TerminateUtils.getInstance().returnOperationPage(tip, signBill.getPkValue(), activity.getLong("id"), formId);

                     return resultMap(tip, "20", formShowParameter, pkValues, true);
            	}
            } 

            else {
            	// Operations without a multi-select template need no pre-check, so the caller is
            	// told to go on with code 11.
            	MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(operateKey);
                if (template == null) {
                    return resultMap("do not need preValid", "11", null, null, true);
                } else if (pkValues.size() == 0) {
                    return resultMap(template.getEmptySelectMessage(), "11", null, null, true);
                } else if (pkValues.size() == 1) {
                    // A single submit skips the pre operation entirely and hands the key straight
                    // back with code 13.
                    if(HRStringUtils.equals(operateKey,"submit")){
                        return resultMap("single submit need not valid", "13", null, pkValues, true);
                    }
                    // The pre-check operation key is the operate key with "pre" in front, e.g.
                    // "beginsign" runs "prebeginsign". An empty result string means the check
                    // passed.
                    String errorInfo = invokeSingleOperation(formId, "pre" + operateKey, new Object[]{pkValues.get(0)});
                    if (HRStringUtils.isEmpty(errorInfo)) {
                    	DynamicObject activity = CommonRepository.queryById("hlcm_activity", "signapply",(Long)pkValues.get(0));
                        // 校验成功后，出提示信息
                        String msg = singleOperateTips(operateKey, activity);
                        return resultMap(msg, "30", null, pkValues, true);
                    }

                    return resultMap(errorInfo, "12", null, null, true);
                } else {
                    // These two collections stay empty unless the batch pre-check fails, because
                    // only assembleValidResult fills them.
                    Map<Object, String> preErrorInfoMap = new HashMap<>(pkValues.size());
                    OperationResult preOpResult = OperationServiceHelper.executeOperate("pre" + operateKey, formId, pkValues.toArray(), null);
                    List<Object> preValidateSuccessPkValues = new ArrayList<>(pkValues.size());
                    // When the whole batch passes: submit is executed at once and its result page
                    // is returned, while other keys get a batch confirm text. Any key other than
                    // compsign or archive gets the begin-sign wording.
                    if (preOpResult.isSuccess()) {
                        // 校验通过后执行
                        if (HRStringUtils.equals(operateKey, "submit")) {
                            Map<Object, String> errorInfoMap = batchInvokeOperation(formId, operateKey, pkValues.toArray());
                            FormShowParameter formShowParameter = showConfirmResultPage(formId, errorInfoMap, template, pkValues.toArray());
                            return resultMap(null, "30", formShowParameter, pkValues, true);
                        }
                        String msg = HRStringUtils.equals(operateKey, "compsign") ? ResManager.loadKDString("操作成功后，将更新所选员工合同的签署状态为已完成签署，请确认。", "CompleteSignTemplate_3", "hr-hlcm-business")
                                : HRStringUtils.equals(operateKey, "archive") ? ResManager.loadKDString("确认归档后，所选员工签署的合同将自动归档，确定继续吗？", "ArchiveTemplate_5", "hr-hlcm-business")
                                : ResManager.loadKDString("将为所选员工发起签署，请确认？", "BeginSignTemplate_9", "hr-hlcm-business");
                        return resultMap(msg, "30", null, pkValues, true);
                    }
                    // Fills the success list and the per-key error map from the failed
                    // pre-operation, and returns the distinct error texts with their prefixes
                    // stripped.
                    Set<String> errorSet = assembleValidResult(preValidateSuccessPkValues, preErrorInfoMap, preOpResult);
                    // 全部失败且错误信息相同时直接提示错误，否则弹出确认页面
                    if (preErrorInfoMap.size() == pkValues.size() && errorSet.size() == 1) {
                        return resultMap(errorSet.iterator().next(), "12", null, null, true);
                    }
                    Map<String, Object> params = new HashMap<String, Object>(8);
                    // The counts split the selection into failing and passing keys, e.g. 5
                    // selected with 2 errors gives 5, 2 and 3.
                    params.put("sumlabel", pkValues.size());
                    params.put("incongruentlabel", preErrorInfoMap.size());
                    params.put("coincidentlabel", pkValues.size() - preErrorInfoMap.size());
                    params.put("filename", template.getFileName());
                    params.put("headDataList", template.getMulSelectConfirmExcelHead(formId));
                    params.put("exportDataList", template.getMulSelectConfirmExportData(pkValues.toArray(), preErrorInfoMap, formId));
                    // The operate key travels with the confirm page so that its confirm action can
                    // carry on with the same operation.
                    params.put("donothing_confirm", operateKey);
                    params.put("isShowCommentFlag",template.isShowComment());
                    FormShowParameter showParameter = new FormShowParameter();
                    showParameter.setFormId("hlcm_mulselectconfirm");
                    showParameter.setCaption(template.getName());
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    showParameter.setCustomParams(params);
                    // Only the keys the pre operation reported as successful are returned as
                    // passValidateKeys, so the callback never runs failing keys.
                    return resultMap("", "20", showParameter, preValidateSuccessPkValues, true);
                }
            }
          
        } catch (Exception exe) {
            LOGGER.error("sharecenter.impl.ShowFormServiceImpl.preValidate", exe);
            return resultMap("hlcm.prevalid.fail", "12", null, null, false);
        }
	}

	/**
	 * Runs the real operation on passValidateKeys. A value that is not a List is replaced by an
	 * empty list, which then goes down the batch path with no keys.
	 */
	@Override
	public Map<String, Object> validCallBack(Map<String, Object> executeInfo) {
		LOGGER.info("ShowFormServiceImpl.validCallBack.begin.and.param={}", executeInfo);

        try {
            String operateKey = String.valueOf(executeInfo.get("operateKey"));
            String billFormId = String.valueOf(executeInfo.get("billFormId"));
            MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(operateKey);
            
            Object pkValueObj = executeInfo.get("passValidateKeys");
            List<Object> pkList = new ArrayList<>();
            if (pkValueObj instanceof List) {
                pkList = (List<Object>) pkValueObj;
            }
            Object[] pkValues = pkList.toArray();
            
            // One key is run inline. Success returns the template's single-success text with code
            // 10, and failure returns the first error with code 12.
            if (pkValues.length == 1) {
                String errorInfo = invokeSingleOperation(billFormId, operateKey, pkValues);

                if (HRStringUtils.isEmpty(errorInfo)) {
                	return resultMap(template.getSingleOkSuccessMessage(), "10", null, null, true);
                }
                return resultMap(errorInfo, "12", null, null, true);
            }
                   
            // For several keys, the per-key errors feed a result page with success and fail
            // counts. The full key list is returned whatever failed.
            Map<Object, String> errorInfoMap = batchInvokeOperation(billFormId, operateKey, pkValues);
            FormShowParameter formShowParameter = showConfirmResultPage(billFormId, errorInfoMap, template, pkValues);
            
            return resultMap("",  "20", formShowParameter, pkList,  true);
        } catch (Exception exe) {
            LOGGER.error("sharecenter.impl.ShowFormServiceImpl.validCallBack", exe);
            return resultMap("hlcm.rpc.fail", "12", null, null, false);
        }
	}
	

    /**
     * Merges the pre-operation result into the caller's collections, which is why they are passed
     * in rather than returned. Several messages for one key are joined with a space. Each text is
     * cut after its first full-width colon, and indexOf returns -1 when none exists, so "A：bad"
     * becomes "bad" while "bad" stays whole.
     */
    private Set<String> assembleValidResult(List<Object> successPkValues, Map<Object, String> preErrorInfoMap, OperationResult preOpResult) {
        successPkValues.addAll(preOpResult.getSuccessPkIds());
        preErrorInfoMap.putAll(preOpResult.getAllErrorOrValidateInfo().stream().collect(Collectors.toMap(IOperateInfo::getPkValue, IOperateInfo::getMessage, (v1, v2) -> v1 + " " + v2)));
        // 去掉全角冒号前的前缀，只保留错误内容
        Set<String> errorSet = preErrorInfoMap.values().stream().map(value -> value.substring(value.indexOf('\uff1a') + 1)).collect(Collectors.toSet());
        return errorSet;
    }
	

    /**
     * Returns an empty string when the operation succeeds or yields no result. Otherwise it
     * returns the first validation or error message, or the operation's overall message when there
     * are no detail entries.
     */
    private String invokeSingleOperation(String formId,  String operateKey, Object[] pkValues) {
        OperationResult operationResult = OperationServiceHelper.executeOperate(operateKey, formId, pkValues, null);
        String errorInfo = "";
        if (operationResult != null && !operationResult.isSuccess()) {
            List<IOperateInfo> validateErrors = operationResult.getAllErrorOrValidateInfo();
            if (validateErrors.size() > 0) {
                errorInfo = validateErrors.get(0).getMessage();
            }else{
                errorInfo = operationResult.getMessage();
            }
        }
        return errorInfo;
    }


    /**
     * Parses a JSON array into a list. On a parse IOException it logs the error and returns an
     * empty list instead of throwing.
     */
    private List<Object> parsePkValues(String json) {
        List<Object> objects = new ArrayList<>();
        try {
            objects = HRJSONUtils.cast(json, List.class);
        } catch (IOException e) {
            LOGGER.error(e);
        }
        return objects;
    }

    /**
     * Builds the modal result page. Success count is keys minus error entries, e.g. 10 keys with 3
     * errors gives "7" and "3", and the counts are passed as strings.
     */
    private FormShowParameter showConfirmResultPage(String formId, Map<Object, String> errorInfoMap, MulSelectConfirmTemplate template, Object[] pkValues) {
        Map<String, Object> params = new HashMap<>(9);
        params.put("hasoperation", Boolean.FALSE);
        params.put("successperson", String.valueOf(pkValues.length - errorInfoMap.size()));
        params.put("successoperation", getSuccessOperation());
        params.put("failperson", String.valueOf(errorInfoMap.size()));
        params.put("failoperation", getFailOperation());
        params.put("excelname", template.getFileName());
        params.put("headdatalist", template.getConfirmResultExcelHead(formId));
        params.put("exportdatalist", template.getConfirmResultExportData(pkValues, errorInfoMap, formId));
        params.put("isShowCommentFlag",template.isShowComment());
        FormShowParameter formShow = new FormShowParameter();
        formShow.getOpenStyle().setShowType(ShowType.Modal);
        formShow.setFormId("hlcm_result");
        formShow.setCustomParams(params);
        formShow.setCaption(template.getName());
        return formShow;
    }

    
    /**
     * Returns a map from failed key to message, and the map stays empty when the operation
     * succeeds. Every exception, including one from the operation itself, becomes a message for
     * each key, so callers never see it thrown.
     */
    public Map<Object, String>  batchInvokeOperation(String billFormId, String operationKey, Object[] pkValues) {
    	Map<Object, String> errorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
        try {
            LOGGER.info("invoke operation billFormId:{},operationKey:{},pkValues:{}", billFormId, operationKey, pkValues);
            OperationResult operationResult = OperationServiceHelper
                    .executeOperate(operationKey, billFormId, pkValues, null);
            if (operationResult != null && !operationResult.isSuccess()) {
                List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
                String wfAssignPersonsMsg = ResManager.loadKDString("在需要指定下一步参与人的情况下不允许多选。",
                        "WfAssignPersonsFacade_0",
                        "bos-wf-facade");
                if (!CollectionUtils.isEmpty(allErrorOrValidateInfo)) {
                    // 存在明细报错通过明细展示
                    List<Object> notNullPkValue = allErrorOrValidateInfo.stream()
                            .map(IOperateInfo::getPkValue)
                            .filter(Objects::nonNull).collect(Collectors.toList());
                    if (notNullPkValue.isEmpty()) {
                        // 需要指定下一步参与人时不允许多选，所有数据统一提示该信息；其他整批异常统一提示整批的异常信息
                        Map<Object, String> wfAssignPersonsErrorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
                        // With only batch-level entries, the workflow "next participant required"
                        // message wins if present. Otherwise all non-null messages are joined with
                        // spaces, and every key gets that same text.
                        String batchMsg = allErrorOrValidateInfo.stream().map(IOperateInfo::getMessage)
                                .filter(msg -> HRStringUtils.equals(msg, wfAssignPersonsMsg))
                                .findFirst()
                                .orElseGet(() -> allErrorOrValidateInfo.stream().map(IOperateInfo::getMessage)
                                        .filter(Objects::nonNull).collect(Collectors.joining(" ")));
                        wfAssignPersonsErrorMap.putAll(Arrays.stream(pkValues)
                                .collect(Collectors.toMap(id -> id, id -> batchMsg)));
                        errorMap.putAll(wfAssignPersonsErrorMap);
                    } else {
                        // With keyed entries, messages are grouped per key and only the last
                        // message of each group is kept.
                        Map<Object, List<IOperateInfo>> operationInfoMap = allErrorOrValidateInfo.stream()
                                .filter(info -> info.getPkValue() != null)
                                .collect(Collectors.groupingBy(IOperateInfo::getPkValue));
                        errorMap = operationInfoMap.keySet().stream().collect(Collectors.toMap(key -> key,
                                key -> {
                                    List<IOperateInfo> operateInfos = operationInfoMap.get(key);
                                    return operateInfos.get(operateInfos.size() - 1).getMessage();
                                }, (v1, v2) -> v1 + " " + v2));
                        // 既未报错也未成功的数据统一标记为数据有误
                        String unKnowErrorMsg = ResManager.loadKDString("数据有误", "AbstractMulSelectConfirmTemplate_2", "hr-hlcm-business");
                        // Keys that are neither in the error map nor in the success list get a
                        // generic data-error text. E.g. keys 1, 2 and 3 with 1 failing and 2
                        // succeeding leave 3 marked with it.
                        Set<Object> failIds = errorMap.keySet();
                        List<Object> successPkIds = operationResult.getSuccessPkIds();
                        Map<Object, String> unKnowErrorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
                        Arrays.stream(pkValues).filter(pkValue -> !failIds.contains(pkValue))
                                .filter(pkValue -> !successPkIds.contains(pkValue))
                                .forEach(failId -> unKnowErrorMap.put(failId, unKnowErrorMsg));
                        errorMap.putAll(unKnowErrorMap);
                    }
                } else {
                    // 单条数据需要选择下一步参与人时提示参与人信息，否则使用操作结果信息
                    errorMap = Arrays.stream(pkValues).collect(Collectors
                            .toMap(id -> id, id -> pkValues.length == 1 && operationResult.isNeedWfAssignPersons() ? wfAssignPersonsMsg
                                    : Objects.toString(operationResult.getMessage(), ResManager.loadKDString("数据有误", "AbstractMulSelectConfirmTemplate_2", "hr-hlcm-business"))));
                }
            }
        } catch (Exception e) {
            LOGGER.error("invoke operation error", e);
            // Uses the exception's message when it has one, else a localized system-error text,
            // and applies it to every key.
            String message = Objects.toString(e.getMessage(), ResManager.loadKDString("系统异常，请联系管理员。", "HLCMExceptionUtils_0", "hr-hlcm-business"));
            errorMap = Arrays.stream(pkValues).collect(Collectors.toMap(pkValue -> pkValue, pkValue -> message));
        }
        return errorMap;
    }

    /**
     * Localized label the result page shows for the success count.
     */
    public String getSuccessOperation() {
        return ResManager.loadKDString("操作成功", "AbstractMulSelectConfirmTemplate_0", "hr-hlcm-business");
    }

    /**
     * Localized label the result page shows for the failure count.
     */
    public String getFailOperation() {
        return ResManager.loadKDString("操作失败", "AbstractMulSelectConfirmTemplate_1", "hr-hlcm-business");
    }
    
    /**
     * In a list view the key is an activity id, so the name is read through the activity's
     * signapply. Any other view reads empname from its own current data entity.
     */
    private String getActivityEmpName(IFormView formView, Object pkValue) {

        // 列表中通过活动查询业务单据，其他页面从当前单据取
        String empName;
        if (formView instanceof IListView) {
        	DynamicObject activity = CommonRepository.queryById("hlcm_activity", "signapply",(Long)pkValue);
            empName = activity.getDynamicObject("signapply").getString("empname");
        } else {
            empName = formView.getModel().getDataEntity().getString("empname");
        }
        return empName;
    }
	
	/**
	 * Every response uses these five keys, and null message, page or keys are stored as null
	 * entries rather than left out.
	 */
	private Map<String, Object> resultMap(String msg, String showType, FormShowParameter formShowParameter,
			List<Object> passValidKeys, Boolean isSuccess) {
		Map<String, Object> resultMap = new HashMap<>(5);
		resultMap.put("msg", msg);
		resultMap.put("showParameter", formShowParameter);
		resultMap.put("showType", showType);
		resultMap.put("passValidateKeys", passValidKeys);
		resultMap.put("success", isSuccess);
		return resultMap;
	}

	// 拼接单条确认提示信息
	private String singleOperateTips(String operateKey, DynamicObject activity) {
		String msg = "";
		// The activity passed in is queried with the signapply field selected, so the employee
		// name can be read from it without another query.
		String empName = activity.getDynamicObject("signapply").getString("empname");
		// operateKey comes from String.valueOf upstream, so it is never null here and the switch
		// cannot throw for that reason.
		switch (operateKey) {
		case "beginsign":
			msg = ResManager.loadKDString("将为%s发起签署，请确认？", "BeginSignTemplate_6", "hr-hlcm-business", empName);
			break;
		case "compsign":
			msg = ResManager.loadKDString("操作成功后，将更新%s合同的签署状态为已完成签署，请确认。", "CompleteSignTemplate_5",
					"hr-hlcm-business", empName);
			break;
		case "archive":
			msg = ResManager.loadKDString("确认归档后，%s签署的签署的合同将自动归档，确定继续吗？", "ConfirmArchiveTemplate_1",
					"hr-hlcm-business", empName);
			break;
		// Any other key, including one reaching here with a template of its own, leaves the
		// confirm text empty.
		default:
			break;
		}
		return msg;
	}

}
