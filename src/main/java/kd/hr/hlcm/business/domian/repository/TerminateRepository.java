/*
 * Checks whether a sign application may have its process terminated. It returns the reason it may
 * not as an Optional, which is empty when termination is allowed.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * 终止流程
 */
public class TerminateRepository {

    private static final TerminateRepository TERMINATE_REPOSITORY = new TerminateRepository();

    private TerminateRepository() {
    }

    public static TerminateRepository getInstance() {
        return TERMINATE_REPOSITORY;
    }

    /**
     * 校验签署申请单能否终止流程：只有处理中的单据可以终止
     *
     * @return 不能终止的原因，可以终止时为空
     */
    public Optional<String> validateStatus(DynamicObject signBill) {
        if (signBill == null) {
            return Optional.of(ResManager.loadKDString("单据不存在，请刷新后重试。", "TerminateRepository_0",
                "hr-hlcm-business"));
        }
        // Compares the handlestatus text with the in-process key. Any other value yields the
        // refusal message.
        if (HRStringUtils.equals(signBill.getString("handlestatus"), HandleStatusEnum.PROCESSIN.getCombKey())) {
            return Optional.empty();
        }
        return Optional.of(ResManager.loadKDString("只有处理中的单据才能终止流程。", "TerminateRepository_1",
            "hr-hlcm-business"));
    }
}
