/*
 * Runs the quit and transfer cross-bill checks on an other-agreement bill and turns their combined
 * message into notice-level entries. The checks are reached through one shared, stateless
 * instance.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.entity.NoticeEntity;

/**
 * 其他附属协议的人员提示校验
 */
public class OtherAgreementValidator {

    private static final OtherAgreementValidator INSTANCE = new OtherAgreementValidator();

    private OtherAgreementValidator() {
    }

    public static OtherAgreementValidator getInstance() {
        return INSTANCE;
    }

    /**
     * 新签其他附属协议时，员工已有进行中的离职、调动事务需提示用户确认
     *
     * @param bill 其他附属协议申请单
     * @return 提示级别的提示信息
     */
    public List<NoticeEntity> checkPersonInfoTip(DynamicObject bill) {
        // The quit check is added before the transfer check. The combined string returned by
        // startValidate is split below.
        String tips = new ValidatorHolder(bill, true).addValidator(new IsCrossBillsQuitValidator())
                .addValidator(new IsCrossBillTransfersValidator()).startValidate();
        // When there are no tips, the result is an empty list rather than null.
        if (HRStringUtils.isEmpty(tips)) {
            return new ArrayList<>();
        }
        // split takes SEPARATOR as a regular expression, and each resulting piece becomes one
        // NOTICE-level entry, so two tips give two entries.
        return Arrays.stream(tips.split(ValidatorHolder.SEPARATOR))
                .map(tip -> new NoticeEntity(NoticeEntity.NoticeLevel.NOTICE.getVal(), tip))
                .collect(Collectors.toList());
    }
}
