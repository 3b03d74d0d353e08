/*
 * Asks ContractSignApplyRepository whether a to-be-effective employment-agreement record already
 * exists. It uses the employee data shared by the chain and returns the repository's message
 * unchanged, empty when the bill passes.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 是否已有待生效的用工协议记录
 */
public class IsProtocolToBeValueValidator extends AbstractEmpInfoValidator {

    public IsProtocolToBeValueValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
            DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    public String validate(DynamicObject bill) {
        return ContractSignApplyRepository.getInstance().isProtocolToBeValueValidate(bill, applyObjects, contractObjects, erManFile, erManFileInfo);
    }
}
