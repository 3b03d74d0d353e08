/*
 * Recomputes the status of current-version contracts picked by a subclass filter. The status comes
 * from their start date and their actual end date, or the end date when there is none.
 * ContractHisHelper writes the new status into each contract. Only contracts whose status changed
 * are saved, and execute returns how many that was.
 */
package kd.hr.hlcm.business.setcontractstatus.abs;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.common.enums.ContractStatusEnum;

/**
 * 台账状态更新：按合同开始日期、（实际）结束日期重算当前版本合同的合同状态
 */
public abstract class AbstractContractStatusService {

    private static final Log LOGGER = LogFactory.getLog(AbstractContractStatusService.class);

    /**
     * Private helper for the contract source entity, used to load and update the contracts.
     */
    private static final HRBaseServiceHelper CONTRACT_HELPER = new HRBaseServiceHelper("hlcm_contractsource");

    /**
     * @param today 当天（不含时分秒）
     * @return 需重算状态的合同的过滤条件
     */
    protected abstract QFilter getFilter(Date today);

    /**
     * 重算并保存合同状态
     *
     * @return 状态发生变化的合同数
     */
    public int execute() {
        // The date passed to the subclass filter has its time part removed.
        Date today = HRDateTimeUtils.truncateDate(new Date());
        // The subclass filter is always narrowed to current versions here, so subclasses do not
        // add that condition themselves.
        QFilter filter = getFilter(today).and("iscurrentversion", "=", "1");
        // Contracts without a start date are skipped, because no status can be derived from them.
        DynamicObject[] changed = Arrays.stream(CONTRACT_HELPER.loadDynamicObjectArray(new QFilter[] {filter}))
                .filter(contract -> contract.getDate("startdate") != null).filter(this::resetStatus)
                .toArray(DynamicObject[]::new);
        if (changed.length > 0) {
            // One batch update saves all contracts whose status changed.
            CONTRACT_HELPER.update(changed);
        }
        LOGGER.info("{} changed contracts|{}", getClass().getSimpleName(), changed.length);
        // The returned count is the number of contracts saved in this run.
        return changed.length;
    }

    private boolean resetStatus(DynamicObject contract) {
        // The old status is read before the helper overwrites it, so the two can be compared
        // afterwards.
        String oldStatus = contract.getString("contractstatus");
        // A set actual end date takes priority. For example, an end date of 31 December with an
        // actual end date of 30 June is evaluated as 30 June.
        Date endDate = contract.getDate("actualenddate") == null ? contract.getDate("enddate")
                : contract.getDate("actualenddate");
        // Both dates are reduced to whole days before the status is computed, and the helper
        // writes the result into contract.
        ContractHisHelper.getInstance().setContractStatus(HRDateTimeUtils.truncateDate(contract.getDate("startdate")),
                HRDateTimeUtils.truncateDate(endDate), contract);
        String newStatus = contract.getString("contractstatus");
        // 到期失效的合同，实际结束日期即合同结束日期
        if (HRStringUtils.equals(ContractStatusEnum.STATUS_NO_EFFECT.getCode(), newStatus)
                && contract.getDate("actualenddate") == null) {
            contract.set("actualenddate", endDate);
        }
        // The return value decides whether execute keeps and saves this contract.
        return !HRStringUtils.equals(oldStatus, newStatus);
    }
}
