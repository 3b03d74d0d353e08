/*
 * Gates each sign-list action with two separate checks. The first is a function-permission check
 * on the list form, passed straight to PermissionService with that action's permission item. The
 * second is a data-rule check on one activity: the private checkDataRule asks the HRCS service
 * whether the activity matches the user's data rules for the same item. The class keeps no state
 * beyond the constant item ids and imposes no order between the two checks.
 */
package kd.hr.hlcm.business.utils;

import java.util.Map;

import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;
import kd.hr.hlcm.business.service.PermissionService;

/**
 * 签署列表的功能权限与数据规则权限
 */
public class SignListPermissionUtils {

    /** 查看 */
    private static final String PERM_VIEW = "47150e89000000ac";

    /** 修改 */
    private static final String PERM_MODIFY = "4715a0df000000ac";

    /**
     * The action items from here on are plain identifiers, used in the same way as the view and
     * modify items, and each one serves both the function check and the data-rule check of its
     * action.
     */
    private static final String PERM_STOP_SIGN = "stopsign";

    private static final String PERM_BEGIN_SIGN = "beginsign";

    private static final String PERM_COMP_SIGN = "compsign";

    private static final String PERM_COMPANY_SIGN = "companysign";

    private static final String PERM_ARCHIVE = "archive";

    private SignListPermissionUtils() {
    }

    public static boolean checkRefreshPermission(String listFormId) {
        return PermissionService.checkFunctionPermission(listFormId, PERM_VIEW);
    }

    /**
     * Refresh has no item of its own, so its data-rule check reuses the view item and is governed
     * by the same rules as viewing.
     */
    public static boolean checkRefreshDataRulePermission(String listFormId, Object activityId) {
        return checkDataRule(listFormId, PERM_VIEW, activityId);
    }

    public static boolean checkStopSignPermission(String listFormId) {
        return PermissionService.checkFunctionPermission(listFormId, PERM_STOP_SIGN);
    }

    public static boolean checkStopSignDataRulePermission(String listFormId, Object activityId) {
        return checkDataRule(listFormId, PERM_STOP_SIGN, activityId);
    }

    public static boolean checkBeginSignPermission(String listFormId) {
        return PermissionService.checkFunctionPermission(listFormId, PERM_BEGIN_SIGN);
    }

    public static boolean checkBeginSignDataRulePermission(String listFormId, Object activityId) {
        return checkDataRule(listFormId, PERM_BEGIN_SIGN, activityId);
    }

    public static boolean checkCompSignPermission(String listFormId) {
        return PermissionService.checkFunctionPermission(listFormId, PERM_COMP_SIGN);
    }

    public static boolean checkCompSignDataRulePermission(String listFormId, Object activityId) {
        return checkDataRule(listFormId, PERM_COMP_SIGN, activityId);
    }

    /**
     * checkCSignSignPermission and checkCSignSignDataRulePermission check PERM_COMPANY_SIGN. The
     * CSign name is the only link between these methods and that item.
     */
    public static boolean checkCSignSignPermission(String listFormId) {
        return PermissionService.checkFunctionPermission(listFormId, PERM_COMPANY_SIGN);
    }

    public static boolean checkCSignSignDataRulePermission(String listFormId, Object activityId) {
        return checkDataRule(listFormId, PERM_COMPANY_SIGN, activityId);
    }

    public static boolean checkArchiveSignPermission(String listFormId) {
        return PermissionService.checkFunctionPermission(listFormId, PERM_ARCHIVE);
    }

    public static boolean checkArchiveSignDataRulePermission(String listFormId, Object activityId) {
        return checkDataRule(listFormId, PERM_ARCHIVE, activityId);
    }

    /** 单据的修改权限 */
    public static boolean checkChangePermission(String entityNumber) {
        // Takes an entity number rather than a list form id, so modify permission is checked
        // against the bill entity itself and not the list.
        return PermissionService.checkFunctionPermission(entityNumber, PERM_MODIFY);
    }

    /**
     * 活动是否在用户的数据规则范围内：无活动或无规则限制时有权限
     */
    private static boolean checkDataRule(String listFormId, String permItemId, Object activityId) {
        // A null activity gives nothing to scope by, so access is granted without calling the
        // service.
        if (activityId == null) {
            return true;
        }
        // Only this one activity is matched. Its outcome is then read back with the same
        // activityId object as the key.
        Map<Object, Boolean> result =
            IHRCSService.getInstance().matchDataRule(listFormId, permItemId, new Object[] {activityId});
        // Access is refused only on an explicit FALSE. A null map, a missing key or TRUE all grant
        // access: a result of {activityId=false} gives false, while {} gives true.
        return result == null || !Boolean.FALSE.equals(result.get(activityId));
    }
}
