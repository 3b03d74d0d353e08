/*
 * Checks that the contract number is not already used, by delegating to the repository.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 合同编号在系统中唯一（未填写编号时不校验）
 */
public class IsExistsContractNumberValidator implements IBillValidator {

    @Override
    public String validate(DynamicObject bill) {
        // A blank number skips the repository query entirely and passes.
        if (HRStringUtils.isEmpty(bill.getString("contractnumber"))) {
            return "";
        }
        return ContractSignApplyRepository.getInstance().isExistsContractNumber(bill);
    }
}
