/*
 * Add-contract variant: validates with the add validator and marks every converted row as the
 * current version, with boid equal to its own id, which it keeps.
 */
package kd.hr.hlcm.business.domian.service.hismodel.contract;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.service.hismodel.contract.valid.AbstractContractValidator;
import kd.hr.hlcm.business.domian.service.hismodel.contract.valid.AddContractValidator;

public class AddContractService extends AbstractContractService {

  /**
   * Returns the non-zero employment file ids of the rows, in row order.
   */
  @Override
  protected List<Long> getErManFileIdList(List<DynamicObject> dyList) {
    return dyList.stream()
        .filter(dy -> dy.getLong("ermanfile.id") != 0)
        .map(dy -> dy.getLong("ermanfile.id"))
        .collect(Collectors.toList());
  }

  @Override
  protected void setValue(DynamicObject newDy) {
    newDy.set("iscurrentversion", Boolean.TRUE);
    newDy.set("boid", newDy.get("id"));
  }

  @Override
  protected AbstractContractValidator getAbstractValidator(List<DynamicObject> list) {
    return new AddContractValidator(list);
  }
}
