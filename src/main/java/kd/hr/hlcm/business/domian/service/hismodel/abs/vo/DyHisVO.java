/*
 * Read-only holder, with no setters, that keeps one sign bill together with the existing contract
 * it adjusts and the list of future contracts, so the three can be passed around as one value.
 */
package kd.hr.hlcm.business.domian.service.hismodel.abs.vo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DyHisVO {


    /**
     * 签收单
     */
    private DynamicObject signBill;

    /**
     * 被调整的老账
     */
    private DynamicObject oldContract;

    /**
     * 未来账
     */
    private List<DynamicObject> futureContracts;



    public DynamicObject getSignBill() {
        return signBill;
    }

    public DynamicObject getOldContract() {
        return oldContract;
    }

    public List<DynamicObject> getFutureContracts() {
        return futureContracts;
    }

    /**
     * Stores the given references as passed; the list is kept as is, so the caller and this holder
     * share it.
     */
    public DyHisVO(DynamicObject signBill, DynamicObject oldContract, List<DynamicObject> futureContracts) {
        this.signBill = signBill;
        this.oldContract = oldContract;
        this.futureContracts = futureContracts;
    }
}
