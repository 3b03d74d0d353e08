/*
 * Shared base for the confirm-archive operation on sign applications. validate allows only bills
 * that have a pending activity in the electronic or paper sign-check step. doOperation archives in
 * one batch, then runs post-archive handling for the bills that succeeded. The export headers add
 * an allowed or succeeded flag and a reason to the standard columns, and subclasses supply the
 * remaining members such as the single-select confirm box.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.enums.ProcessStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * hr-hlcm-business
 *
 * @description 归档执行模板：签订审核环节待处理的签署单方可归档
 */
public abstract class ArchiveTemplate implements MulSelectConfirmTemplate {

    @Override
    public String getName() {
        return ResManager.loadKDString("确认归档", "ArchiveTemplate_0", "hr-hlcm-business");
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("确认归档数据", "ArchiveTemplate_1", "hr-hlcm-business");
    }

    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要确认归档的单据。", "ArchiveTemplate_2", "hr-hlcm-business");
    }

    @Override
    public String getSingleOkSuccessMessage() {
        return ResManager.loadKDString("确认归档成功。", "ArchiveTemplate_3", "hr-hlcm-business");
    }

    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        // Ids keep input order, and each selected bill gets exactly one entry in the result map.
        List<Long> ids = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // 处于[签订审核_e, 签订审核_p]环节且待处理的活动
        DynamicObject[] activities = CommonRepository.query("hlcm_activity", "signapply.id", new QFilter[] {
                new QFilter("signapply", "in", ids),
                new QFilter("activity.bizobj.number", "in", Arrays.asList(SignTabEnum.E_CHECK.getSourceListFormId(),
                        SignTabEnum.P_CHECK.getSourceListFormId())),
                new QFilter("processstatus", "=", ProcessStatusEnum.PENDING.getValue())});
        // Set of bill ids with at least one qualifying activity. Several matching activities for
        // the same bill collapse into one id.
        Set<Long> ableIds = Arrays.stream(activities).map(dy -> dy.getLong("signapply.id")).collect(Collectors.toSet());
        Map<Long, String> resultMap = new HashMap<>(ids.size());
        // null marks a bill as archivable, and every other bill gets the same refusal text. For
        // example, ids 1 and 2 with only bill 1 pending in a check step give {1=null, 2=message}.
        ids.forEach(id -> resultMap.put(id, ableIds.contains(id) ? null : ResManager.loadKDString(
                "检测到当前单据不处于待审核归档环节，不可确认归档。", "ArchiveTemplate_4", "hr-hlcm-business")));
        return resultMap;
    }

    @Override
    public Map<Long, String> doOperation(List<Long> ids) {
        Map<Long, String> resultMap = ISignManageService.getInstance().batchConfirmArchive(ids);
        // A bill succeeded if it is absent from the failure map returned by batchConfirmArchive,
        // so post-processing skips bills that failed.
        List<Long> successIds = ids.stream().filter(id -> !resultMap.containsKey(id)).collect(Collectors.toList());
        // Post-processing runs only when at least one bill archived. It reloads those bills by id,
        // with only the id field, before passing them on.
        if (!successIds.isEmpty()) {
            // 归档后处理：生成合同档案、同步预警数据等
            ISignManageService.getInstance().archiveAfterTransaction(
                    CommonRepository.queryByIds("hlcm_contractapplybase", "id", successIds));
        }
        return resultMap;
    }

    @Override
    public void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener) {
        formView.showConfirm(ResManager.loadKDString("确认归档后，所选员工签署的合同将自动归档，确定继续吗？",
                "ArchiveTemplate_5", "hr-hlcm-business"), MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        // Starts from the standard list columns, then appends islegal and reason columns for the
        // per-bill flag and reason.
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal",
                ResManager.loadKDString("是否可确认归档", "ArchiveTemplate_6", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason",
                ResManager.loadKDString("不可确认归档原因", "ArchiveTemplate_7", "hr-hlcm-business")));
        return headObjectList;
    }

    @Override
    public List<HRExportHeadObject> getConfirmResultExcelHead(String formId) {
        // Same standard columns as the validation export, with the flag and reason headings
        // reworded for the outcome of the operation.
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal",
                ResManager.loadKDString("是否确认归档成功", "ArchiveTemplate_8", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason",
                ResManager.loadKDString("确认归档失败原因", "ArchiveTemplate_9", "hr-hlcm-business")));
        return headObjectList;
    }
}
