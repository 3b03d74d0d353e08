package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 签约申请单的单项校验，由{@link ValidatorHolder}依次执行
 */
public interface IBillValidator {

    /**
     * 校验单据
     *
     * @param bill 签约申请单
     * @return 校验不通过时的提示信息，通过时返回空串
     */
    String validate(DynamicObject bill);
}
