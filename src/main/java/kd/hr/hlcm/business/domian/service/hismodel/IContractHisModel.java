/*
 * Entry points of the contract ledger history model: turning archived sign bills into ledger
 * versions, invalidating an employee's contracts on departure, and saving versions for
 * initialization and inheritance. getInstance resolves the implementation through ServiceFactory.
 */
package kd.hr.hlcm.business.domian.service.hismodel;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hlcm.business.domian.service.ServiceFactory;

/**
 * 合同台账历史模型
 */
public interface IContractHisModel {

    static IContractHisModel getInstance() {
        return ServiceFactory.getService(IContractHisModel.class);
    }

    /** 签署申请单归档后生成/调整合同台账版本 */
    void hisVersionChange(DynamicObject... signBills);

    /** 员工离职：失效其生效中的合同，作废未来版本 */
    void invalidContract(Long personId, Date contractEndDate);

    /** 保存合同台账版本（初始化、继承） */
    HisResponse<VersionChangeRespData> hisVersionSave(DynamicObject... contracts);
}
