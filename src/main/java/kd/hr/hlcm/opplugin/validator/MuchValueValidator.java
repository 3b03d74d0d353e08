/*
 * For each record, the sign template history is first written into its entry rows, and then
 * ISignManageService.validateMuchValue checks it. A KDBizException from that check becomes a fatal
 * error on the record, so the loop goes on to the next one.
 */
package kd.hr.hlcm.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.utils.ContractSignUtils;

/**
 * @description 保存签署模板历史并校验多值
 */
public class MuchValueValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            //保存进历史字段
            ContractSignUtils.setSignTemplateHis(dataEntity.getDynamicObjectCollection("entryentity"));
            try {
                ISignManageService.getInstance().validateMuchValue(dataEntity);
            } catch (KDBizException e) {
                addFatalErrorMessage(extendedDataEntity, e.getMessage());
            }
        }
    }
}
