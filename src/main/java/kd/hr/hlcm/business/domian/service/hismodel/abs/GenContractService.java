/*
 * Builds contract ledger versions from archived sign bills in two calls. init loads the referenced
 * old contract for each bill, and for cancel or stop bills it also loads the pending contracts of
 * the same person, position type and protocol type. genContract then turns every bill into version
 * objects through ContractHisHelper and submits them all in one history model call. State lives in
 * dyHisVOList, so init must run before genContract, and repeated init calls append rather than
 * replace. A non-200 response raises KDBizException.
 */
package kd.hr.hlcm.business.domian.service.hismodel.abs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hismodel.abs.vo.DyHisVO;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;

/**
 * 由已归档的签署申请单生成合同台账版本：
 * 新签、续签生成新合同；变更生成原合同的新版本；解除、终止使原合同自解除日次日起失效，并作废其待生效合同
 */
public class GenContractService {

    private static final Log LOGGER = LogFactory.getLog(GenContractService.class);

    private final HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");

    /**
     * Per-bill snapshots filled by init and read by genContract; this list is never cleared.
     */
    private final List<DyHisVO> dyHisVOList = new ArrayList<>();

    public GenContractService init(DynamicObject[] signBills) {
        for (DynamicObject signBill : signBills) {
            DynamicObject oldContractRef = signBill.getDynamicObject("oldcontract");
            // Loads the full ledger record by the referenced primary key; a bill without an
            // oldcontract reference gets null.
            DynamicObject oldContract = oldContractRef == null ? null
                : contractHelper.loadSingle(oldContractRef.getPkValue());
            // Pending contracts are queried only for cancel and stop bills; every other bill type
            // gets an empty list.
            List<DynamicObject> futureContracts = isEnd(signBill) ? queryFutureContracts(signBill, oldContract)
                : new ArrayList<>();
            dyHisVOList.add(new DyHisVO(signBill, oldContract, futureContracts));
        }
        return this;
    }

    public void genContract() {
        ContractHisHelper hisHelper = ContractHisHelper.getInstance();
        List<DynamicObject> hisDys = new ArrayList<>(dyHisVOList.size());
        for (DyHisVO dyHisVO : dyHisVOList) {
            DynamicObject signBill = dyHisVO.getSignBill();
            DynamicObject oldContract = dyHisVO.getOldContract();
            String businessType = signBill.getString("businesstype");
            // Cancel and stop bills produce no converted contract. An old contract, if present,
            // gets an ending version, and the pending contracts are discarded in either case.
            if (isEnd(signBill)) {
                if (oldContract != null) {
                    hisDys.add(endContract(signBill, oldContract));
                }
                hisDys.addAll(hisHelper.getDiscardFutureVersions(dyHisVO.getFutureContracts()));
                continue;
            }
            DynamicObject contract = hisHelper.convertContract(signBill);
            // A change bill with an old contract reuses the old contract's boid, or its id when
            // boid is 0, so the history model records a new version of the same business object. A
            // change bill without an old contract falls through and is saved with the sign status
            // that convertContract set.
            if (HRStringUtils.equals(businessType, BusinessTypeEnum.CHANGE.getCombKey()) && oldContract != null) {
                // 变更：原合同的新版本
                contract.set("boid", oldContract.getLong("boid") != 0L ? oldContract.getLong("boid")
                    : oldContract.getLong("id"));
                contract.set("signstatus", ContractFileSignStatusEnum.CHANGE_SIGNED.getCombKey());
            } else if (HRStringUtils.equals(businessType, BusinessTypeEnum.RENEW.getCombKey())) {
                contract.set("signstatus", ContractFileSignStatusEnum.RENEW_SIGNED.getCombKey());
            }
            hisDys.add(contract);
        }
        // Returns without calling the history model when nothing was produced, for example when
        // only cancel bills arrived that had neither an old contract nor pending contracts.
        if (hisDys.isEmpty()) {
            LOGGER.info("GenContractService no contract version to save");
            return;
        }
        HisResponse<VersionChangeRespData> response = hisHelper.callHisModel(hisDys.toArray(new DynamicObject[0]));
        // Any code other than "200" aborts with the model's error message; the versions from all
        // bills are submitted together, so there is no per-bill outcome.
        if (!HRStringUtils.equals("200", response.getCode())) {
            throw new KDBizException(response.getErrorMessage());
        }
    }

    /** 解除、终止 */
    private boolean isEnd(DynamicObject signBill) {
        String businessType = signBill.getString("businesstype");
        return HRStringUtils.equals(businessType, BusinessTypeEnum.CANCEL.getCombKey())
            || HRStringUtils.equals(businessType, BusinessTypeEnum.STOP.getCombKey());
    }

    /** 原合同自解除（终止）日次日起失效的版本 */
    private DynamicObject endContract(DynamicObject signBill, DynamicObject oldContract) {
        DynamicObject contract = ContractHisHelper.getInstance().copyContractVersion(oldContract);
        // The cancel date is truncated to the day. For example, a cancel date of the 10th at 15:00
        // gives actualenddate on the 10th and bsed on the 11th, so the ending version takes effect
        // the day after.
        Date cancelDate = HRDateTimeUtils.truncateDate(signBill.getDate("canceldate"));
        contract.set("bsed", HRDateTimeUtils.getNextDay(cancelDate));
        contract.set("actualenddate", cancelDate);
        contract.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
        // Stop bills get STOP_SIGNED; every other bill reaching here is a cancel bill, since only
        // cancel and stop pass isEnd, and gets CANCEL_SIGN.
        contract.set("signstatus", HRStringUtils.equals(signBill.getString("businesstype"),
            BusinessTypeEnum.STOP.getCombKey()) ? ContractFileSignStatusEnum.STOP_SIGNED.getCombKey()
            : ContractFileSignStatusEnum.CANCEL_SIGN.getCombKey());
        contract.set("cancelreason", signBill.getString("cancelreason"));
        contract.set("cancelreasontype", signBill.get("cancelreasontype"));
        return contract;
    }

    /** 同一人员、任职类型、协议类型的待生效合同（不含原合同） */
    private List<DynamicObject> queryFutureContracts(DynamicObject signBill, DynamicObject oldContract) {
        // 0 stands for no old contract, so the filter below excludes nothing in that case.
        long oldContractId = oldContract == null ? 0L : oldContract.getLong("id");
        // Matches only main versions (iscurrentversion "1") in pending status. Person and postype
        // use the bill's reference ids, and protocoltype uses its string value.
        DynamicObject[] futureContracts = contractHelper.query(null, new QFilter[] {
            new QFilter("person", "=", signBill.getLong("person_id")),
            new QFilter("postype", "=", signBill.getLong("postype_id")),
            new QFilter("protocoltype", "=", signBill.getString("protocoltype")),
            new QFilter("iscurrentversion", "=", "1"),
            new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_PENDING.getCode())});
        return Arrays.stream(futureContracts).filter(contract -> contract.getLong("id") != oldContractId)
            .collect(Collectors.toList());
    }
}
