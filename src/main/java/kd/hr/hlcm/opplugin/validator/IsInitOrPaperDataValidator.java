/*
 * Runs only for the two entities hlcm_contractapplycancel and hlcm_empprotocolrelieve. For each
 * record it asks CancelProtocolValidUtils.isInitOrPaperDataValidate for an error text and reports
 * any non-empty text as a fatal error.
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
 * @Description 终止/解除合同【是否初始化或纸质合同数据】字段校验器
 */
public class IsInitOrPaperDataValidator extends AbstractValidator {

	@Override
	public void validate() {
		Set<String> entitySets = Sets.newHashSet("hlcm_contractapplycancel",
				"hlcm_empprotocolrelieve");
		// Any other entity key returns before a single record is examined.
		if (!entitySets.contains(this.getEntityKey())) {
			return;
		}
		for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			String initOrPaperDataValidate = CancelProtocolValidUtils.getInstance().isInitOrPaperDataValidate(dataEntity);
			if (HRStringUtils.isNotEmpty(initOrPaperDataValidate)) {
				this.addFatalErrorMessage(extendedDataEntity, initOrPaperDataValidate);
			}
		}
	}

}
