/*
 * Looks up enabled platform users whose user number matches given employee numbers, through a
 * shared instance bound to bos_user.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 平台用户（bos_user）：用户编码即员工工号
 */
public class BosUserRepository {

    private static final BosUserRepository BOS_USER_REPOSITORY = new BosUserRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_user");

    private BosUserRepository() {
    }

    public static BosUserRepository getInstance() {
        return BOS_USER_REPOSITORY;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return serviceHelper.query(selectProperties, filters);
    }

    /**
     * 工号对应的启用用户 id
     */
    public static List<Long> getBosUserIds(List<String> empNumbers) {
        QFilter numberFilter = new QFilter("number", "in", empNumbers);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // Only users with enable equal to "1" are kept. The result follows query order, not input
        // order, so ids cannot be matched back to numbers by position.
        return Arrays.stream(getInstance().query("id", new QFilter[] {numberFilter, enableFilter}))
            .map(user -> user.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 工号对应的启用用户 id，无则为 0
     */
    public static Long getBosUserId(String empNumber) {
        List<Long> userIds = getBosUserIds(Arrays.asList(empNumber));
        // Takes the first enabled match. 0 signals that no user was found, so callers must test
        // for 0, not null.
        return userIds.isEmpty() ? 0L : userIds.get(0);
    }
}
