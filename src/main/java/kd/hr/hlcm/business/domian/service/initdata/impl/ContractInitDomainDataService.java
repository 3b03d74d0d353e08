/*
 * Validates and prepares imported labor-contract rows, keyed by a long row id, by overriding hooks
 * of the shared init service. The hooks cover duplicate checks on the original-contract number,
 * per-row field and employee checks, an original-contract chain check, field defaulting and a
 * final check against contracts already in force. Failing rows get a message in failMap or in the
 * output parameter, and several hooks also take them out of the working map. The chain check
 * settles each row's original contract either from the database or from the other imported rows,
 * and keeps its results in a map of ContractEntity states keyed by contract number. failNumberMap,
 * filled by difDistinct, is read by checkOriIsSelf to tell an original that failed its own
 * validation from one that does not exist.
 */
package kd.hr.hlcm.business.domian.service.initdata.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.service.initdata.CommonInitDomainDataService;
import kd.hr.hlcm.common.entity.ContractEntity;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PosTypePerson;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.LabRelTypeEnum;
import kd.hr.hlcm.common.enums.PostypeEnum;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * hlcm合同初始化领域服务
 */

public class ContractInitDomainDataService extends CommonInitDomainDataService {

	private static final Log LOGGER = LogFactory.getLog(ContractInitDomainDataService.class);

