/*
 * Delegates the task-based term check to ContractRepository and returns its message, which is
 * empty when the bill passes.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractRepository;

/**
 * 以完成一定工作任务为期限时，合同期限、期限单位与合同结束日期需匹配
 */
public class IsComptaskValidator implements IBillValidator {

    @Override
    public String validate(DynamicObject bill) {
        return ContractRepository.getInstance().checkCompTaskValid(bill);
    }
}
