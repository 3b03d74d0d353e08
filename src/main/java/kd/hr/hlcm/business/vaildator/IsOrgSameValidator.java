/*
 * Compares the labor file's org, read from its card info, with the bill's ermanorg. It fails only
 * when both values are known and differ.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;

/**
 * 所选劳动者档案的劳动关系管理组织须与单据的劳动关系管理组织一致
 */
public class IsOrgSameValidator implements IBillValidator {

    @Override
    public String validate(DynamicObject bill) {
        DynamicObject erManFile = bill.getDynamicObject("ermanfile");
        long billOrgId = bill.getLong("ermanorg.id");
        // With no file or no bill org there is nothing to compare, so the check passes without
        // calling the file service.
        if (erManFile == null || billOrgId == 0L) {
            return "";
        }
        Map<String, Object> erManFileInfo = IHSPMFileService.getInstance()
                .getCardFieldByErManFileId(erManFile.getLong("id"));
        // A missing card or org_id gives 0, which also passes. For example, bill org 100 with file
        // org 200 fails, while bill org 100 with file org 0 passes.
        long fileOrgId = erManFileInfo == null ? 0L : HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("org_id"));
        if (fileOrgId != 0L && fileOrgId != billOrgId) {
            return ResManager.loadKDString("所选劳动者的劳动关系管理组织与单据的劳动关系管理组织不一致，请重新选择。",
                    "IsOrgSameValidator_0", "hr-hlcm-business");
        }
        return "";
    }
}
