/*
 * Delegates the sign-date versus end-date comparison to the repository and returns its message,
 * which is empty when the bill passes.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 合同预计签订日期不能晚于合同结束日期
 */
public class IsDateEndSignValidator implements IBillValidator {

    @Override
    public String validate(DynamicObject bill) {
        return ContractSignApplyRepository.getInstance().isDateEndSignValidate(bill);
    }
}
