/*
 * Tells whether a contract template is a system-preset one. Id 0 and missing templates count as
 * not preset.
 */
package kd.hr.hlcm.business.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 合同模板
 */
public class ContractTplService {

    private ContractTplService() {
    }

    /**
     * 是否系统预置的合同模板（预置模板不允许使用和修改）
     */
    public static boolean checkTplIsPreData(long templateId) {
        // Id 0 returns false without any query.
        if (templateId == 0L) {
            return false;
        }
        DynamicObject template = new HRBaseServiceHelper("hlcm_contracttemplate").queryOne("issyspreset", templateId);
        // A template that cannot be found is treated as not preset.
        return template != null && template.getBoolean("issyspreset");
    }
}
