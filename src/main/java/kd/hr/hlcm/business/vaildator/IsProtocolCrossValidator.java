/*
 * Asks ContractSignApplyRepository whether the bill's start and end dates overlap an existing
 * employment agreement. It uses the employee data shared by the chain and returns the repository's
 * message unchanged.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 合同开始、结束日期是否与已有用工协议交叉
 */
public class IsProtocolCrossValidator extends AbstractEmpInfoValidator {

    public IsProtocolCrossValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
            DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    public String validate(DynamicObject bill) {
        return ContractSignApplyRepository.getInstance().isProtocolCrossValidate(bill, applyObjects, contractObjects, erManFile, erManFileInfo);
    }
}
