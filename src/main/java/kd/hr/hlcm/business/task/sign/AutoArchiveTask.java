/*
 * Scheduled task that archives sign applications whose electronic or paper check activity has
 * stayed pending longer than compSignDays days. Matching activities give the sign bill ids, and
 * each bill is archived through confirmArchiveHandler inside one transaction. A non-empty handler
 * result skips that bill, and any exception rolls back and drops every success. After the
 * transaction closes, the archived bills get post-archive handling, and their activity instances
 * are split by sign way and batch assigned and consented under the matching check tab.
 */
package kd.hr.hlcm.business.task.sign;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.enums.ActivityTaskStatusEnum;
import kd.hr.hlcm.common.enums.ProcessStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * description: 超时通知后自动归档
 */
public class AutoArchiveTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(AutoArchiveTask.class);
    /**
     * Form ids of the two check tabs, matched against each activity's business object number.
     */
    private static final List<String> CHECK_FORM_IDS = Lists.newArrayList(SignTabEnum.E_CHECK.getSourceListFormId(), SignTabEnum.P_CHECK.getSourceListFormId());

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("AutoArchiveTask Begin");
        // The parameter may be any object, so it goes through toString before parsing; "5" gives 5
        // days, a missing value gives 3, and non-numeric text throws NumberFormatException.
        int compSignDays = Optional.ofNullable(map.get("compSignDays")).map(Object::toString).map(Integer::valueOf).orElse(3);
        // The cutoff is now minus compSignDays days, so with 3 only instances created more than
        // three days before the run qualify; only signapply.id is fetched.
        DynamicObject[] activities = CommonRepository.query("hlcm_activity", "signapply.id",
                new QFilter[]{
                        // [签订审核_e, 签订审核_p]
                        new QFilter("activity.bizobj.number", "in", CHECK_FORM_IDS),
                        // [待处理]中
                        new QFilter("processstatus", "=", ProcessStatusEnum.PENDING.getValue()),
                        // [待处理, 处理中]
                        new QFilter("activityins.taskstatus", "in", ActivityTaskStatusEnum.getToDoStatusList()),
                        // 创建时间早于compSignDays天前
                        new QFilter("activityins.createtime", "<", HRDateTimeUtils.addDay(new Date(), -compSignDays))
                });
        if (activities.length == 0) {
            return;
        }
        // Loads the full sign bills for the signapply ids of all matched activities.
        DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null, Arrays.stream(activities).map(r -> r.getLong("signapply.id")).collect(Collectors.toList()));
        if (signBills.length == 0) {
            return;
        }
        // Bill id to activity instance id, holding only bills whose archive succeeded.
        Map<Long, Long> successMap = new HashMap<>(signBills.length);
        // 单据事务
        TXHandle txHandle = TX.required();
        try {
            for (DynamicObject signBill : signBills) {
                // The activity instance id is read from the bill before archiving and kept for the
                // later assign-and-consent step.
                Long activityInsId = signBill.getLong("activityins.id");
                // 进行归档
                String result = ISignManageService.getInstance().confirmArchiveHandler(signBill);
                // A non-empty result means the bill was not archived, so it gets no
                // post-processing or consent.
                if (!HRStringUtils.isEmpty(result)) {
                    continue;
                }
                successMap.put(signBill.getLong("id"), activityInsId);
            }
        } catch (Exception e) {
            LOGGER.error(e);
            // Clearing the map after rollback keeps every later step from running for bills whose
            // archive was undone.
            txHandle.markRollback();
            // 回滚后已归档的单据也不再归档
            successMap.clear();
        } finally {
            txHandle.close();
        }
        // Keeps the successful bills in their original query order.
        List<DynamicObject> successDys = Arrays.stream(signBills).filter(r -> successMap.containsKey(r.getLong("id"))).collect(Collectors.toList());
        int size = successDys.size();
        List<Long> eActivityInsIds = new ArrayList<>(size);
        List<Long> pActivityInsIds = new ArrayList<>(size);
        successDys.forEach(r -> {
            Long activityInsId = successMap.get(r.getLong("id"));
            // 根据签订方式区分
            String signWay = r.getString("signway");
            // Only the electronic sign way goes to the electronic list; any other value, including
            // null, is treated as paper.
            if (HRStringUtils.equals(signWay, SignWayEnum.ELECTRONIC.getCombKey())) {
                eActivityInsIds.add(activityInsId);
            } else {
                pActivityInsIds.add(activityInsId);
            }
        });

        // 归档后处理
        ISignManageService.getInstance().archiveAfterTransaction(successDys.toArray(new DynamicObject[]{}));

        // 批量指派审核活动并同意
        ISignActivity.getInstance().batchAssignAndConsentTask(eActivityInsIds, SignTabEnum.E_CHECK);
        // Both batch calls are made even when a list is empty, each under its own check tab.
        ISignActivity.getInstance().batchAssignAndConsentTask(pActivityInsIds, SignTabEnum.P_CHECK);

        LOGGER.info("AutoArchiveTask End");
    }
}
