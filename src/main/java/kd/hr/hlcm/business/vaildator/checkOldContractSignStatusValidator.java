/*
 * Hands the bill to the repository singleton's check of the original contract's sign status and
 * returns that message unchanged.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 原合同的签署状态是否允许发起当前申请
 */
public class checkOldContractSignStatusValidator implements IBillValidator {

    @Override
    public String validate(DynamicObject bill) {
        return ContractSignApplyRepository.getInstance().checkOldContractSignStatus(bill);
    }
}
