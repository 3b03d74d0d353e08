/*
 * Declares the contract-signing service. It builds import and export heads and pre-validation
 * export rows for sign bills and activities. It offers batch activity actions (begin sign,
 * complete sign, company sign, confirm archive) and single sign-bill actions for cancelling,
 * employee confirmation and employee signing. It also holds shared helpers for permission checks,
 * prompts, keyword replacement with contract or file generation, archiving and abandoning signing.
 * The four batch methods take a list of Long ids and return a map from Long to String, while the
 * four handler methods each take one sign bill and return a String.
 */
package kd.hr.hlcm.business.domian.service.signmgt;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hlcm.business.domian.service.ServiceFactory;
import kd.hr.hlcm.common.enums.ActivityProcessStatusEnum;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;

/**
 * @Description: 合同签署-接口
 */
public interface ISignManageService {

    /**
     * Looks up the implementation registered with ServiceFactory under this interface's class, so
     * callers depend only on the interface and never name a concrete class.
     */
    static ISignManageService getInstance() {
        return ServiceFactory.getService(ISignManageService.class);
    }

    /** 获取签署单导入、导出模板-基础信息 */
    List<HRExportHeadObject> getSignBillBaseExcelHead(String billType);

    /** 获取导出模板-合同确认创建时使用的单据 */
    List<HRExportHeadObject> getMulSelectConfirmExcelHead(String billType);

    /** 申请单及导入的预校验结果导出数据 */
    List<Map<String, Object>> applyBillPreValidateExportData(Object[] billIds, Map<Object, String> resultErrorMap, String billType);

    /** 活动的预校验结果导出数据 */
    List<Map<String, Object>> activityPreValidateExportData(Object[] activityIds, Map<Object, String> resultErrorMap);

    // ------ 活动批量操作 ------
    /** 活动开始签署 */
    Map<Long, String> batchBeginSign(List<Long> billIds);
    /** 完成签署 */
    Map<Long, String> batchCompleteSign(List<Long> billIds);
    /** 确认归档 */
    Map<Long, String> batchConfirmArchive(List<Long> billIds);
    /** 公司签署 */
    Map<Long, String> batchCompanySign(List<Long> billIds);

    // ------ 合同签署单操作 ------
    /** 取消 */
    void cancel(DynamicObject signBillDy);

    /** 公司签署完毕通知 */
    String companySignNotify(String contractNo);

    /** 员工加载自己的签署单 */
    DynamicObject loadCurUserSignBill(String id);

    /** 员工确认信息 */
    void empInfoConfirm(String id, DynamicObject dataEntity);

    /** 完成员工签署 */
    void empSignComplete(DynamicObject signBill);

    /** 查看合同 */
    void viewContract(IFormView view);

    // ------ 核心方法抽离 ------
    /** 活动开始签校验 */
    boolean isAbleBeginSign(ActivityStatusEnum activityStatusEnum);

    /**
     * Bulk form of the status lookup: takes sign bills and returns ActivityStatusEnum values in a
     * map keyed by Long.
     */
    Map<Long, ActivityStatusEnum> getActivityStatusEnumMap(DynamicObject[] signBills);

    /**
     * Single sign-bill form; it returns the ActivityStatusEnum type that isAbleBeginSign takes as
     * its input.
     */
    ActivityStatusEnum getActivityStatusEnum(DynamicObject signBill);

    /**
     * Takes activity objects rather than sign bills and maps each Long key to an
     * ActivityProcessStatusEnum, which is a separate enum from the ActivityStatusEnum used above.
     */
    Map<Long, ActivityProcessStatusEnum> getActivityProcessStatusEnumMap(DynamicObject[] activityDys);

    /**
     * Single-activity form of the process-status lookup above.
     */
    ActivityProcessStatusEnum getActivityProcessStatusEnum(DynamicObject activityDy);

    /** 开始签署 */
    String beginSignHandler(DynamicObject signBill, DynamicObject nextActivity);

    /** 员工签署完成 */
    void empSign(IFormView view,  DynamicObject signBill, DynamicObject contractTemplate);

    /** 公司签署完成 */
    String companySignHandler(DynamicObject signBill);

    /** 完成签署 */
    String completeSignHandler(DynamicObject signBill, DynamicObject nextActivity);

    /** 签署失败消息通知 */
    void signFailNotifyHandler(DynamicObject signBill);

    /** 确认归档 */
    String confirmArchiveHandler(DynamicObject signBill);

    // ------ 通用方法 ------
    /** 权限校验 */
    String permissionValidate(IFormView view, String operateKey, String operateName);

    /** 初始化提示 */
    void initPrompt(IFormView view, Long promptId, String htmlApKey);

    /**
     *  批量进行关键字替换、生成合同
     * @param signBillDys 合同签署单
     * @param executionSignApply 是否为工单任务发起的任务
     */
    void batchReplaceKeywordGenContract(DynamicObject[] signBillDys, boolean executionSignApply);

    /**
     * 关键字替换、生成合同
     * @param activityDy 活动
     * @param signBill 签署单
     * @param activityIdentitySign 活动身份标识
     * @param executionSignApply 活动来源标识
     */
    String replaceKeywordGenContract(DynamicObject activityDy, DynamicObject signBill, boolean activityIdentitySign, boolean executionSignApply);

    /**
     * 根据档案刷新人员信息
     * @param signBillDy 签署单
     */
    void refreshPersonInfo(DynamicObject signBillDy);

    /**
     * 更新签署单的附件地址
     * @param signBillId 签署单
     * @param pdfUrls pdfUrl集合
     * @param fileUrl 原文件URL
     */
    void updateSignDocUrl(DynamicObject signBillId, List<String> pdfUrls, String fileUrl);

    /** 真实归档 */
    void archiveAfterTransaction(DynamicObject... signBillDy);

    /** 对最大签署份数进行校验 **/
    void validateMuchValue(DynamicObject signBillDy);

    /** 废弃签署 **/
    void abandonSignProcess(List<Long> personIds, List<String> protocolTypes, Long terminateCauseId);

    /** 是否支持多文件合并签署 **/
    boolean isSupportMulPartFileSign();

    /** 是否能够取消签署 **/
    boolean isSupportCancelSign(DynamicObject signBillDy);

    /**
     * 关键字替换、生成文件
     * @param activityDy 活动
     * @param signBill 签署单
     * @param activityIdentitySign 活动身份标识
     * @param executionSignApply 活动来源标识
     */
    Map<String, String> replaceKeywordGenFile(DynamicObject activityDy, DynamicObject signBill, boolean activityIdentitySign, boolean executionSignApply);
}
