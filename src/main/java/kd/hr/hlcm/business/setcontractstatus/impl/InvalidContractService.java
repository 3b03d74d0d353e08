/*
 * Picks in-effect contracts whose actual end date is before today, or whose planned end date is
 * before today when no actual end date is set. The base class then recomputes their status.
 */
package kd.hr.hlcm.business.setcontractstatus.impl;

import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.setcontractstatus.abs.AbstractContractStatusService;
import kd.hr.hlcm.common.enums.ContractStatusEnum;

/**
 * 已过（实际）结束日期的生效中合同更新为已失效
 */
public class InvalidContractService extends AbstractContractStatusService {

    @Override
    protected QFilter getFilter(Date today) {
        // Example: with no actual end date and an end date of yesterday the contract is picked;
        // one ending today is not.
        QFilter endFilter = new QFilter("actualenddate", "<", today)
                .or(QFilter.isNull("actualenddate").and("enddate", "<", today));
        return new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_IN_EFFECT.getCode()).and(endFilter);
    }
}
