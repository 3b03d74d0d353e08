/*
 * Delegates the start-date versus end-date comparison to the repository and returns its message,
 * which is empty when the bill passes.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 合同开始日期不能晚于合同结束日期
 */
public class IsDateStartEndValidator implements IBillValidator {

    @Override
    public String validate(DynamicObject bill) {
        return ContractSignApplyRepository.getInstance().isDateStartEndValidate(bill);
    }
}
