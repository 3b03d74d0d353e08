/*
 * Runs the shared cross-bill check with the retire bill numbers. The transfer and quit validators
 * differ only in the number list they pass.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.common.constants.HLCMContractApplyConstants;

/**
 * 员工是否已有进行中的退休事务（需用户确认后继续）
 */
public class IsCrossBillsRetireValidator implements IBillValidator {

    @Override
    public String validate(DynamicObject bill) {
        return ContractSignApplyRepository.getInstance().isCrossBillsValidate(bill,
                HLCMContractApplyConstants.RETIRE_NUMBERS);
    }
}
