/*
 * Asks the HR license service whether a form may still issue certificates, and turns the reply
 * into a two-entry map for display. showMessage is "true" unless the service reports success, and
 * message holds the service text or a default prompt.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 许可（证照签发数量）校验
 */
public class LicenseRepository {

    private static final Log LOGGER = LogFactory.getLog(LicenseRepository.class);

    private static final LicenseRepository LICENSE_REPOSITORY = new LicenseRepository();

    private LicenseRepository() {
    }

    public static LicenseRepository getInstance() {
        return LICENSE_REPOSITORY;
    }

    /**
     * 校验新建该单据时证照签发数量是否已达上限。
     * 只有许可服务明确答复通过时才放行；拒绝、无答复或调用异常都视为未通过，需提示。
     *
     * @param formId 单据标识
     * @return showMessage 是否提示（"true"/"false"），message 提示信息
     */
    public Map<String, String> verifyCertCountForForm(String formId) {
        boolean pass = false;
        String message = null;
        try {
            // Remote call to the hrcs license service. The reply is read as a map with success and
            // message keys.
            Map<String, Object> response = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSLicenseService", "verifyCertCount", new Object[] {formId});
            if (response != null) {
                // Only a Boolean true counts as passing. A missing key, false, or a non-Boolean
                // value leaves pass false.
                pass = Boolean.TRUE.equals(response.get("success"));
                message = (String) response.get("message");
            }
        } catch (Exception exp) {
            LOGGER.error("verifyCertCountForForm error formId|{}", formId, exp);
        }
        Map<String, String> result = new HashMap<>(2);
        result.put("showMessage", String.valueOf(!pass));
        // Fallback text applies when the check failed with no message, for example after an
        // exception or a null reply.
        if (!pass && (message == null || message.isEmpty())) {
            message = ResManager.loadKDString("证照签发数量已达许可上限或未获得许可，请联系管理员。", "LicenseRepository_0",
                "hr-hlcm-business");
        }
        result.put("message", pass ? "" : message);
        return result;
    }
}
