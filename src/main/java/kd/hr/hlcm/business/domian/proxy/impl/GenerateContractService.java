/*
 * No-op implementation of the contract-generation extension hook: the standard product copies no
 * extra fields from the sign bill to the contract.
 */
package kd.hr.hlcm.business.domian.proxy.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hlcm.business.domain.hismodel.IGenerateContractService;

/**
 * 合同台账生成扩展的标准实现：标准产品的字段已在转换时赋值，无其他字段
 */
public class GenerateContractService implements IGenerateContractService {

    @Override
    public void setContractFieldsForExt(DynamicObject signBill, DynamicObject contract) {
        // 标准产品无扩展字段
    }
}
