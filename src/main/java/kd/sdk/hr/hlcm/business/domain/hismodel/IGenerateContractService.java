package kd.sdk.hr.hlcm.business.domain.hismodel;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 合同台账生成扩展：由签署申请单生成合同台账版本时，为台账设置其他字段的值
 */
public interface IGenerateContractService {

    /**
     * @param signBill 签署申请单
     * @param contract 生成的合同台账版本
     */
    void setContractFieldsForExt(DynamicObject signBill, DynamicObject contract);
}
