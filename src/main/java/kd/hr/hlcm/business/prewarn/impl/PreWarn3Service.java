/*
 * Sign-company-change warning, type "3". It flags current in-effect contracts whose signing
 * company's current version id differs from the version recorded on the contract. When built with
 * company ids, both the contracts checked and the old warnings cleared are limited to those
 * companies, so warnings for other companies survive the run. The no-argument constructor checks
 * all companies.
 */
package kd.hr.hlcm.business.prewarn.impl;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.prewarn.abs.PreWarnBaseService;
import kd.hr.hlcm.common.enums.ContractStatusEnum;

/**
 * 签署主体变更预警：生效中合同签订时的签署主体版本已不是该签署主体的当前版本
 */
public class PreWarn3Service extends PreWarnBaseService {

    /** 发生变更的签署主体id，为空时检查全部签署主体 */
    private final Object[] signCompanyIds;

    public PreWarn3Service() {
        this(null);
    }

    /**
     * The given ids become the signing-company ids; a null array means every company is in scope.
     */
    public PreWarn3Service(Object[] eventIds) {
        this.signCompanyIds = eventIds;
    }

    @Override
    protected String getWarnType() {
        return "3";
    }

    @Override
    protected QFilter getScopeFilter() {
        QFilter scopeFilter = super.getScopeFilter();
        // With ids, only warnings whose contract's signing company is among them are cleared, so
        // that other companies' warnings are kept.
        return signCompanyIds == null ? scopeFilter
                : scopeFilter.and("contract.actualsigncompany", "in", signCompanyIds);
    }

    @Override
    protected DynamicObject[] getWarnContracts() {
        QFilter filter = new QFilter("iscurrentversion", "=", "1")
                .and("contractstatus", "=", ContractStatusEnum.STATUS_IN_EFFECT.getCode());
        if (signCompanyIds != null) {
            filter.and("actualsigncompany", "in", signCompanyIds);
        }
        // A version id of 0 is skipped. Otherwise a mismatch warns: for example, current version 5
        // against recorded version 3 produces a warning, while 5 against 5 does not.
        return Arrays.stream(CONTRACT_HELPER.loadDynamicObjectArray(new QFilter[] {filter}))
                .filter(contract -> contract.getLong("actualsigncompany.vid") != 0L
                        && contract.getLong("actualsigncompany.vid") != contract.getLong("actualsigncompanyhis.id"))
                .toArray(DynamicObject[]::new);
    }
}
