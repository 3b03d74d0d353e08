/*
 * Checks contract template rows on signing applications, but only when ProxyUtils reports that the
 * entry grid is single-select. A first pass gathers the contract type ids of the rows of records
 * that isIgnore does not skip, and one query maps each type id to its group id. A second pass
 * rejects electronic signing with more than one row. For the other checked records, it requires
 * exactly one distinct template number whose type group is the labor contract category, or the
 * employment category when the protocol type is YG.
 */
package kd.hr.hlcm.opplugin.validator;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.utils.ProxyUtils;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * 合同模板单选时进行校验：
 *      1：当前签署方式为电子签署时，只能选择1个合同模板
 *      2：申请类型为【新建、续签、变更】且协议类型不为FS时，合同模板中对应合同大类的需要有且只有一个
 *
 */
public class MustMainContractValidator extends AbstractValidator {

	@Override
	public void validate() {
		if (!ProxyUtils.isEntryEntitySingleSelect()){
			return;
		}
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		Set<Long> contractTypeIdSet = Sets.newHashSetWithExpectedSize(dataEntities.length);
		for (ExtendedDataEntity extendedDataEntity : dataEntities) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			if (isIgnore(dataEntity)) {
				continue;
			}
			DynamicObjectCollection entryEntityCollection = dataEntity.getDynamicObjectCollection("entryentity");
			// Ignored records contribute no ids, so their types are never looked up.
			Set<Long> contractTypeIds = entryEntityCollection.stream().map(dy -> dy.getLong("contracttemplate.contracttype.id")).collect(Collectors.toSet());
			contractTypeIdSet.addAll(contractTypeIds);
		}
		QFilter filter=new QFilter("id", "in", contractTypeIdSet);
		DynamicObject[] contractTypes = HLCMCommonRepository.queryDynamicObjects("hbss_contracttypes", "group", new QFilter[]{filter});
		// Maps contract type id to group id; a type missing from the query result reads as null at
		// the filter and never matches a category.
		Map<Long,Long> contractTypesMap = Maps.newHashMapWithExpectedSize(contractTypes.length);
		for (DynamicObject contractTypeDy : contractTypes) {
			contractTypesMap.put(contractTypeDy.getLong("id"),contractTypeDy.getLong("group.id"));
		}

		for (ExtendedDataEntity extendedDataEntity : dataEntities) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			DynamicObjectCollection entryEntityCollection = dataEntity.getDynamicObjectCollection("entryentity");
			String signWay = dataEntity.getString("signway");
			// The electronic-signing check runs before isIgnore, so it applies to every record.
			// Example: electronic signing with 2 rows gives this error and, because of else-if,
			// skips the category check; an empty entry does not trigger it.
			if(entryEntityCollection.size()>1&& HRStringUtils.equals(signWay, SignWayEnum.ELECTRONIC.getCombKey())){
				String errorMsg = ResManager.loadKDString("检测到当前签署方式为电子签署，合同模板为必选且只能选择1份。",
						"MustMainContractValidator_5", "hr-hlcm-opplugin");

				this.addFatalErrorMessage(extendedDataEntity, errorMsg);
			}else if (!isIgnore(dataEntity)) {
				// The labor contract category is the default, and only protocol type YG switches
				// to the employment category.
				ContractTypeCatEnum contractTypeCatEnum = ContractTypeCatEnum.CON;
				String protocolType = dataEntity.getString("protocoltype");
				String contractTypeCatStr = ResManager.loadKDString("劳动合同大类", "MustMainContractValidator_1", "hr-hlcm-opplugin");
				if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.YG.getCombKey())) {
					contractTypeCatStr = ResManager.loadKDString("用工协议大类", "MustMainContractValidator_2", "hr-hlcm-opplugin");
					contractTypeCatEnum = ContractTypeCatEnum.EMP;
				}
				ContractTypeCatEnum finalContractTypeCatEnum = contractTypeCatEnum;
				// Collecting template numbers into a set means two rows with the same template
				// count once. Example: rows T1 and T1 in the matching group give size 1 and pass.
				Set<String> contractTemplateNumberSet = entryEntityCollection.stream()
						.filter(entryEntityDy -> {
							long contractTypeId = entryEntityDy.getLong("contracttemplate.contracttype.id");
							Long groupId = contractTypesMap.get(contractTypeId);
							// The category's getPkId is boxed to Long so that Objects.equals
							// compares it with the group id from the map.
							return Objects.equals(groupId, Long.valueOf(finalContractTypeCatEnum.getPkId()));
						})
						.map(entryEntityDy -> entryEntityDy.getString("contracttemplate.number")).collect(Collectors.toSet());
				String contractTemplateNumbers = String.join(",", contractTemplateNumberSet);

				// More than one matching template lists all their numbers, comma-joined, in the
				// error.
				if(contractTemplateNumberSet.size()>1){
					this.addFatalErrorMessage(extendedDataEntity, String.format(Locale.ROOT, ResManager.loadKDString("%1$s均为%2$s的合同模板，请保留1个。", "MustMainContractValidator_3", "hr-hlcm-opplugin"), contractTemplateNumbers, contractTypeCatStr));
				}
				// No matching template at all is also an error, so exactly one must remain.
				if (contractTemplateNumberSet.size() == 0) {
					this.addFatalErrorMessage(extendedDataEntity, String.format(Locale.ROOT, ResManager.loadKDString("必须包含1个合同大类为%s的合同模板。", "MustMainContractValidator_4", "hr-hlcm-opplugin"), contractTypeCatStr));
				}
			}
		}
	}

	/**
	 * 判断是否需要需要该校验
	 *
	 * @param dataEntity 签订申请
	 * @return true 无需校验 false 需要校验
	 */
	private boolean isIgnore(DynamicObject dataEntity) {
		// Returns true, meaning skip, when the business type is not new, renew or change (null
		// included) or when the protocol type is FS.
		String businessType = dataEntity.getString("businesstype");
		String protocolType = dataEntity.getString("protocoltype");
		List<String> list = Lists.newArrayList(BusinessTypeEnum.NEW.getCombKey(),
				BusinessTypeEnum.RENEW.getCombKey(), BusinessTypeEnum.CHANGE.getCombKey());
		return !list.contains(businessType)
				|| HRStringUtils.equals(protocolType, ProtocolTypeEnum.FS.getCombKey());
	}


}
