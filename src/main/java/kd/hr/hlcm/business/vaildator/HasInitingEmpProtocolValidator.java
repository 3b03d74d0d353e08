/*
 * Checks, through ContractRepository, for an employment agreement that is still being initialized.
 * It passes along the shared employee data from the base class, so it makes no lookup of its own,
 * and returns the repository's message as is.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractRepository;

/**
 * 是否存在初始化未完成的用工协议
 */
public class HasInitingEmpProtocolValidator extends AbstractEmpInfoValidator {

    public HasInitingEmpProtocolValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
            DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    public String validate(DynamicObject bill) {
        return ContractRepository.getInstance().hasInitingEmpProtocol(bill, applyObjects, contractObjects, erManFile, erManFileInfo);
    }
}
