/*
 * Turns an exception into a message for the user. The exception is always logged first. A
 * KDException with a non-empty message shows that message, and any other exception shows a
 * localized generic message.
 */
package kd.hr.hlcm.business.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 异常处理：业务异常给出其提示，其他异常给出通用提示
 */
public class HLCMExceptionUtils {

    private static final Log LOGGER = LogFactory.getLog(HLCMExceptionUtils.class);

    private HLCMExceptionUtils() {
    }

    /**
     * 异常对应的提示信息
     */
    public static String handleException(Exception exception) {
        // Logged with the full stack trace before any choice is made, so even the generic-message
        // case leaves a record.
        LOGGER.error("HLCMExceptionUtils.handleException", exception);
        // A KDException with an empty message also falls back to the generic text.
        if (exception instanceof KDException && HRStringUtils.isNotEmpty(exception.getMessage())) {
            return exception.getMessage();
        }
        return ResManager.loadKDString("系统异常，请联系管理员。", "HLCMExceptionUtils_0", "hr-hlcm-business");
    }
}
