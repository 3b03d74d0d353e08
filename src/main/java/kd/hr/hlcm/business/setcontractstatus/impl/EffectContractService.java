/*
 * Picks pending contracts whose start date has arrived, so the base class can move them to in
 * effect.
 */
package kd.hr.hlcm.business.setcontractstatus.impl;

import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.setcontractstatus.abs.AbstractContractStatusService;
import kd.hr.hlcm.common.enums.ContractStatusEnum;

/**
 * 合同开始日期已到的待生效合同更新为生效中
 */
public class EffectContractService extends AbstractContractStatusService {

    @Override
    protected QFilter getFilter(Date today) {
        // Includes contracts starting today, because the start date is compared with <= against
        // today.
        return new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_PENDING.getCode())
                .and("startdate", "<=", today);
    }
}