	/**
	 * 数据校验：校验导入的数据的原合同编号是否重复
	 */
	@Override
	protected void difDistinct(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {

		// Rows are removed through this iterator, so the caller's targetMap loses every row that
		// fails here.
		Iterator<Map.Entry<Long, DynamicObject>> iterator = targetMap.entrySet().iterator();
		//存放目标map里面所有的原合同编号
		Map<String, Long> origNumMap = new HashMap<>(targetMap.size());
		//存放重复的原合同编号
		Set<String> origNumSet = new HashSet<>(targetMap.size());
		// Fills origNumMap with the first row id for each non-empty original number. origNumSet
		// gets numbers cited twice in the batch or already cited as oldcontract by a stored
		// contract. Both rows sharing a number are rejected below, not only the second: if rows A
		// and B cite C-1, A claims it in origNumMap, B adds it to the set, and the loop then flags
		// both.
		checkOrigNumSame(targetMap, origNumMap, origNumSet);
		while (iterator.hasNext()) {
			Map.Entry<Long, DynamicObject> next = iterator.next();
			Long key = next.getKey();
			DynamicObject dy = next.getValue();
			//设置单个的异常信息
			StringBuilder msg = new StringBuilder();
			String origincontractnumber = dy.getString("origincontractnumber");
			// A row whose original number equals its own number cannot start a chain. A null
			// original number never matches here.
			if (dy.getString("number").equals(origincontractnumber)) {
				msg.append(String.format(Locale.ROOT, ResManager.loadKDString("该合同的原合同编号不能为自己的合同编号，请修改;",
						"ContractInitDomainDataService_12", "hr-hlcm-business", new Object[0]), origincontractnumber));
			}

			// origNumSet holds only non-empty numbers, so rows without an original number never
			// match.
			if (origNumSet.contains(origincontractnumber)) {
				msg.append(String.format(Locale.ROOT,
						ResManager.loadKDString("多份合同的原合同编号\"%1$s\"存在重复，请修改;", "ContractInitDomainDataService_5",
								"hr-hlcm-business", new Object[0]),
						origincontractnumber));
			}
			if (HRStringUtils.isNotEmpty(msg.toString())) {
				//生成这条异常信息的key和issueMessage
				buildErrMsgMap(failMap, msg, key);
				//数据校验异常的数据入感叹号集合
				failObjectMap.put(key, dy);
				failNumberMap.put(dy.getString("number"), dy);
				iterator.remove();
			}

		}

	}

	@Override
	protected void preSetFields(Map<Long, DynamicObject> targetMap) {
		// Runs on every row before validation. signstatus keeps its own value when present and
		// falls back to signstatustmp only when it is null. empnumber falls back to the person
		// number when empty.
		targetMap.values().stream().forEach(dy -> {
			//设置"合同类型"
			dy.set("protocoltype", ProtocolTypeEnum.CON.getCombKey());
			//设置"合同签订状态"
			dy.set("signstatus", dy.getString("signstatus") != null ? dy.getString("signstatus") : dy.getString("signstatustmp"));
			//员工编号为空时取人员编号
			if (HRStringUtils.isEmpty(dy.getString("empnumber"))) {
				dy.set("empnumber", dy.getString("person.number"));
			}
		});
	}

	/**
	 * 员工信息校验:员工的任职类型不是主任职或外派任职，或者员工的用工类型分类不是雇佣类，那么导入错误
	 *
	 * @return 错误信息，无错误时为空串
	 */
	@Override
	protected String doCheckErManFile(Long posTypeId, List<Long> laborRelTypeClsId, Long labrelStatusPrdId) {
		// Both checks always run, so one row can collect both messages. The result is an empty
		// string when the position type is full or expatriate and the first labor-relation class
		// is employment.
		StringBuilder stringBuilder = new StringBuilder();
		ArrayList<Long> posTypeIds = Lists.newArrayList(PostypeEnum.FULL.getCombKey(), PostypeEnum.EXPATRIATE.getCombKey());
		if (!posTypeIds.contains(posTypeId)) {
			stringBuilder.append(ResManager.loadKDString("该员工的任职类型不是主任职或外派任职，请修改员工的所属岗位、标准岗位、职位或部门;", "ContractInitDomainDataService_0",
					"hr-hlcm-business", new Object[0]));
		}
		// Only the first element of laborRelTypeClsId is examined, and an empty list fails.
		if (CollectionUtils.isEmpty(laborRelTypeClsId) || !Lists.newArrayList(LabRelTypeEnum.EMPLOYMENT.getCombKey()).contains(laborRelTypeClsId.get(0))) {
			stringBuilder.append(ResManager.loadKDString("该员工的用工类型分类不是雇佣类，请修改员工的所属岗位、标准岗位、职位或部门;", "ContractInitDomainDataService_1",
					"hr-hlcm-business", new Object[0]));
		}
		return stringBuilder.toString().trim();
	}

	/**
	 * 根据原合同编号校验合同链路
	 */
	private void businessErmanValid( Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {
		// Seeds one ContractEntity per row, keyed by contract number. State "0" means the original
		// number still has to be resolved; "1" means the row has no original and is already valid.
		// Rows sharing a contract number overwrite each other in this map.
		Iterator<Map.Entry<Long, DynamicObject>> iterator = targetMap.entrySet().iterator();
		//查库条件
		Set<String> nums = new HashSet<>(targetMap.size());
		Map<String, ContractEntity> contractEntityMap = new HashMap<>(targetMap.size());

		while (iterator.hasNext()) {
			Map.Entry<Long, DynamicObject> next = iterator.next();
			DynamicObject dy = next.getValue();
			String origincontractnumber = dy.getString("origincontractnumber");
			if (HRStringUtils.isNotEmpty(origincontractnumber)) {
				nums.add(origincontractnumber);
				ContractEntity contractEntity = new ContractEntity(dy, "0", "");
				contractEntityMap.put(dy.getString("number"), contractEntity);
			} else {
				ContractEntity contractEntity = new ContractEntity(dy, "1", "");
				contractEntityMap.put(dy.getString("number"), contractEntity);
			}

		}
		// Looks up stored contracts whose number is one of the cited original numbers. When any is
		// found, the seeded map is replaced by the result of validOriNumIsExist, which settles
		// rows whose original is stored and leaves the rest at "0".
		DynamicObject[] dys = ContractRepository.getInstance().findContractsByField(nums, "number");
		if (dys != null && dys.length > 0) {
			// Stored contracts are indexed by number, and a number held by several stored
			// contracts keeps the last one.
			Map<String, DynamicObject> numMap = Arrays.stream(dys)
					.filter(dy -> !HRStringUtils.isEmpty(dy.getString("number")))
					.collect(Collectors.toMap(dy -> dy.getString("number"), dy -> dy, (oldValue, newValue) -> newValue));
			if (!CollectionUtils.isEmpty(numMap)) {
				contractEntityMap = validOriNumIsExist(targetMap, failMap, numMap);
			}
		}
		// Rows are only flagged here, not removed from targetMap. Each failing row gets the
		// message that checkOriIsSelf left on its map entry.
		if (!CollectionUtils.isEmpty(contractEntityMap)) {
			for (Map.Entry<Long, DynamicObject> entry : targetMap.entrySet()) {
				Long mid = entry.getKey();
				DynamicObject dy = entry.getValue();
				//设置单个的异常信息
				StringBuilder msg = new StringBuilder();
				String number = dy.getString("number");
				// checkOriIsSelf replaces map entries as it resolves them. Later rows that share
				// part of a chain therefore reuse the settled state instead of walking the chain
				// again.
				if (!checkOriIsSelf(number, contractEntityMap)) {
					ContractEntity contractEntity = contractEntityMap.get(number);
					msg.append(contractEntity.getMsg());
					buildErrMsgMap(failMap, msg, mid);
				}
			}
		}

	}
	@Override
	protected void difBusinessValid(Map<Long, ErManQueryResult> midResultMap, Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {
		LOGGER.info("ContractInitDomainDataService.businessValid.begin..");
		Iterator<Map.Entry<Long, DynamicObject>> iterator = targetMap.entrySet().iterator();
		// Every check appends to one message per row, so a row reports all its problems at once.
		// buildErrMsgMap is reached for each row, including rows with an empty message.
		while (iterator.hasNext()) {
			Map.Entry<Long, DynamicObject> next = iterator.next();
			Long key = next.getKey();
			DynamicObject dy = next.getValue();
			//设置单个的异常信息
			StringBuilder msg = new StringBuilder();
			checkEndDate(msg, dy);
			// Accepts 0 through 100 inclusive, reading the renewal count as an int.
			if (dy.getInt("renewcount") > 100 || dy.getInt("renewcount") < 0) {
				msg.append(ResManager.loadKDString("续签次数请输入1至100以内的整数;", "CommonInitDomainDataService_9", "hr-hlcm-business", new Object[0]));
			}
			// A new signing may not cite an original contract.
			if (BusinessTypeEnum.NEW.getCombKey().equals(dy.getString("businesstype")) && HRStringUtils.isNotEmpty(dy.getString("origincontractnumber"))) {
				msg.append(ResManager.loadKDString("当前合同的签署业务类型为新签，原合同编号必须为空;", "ContractInitDomainDataService_6",
						"hr-hlcm-business", new Object[0]));
			}
			if (!Lists.newArrayList(BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.RENEW.getCombKey(), BusinessTypeEnum.CHANGE.getCombKey()).contains(dy.getString("businesstype"))) {
				msg.append(ResManager.loadKDString("签署业务类型只能输入：新签、续签、改签，请修改;", "ContractInitDomainDataService_7",
								"hr-hlcm-business", new Object[0])
				);
			}
			if (!Lists.newArrayList(ContractFileSignStatusEnum.SIGNED.getCombKey(), ContractFileSignStatusEnum.RENEW_SIGNED.getCombKey(),
					ContractFileSignStatusEnum.CHANGE_SIGNED.getCombKey(), ContractFileSignStatusEnum.CANCEL_SIGN.getCombKey(),
					ContractFileSignStatusEnum.STOP_SIGNED.getCombKey()).contains(dy.getString("signstatus"))) {
				msg.append(ResManager.loadKDString("合同签订状态只能输入：已签订、已续签、已改签、已解除、已终止，请修改;",
						"ContractInitDomainDataService_8", "hr-hlcm-business", new Object[0]));
			}
			// These three statuses require an actual end date. The message shows the display value
			// of the status, looked up by its key.
			if (Lists.newArrayList(ContractFileSignStatusEnum.CHANGE_SIGNED.getCombKey(), ContractFileSignStatusEnum.CANCEL_SIGN.getCombKey(),
					ContractFileSignStatusEnum.STOP_SIGNED.getCombKey()).contains(dy.getString("signstatus")) && dy.getDate("actualenddate") == null) {
				msg.append(String.format(Locale.ROOT, ResManager.loadKDString("合同签订状态为%1$s时，合同实际结束日期不能为空，请填写;", "ContractInitDomainDataService_10",
								"hr-hlcm-business", new Object[0]),
						ContractFileSignStatusEnum.getValueByKey(dy.getString("signstatus"))));
			}



			//试用期结束日期不能早于试用期开始日期

			Date probationstartdate = dy.getDate("probationstartdate");
			Date probationenddate = dy.getDate("probationenddate");
			// Only checked when both probation dates are present.
			if (probationstartdate != null && probationenddate != null && HRDateTimeUtils.dayBefore(probationenddate, probationstartdate)) {
				msg.append(String.format(Locale.ROOT, ResManager.loadKDString("试用期结束日期\"%1$s\"不能早于试用期开始日期\"%2$s\"，请修改;", "CommonInitDomainDataService_7",
								"hr-hlcm-business", new Object[0]),
						HRDateTimeUtils.formatDate(probationenddate),
						HRDateTimeUtils.formatDate(probationstartdate)));
			}

			//试用期单位只能是个月、周、天
			String probationunit = dy.getString("probationunit");
			// An empty unit is allowed, but a non-empty one must be month, week or day.
			if (HRStringUtils.isNotEmpty(probationunit) && !Lists.newArrayList(ProbationUnitEnum.MONTH.getCombKey(), ProbationUnitEnum.WEEK.getCombKey(),
					ProbationUnitEnum.DAY.getCombKey()).contains(probationunit)) {
				msg.append(ResManager.loadKDString("试用期单位只能输入：个月、周、天，请修改;", "ContractInitDomainDataService_9",
								"hr-hlcm-business", new Object[0])
				);
			}
			//岗位任职类型匹配
			ErManQueryResult erManQueryResult = midResultMap.get(key);
			// Rows with no employee query result skip the position-type and labor-relation checks.
			if (!HRObjectUtils.isEmpty(erManQueryResult)) {
				msg.append(doCheckErManFile(erManQueryResult.getPosTypeId(), erManQueryResult.getLaborRelTypeClsId(), erManQueryResult.getLabrelStatusPrdId()));
			}
			//生成这条异常信息的key和issueMessage
			buildErrMsgMap(failMap, msg, key);
		}
		//去除掉错误的脏数据
		removeCheckedBadData(targetMap, failMap);
	}

	@Override
	protected void businessValidByErman(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {
		// Delegates to businessErmanValid, which checks the original-contract chain for every
		// remaining row.
		businessErmanValid(targetMap, failMap);
	}

	@Override
	protected void assembleDifFields(DynamicObject dy) {
		//实际结束日期默认为导入的合同结束日期，前提条件合同结束日期存在，实际结束日期不存在，且合同结束日期早于当前系统日期才默认
		//合同结束日期
		Date endDate = HRDateTimeUtils.truncateDate(dy.getDate("enddate"));
		//实际结束日期
		Date actualEndDate = dy.getDate("actualenddate");
		//当前系统日期
		Date today = HRDateTimeUtils.truncateDate(new Date());
		// A contract whose end date is already past and that has no actual end date is treated as
		// ended on its end date. endDate and today are both truncated to the day, so an end date
		// of today is not past and is left alone.
		if (endDate != null && actualEndDate == null && endDate.before(today)) {
			dy.set("actualenddate", endDate);
		}

		// actualEndDate still holds the value read before the defaulting above. A defaulted date,
		// which is always before today, is therefore never moved below.
		String signstatus = dy.getString("signstatus");
		//签订状态为4、5且实际结束日期不早于系统日期时，转存为计划结束日期
		if (Lists.newArrayList(ContractFileSignStatusEnum.CANCEL_SIGN.getCombKey(), ContractFileSignStatusEnum.STOP_SIGNED.getCombKey()).contains(signstatus) && actualEndDate != null && !actualEndDate.before(today)) {
			dy.set("planenddate", actualEndDate);
			dy.set("actualenddate", null);
		}

	}

	/**
	 * 检查多条数据原合同编号是否有重复
	 */
	private void checkOrigNumSame(Map<Long, DynamicObject> targetMap, Map<String, Long> origNumMap, Set<String> origNumSet) {

		for (Map.Entry<Long, DynamicObject> entry : targetMap.entrySet()) {
			Long key = entry.getKey();
			DynamicObject dy = entry.getValue();
			String origincontractnumber = dy.getString("origincontractnumber");
			if (HRStringUtils.isNotEmpty(origincontractnumber)) {
				// The first row to cite a number claims it, and any later row citing the same
				// number marks it as duplicated.
				if (origNumMap.get(origincontractnumber) == null) {
					origNumMap.put(origincontractnumber, key);
				} else {
					origNumSet.add(origincontractnumber);
				}
			}
		}

		// Finds stored contracts whose oldcontract number is one of the cited numbers, meaning an
		// existing contract already continues that original. Such numbers are then added to
		// origNumSet.
		DynamicObject[] origDys = ContractRepository.getInstance().findContractsByField(origNumMap.keySet(), "oldcontract.number");
		if (origDys != null && origDys.length > 0) {
			// Several stored contracts with the same oldcontract number collapse to the last one,
			// since only presence matters to selSameOrigNum.
			Map<String, DynamicObject> origMap = Arrays.stream(origDys)
					.filter(dy -> !HRStringUtils.isEmpty(dy.getString("oldcontract.number")))
					.collect(Collectors.toMap(dy -> dy.getString("oldcontract.number"), dy -> dy, (oldValue, newValue) -> newValue));
			selSameOrigNum(targetMap, origMap, origNumSet);
		}
	}

	/**
	 * 查库看看目标map里面的原合同编号是否已被库中合同引用
	 */
	private void selSameOrigNum( Map<Long, DynamicObject> targetMap, Map<String, DynamicObject> origMap, Set<String> origNumSet) {

		for (Map.Entry<Long, DynamicObject> entry : targetMap.entrySet()) {
			DynamicObject dy = entry.getValue();
			String origincontractnumber = dy.getString("origincontractnumber");
			// Every row citing an original that a stored contract already continues has that
			// number marked, so difDistinct rejects the row.
			if (HRStringUtils.isNotEmpty(origincontractnumber) && origMap.get(origincontractnumber) != null) {
				origNumSet.add(origincontractnumber);
			}
		}
	}

	/**
	 * 判断原合同编号是否存在，若存在是否整个链路前都存在，如果存在，判断日期是否交叉
	 */
	private boolean checkOriIsSelf( String number, Map<String, ContractEntity> contractEntityMap) {

		// Returns false for a number that has no entry in the map.
		if (contractEntityMap.get(number) == null) {
			return false;
		}

		ContractEntity contractEntity = contractEntityMap.get(number);
		DynamicObject dy = contractEntity.getDy();
		String isValid = contractEntity.getIsValid();

		// States "1" (valid) and "2" (invalid) are already settled. Any other state, such as the
		// "0" seeded for unresolved originals, is resolved below by looking the original up among
		// the imported rows.
		if ("1".equals(isValid)) {
			return true;
		}
		if ("2".equals(isValid)) {
			return false;
		}
		if (dy != null) {
			String originContractNumber = dy.getString("origincontractnumber");
			ContractEntity originContractEntity = contractEntityMap.get(originContractNumber);
			// The original is neither a stored contract nor a row in this map. If difDistinct
			// rejected it, the message says it failed validation; otherwise it says it does not
			// exist. Either way the row's entry is replaced with state "2", so the answer is kept
			// for later lookups.
			if (originContractEntity == null) {
				String msg = null;
				if (!HRObjectUtils.isEmpty(failNumberMap.get(originContractNumber))) {
					msg = String.format(Locale.ROOT, ResManager.loadKDString("原合同编号\"%1$s\"校验不通过，请修改;",
							"ContractInitDomainDataService_13", "hr-hlcm-business", new Object[0]), originContractNumber);
				} else {
					msg = String.format(Locale.ROOT, ResManager.loadKDString("原合同编号\"%1$s\"不存在，请修改;",
							"ContractInitDomainDataService_2", "hr-hlcm-business", new Object[0]), originContractNumber);
				}
				ContractEntity contractEntitytmp = new ContractEntity(dy,
						"2", msg);
				contractEntityMap.put(number, contractEntitytmp);
				return false;
			} else if (originContractEntity.getDy().getLong("person_id") != dy.getLong("person_id")) {
				String msg = String.format(Locale.ROOT, ResManager.loadKDString("原合同编号“%1$s”不属于当前员工的合同，请修改;",
						"ContractInitDomainDataService_3", "hr-hlcm-business", new Object[0]), originContractNumber);
				ContractEntity contractEntitytmp = new ContractEntity(dy,
						"2", msg);
				contractEntityMap.put(number, contractEntitytmp);
				return false;
			} else if (originContractEntity.isDealing()) {
				String msg = String.format(Locale.ROOT, ResManager.loadKDString("原合同编号存在相互引用，请修改;",
						"ContractInitDomainDataService_4", "hr-hlcm-business", new Object[0]), originContractNumber);
				ContractEntity contractEntitytmp = new ContractEntity(dy,
						"2", msg);
				contractEntityMap.put(number, contractEntitytmp);
				return false;
			} else {
				// Set before recursing, so a loop back to this original is caught above. The
				// recursion walks the chain toward its first contract.
				originContractEntity.setDealing(true);
				if (!(checkOriIsSelf(originContractNumber, contractEntityMap))) {
					String msg = String.format(Locale.ROOT, ResManager.loadKDString("原合同编号\"%1$s\"校验不通过，请修改;",
							"ContractInitDomainDataService_13", "hr-hlcm-business", new Object[0]), originContractNumber);
					ContractEntity contractEntitytmp = new ContractEntity(dy,
							"2", msg);
					contractEntityMap.put(number, contractEntitytmp);
					return false;
				} else {
					// The original passed, so the row is linked to the original's id through
					// oldcontract and stored as "1" before the date check. The date check
					// downgrades that same entry to "2" in place if the two contracts overlap.
					DynamicObject originContractDy = originContractEntity.getDy();
					if (originContractDy != null) {
						dy.set("oldcontract", originContractDy.getLong("id"));
					}
					ContractEntity contractEntitytmp = new ContractEntity(dy,
							"1", "");
					contractEntityMap.put(number, contractEntitytmp);
					if (originContractDy != null) {
						String msg = checkIsDateCross(originContractDy, dy);
						if (HRStringUtils.isNotEmpty(msg)) {
							contractEntitytmp.setIsValid("2");
							contractEntitytmp.setMsg(msg);
							return false;
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 校验原合同编号是否存在，不存在或者与人员不对应返回错误
	 */
	private Map<String, ContractEntity> validOriNumIsExist( Map<Long, DynamicObject> targetMap, Map<Long, String> failMap, Map<String, DynamicObject> numMap) {
		Map<String, ContractEntity> contractEntityMap = new HashMap<>(targetMap.size());
		for (Map.Entry<Long, DynamicObject> entry : targetMap.entrySet()) {
			DynamicObject value = entry.getValue();
			String originContractNumber = value.getString("origincontractnumber");
			String number = value.getString("number");
			//合同的所属人员ID
			long personId = value.getLong("person_id");
			// Rows without an original are valid at once.
			if (HRStringUtils.isEmpty(originContractNumber)) {
				ContractEntity contractEntity = new ContractEntity(value, "1", "");
				contractEntityMap.put(number, contractEntity);
				continue;
			}
			ContractEntity contractEntity = new ContractEntity();
			// The original is a stored contract. A different owner gives state "2"; the same owner
			// links oldcontract to the stored id, and the row then depends on the date check.
			if (HRStringUtils.isNotEmpty(originContractNumber) && numMap.get(originContractNumber) != null) {
				DynamicObject contractDy = numMap.get(originContractNumber);
				long oldPersonId = contractDy.getLong("person_id");
				if (oldPersonId != personId) {
					contractEntity.setDy(value);
					contractEntity.setIsValid("2");
					contractEntity.setMsg(String.format(Locale.ROOT, ResManager.loadKDString("原合同编号“%1$s”不属于当前员工的合同，请修改;",
							"ContractInitDomainDataService_3", "hr-hlcm-business", new Object[0]), originContractNumber));
				} else {
					value.set("oldcontract", numMap.get(originContractNumber).getLong("id"));
					contractEntity.setDy(value);
					contractEntity.setIsValid("1");
					contractEntity.setMsg("success");
					String msg = checkIsDateCross(contractDy, value);
					if (HRStringUtils.isNotEmpty(msg)) {
						contractEntity.setIsValid("2");
						contractEntity.setMsg(msg);
					}
				}
			} else {
				// The original is not stored, so state "0" leaves it for checkOriIsSelf to find
				// among the imported rows.
				contractEntity.setDy(value);
				contractEntity.setIsValid("0");
				contractEntity.setMsg("");
			}
			contractEntityMap.put(number, contractEntity);
		}
		return contractEntityMap;
	}

	/**
	 * 校验合同之间的日期是否交叉
	 *
	 * @return 错误信息，无交叉时为null
	 */
	private String checkIsDateCross( DynamicObject oriDy, DynamicObject newDy) {
		Date oriStartDate = oriDy.getDate("startdate");
		Date actualEndDate = oriDy.getDate("actualenddate");
		Date endDate = oriDy.getDate("enddate");
		Date startDate = newDy.getDate("startdate");
		String msg = null;
		// With an actual end date, the row crosses when its start is dayBefore the original start.
		// It also crosses when the original actual end is not dayBefore the new start. So the new
		// contract has to begin after the original actually ended.
		if (actualEndDate != null) {
			if (HRDateTimeUtils.dayBefore(startDate, oriStartDate) || !HRDateTimeUtils.dayBefore(actualEndDate, startDate)) {
				msg = String.format(Locale.ROOT, ResManager.loadKDString("该合同与合同编号为\"%1$s\"的合同存在日期交叉，请修改;",
						"ContractInitDomainDataService_11", "hr-hlcm-business", new Object[0]), oriDy.getString("number"));
			}
		} else {
			// Without an actual end date, only the planned end date is compared, and not at all
			// for a changed (CHANGE_SIGNED) original. If the original has neither date, the
			// contracts never count as crossing and null is returned.
			if (endDate != null && !ContractFileSignStatusEnum.CHANGE_SIGNED.getCombKey().equals(oriDy.getString("signstatus")) && !HRDateTimeUtils.dayBefore(endDate, startDate)) {
				msg = String.format(Locale.ROOT, ResManager.loadKDString("该合同与合同编号为\"%1$s\"的合同存在日期交叉，请修改;",
						"ContractInitDomainDataService_11", "hr-hlcm-business", new Object[0]), oriDy.getString("number"));
			}
		}
		return msg;
	}

	/**
	 * 保存前校验：默认校验加合同业务新增校验
	 *
	 * @param targetMap 待处理数据
	 */
	@Override
	protected void saveValid(Map<Long, DynamicObject> targetMap){
		//默认校验
		super.saveValid(targetMap);
		//业务新增校验
		businessNewValid(targetMap);
	}


	/**
	 * 合同业务新增校验
	 *
	 * @param targetMap 待处理数据
	 */
	private void businessNewValid(Map<Long, DynamicObject> targetMap){
		// today is truncated to the day for the start and end comparisons below.
		final Date today = HRDateTimeUtils.truncateDate(new Date());
		final Function<DynamicObject, PosTypePerson> keyFunction = dy -> new PosTypePerson(
				dy.getLong("postype"), dy.getLong("person_id"));
		// Keeps new, contract-type rows that are in force today: started on or before today, and
		// with an actual end date not before today, or failing that an end date not before today.
		// A row with neither end date counts as in force. The kept rows are grouped by position
		// type and person.
		Map<PosTypePerson, List<DynamicObject>> groupMap = targetMap.values().stream()
				.filter(dy -> HRStringUtils.equals(dy.getString("businesstype"), BusinessTypeEnum.NEW.getCombKey()))
				.filter(dy -> HRStringUtils.equals(dy.getString("protocoltype"), ProtocolTypeEnum.CON.getCombKey()))
				.filter(dy -> !HRDateTimeUtils.dayAfter(dy.getDate("startdate"), today))
				.filter(dy -> {
					Date actualEndDate = HRDateTimeUtils.truncateDate(dy.getDate("actualenddate"));
					if (actualEndDate != null) {
						return !actualEndDate.before(today);
					}
					Date endDate = HRDateTimeUtils.truncateDate(dy.getDate("enddate"));
					if (endDate != null) {
						return !endDate.before(today);
					}
					return true;
				})
				.collect(Collectors.groupingBy(keyFunction));
		// 当前导入数据本身存在重复的
		final Set<PosTypePerson> templateKeySet = Sets.newHashSetWithExpectedSize(groupMap.size());
		// 表中存在的
		final Set<PosTypePerson> dbKeySet = Sets.newHashSetWithExpectedSize(groupMap.size());
		Set<PosTypePerson> posTypePersonSet = groupMap.keySet();
		// With no in-force rows, nothing is checked and no query is made.
		if (posTypePersonSet.isEmpty()) {
			return;
		}
		// 导入数据中同一人员+任职类型不可存在多份生效中的新签合同
		groupMap.forEach((key, list) -> {
			// Two or more in-force new rows for one pair means the batch itself holds duplicate
			// active contracts.
			if (list.size() > 1) {
				templateKeySet.add(key);
			}
		});
		// 查询(hlcm_contract)中已经存在的合同信息的条件
		final List<QFilter> filterList = Lists.newArrayListWithExpectedSize(groupMap.size());
		// 按现有导入数据的人员+任职类型组装条件
		posTypePersonSet.forEach(posTypePerson -> filterList.add(
				new QFilter("person", "=", posTypePerson.getPersonId()).and(
						new QFilter("postype", "=", posTypePerson.getPosTypeId()))));
		// A stored contract must be in effect, the current version and of contract type. The
		// per-pair person and position-type conditions are OR-ed together and attached to this
		// filter.
		QFilter statusFilter = new QFilter("contractstatus", "=",
				ContractStatusEnum.STATUS_IN_EFFECT.getCode());
		QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
		QFilter protocolTypeFilter = new QFilter("protocoltype", "=",
				ProtocolTypeEnum.CON.getCombKey());
		QFilter filter = statusFilter.and(versionFilter).and(protocolTypeFilter);
		filterList.stream().reduce((f1, f2) -> f1.or(f2)).ifPresent(orFilter -> filter.and(orFilter));
		// Only postype and person are selected, and each match adds its pair to dbKeySet.
		DynamicObject[] dbContracts = HLCMCommonRepository.queryDynamicObjects("hlcm_contract",
				String.join(",", "postype", "person"), filter);
		for (DynamicObject dbContract : dbContracts) {
			dbKeySet.add(new PosTypePerson(dbContract.getLong("postype.id"), dbContract.getLong("person_id")));
		}
		// 本身存在重复，或者库内存在此 人员+任职类型 的生效中合同,待处理数据移除，并写对应的错误消息
		targetMap.entrySet().removeIf(entry -> {
			DynamicObject dy = entry.getValue();
			// The key is built for every row in targetMap, not only the filtered ones. Any row, a
			// renewal included, is removed when its person and position type match a flagged pair.
			PosTypePerson posTypePerson = keyFunction.apply(dy);
			Long mid = entry.getKey();
			// The in-batch duplicate check comes first, so a row flagged both ways gets only the
			// batch message.
			if (templateKeySet.contains(posTypePerson)) {
				getInitOutParam().addErrorMsg(mid,
						ResManager.loadKDString("系统不可存在多份生效中的劳动合同，请检查人员在引入模板中是否有多份生效中的新签数据。",
								"ContractInitDomainDataService_14", "hr-hlcm-business", new Object[0]));
				return true;
			}
			if (dbKeySet.contains(posTypePerson)) {
				getInitOutParam().addErrorMsg(mid,
						ResManager.loadKDString("系统不可存在多份生效中的劳动合同，请检查人员在系统中是否已存在生效中的合同。",
								"ContractInitDomainDataService_15", "hr-hlcm-business", new Object[0]));
				return true;
			}
			return false;
		});
	}
}
