/*
 * Passes the bill's startdate and usestartdate to the repository's date comparison. How a missing
 * date is handled is left to that method.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 合同开始日期不能早于用工开始日期
 */
public class IsEmpContractUseStartValidator implements IBillValidator {

    @Override
    public String validate(DynamicObject bill) {
        return ContractSignApplyRepository.getInstance().checkEmpContractUseStartDate(bill.getDate("startdate"),
                bill.getDate("usestartdate"));
    }
}
