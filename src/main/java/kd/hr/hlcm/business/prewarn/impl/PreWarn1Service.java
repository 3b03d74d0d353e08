/*
 * Overdue-unsigned warning, type "1". The contracts come from ContractRepository's
 * getExpiredUnsignedContract, and the base class does the rest.
 */
package kd.hr.hlcm.business.prewarn.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.prewarn.abs.PreWarnBaseService;

/**
 * 逾期未签预警：在职员工最新的劳动合同（用工协议）已失效，且无生效中、待生效的合同（协议）
 */
public class PreWarn1Service extends PreWarnBaseService {

    @Override
    protected String getWarnType() {
        return "1";
    }

    @Override
    protected DynamicObject[] getWarnContracts() {
        // Which contracts qualify is decided entirely by the repository query.
        return ContractRepository.getInstance().getExpiredUnsignedContract();
    }
}
