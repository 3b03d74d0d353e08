/*
 * Rejects records whose business type is new, renew or change when
 * ContractSignApplyRepository.checkIDCard returns a message, and reports that text unchanged as a
 * fatal error. Records with any other business type, null included, are not checked.
 */
package kd.hr.hlcm.opplugin.validator;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * @description 新建、续签、变更时校验证件号码
 */
public class IDCardNumberValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String businessType = dataEntity.getString("businesstype");
            List<String> list = Lists.newArrayList(BusinessTypeEnum.NEW.getCombKey(),
                    BusinessTypeEnum.RENEW.getCombKey(), BusinessTypeEnum.CHANGE.getCombKey());
            if (list.contains(businessType)) {
                // checkIDCard returns error text, and an empty result means the ID number passed.
                String errorMsg = ContractSignApplyRepository.getInstance().checkIDCard(dataEntity);
                if (HRStringUtils.isNotEmpty(errorMsg)) {
                    this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                }
            }
        }
    }

}
