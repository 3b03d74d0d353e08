/*
 * Limited to hlcm_contractapplycancel and hlcm_empprotocolrelieve. Each record is checked by
 * CancelProtocolValidUtils.matchSignwayValidate, whose non-empty result is reported as a fatal
 * error for that record.
 */
package kd.hr.hlcm.opplugin.validator;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.utils.CancelProtocolValidUtils;

/**
 * @Description 校验【签署方式】字段选项
 */
public class MatchSignWayValidator extends AbstractValidator {

    @Override
    public void validate() {
        Set<String> entitySets = Sets.newHashSet("hlcm_contractapplycancel",
                "hlcm_empprotocolrelieve");
        // Records of any other entity pass untouched, because the method returns here.
        if (!entitySets.contains(this.getEntityKey())) {
            return;
        }
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String errMsg = CancelProtocolValidUtils.getInstance().matchSignwayValidate(dataEntity);
            if (HRStringUtils.isNotEmpty(errMsg)) {
                this.addFatalErrorMessage(extendedDataEntity, errMsg);
            }
        }
    }
}
