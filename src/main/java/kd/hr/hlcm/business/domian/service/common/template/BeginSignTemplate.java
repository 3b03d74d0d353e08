/*
 * Implements the begin-sign action of the multi-select confirmation flow for contract-apply bills.
 * validate loads each bill's sign way, its begin-sign activities and two status maps, then returns
 * either a blocking message or null for each id. doOperation re-reads the chosen bills, pairs each
 * with its next activity and hands each pair to the sign management service, keeping only
 * non-empty failure texts. The confirm-box methods choose between a begin-sign prompt and a
 * send-notification prompt based on the form the view shows. The export methods build the
 * pre-check and result spreadsheets from the service's shared headers plus two columns.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.utils.msg.MultiLangEnumBridge;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ActivityRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.service.common.TemplateAnnotation;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.enums.ActivityProcessStatusEnum;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

@TemplateAnnotation(operateKey = "beginsign")
public class BeginSignTemplate implements MulSelectConfirmTemplate {

    private static final Log LOGGER = LogFactory.getLog(BeginSignTemplate.class);


    @Override
    public String getName() {
        return ResManager.loadKDString("发起签署", "BeginSignTemplate_0",
            "hr-hlcm-business");
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("发起签署数据", "BeginSignTemplate_1",
            "hr-hlcm-business");
    }

    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要发起签署的单据。", "BeginSignTemplate_2",
            "hr-hlcm-business");
    }

    @Override
    public String getSingleOkSuccessMessage() {
        return ResManager.loadKDString("发起签署成功。", "BeginSignTemplate_15",
            "hr-hlcm-business");
    }


    /**
     * Returns a map from bill id to a blocking message, where null means the checks passed. A
     * selected id missing from the signway query gets no entry at all, because the loop walks the
     * queried bills rather than the input array.
     */
    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        Map<Long, String> resultMap = new HashMap<>(dynamicObjects.length);
        // 获取签署对象的签署方式
        DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", "signway",
            Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList()));

        // 获取签署活动
        DynamicObject[] activities = ActivityRepository.getInstance()
            .queryBeginSignActivities(
                Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        // 获取业务状态-过程状态
        Map<Long, ActivityProcessStatusEnum> activityProcessStatusMap =
            ISignManageService.getInstance().getActivityProcessStatusEnumMap(activities);
        // 获取业务状态-状态
        Map<Long, ActivityStatusEnum> activityStatusMap =
            ISignManageService.getInstance().getActivityStatusEnumMap(dynamicObjects);

        // 对获取到的签署对象进行操作校验
        Arrays.stream(signBills).forEach(signBill -> {
            Long id = signBill.getLong("id");

            ActivityProcessStatusEnum activityProcessStatusEnum = activityProcessStatusMap.get(id);
            // The process status comes from the begin-sign activities and may be absent for a
            // bill. Going through Optional turns a missing status into a null description string
            // instead of a NullPointerException.
            String activityStatus = Optional.ofNullable(activityProcessStatusEnum)
                    .map(ActivityProcessStatusEnum::getDesc)
                    .map(MultiLangEnumBridge::loadKDString)
                    .orElse(null);

            // This status is keyed from the input objects, not from the activities, and may be
            // null; it is passed to isAbleBeginSign as is.
            ActivityStatusEnum activityStatusEnum = activityStatusMap.get(id);

            String result = null;

            // Messages are built only when the service refuses the begin, and the branches are
            // tried in order. A missing process status wins first, then an electronic sign way,
            // then any process status whose localized description differs from the pending-begin
            // one. A refused non-electronic bill whose description equals the pending-begin
            // description falls through with a null result.
            if (!ISignManageService.getInstance().isAbleBeginSign(activityStatusEnum)) {
                if (activityProcessStatusEnum == null) {
                    result = ResManager.loadKDString("检测到当前活动状态存在异常，不可发起签署。", "BeginSignTemplate_13",
                            "hr-hlcm-business");
                } else if (HRStringUtils.equals(signBill.getString("signway"), SignWayEnum.ELECTRONIC.getCombKey())) {
                    // Electronic bills get one of two fixed texts: TERMINATED selects the
                    // flow-terminated message, and every other refused status is reported as an
                    // already signed electronic contract.
                    result = activityStatusEnum == ActivityStatusEnum.TERMINATED
                            ? ResManager.loadKDString("检测到员工签署流程已终止，不可发起签署。", "BeginSignTemplate_17", "hr-hlcm-business")
                            : ResManager.loadKDString("检测到员工已签署电子合同，不可再次发起签署。", "BeginSignTemplate_16", "hr-hlcm-business");
                } else if (!HRStringUtils.equals(ActivityProcessStatusEnum.P_BEGIN_PENDING.getDesc().loadKDString(),
                        activityStatus)) {
                    // The check above compares localized descriptions, not enum identity, so both
                    // sides are loaded in the same language. That description is then placed into
                    // the %s slot using Locale.ROOT.
                    result = String.format(Locale.ROOT, ResManager.loadKDString("检测到当前活动状态为%s，不可发起签署。",
                            "BeginSignTemplate_4", "hr-hlcm-business"), activityStatus);
                }
            }

            // Null results are stored as well, so every queried bill has a key in the returned
            // map.
            resultMap.put(id, result);
        });
        return resultMap;
    }

    @Override
    public Map<Long, String> doOperation(List<Long> ids) {
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
        DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null, ids);

        // Only bills that appear as keys in the next-activity map are handled; a bill with no
        // entry is neither processed nor reported in the result.
        Map<DynamicObject, DynamicObject> nextActivityMap = ISignActivity.getInstance().getNextActivityMap(signBills);
        nextActivityMap.forEach((signBill, nextActivity) -> {
            String result = ISignManageService.getInstance().beginSignHandler(signBill, nextActivity);

            // Handler results that isNotEmpty rejects count as success, so the returned map lists
            // only failures, keyed by bill id.
            if (HRStringUtils.isNotEmpty(result)) {
                resultMap.put(signBill.getLong("id"), result);
            }
        });

        LOGGER.info("BeginSignTemplate#resultMap={}", JSON.toJSON(resultMap));
        return resultMap;
    }

    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue,
                                  ConfirmCallBackListener confirmCallBackListener) {
        // List views report their bill form id and other views their entity id. Either value is
        // matched against the P_BEGIN tab's source list form id and list form id.
        String entityId = (formView instanceof IListView) ? ((IListView) formView).getBillFormId() : formView.getEntityId();
        boolean isPaperSignPage =
                HRStringUtils.equals(entityId, SignTabEnum.P_BEGIN.getSourceListFormId()) ||
                        HRStringUtils.equals(entityId, SignTabEnum.P_BEGIN.getListFormId());
        // On those P_BEGIN pages the prompt asks to begin signing; elsewhere it asks to send a
        // signing notification. The employee name is passed to loadKDString as the %s argument.
        formView.showConfirm(isPaperSignPage ?
                        ResManager.loadKDString("将为%s发起签署，请确认？",
                                "BeginSignTemplate_6", "hr-hlcm-business",
                                getActivityEmpName(formView, pkValue)) :
                        ResManager.loadKDString("将为%s发送签署通知消息，是否确认发送？",
                                "BeginSignTemplate_5", "hr-hlcm-business",
                                getActivityEmpName(formView, pkValue)),
                MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener) {
        // Unlike the single-record box, this casts straight to IListView, so it expects to be
        // called from a list view; any other view fails with ClassCastException.
        String formId = ((IListView) formView).getBillFormId();
        formView.showConfirm(HRStringUtils.equals(formId, SignTabEnum.P_BEGIN.getSourceListFormId())
                        || HRStringUtils.equals(formId, SignTabEnum.P_BEGIN.getListFormId()) ?
                        ResManager.loadKDString("将为所选员工发起签署，请确认？",
                                "BeginSignTemplate_9", "hr-hlcm-business") :
                        ResManager.loadKDString("将为所选员工发送签署通知消息，是否确认全部发送？",
                                "BeginSignTemplate_3", "hr-hlcm-business"),
                MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    /**
     * Starts from the service's shared header list for the form and appends the islegal and reason
     * columns. The returned list must be mutable for add to succeed.
     */
    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        // 校验表头
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        // 尾部追加：是否可签署、不可签署原因
        headObjectList.add(new HRExportHeadObject("islegal",
                ResManager.loadKDString("是否可发起签署", "BeginSignTemplate_7",
                        "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason",
                ResManager.loadKDString("不可发起签署原因", "BeginSignTemplate_8",
                        "hr-hlcm-business")));

        return headObjectList;
    }

    /**
     * Uses the same shared headers as the pre-check sheet, but the two appended columns are titled
     * for the outcome of the begin-sign run.
     */
    @Override
    public List<HRExportHeadObject> getConfirmResultExcelHead(String formId) {
        // 结果表头
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        // 尾部追加：是否发起成功、发起失败原因
        headObjectList.add(new HRExportHeadObject("islegal",
                ResManager.loadKDString("是否发起签署成功",
                        "BeginSignTemplate_11", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason",
                ResManager.loadKDString("发起签署失败原因",
                        "BeginSignTemplate_12", "hr-hlcm-business")));

        return headObjectList;
    }


    /**
     * Both export methods delegate to the same service call; only the message map differs, holding
     * pre-check errors here and operation errors in getConfirmResultExportData.
     */
    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(
            Object[] pkValues, Map<Object, String> preErrorInfoMap, String formId) {
        // 单据数据
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, preErrorInfoMap);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(
            Object[] pkValues, Map<Object, String> errorMap, String formId) {
        // 单据数据
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, errorMap);
    }
}
