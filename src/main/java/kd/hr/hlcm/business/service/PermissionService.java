/*
 * Static helpers that answer permission questions by querying the user-role and role-permission
 * entities directly. They also build a base-data filter for the current organization. No state is
 * kept apart from the shared user-role helper.
 */
package kd.hr.hlcm.business.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 权限：用户角色（perm_userrole：user、role）、角色的功能权限（perm_rolepermission：role、entity、permitem）
 */
public class PermissionService {

    private static final HRBaseServiceHelper USER_ROLE_HELPER = new HRBaseServiceHelper("perm_userrole");

    private PermissionService() {
    }

    /**
     * 基础资料按使用组织过滤：取当前组织可使用的数据
     *
     * @param entityNumber 基础资料标识
     * @param filterByOrg 是否按组织过滤，否或当前无组织时不过滤（返回 null）
     */
    public static QFilter getBaseDataFilterByOrg(String entityNumber, boolean filterByOrg) {
        // The organization comes from the current request context, so the result depends on who is
        // calling.
        long orgId = RequestContext.get().getOrgId();
        // Callers must handle a null result, which means no organization filter is applied.
        if (!filterByOrg || orgId == 0L) {
            return null;
        }
        return BaseDataServiceHelper.getBaseDataFilter(entityNumber, orgId);
    }

    /**
     * 拥有该角色的用户
     */
    public static List<Long> getUsersByRoleID(String roleId) {
        // Each user id appears once, even if the user is linked to the role more than once.
        return Arrays.stream(USER_ROLE_HELPER.query("user", new QFilter[] {new QFilter("role", "=", roleId)}))
            .map(userRole -> userRole.getLong("user_id")).distinct().collect(Collectors.toList());
    }

    /**
     * 当前用户是否有单据的功能权限：其某个角色被授予了该权限项
     */
    public static boolean checkFunctionPermission(String entityNumber, String permItemId) {
        long userId = RequestContext.get().getCurrUserId();
        // Collects every role of the current user; the ids are passed on as plain objects to the
        // "in" filter below.
        List<Object> roleIds = Arrays.stream(USER_ROLE_HELPER.query("role",
                new QFilter[] {new QFilter("user", "=", userId)}))
            .map(userRole -> userRole.get("role_id")).collect(Collectors.toList());
        // A user with no roles gets false without querying role permissions. Otherwise one
        // matching role for the entity and permission item is enough.
        return !roleIds.isEmpty() && new HRBaseServiceHelper("perm_rolepermission").isExists(new QFilter[] {
            new QFilter("role", "in", roleIds), new QFilter("entity", "=", entityNumber),
            new QFilter("permitem", "=", permItemId)});
    }
}
