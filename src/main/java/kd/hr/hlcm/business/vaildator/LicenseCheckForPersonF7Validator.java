/*
 * Asks the license repository to verify the certificate count for the bill's entity type. It
 * returns that result's message only when the result asks for one to be shown.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.LicenseRepository;

/**
 * 新签时校验许可：证照签发数量达上限（或许可不可用）时不可再选择员工发起
 */
public class LicenseCheckForPersonF7Validator implements IBillValidator {

    @Override
    public String validate(DynamicObject bill) {
        Map<String, String> verifyResult = LicenseRepository.getInstance()
                .verifyCertCountForForm(bill.getDataEntityType().getName());
        // A null result, a missing flag or any text other than "true" (case-insensitive) lets the
        // bill pass.
        if (verifyResult != null && Boolean.parseBoolean(verifyResult.get("showMessage"))) {
            return verifyResult.get("message");
        }
        return "";
    }
}
