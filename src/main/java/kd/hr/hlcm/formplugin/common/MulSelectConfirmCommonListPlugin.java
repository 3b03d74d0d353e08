/*
 * Intercepts list operations that have a template registered under their operate key, and asks for
 * confirmation before the real operation runs. It runs a "pre" prefixed validation operation
 * first. A single selection goes through the template's validation and a confirm box, and
 * confirmCallBack then runs the operation. A multi-selection runs the validation as a batch: if
 * every row passes, a confirm box is shown (or submit runs at once); otherwise the
 * hlcm_mulselectconfirm modal lists the failures. The ids that passed are cached in the page
 * cache, and closedCallBack reads them back and runs the operation on them only. Batch outcomes go
 * through batchInvokeOperation and are shown in the hlcm_result modal.
 */
package kd.hr.hlcm.formplugin.common;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmEnum;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;

/**
 * 多选二次确认通用插件
 */
public class MulSelectConfirmCommonListPlugin extends HRDataBaseList {
	private static final Log LOGGER = LogFactory.getLog(MulSelectConfirmCommonListPlugin.class);


	/**
	 * Page cache key for the JSON list of ids that passed pre-validation; it is written in
	 * beforeDoOperation and read in closedCallBack after the dialog confirms.
	 */
	private static final String ABLE_OPERATE_PK_VALUES = "ableOperatePkValues";

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate source = (FormOperate) args.getSource();
		String operateKey = source.getOperateKey();
		String formId = source.getEntityId();
		// Operate keys without a template return here, so the platform runs the operation
		// normally.
		MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(operateKey);
		if (template == null) {
			return;
		}
		IFormView formView = this.getView();
		// The cast requires this plugin to be attached to a list view; any other view type fails
		// with ClassCastException.
		ListView listView = (ListView) formView;
		Object[] pkValues = this.getSelectedRows().getPrimaryKeyValues();
		// With an empty selection only the template's empty-selection message is shown.
		if (pkValues.length == 0) {
			// 请选择需要操作的选项
			listView.showErrorNotification(template.getEmptySelectMessage());
		} else if (pkValues.length == 1) {
			// 单选不需要使用二次确定框的操作忽略处理
			if (HRStringUtils.equals(operateKey, "submit")) {
				// A single submit skips confirmation and the platform continues with the ordinary
				// submit.
				return;
			}
			// The original operation is cancelled here; it is re-run from confirmCallBack, which
			// receives the operate key as callback id.
			args.setCancel(true);
			// 单选静默校验
			String preOpKey = "pre" + operateKey;
			String errorInfo = template.invokeOperation(listView, preOpKey, pkValues);
			if (HRStringUtils.isEmpty(errorInfo)) {
				// 校验通过，确认回调中调用真正的操作
				template.singleOkCancelBox(listView, pkValues[0], new ConfirmCallBackListener(operateKey, this));
			} else {
				listView.showErrorNotification(errorInfo);
			}
		} else {
			// 多选需二次确定操作
			args.setCancel(true);
			// 多选先执行校验操作，挑出无法操作的选项
			Map<Object, String> preErrorInfoMap = new HashMap<>(pkValues.length);
			String preOpKey = "pre" + operateKey;
			// The pre-operation runs against the bill form id behind the list, not the list's own
			// form id.
			OperationResult preOpResult = OperationServiceHelper.executeOperate(preOpKey, listView.getBillFormId(), pkValues, null);
			List<Object> preValidateSuccessPkValues = new ArrayList<>(pkValues.length);
			// Every selected row passed validation, so no failure dialog is needed.
			if (preOpResult.isSuccess()) {
				if (HRStringUtils.equals(operateKey, "submit")) {
					// 提交直接批量执行并展示结果
					Map<Object, String> errorInfoMap = batchInvokeOperation(listView, operateKey, pkValues);
					showConfirmResultPage(formView, errorInfoMap, template, pkValues);
					formView.invokeOperation("refresh");
				} else {
					// 二次确认框操作
					template.multiOkCancelBox(this.getView(), new ConfirmCallBackListener(operateKey, this));
				}
				return;
			}
			// Only the ids the pre-operation reports as successful are kept for the later real
			// operation.
			preValidateSuccessPkValues.addAll(preOpResult.getSuccessPkIds());
			// Several messages for the same id are joined with a space, e.g. "A" and "B" become "A
			// B".
			preErrorInfoMap.putAll(
					preOpResult.getAllErrorOrValidateInfo()
							.stream()
							.collect(Collectors.toMap(IOperateInfo::getPkValue, IOperateInfo::getMessage, (v1, v2) -> v1 + " " + v2)));
			// 全单校验失败的同样错误信息直接提示（取全角冒号后的内容比较）
			Set<String> errorSet = preErrorInfoMap.values().stream().map(value -> value.substring(value.indexOf('\uff1a') + 1)).collect(Collectors.toSet());
			// When every selected id failed for one identical reason, a single notification
			// replaces the dialog.
			if (preErrorInfoMap.size() == pkValues.length && errorSet.size() == 1) {
				listView.showErrorNotification(errorSet.iterator().next());
				return;
			}

			IPageCache pageCache = getPageCache();
			// Cached so that closedCallBack runs the operation only on the rows that passed, not
			// on the whole selection.
			cacheAbleOperatePkValues(pageCache, preValidateSuccessPkValues);
			Map<String, Object> params = new HashMap<>(8);
			// Counts for the dialog: with 5 selected and 2 failing, sumlabel is 5,
			// incongruentlabel is 2 and coincidentlabel is 3.
			params.put("sumlabel", pkValues.length);
			params.put("incongruentlabel", preErrorInfoMap.size());
			params.put("coincidentlabel", pkValues.length - preErrorInfoMap.size());
			params.put("filename", template.getFileName());
			params.put("headDataList", template.getMulSelectConfirmExcelHead(formId));
			params.put("exportDataList", template.getMulSelectConfirmExportData(pkValues, preErrorInfoMap, formId));
			params.put("donothing_confirm", operateKey);
			params.put("isShowCommentFlag", template.isShowComment());

			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("hlcm_mulselectconfirm");
			showParameter.setCaption(template.getName());
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			showParameter.setCustomParams(params);
			// The action id is the operate key, which closedCallBack uses to look up the same
			// template.
			showParameter.setCloseCallBack(new CloseCallBack(this, operateKey));
			listView.showForm(showParameter);
		}

	}

	/**
	 * Runs the real operation on the cached passing ids when the confirmation dialog returns
	 * isConfirm true.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		super.closedCallBack(event);
		String callBackId = event.getActionId();
		MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(callBackId);
		Map<String, Object> result = (Map<String, Object>) event.getReturnData();
		// 点击确定，返回值为成功通过校验的人
		if (template != null && result != null && (Boolean) result.get("isConfirm")) {
			IFormView formView = this.getView();
			// If the cached JSON cannot be parsed, this becomes an empty array and the operation
			// runs with no ids.
			Object[] ableOperatePkValues = parsePkValues(getPageCache().get(ABLE_OPERATE_PK_VALUES)).toArray();
			Map<Object, String> errorInfoMap = batchInvokeOperation(formView, callBackId, ableOperatePkValues);
			showConfirmResultPage(formView, errorInfoMap, template, ableOperatePkValues);
			formView.invokeOperation("refresh");
		}
	}

	/**
	 * Handles the Yes answer of the single or multi confirm box; it reads the current selection
	 * again rather than a cached one.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent event) {
		super.confirmCallBack(event);
		String callBackId = event.getCallBackId();
		MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(callBackId);
		// 点击确定执行业务
		if (template != null && event.getResult() == MessageBoxResult.Yes) {
			Object[] pkValues = this.getSelectedRows().getPrimaryKeyValues();
			IFormView formView = this.getView();
			// One row uses the template's own invocation and notifications; more rows go through
			// the batch path and the result page.
			if (pkValues.length == 1) {
				String errorInfo = template.invokeOperation(formView, callBackId, pkValues);
				if (HRStringUtils.isEmpty(errorInfo)) {
					// 操作成功，刷新列表
					formView.showSuccessNotification(template.getSingleOkSuccessMessage());
					formView.invokeOperation("refresh");
				} else {
					formView.showErrorNotification(errorInfo);
				}
			} else {
				Map<Object, String> errorInfoMap = batchInvokeOperation(formView, callBackId, pkValues);
				showConfirmResultPage(formView, errorInfoMap, template, pkValues);
				formView.invokeOperation("refresh");
			}
		}
	}

	/**
	 * 展示操作结果
	 *
	 * @param formView
	 * @param errorInfoMap
	 * @param template
	 * @param pkValues
	 */
	private void showConfirmResultPage(IFormView formView, Map<Object, String> errorInfoMap, MulSelectConfirmTemplate template, Object[] pkValues) {
		// The view must implement IListView to supply the bill form id used for the export data.
		String formId = ((IListView) formView).getBillFormId();
		Map<String, Object> params = new HashMap<>(9);
		params.put("hasoperation", Boolean.FALSE);
		// Counts are passed as strings; with 10 ids and 3 errors, successperson is "7" and
		// failperson is "3".
		params.put("successperson", String.valueOf(pkValues.length - errorInfoMap.size()));
		params.put("successoperation", getSuccessOperation());
		params.put("failperson", String.valueOf(errorInfoMap.size()));
		params.put("failoperation", getFailOperation());
		params.put("excelname", template.getFileName());
		params.put("headdatalist", template.getConfirmResultExcelHead(formId));
		params.put("exportdatalist", template.getConfirmResultExportData(pkValues, errorInfoMap, formId));
		params.put("isShowCommentFlag", template.isShowComment());
		FormShowParameter formShow = new FormShowParameter();
		formShow.getOpenStyle().setShowType(ShowType.Modal);
		formShow.setFormId("hlcm_result");
		formShow.setCustomParams(params);
		formShow.setCaption(template.getName());
		formView.showForm(formShow);
		formView.invokeOperation("refresh");
		// Pushes the queued form actions to the client, then closes the view when it is not a
		// list.
		formView.sendFormAction(formView);
		if (!(formView instanceof IListView)) {
			formView.close();
		}
	}

	/**
	 * Returns an empty list when deserialising fails; the error is only logged.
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
	 * If serialisation fails, the error is logged and the cache entry is left unchanged.
	 */
	private void cacheAbleOperatePkValues(IPageCache pageCache, List<Object> successPkIds) {
		try {
			pageCache.put(ABLE_OPERATE_PK_VALUES, HRJSONUtils.toString(successPkIds));
		} catch (IOException e) {
			LOGGER.error(e);
		}
	}

	/**
	 * 批量调用操作，如果报错，直接将错误记录id和错误信息返回。
	 *
	 * @param formView     form或list的实现类
	 * @param operationKey 需要调用的动作
	 * @param pkValues     待操作的单据id数组
	 * @return 失败的单据id和失败原因
	 */
	@SuppressWarnings("unchecked")
	public Map<Object, String> batchInvokeOperation(IFormView formView, String operationKey, Object[] pkValues) {
		// Stays empty when the operation succeeds or returns no result, so an empty map means
		// every id succeeded.
		Map<Object, String> errorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
		try {
			String billFormId = ((IListView) formView).getBillFormId();
			LOGGER.info("invoke operation billFormId:{},operationKey:{},pkValues:{}", billFormId, operationKey, pkValues);

			OperationResult operationResult = OperationServiceHelper.executeOperate(operationKey, billFormId, pkValues, null);
			// 如果成功，则无返回值
			if (operationResult != null && !operationResult.isSuccess()) {
				List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
				// Localised workflow message used both for matching batch errors and as the
				// single-row assignee message.
				String wfAssignPersonsMsg = ResManager.loadKDString("在需要指定下一步参与人的情况下不允许多选。", "WfAssignPersonsFacade_0", "bos-wf-facade");
				if (!CollectionUtils.isEmpty(allErrorOrValidateInfo)) {
					List<Object> notNullPkValue = allErrorOrValidateInfo.stream().map(IOperateInfo::getPkValue).filter(Objects::nonNull).collect(Collectors.toList());
					// 不存在单条信息，说明是整批异常，根据是否流程异常设置异常信息
					if (notNullPkValue.isEmpty()) {
						Map<Object, String> wfAssignPersonsErrorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
						String batchMsg = allErrorOrValidateInfo.stream().map(IOperateInfo::getMessage).filter(msg -> HRStringUtils.equals(msg, wfAssignPersonsMsg)).findFirst()
								.orElseGet(() -> allErrorOrValidateInfo.stream().map(IOperateInfo::getMessage).filter(Objects::nonNull).collect(Collectors.joining(" ")));
						wfAssignPersonsErrorMap.putAll(Arrays.stream(pkValues).collect(Collectors.toMap(id -> id, id -> batchMsg)));
						errorMap.putAll(wfAssignPersonsErrorMap);
					} else {
						Map<Object, List<IOperateInfo>> operationInfoMap = allErrorOrValidateInfo.stream().filter(info -> info.getPkValue() != null).collect(Collectors.groupingBy(IOperateInfo::getPkValue));
						// 相同的id，只取最后一条错误
						errorMap = operationInfoMap.keySet().stream().collect(Collectors.toMap(key -> key, key -> {
							List<IOperateInfo> operateInfos = operationInfoMap.get(key);
							return operateInfos.get(operateInfos.size() - 1).getMessage();
						}, (v1, v2) -> v1 + " " + v2));
						// 未知错误
						String unKnowErrorMsg = ResManager.loadKDString("数据有误", "AbstractMulSelectConfirmTemplate_2", "hr-hlcm-business");
						// Ids that are neither reported failed nor reported successful get the
						// "数据有误" message.
						Set<Object> failIds = errorMap.keySet();
						List<Object> successPkIds = operationResult.getSuccessPkIds();
						// key为未知错误的id组，值为未知错误
						Map<Object, String> unKnowErrorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
						// Example: 4 ids, 1 with an error and 2 successful, leaves the fourth id
						// mapped to the unknown-error message.
						Arrays.stream(pkValues).filter(pkValue -> !failIds.contains(pkValue)).filter(pkValue -> !successPkIds.contains(pkValue)).forEach(failId -> unKnowErrorMap.put(failId, unKnowErrorMsg));
						errorMap.putAll(unKnowErrorMap);
					}
				} else {
					// With no info list, every id gets the result message; a single id that needs
					// workflow assignees gets the workflow message instead; a null message becomes
					// "数据有误".
					errorMap = Arrays.stream(pkValues).collect(Collectors.toMap(id -> id, id -> (pkValues.length == 1 && operationResult.isNeedWfAssignPersons()) ? wfAssignPersonsMsg : Objects.toString(operationResult.getMessage(), ResManager.loadKDString("数据有误", "AbstractMulSelectConfirmTemplate_2", "hr-hlcm-business"))));
				}
			}
		} catch (Exception e) {
			LOGGER.error("invoke operation error", e);
			// Any exception marks every id as failed, using the exception message or a generic
			// system error text.
			String message = Objects.toString(e.getMessage(), ResManager.loadKDString("系统异常，请联系管理员。", "HLCMExceptionUtils_0", "hr-hlcm-business"));
			errorMap = Arrays.stream(pkValues).collect(Collectors.toMap(pkValue -> pkValue, pkValue -> message));
		}
		return errorMap;
	}

	/**
	 * Localised success label passed to the result page as successoperation.
	 */
	public String getSuccessOperation() {
		return ResManager.loadKDString("操作成功", "AbstractMulSelectConfirmTemplate_0", "hr-hlcm-business");
	}

	/**
	 * Localised failure label passed to the result page as failoperation.
	 */
	public String getFailOperation() {
		return ResManager.loadKDString("操作失败", "AbstractMulSelectConfirmTemplate_1", "hr-hlcm-business");
	}
}
