/*
 * Asks ContractSignApplyRepository whether an employment-agreement apply is already in progress.
 * It uses the employee data shared by the chain and returns the repository's message unchanged,
 * empty when the bill passes.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 是否已有进行中的用工协议申请
 */
public class IsEmpProtocolOnValueValidator extends AbstractEmpInfoValidator {

    public IsEmpProtocolOnValueValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
            DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    public String validate(DynamicObject bill) {
        return ContractSignApplyRepository.getInstance().isEmpProtocolOnValueValidate(bill, applyObjects, contractObjects, erManFile, erManFileInfo);
    }
}
