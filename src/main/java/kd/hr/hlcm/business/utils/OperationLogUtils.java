/*
 * Writes one operation log record per call. The record holds the page's app and form ids, the
 * operation name and description, the current user and the current time.
 */
package kd.hr.hlcm.business.utils;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 操作日志（bos_log_operation）
 */
public class OperationLogUtils {

    private OperationLogUtils() {
    }

    /**
     * 记录页面上的一次操作
     *
     * @param formShowParameter 操作所在页面
     * @param operateName 操作名称
     * @param description 操作描述
     */
    public static void writeLog(FormShowParameter formShowParameter, String operateName, String description) {
        // A new helper and a new record are created on every call; nothing is cached between
        // calls.
        HRBaseServiceHelper logHelper = new HRBaseServiceHelper("bos_log_operation");
        DynamicObject log = logHelper.generateEmptyDynamicObject();
        log.set("bizappid", formShowParameter.getAppId());
        log.set("bizobjid", formShowParameter.getFormId());
        log.set("opname", operateName);
        log.set("opdescription", description);
        // The user is taken from the current request context, not passed in by the caller.
        log.set("user", RequestContext.get().getCurrUserId());
        // The time is taken when the record is built, including the time of day.
        log.set("opdate", new Date());
        // Saved immediately with saveOne, one record per call.
        logHelper.saveOne(log);
    }
}
