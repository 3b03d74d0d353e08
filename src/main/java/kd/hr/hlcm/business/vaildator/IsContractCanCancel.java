/*
 * Narrows the employee's current contracts to those matching both the bill's protocol type and the
 * labor file's position type. ContractRepository then judges the old contract's status from that
 * subset only.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractRepository;

/**
 * 解除、终止时员工须有同协议类型、同用工类型的生效中合同（协议）
 */
public class IsContractCanCancel extends AbstractEmpInfoValidator {

    public IsContractCanCancel(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
            DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    public String validate(DynamicObject bill) {
        String protocolType = bill.getString("protocoltype");
        // String.valueOf turns a missing postype_id into the text "null" rather than null. A null
        // erManFileInfo would throw here.
        String posTypeId = String.valueOf(erManFileInfo.get("postype_id"));
        // Both conditions must hold, so contracts of another protocol type or another position
        // type are left out of the status check.
        List<DynamicObject> sameTypeContracts = contractObjects.stream()
                .filter(contract -> HRStringUtils.equals(protocolType, contract.getString("protocoltype"))
                        && HRStringUtils.equals(posTypeId, contract.getString("postype.id")))
                .collect(Collectors.toList());
        return ContractRepository.getInstance().checkOldContractStatus(bill, sameTypeContracts, erManFile);
    }
}
