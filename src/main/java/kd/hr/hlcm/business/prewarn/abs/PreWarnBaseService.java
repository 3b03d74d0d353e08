/*
 * Base for the contract warning generators. A subclass supplies the warning type and the contracts
 * to warn about, and may narrow the range of old warnings to clear. insert reads the old handle
 * statuses for the affected persons before it deletes anything in range. It then builds one
 * warning per contract, copying contract fields and restoring the saved handle status.
 * PRE_WARN_HELPER is public so that other classes can update and delete the same warning entity.
 */
package kd.hr.hlcm.business.prewarn.abs;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 合同预警：每类预警按合同重新生成预警数据（hlcm_prewarn）。
 * 预警数据字段：warntype 预警类型（1 逾期未签、2 即将到期、3 签署主体变更）、contract 预警的合同、warndate 预警日期、
 * handlestatus 员工签署单的处理状态（重新生成时保留），以及从合同带出的员工、用工类型、协议类型、组织等字段
 */
public abstract class PreWarnBaseService {

    private static final Log LOGGER = LogFactory.getLog(PreWarnBaseService.class);

    public static final HRBaseServiceHelper PRE_WARN_HELPER = new HRBaseServiceHelper("hlcm_prewarn");

    /**
     * Contract source entity; subclasses query it to find the contracts to warn about.
     */
    protected static final HRBaseServiceHelper CONTRACT_HELPER = new HRBaseServiceHelper("hlcm_contractsource");

    /** 从合同带到预警数据的字段 */
    private static final List<String> CONTRACT_FIELDS = Arrays.asList("person", "employee", "ermanfile", "postype",
            "protocoltype", "empnumber", "startdate", "enddate", "ermanorg", "adminororg", "ermanperorg");

    /**
     * @return 预警类型
     */
    protected abstract String getWarnType();

    /**
     * @return 需预警的合同
     */
    protected abstract DynamicObject[] getWarnContracts();

    /**
     * 本次重新生成的范围，默认为该类型的全部预警
     *
     * @return 需先清除的预警数据的过滤条件
     */
    protected QFilter getScopeFilter() {
        // By default the scope is every warning of this type, so each run fully replaces this
        // type's warnings.
        return new QFilter("warntype", "=", getWarnType());
    }

    /**
     * 清除范围内的旧预警，按需预警的合同逐条写入预警数据
     */
    public void insert() {
        // getWarnContracts is called once here; the same array drives both the status lookup and
        // the new warnings.
        DynamicObject[] contracts = getWarnContracts();
        // 重新生成的预警保留员工签署单的处理状态（同一员工、同一协议类型）
        Map<String, String> handleStatusMap = new HashMap<>(contracts.length);
        // The old statuses are read before the delete on the next statement, otherwise they would
        // be lost. The query is not limited to this warning type, so a status recorded under
        // another type is also reused. With duplicate keys, putIfAbsent keeps the first one
        // returned.
        Arrays.stream(PRE_WARN_HELPER.query("person,protocoltype,handlestatus", new QFilter[] {new QFilter("person", "in",
                Arrays.stream(contracts).map(contract -> contract.getLong("person.id")).collect(Collectors.toSet()))}))
                .forEach(old -> handleStatusMap.putIfAbsent(personProtocolKey(old), old.getString("handlestatus")));
        // Removes every old warning matched by the scope filter, even if its contract no longer
        // qualifies, so stale warnings disappear.
        PRE_WARN_HELPER.deleteByFilter(new QFilter[] {getScopeFilter()});
        // The warning date is the run day with the time part removed, shared by all warnings
        // created in this run.
        Date today = HRDateTimeUtils.truncateDate(new Date());
        DynamicObject[] warns = Arrays.stream(contracts).map(contract -> {
            DynamicObject warn = PRE_WARN_HELPER.generateEmptyDynamicObject();
            CONTRACT_FIELDS.forEach(field -> warn.set(field, contract.get(field)));
            warn.set("empname", contract.get("name"));
            warn.set("contract", contract);
            warn.set("warntype", getWarnType());
            warn.set("warndate", today);
            // Looked up by person and protocol type. If no earlier warning existed, the map gives
            // null and the warning has no handle status.
            warn.set("handlestatus", handleStatusMap.get(personProtocolKey(contract)));
            return warn;
        }).toArray(DynamicObject[]::new);
        // Nothing is saved when there are no contracts, but the old warnings in scope have already
        // been deleted.
        if (warns.length > 0) {
            PRE_WARN_HELPER.save(warns);
        }
        LOGGER.info("warnType|{} count|{}", getWarnType(), warns.length);
    }

    /** 同一员工、同一协议类型的键 */
    private static String personProtocolKey(DynamicObject dy) {
        // Example: person id 1001 and protocol type X give the key "1001_X".
        return dy.getLong("person.id") + "_" + dy.getString("protocoltype");
    }
}
