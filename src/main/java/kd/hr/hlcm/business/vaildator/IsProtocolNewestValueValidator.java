/*
 * Asks ContractSignApplyRepository whether the newest employment-agreement record has become
 * invalid. It uses the employee data shared by the chain and returns the repository's message
 * unchanged, empty when the bill passes.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 最新的用工协议记录是否已失效
 */
public class IsProtocolNewestValueValidator extends AbstractEmpInfoValidator {

    public IsProtocolNewestValueValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
            DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    public String validate(DynamicObject bill) {
        return ContractSignApplyRepository.getInstance().isProtocolNewestValueValidate(bill, applyObjects, contractObjects, erManFile, erManFileInfo);
    }
}
