/*
 * Change-contract variant: validates with the change validator and turns each converted row into a
 * non-current version. The new version points back to the edited record through boid and has no id
 * of its own.
 */
package kd.hr.hlcm.business.domian.service.hismodel.contract;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.service.hismodel.contract.valid.AbstractContractValidator;
import kd.hr.hlcm.business.domian.service.hismodel.contract.valid.ChangeContractValidator;

public class ChangeContractService extends AbstractContractService {

  /**
   * Loads the stored rows by id and returns a row's employment file id only when it is non-zero
   * and differs from the stored one; rows with no stored record are skipped.
   */
  @Override
  protected List<Long> getErManFileIdList(List<DynamicObject> dyList) {
    Set<Long> idSet = dyList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    DynamicObject[] oldDyList =
        contractHelper.query("id,ermanfile", new QFilter("id", "in", idSet).toArray());
    Map<Long, DynamicObject> oldDyMap =
        Arrays.stream(oldDyList).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
    List<Long> diffErManFileIdList = Lists.newArrayListWithCapacity(dyList.size());
    dyList.forEach(
        dy -> {
          DynamicObject oldDy = oldDyMap.get(dy.getLong("id"));
          long erManFileId = dy.getLong("ermanfile.id");
          if (erManFileId == 0) {
            return;
          }
          if (oldDy != null && oldDy.getLong("ermanfile.id") != erManFileId) {
            diffErManFileIdList.add(erManFileId);
          }
        });
    return diffErManFileIdList;
  }

  @Override
  protected void setValue(DynamicObject newDy) {
    newDy.set("iscurrentversion", Boolean.FALSE);
    // boid must take the id before the next line clears it.
    newDy.set("boid", newDy.get("id"));
    newDy.set("id", null);
  }

  @Override
  protected AbstractContractValidator getAbstractValidator(List<DynamicObject> list) {
    return new ChangeContractValidator(list);
  }
}
