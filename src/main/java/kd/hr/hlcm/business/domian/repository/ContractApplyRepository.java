/*
 * Looks up contract sign applications in hlcm_contractapplybase through a shared instance, here by
 * the contract number held in the sign-text entry rows.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 合同签署申请单（hlcm_contractapplybase）
 */
public class ContractApplyRepository {

    private static final ContractApplyRepository CONTRACT_APPLY_REPOSITORY = new ContractApplyRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcm_contractapplybase");

    private ContractApplyRepository() {
    }

    public static ContractApplyRepository getInstance() {
        return CONTRACT_APPLY_REPOSITORY;
    }

    /**
     * 按电子签合同编号（签署文本分录的 contractno）查询签署申请单
     */
    public DynamicObject queryByContractNo(String contractNo) {
        // The filter targets the entry field contractno, so an apply matches when any of its entry
        // rows carries the number.
        return serviceHelper.queryOne(null, new QFilter[] {new QFilter("entryentity.contractno", "=", contractNo)});
    }
}
