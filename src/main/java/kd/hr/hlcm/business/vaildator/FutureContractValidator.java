/*
 * Delegates to the repository's future-contract check and returns its message unchanged. An empty
 * result means nothing to confirm.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 解除、终止时提示员工的待生效合同将一并失效
 */
public class FutureContractValidator implements IBillValidator {

    @Override
    public String validate(DynamicObject bill) {
        return ContractSignApplyRepository.getInstance().existFutureContract(bill);
    }
}
