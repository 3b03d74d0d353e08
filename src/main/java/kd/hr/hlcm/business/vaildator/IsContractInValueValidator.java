/*
 * Asks ContractSignApplyRepository whether the employee already has a labor-contract apply in
 * progress. It uses the apply bills, contracts and file data fetched once for the whole chain and
 * returns the repository's message as is.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 是否已有进行中的劳动合同申请
 */
public class IsContractInValueValidator extends AbstractEmpInfoValidator {

    public IsContractInValueValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
            DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    public String validate(DynamicObject bill) {
        return ContractSignApplyRepository.getInstance().isContractInValueValidate(bill, applyObjects, contractObjects, erManFile, erManFileInfo);
    }
}
