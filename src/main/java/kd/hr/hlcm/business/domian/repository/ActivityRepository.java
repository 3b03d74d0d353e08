/*
 * Queries activity records of contract sign applications in hlcm_activity through one shared
 * instance and helper. Every query selects the same properties. The typed queries turn SignTabEnum
 * values into activity ids and add them as a second filter next to the apply ids.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * 签署申请单的活动（hlcm_activity）
 */
public class ActivityRepository {

    /**
     * Shared projection for every query in this class, so results from each method carry the same
     * fields.
     */
    private static final String SELECT_PROPERTIES =
        "signapply,activity,activity.number,activityins,activityins.id,processstatus";

    private static final ActivityRepository ACTIVITY_REPOSITORY = new ActivityRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcm_activity");

    private ActivityRepository() {
    }

    public static ActivityRepository getInstance() {
        return ACTIVITY_REPOSITORY;
    }

    /**
     * 签署申请单下的全部活动
     */
    public DynamicObject[] querySignApplyActivities(List<Long> signApplyIds) {
        return serviceHelper.query(SELECT_PROPERTIES, new QFilter[] {new QFilter("signapply", "in", signApplyIds)});
    }

    /**
     * 签署申请单的发起签署活动（电子、纸质）
     */
    public DynamicObject[] queryBeginSignActivities(List<Long> signApplyIds) {
        return querySignApplyActivities(signApplyIds, SignTabEnum.E_BEGIN, SignTabEnum.P_BEGIN);
    }

    /**
     * 签署申请单的公司签署活动
     */
    public DynamicObject[] queryCompanySignActivities(List<Long> signApplyIds) {
        return querySignApplyActivities(signApplyIds, SignTabEnum.E_CSIGN);
    }

    /**
     * 签署申请单的完成签署活动
     */
    public DynamicObject[] queryCompSignActivities(List<Long> signApplyIds) {
        return querySignApplyActivities(signApplyIds, SignTabEnum.P_COMP);
    }

    /**
     * Maps each SignTabEnum to its activity id, and both filters must match. A row comes back only
     * when it belongs to one of the applies and to one of the listed activities. For example,
     * E_BEGIN and P_BEGIN give a two-id activity filter.
     */
    private DynamicObject[] querySignApplyActivities(List<Long> signApplyIds, SignTabEnum... signTabEnums) {
        List<Long> activityIds = Arrays.stream(signTabEnums).map(SignTabEnum::getActivityId)
            .collect(Collectors.toList());
        return serviceHelper.query(SELECT_PROPERTIES, new QFilter[] {new QFilter("signapply", "in", signApplyIds),
            new QFilter("activity", "in", activityIds)});
    }
}
