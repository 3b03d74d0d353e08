/*
 * Expiring-soon warning, type "2". It selects current in-effect contracts with no actual end date
 * whose end date falls between today and month months ahead. It then drops those that already have
 * a pending current contract for the same protocol type, employee and position type. month
 * defaults to 3 and can be changed through the chained setMonth before insert runs.
 */
package kd.hr.hlcm.business.prewarn.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hlcm.business.prewarn.abs.PreWarnBaseService;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 即将到期预警：生效中的劳动合同（用工协议）在指定月数内到期，且尚无待生效的续签合同（协议）
 */
public class PreWarn2Service extends PreWarnBaseService {

    /** 临近到期的月数 */
    private int month = 3;

    /**
     * Returns this so that setMonth can be chained before the service is handed to the executor.
     */
    public PreWarn2Service setMonth(int month) {
        this.month = month;
        return this;
    }

    @Override
    protected String getWarnType() {
        return "2";
    }

    @Override
    protected DynamicObject[] getWarnContracts() {
        Date today = HRDateTimeUtils.truncateDate(new Date());
        // The window is inclusive at both ends: with today 10 January and month 3, end dates from
        // 10 January through the date three months later qualify. Protocol type FS is excluded,
        // and a set actual end date also excludes a contract.
        QFilter soonFilter = new QFilter("iscurrentversion", "=", "1").and("initstatus", "=", "2")
                .and("protocoltype", "!=", ProtocolTypeEnum.FS.getCombKey())
                .and("contractstatus", "=", ContractStatusEnum.STATUS_IN_EFFECT.getCode())
                .and(QFilter.isNull("actualenddate")).and("enddate", ">=", today)
                .and("enddate", "<=", HRDateTimeUtils.addMonth(today, month));
        // Any current pending contract counts as a renewal, whatever its dates.
        QFilter pendingFilter = new QFilter("iscurrentversion", "=", "1")
                .and("contractstatus", "=", ContractStatusEnum.STATUS_PENDING.getCode());
        Set<String> renewedKeys = Arrays.stream(CONTRACT_HELPER.query("protocoltype,employee.id,postype.id",
                new QFilter[] {pendingFilter})).map(PreWarn2Service::getKey).collect(Collectors.toSet());
        // A soon-to-end contract is dropped when its key matches a pending contract's key, meaning
        // a follow-up has already been created.
        return Arrays.stream(CONTRACT_HELPER.loadDynamicObjectArray(new QFilter[] {soonFilter}))
                .filter(contract -> !renewedKeys.contains(getKey(contract))).toArray(DynamicObject[]::new);
    }

    /** 协议类型_员工id_用工类型id */
    private static String getKey(DynamicObject contract) {
        // Locale.ROOT keeps the digits ASCII whatever the default locale. Example: protocol type
        // X, employee 12 and position type 34 give "X_12_34".
        return String.format(Locale.ROOT, "%s_%d_%d", contract.getString("protocoltype"),
                contract.getLong("employee.id"), contract.getLong("postype.id"));
    }
}
