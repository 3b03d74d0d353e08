/*
 * Hands the whole bill to the contract sign apply repository singleton's cancel-date check and
 * returns its message unchanged as the validation result.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 解除、终止日期不能早于原合同开始日期，不能晚于原合同结束日期
 */
public class ProtocolCancelDateValidator implements IBillValidator {

    @Override
    public String validate(DynamicObject bill) {
        return ContractSignApplyRepository.getInstance().checkCancelDate(bill);
    }
}
