/*
 * Defines the steps of an operation confirmed from a list. These cover text for titles and
 * prompts, a per-bill validate step, the batch doOperation, the single and multi-select confirm
 * boxes, and the headers and rows for exporting validation and result data. Default methods run a
 * platform operation and look up the employee name for a bill or an activity. validate and
 * doOperation both key their maps by bill id: validate maps allowed bills to null, while
 * doOperation lists only failures.
 */
package kd.hr.hlcm.business.domian.service.common;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

/**
 * 多选二次确认的执行模板：单选时确认框确认，多选时先预校验、展示可操作数据再批量执行并展示结果
 */
public interface MulSelectConfirmTemplate {

    /** 操作名称，作为确认页面、结果页面的标题 */
    String getName();

    /** 导出的校验、结果数据文件名 */
    String getFileName();

    /** 未选择数据时的提示 */
    String getEmptySelectMessage();

    /** 单选操作成功的提示 */
    String getSingleOkSuccessMessage();

    /** 是否展示意见 */
    default Boolean isShowComment() {
        // Off unless an implementation overrides it.
        return false;
    }

    /**
     * 操作前的校验
     *
     * @return 单据id与不可操作原因（可操作时为null）
     */
    Map<Long, String> validate(DynamicObject[] dynamicObjects);

    /**
     * 执行操作
     *
     * @return 操作失败的单据id与失败原因
     */
    Map<Long, String> doOperation(List<Long> ids);

    /** 单选时的确认框 */
    void singleOkCancelBox(IFormView formView, Object pkValue, ConfirmCallBackListener confirmCallBackListener);

    /** 多选时的确认框 */
    void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener);

    /** 预校验结果导出表头 */
    List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId);

    /** 操作结果导出表头 */
    List<HRExportHeadObject> getConfirmResultExcelHead(String formId);

    /** 预校验结果导出数据 */
    List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues, Map<Object, String> preErrorInfoMap,
            String formId);

    /** 操作结果导出数据 */
    List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues, Map<Object, String> errorMap,
            String formId);

    /**
     * 对列表或单据所在实体执行操作
     *
     * @param formView 列表或单据视图
     * @param operateKey 操作编码
     * @param pkValues 单据id
     * @return 第一条错误信息，成功时为空串
     */
    default String invokeOperation(IFormView formView, String operateKey, Object[] pkValues) {
        // A list view operates on its bill form, while a bill view uses its own entity id.
        String formId = formView instanceof IListView ? ((IListView) formView).getBillFormId()
                : formView.getEntityId();
        OperationResult operationResult = OperationServiceHelper.executeOperate(operateKey, formId, pkValues, null);
        // A null result counts as success and gives an empty string.
        if (operationResult == null || operationResult.isSuccess()) {
            return "";
        }
        List<IOperateInfo> errors = operationResult.getAllErrorOrValidateInfo();
        // Prefers the first detailed error or validation entry, and falls back to the overall
        // message when there are none.
        return errors.isEmpty() ? operationResult.getMessage() : errors.get(0).getMessage();
    }

    /**
     * 获取签署活动对应签署单的员工姓名
     *
     * @param formView 列表视图
     * @param pkValue 签署活动id
     * @return 员工姓名
     */
    default String getActivityEmpName(IFormView formView, Object pkValue) {
        // The cast assumes pkValue is a Long. The name is read through the activity's signapply
        // reference, and a missing activity yields an empty string.
        DynamicObject activity = CommonRepository.queryById("hlcm_activity", "signapply.empname", (Long) pkValue);
        return activity == null ? "" : activity.getString("signapply.empname");
    }

    /**
     * 获取签署单的员工姓名
     *
     * @param formView 列表视图
     * @param pkValue 签署单id
     * @return 员工姓名
     */
    default String getEmpName(IFormView formView, Object pkValue) {
        DynamicObject signBill = CommonRepository.queryById("hlcm_contractapplybase", "empname", (Long) pkValue);
        return signBill == null ? "" : signBill.getString("empname");
    }
}
