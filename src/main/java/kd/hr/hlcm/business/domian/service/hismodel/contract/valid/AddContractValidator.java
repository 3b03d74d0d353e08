/*
 * Validates new contracts by requiring six fields and running all six checks of the base class on
 * each row.
 */
package kd.hr.hlcm.business.domian.service.hismodel.contract.valid;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 合同（新增）校验器
 */
public class AddContractValidator extends AbstractContractValidator {

  public AddContractValidator(List<DynamicObject> list) {
    super(list);
  }

  @Override
  public void valid() {
    // These fields are checked for null, or for blank text when they are text fields.
    List<String> mustFieldList = Arrays.asList(
        "periodtype",
        "startdate",
        "empnumber",
        "curdept",
        "actualsigncompany",
        "enddate"
    );
    // Messages for a row appear in the order these checks run.
    getDyList().forEach(dy -> {
      // 校验必填字段
      checkMustInput(dy, mustFieldList);
      // 校验下拉框值合法性
      checkComboValue(dy);
      // 校验岗位、标准岗位、职位 3 个字段
      checkPositionMode(dy);
      // 校验编码
      checkNumber(dy);
      // 校验人员身份
      checkPosType(dy);
      // 校验字段长度
      checkTextLength(dy);
    });
  }
}
