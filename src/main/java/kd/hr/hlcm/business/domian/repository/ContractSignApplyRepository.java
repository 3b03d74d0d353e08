/*
 * Validation and lookup helpers for contract signing application bills, covering labor contracts,
 * employment protocols and other attached protocols. A caller first loads a person's application
 * bills, current-version contract records and personnel card data through getInfoByEmp or
 * getInfoListByEmp. It then passes those four pieces into the five-argument validators, each of
 * which returns an empty string on pass or a localized message on failure. Other methods query the
 * stores themselves to compare the bill's dates with the old contract, check contract numbers and
 * type categories, decide whether a bill may be terminated or withdrawn, and pick the newest
 * contract with one shared comparator.
 */
package kd.hr.hlcm.business.domian.repository;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.business.utils.ProxyUtils;
import kd.hr.hlcm.common.constants.HLCMBaseConstants;
import kd.hr.hlcm.common.constants.HLCMContractApplyConstants;
import kd.hr.hlcm.common.entity.NoticeEntity;
import kd.hr.hlcm.common.enums.ActivityTaskStatusEnum;
import kd.hr.hlcm.common.enums.BillStatusEnum;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.DateTimeUnitEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.PostypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.hr.hlcm.common.utils.ComboUtils;
import kd.hr.hlcm.common.utils.DateUtil;
import kd.hr.hlcm.common.utils.IDCardUtils;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Stateless apart from its static helpers and constants, so the single shared instance from
 * getInstance can be used from any caller; validators signal success with an empty string
 * (checkEleSign with null) and failure with a ready-to-show localized message.
 */
public class ContractSignApplyRepository {
	private static final Log LOGGER = LogFactory.getLog(ContractSignApplyRepository.class);
	// 视为审核中的单据状态
	private static final Set<String> IN_AUDIT_STATUS = Sets.newHashSet(BillStatusEnum.STATUS_STAGING.getCode(),
			BillStatusEnum.STATUS_RESUBMIT.getCode(), BillStatusEnum.STATUS_SUBMITED.getCode(),
			BillStatusEnum.STATUS_APPROVED.getCode());
	// 处理状态：待提交、处理中
	private static final Set<String> IN_HANDLE_STATUS = Sets.newHashSet(HandleStatusEnum.TOSUBMIT.getCombKey(),
			HandleStatusEnum.PROCESSIN.getCombKey());

	/**
	 * The one instance returned by getInstance; the private constructor below keeps other code
	 * from creating more.
	 */
	private static final ContractSignApplyRepository CONTRACT_SIGN_APPLY_REPOSITORY = new ContractSignApplyRepository();
	/**
	 * 处理状态不可终止的标记
	 */
	private final static String HANDLE_STATUS_NON_TERMINATE_FLAG = "1";
	/**
	 * 流程状态不可终止的标记
	 */
	private final static String PROCESS_STATUS_NON_TERMINATE_FLAG = "2";

	/**
	 * Signing-status value that getOldContract excludes with a "!=" filter, so contracts carrying
	 * it are never picked as the old contract.
	 */
	private static final String SIGN_STATUS_CANCEL = "7";

	private ContractSignApplyRepository() {
	}

	public static ContractSignApplyRepository getInstance() {
		return CONTRACT_SIGN_APPLY_REPOSITORY;
	}

	/**
	 * Shared data helpers for the application bill entity and the contract record entity; several
	 * methods here still create local helpers for the same entity names instead of reusing these.
	 */
	public static final HRBaseServiceHelper CONTRACT_APPLY_HELPER = new HRBaseServiceHelper(
			"hlcm_contractapplybase");
	public static final HRBaseServiceHelper CONTRACT_HELPER = new HRBaseServiceHelper(
			"hlcm_contractsource");

	/**
	 * Ordered list of bill field keys, filled once by the static block below; dotted entries such
	 * as "entryentity.contracttemplate" name fields of an entry row or a referenced object, and
	 * the list is mutable, so any change is seen by every user of it.
	 */
	public static final List<String> FIELD_KEYS = new ArrayList<>();

	static {
		// 单据编号
		FIELD_KEYS.add("billno");
		// 业务类型
		FIELD_KEYS.add("businesstype");
		// 签署状态
		FIELD_KEYS.add("signstatus");
		// 业务状态
		FIELD_KEYS.add("businessstatus");
		// 处理状态
		FIELD_KEYS.add("handlestatus");
		// 业务流程实例ID
		FIELD_KEYS.add("activityins.id");
		// 员工信息（头）
		FIELD_KEYS.add("ermanfile");
		// 合同开始日期
		FIELD_KEYS.add("startdate");
		// 合同结束日期
		FIELD_KEYS.add("enddate");
		// 签订日期
		FIELD_KEYS.add("signeddate");
		// 被续签的原合同
		FIELD_KEYS.add("oldcontract");
		// 协议类型
		FIELD_KEYS.add("protocoltype");
		// 人员
		FIELD_KEYS.add("person.id");
		// 员工姓名
		FIELD_KEYS.add("empname");
		// 员工工号
		FIELD_KEYS.add("empnumber");
		// 期限类型
		FIELD_KEYS.add("periodtype");
		// 编号
		FIELD_KEYS.add("number");
		// 合同期限
		FIELD_KEYS.add("period");
		// 试用期
		FIELD_KEYS.add("probationperiod");
		// 试用期单位
		FIELD_KEYS.add("probationunit");
		// 试用期限
		FIELD_KEYS.add("probationperiodunit");
		// 劳动合同编号
		FIELD_KEYS.add("contractnumber");
		//合同使用开始日期
		FIELD_KEYS.add("usestartdate");
		//用工类型
		FIELD_KEYS.add("postype");
		//合同期限单位
		FIELD_KEYS.add("periodunit");
		// 签署方式
		FIELD_KEYS.add("signway");
		// 实际签署机构
		FIELD_KEYS.add("actualsigncompany");
		// 合同模板
		FIELD_KEYS.add("entryentity.contracttemplate");
		// 文本历史
		FIELD_KEYS.add("entryentity.texthis");
	}

	/**
	 * 获取员工和业务的信息
	 * 
	 * @param dynamicObject
	 * @return
	 */
	public List<Object> getInfoByEmp(DynamicObject dynamicObject) {
		// Result is a positional list whose order the callers rely on: index 0 the person's
		// application bills, 1 their current-version contract records, 2 the ermanfile object, 3
		// its card field map; these are the last four arguments the five-argument validators
		// expect.
		List<Object> resultData = new ArrayList<>();
		DynamicObject erManFile = dynamicObject.getDynamicObject("ermanfile");
		long personId = erManFile.getLong("person.id");
		QFilter personFilter = new QFilter("person", "=", personId);
		QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");

		HRBaseServiceHelper applyHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
		HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");

		// Application bills are not limited to a version, so every bill of the person comes back,
		// including the one being validated; the validators exclude it by comparing ids.
		List<DynamicObject> applyObjects = Arrays.asList(applyHelper.query(
				"ermanorg,billno,protocoltype,billstatus,handlestatus,postype,businesstype,person.id",
				new QFilter[] { personFilter }));
		// Contract records are limited to the current version, which is why the later
		// iscurrentversion checks in the validators always pass for this data.
		List<DynamicObject> contractObjects = Arrays
				.asList(contractHelper.query(
						"protocoltype,contractstatus,iscurrentversion,postype,signstatus,initstatus,startdate,enddate,number,businesstype,person.id",
						new QFilter[] { personFilter, versionFilter}));
		// The card field map supplies "postype_id" and "startdate", which the validators compare
		// with the contract records and the bill.
		Map<String, Object> erManFileInfo = IHSPMFileService.getInstance()
				.getCardFieldByErManFileId((Long) erManFile.getPkValue());

		resultData.add(applyObjects);
		resultData.add(contractObjects);
		resultData.add(erManFile);
		resultData.add(erManFileInfo);
		return resultData;
	}

	/**
	 * 获取员工和业务的信息-批量
	 * 
	 * @param dynamicObjects
	 * @return
	 */
	public Map<DynamicObject, List<Object>> getInfoListByEmp(List<DynamicObject> dynamicObjects) {
		// Batch form of getInfoByEmp: it issues one query per entity for all bills and then splits
		// the rows by person, keyed by the bill object itself so each bill gets its own four-part
		// list in the same order as getInfoByEmp.
		Map<DynamicObject, List<Object>> resultMap = new HashMap<>();
		// A set, so several bills of the same person add that person to the "in" filter only once.
		Set<Long> personIds = dynamicObjects.stream()
				.map(dy -> dy.getLong("ermanfile.person.id")).collect(Collectors.toSet());
		List<Long> erManFileIds = dynamicObjects.stream()
				.map(dy -> dy.getLong("ermanfile.id"))
				.collect(Collectors.toList());

		QFilter personFilter = new QFilter("person", "in", personIds);
		QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");

		HRBaseServiceHelper applyHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
		HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");

		List<DynamicObject> applyObjects = Arrays.asList(applyHelper.query(
				"billno,protocoltype,billstatus,handlestatus,postype,businesstype,empnumber,person.id",
				new QFilter[] { personFilter }));
		// Grouping by person id lets each bill look up its person's rows without a further query;
		// persons with no rows are simply absent from the map.
		Map<Long, List<DynamicObject>> applyObjectMap = applyObjects.stream()
				.collect(Collectors.groupingBy(dy -> dy.getLong("person.id")));
		List<DynamicObject> contractObjects = Arrays.asList(contractHelper.query(
				"protocoltype,contractstatus,iscurrentversion,postype,signstatus,initstatus,startdate,enddate,number,businesstype,empnumber,person.id",
				new QFilter[] { personFilter, versionFilter}));
		Map<Long, List<DynamicObject>> contractObjectMap = contractObjects.stream()
				.collect(Collectors.groupingBy(dy -> dy.getLong("person.id")));
		List<Map<String, Object>> erManFileInfos = IHSPMFileService.getInstance().getAllCardFieldByErManFileIds(erManFileIds);
		// Collectors.toMap throws IllegalStateException if the card service returns two entries
		// with the same "id", so the service must give one entry per ermanfile.
		Map<Long, Map<String, Object>> erManFileInfoMap = erManFileInfos.stream().collect(Collectors
				.toMap(erManFileInfo -> Long.valueOf(erManFileInfo.get("id").toString()),
						erManFileInfo -> erManFileInfo));

		// 按单据组装申请单、合同、员工档案信息
		dynamicObjects.forEach(dy -> {
			// Each bill gets a new list, so the lists in the result map are never shared between
			// bills.
			List<Object> resultData = new ArrayList<>();
			long personId = dy.getLong("person.id");
			// A person with no application bills or no contracts gets an empty list rather than
			// null, so validators can stream it without a null check.
			resultData.add(Optional.ofNullable(applyObjectMap.get(personId)).orElseGet(ArrayList::new));
			resultData.add(Optional.ofNullable(contractObjectMap.get(personId)).orElseGet(ArrayList::new));
			DynamicObject erManFile = dy.getDynamicObject("ermanfile");
			resultData.add(erManFile);
			// A missing card entry becomes an empty map, which turns every "postype_id" lookup
			// into the string "null" and so makes the post-type conditions fail.
			resultData.add(Optional
					.ofNullable(erManFileInfoMap.get(Long.valueOf(erManFile.getLong("id"))))
					.orElseGet(HashMap::new));
			resultMap.put(dy, resultData);
		});
		return resultMap;
	}

	/**
	 * 是否有进行中的劳动合同申请
	 */
	public String isContractInValueValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
			List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		// Looks for another labor-contract bill of the same person whose bill status is one of the
		// in-audit codes and whose handling status is to-submit or processing, with the same post
		// type as the card; the first match blocks the new application.
		Optional<DynamicObject> first = applyObjects.stream().filter(applyObject -> {
			boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(),
					applyObject.getString("protocoltype"));
			boolean billStatus = IN_AUDIT_STATUS.contains(applyObject.getString("billstatus"));
			boolean handlestatus = IN_HANDLE_STATUS.contains(applyObject.getString("handlestatus"));
			// Excludes the bill being validated, so re-saving or resubmitting it does not find
			// itself as the conflicting bill.
			boolean idequals = !HRStringUtils.equals(dynamicObject.getString("id"), applyObject.getString("id"));
			// String.valueOf on a missing "postype_id" gives the text "null", which matches no
			// post-type id, so a card without a post type never produces a conflict here.
			boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")), applyObject.getString("postype.id"));
			return protocoltype && billStatus && handlestatus && idequals && postypeequals;
		}).findFirst();
		// The message names the conflicting bill's business type and number, and describes the
		// attempted application as the current bill's protocol type name followed by its business
		// type name.
		if (first.isPresent()) {
			String businessTypeName = BusinessTypeEnum.getValueByKey(
					first.get().getString("businesstype"));
			String billNo = first.get().getString("billno");
			String protocolType = dynamicObject.getString("protocoltype");
			String protocolTypeDesc = ProtocolTypeEnum.loadKDStringByKey(protocolType);
			String businessType = dynamicObject.getString("businesstype");
			String businessTypeDesc = BusinessTypeEnum.getValueByKey(businessType);
			String billDesc = protocolTypeDesc.concat(businessTypeDesc);
			return String.format(Locale.ROOT,
					ResManager.loadKDString("检测到%1$s已有进行中的劳动合同%2$s申请，单据编码为%3$s，不可再发起%4$s申请。",
							"ContractSignApplyRepository_0", "hr-hlcm-business"),
					erManFile.getString("name"), businessTypeName,
					billNo, billDesc);
		}
		// No conflicting bill found.
		return "";
	}

	/**
	 * 是否存在劳动合同档案
	 */
	public String isContractExistValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
			List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		// Passes only if the person has a current-version labor contract record with initstatus
		// "2" whose post type matches the card; the other arguments are accepted only to share the
		// common validator signature.
		Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
			boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(),
					contract.getString("protocoltype"));
			boolean iscurrentversion = contract.getBoolean("iscurrentversion");
			boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")), 
					contract.getString("postype.id"));
			// Only records whose initstatus equals the literal "2" count as existing contract
			// files.
			boolean initstatus = HRStringUtils.equals(contract.getString("initstatus"), "2");
			return protocoltype && iscurrentversion && postypeequals && initstatus;
		}).findAny();
		// Absence is the error here, the reverse of most validators in this class.
		if (!any.isPresent()) {
			String businessType = dynamicObject.getString("businesstype");
			return String.format(Locale.ROOT,
					ResManager.loadKDString("检测到%1$s无劳动合同档案，不可发起劳动合同%2$s申请。",
							"ContractSignApplyRepository_1", "hr-hlcm-business"),
					erManFile.getString("name"), BusinessTypeEnum.getValueByKey(businessType));
		}
		return "";
	}

	/**
	 * 是否存在用工协议记录
	 */
	public String isEmpProtocolExistValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
			List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		// Same shape as isContractExistValidate but for employment-protocol records; the post-type
		// id is read once outside the stream instead of once per record.
		String posTypeId = String.valueOf(erManFileInfo.get("postype_id"));
		Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
			boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),
					contract.getString("protocoltype"));
			boolean iscurrentversion = contract.getBoolean("iscurrentversion");
			boolean postypeequals = HRStringUtils.equals(posTypeId,
					contract.getString("postype.id"));
			boolean initstatus = HRStringUtils.equals("2", contract.getString("initstatus"));
			return protocoltype && iscurrentversion && postypeequals && initstatus;
		}).findAny();
		if (!any.isPresent()) {
			String businessType = dynamicObject.getString("businesstype");
			return String.format(Locale.ROOT,
					ResManager.loadKDString("检测到%1$s无用工协议记录，不可发起用工协议%2$s申请。",
							"ContractSignApplyRepository_2", "hr-hlcm-business"),
					erManFile.getString("name"), BusinessTypeEnum.getValueByKey(businessType));
		}
		return "";
	}

	/**
	 * 最新的劳动合同档案是否已失效
	 */
	public String isContractNewestValueValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
			List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		// Among matching labor-contract records it takes the maximum by buildNewestComparator
		// (contract status, then start date, then id) and fails only if that newest one has the
		// no-effect status; no matching record passes.
		Optional<DynamicObject> newestContract = contractObjects.stream().filter(contract -> {
			boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(),
					contract.getString("protocoltype"));
			boolean iscurrentversion = contract.getBoolean("iscurrentversion");
			boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")), contract.getString("postype.id"));
			boolean initstatus = HRStringUtils.equals(contract.getString("initstatus"), "2");
			return protocoltype && iscurrentversion && postypeequals && initstatus ;
		}).max(buildNewestComparator());
		// When an older record is no longer in effect but a later one is, the comparator picks the
		// later one and the check passes.
		if (newestContract.isPresent()) {
			String businessType = dynamicObject.getString("businesstype");
			String contractStatus = newestContract.get().getString("contractstatus");
			if (HRStringUtils.equals(ContractStatusEnum.STATUS_NO_EFFECT.getCode(), contractStatus)) {
				return String.format(Locale.ROOT,
						ResManager.loadKDString("检测到%1$s当前最新的劳动合同档案已失效，不可发起劳动合同%2$s申请。",
								"ContractSignApplyRepository_3", "hr-hlcm-business"),
						erManFile.getString("name"), BusinessTypeEnum.getValueByKey(businessType));
			}
		}
		return "";
	}

	/**
	 * 是否存在最新用工协议记录为已失效
	 */
	public String isProtocolNewestValueValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
			List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		// Employment-protocol counterpart of isContractNewestValueValidate, with the same
		// newest-record selection and the same no-effect failure condition.
		String postypeId = String.valueOf(erManFileInfo.get("postype_id"));
		Optional<DynamicObject> newestContract = contractObjects.stream().filter(contract -> {
			boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),
					contract.getString("protocoltype"));
			boolean iscurrentversion = contract.getBoolean("iscurrentversion");
			boolean postypeequals = HRStringUtils.equals(postypeId,
					contract.getString("postype.id"));
			boolean initstatus = HRStringUtils.equals("2", contract.getString("initstatus"));
			return protocoltype && iscurrentversion && postypeequals && initstatus;
		}).max(buildNewestComparator());
		if (newestContract.isPresent()) {
			String businessType = dynamicObject.getString("businesstype");
			String contractStatus = newestContract.get().getString("contractstatus");
			if (HRStringUtils.equals(ContractStatusEnum.STATUS_NO_EFFECT.getCode(), contractStatus)) {
				return String.format(Locale.ROOT,
						ResManager.loadKDString("检测到%1$s当前最新的用工协议记录已失效，不可发起用工协议%2$s申请。",
								"ContractSignApplyRepository_4", "hr-hlcm-business"),
						erManFile.getString("name"), BusinessTypeEnum.getValueByKey(businessType));
			}
		}
		return "";
	}

	/**
	 * 是否已有待生效的劳动合同
	 */
	public String isContractToBeValueValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
			List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		// Fails when a pending labor contract record exists for the same post type; the message
		// describes the attempted application by the bill's own protocol type and business type
		// names.
		Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
			boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(),
					contract.getString("protocoltype"));
			boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_PENDING.getCode(),
					contract.getString("contractstatus"));
			boolean iscurrentversion = contract.getBoolean("iscurrentversion");
			boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")), 
					contract.getString("postype.id"));
			boolean initstatus = HRStringUtils.equals(contract.getString("initstatus"), "2");
			return protocoltype && contractstatus && iscurrentversion && postypeequals && initstatus;
		}).findAny();
		if (any.isPresent()) {
			String protocolType = dynamicObject.getString("protocoltype");
			String protocolTypeDesc = ProtocolTypeEnum.loadKDStringByKey(protocolType);
			String businessType = dynamicObject.getString("businesstype");
			String applyDesc = protocolTypeDesc.concat(BusinessTypeEnum.getValueByKey(businessType));
			return String.format(Locale.ROOT,
					ResManager.loadKDString("检测到%1$s已有待生效的劳动合同档案，不可发起%2$s申请。",
							"ContractSignApplyRepository_5", "hr-hlcm-business"),
					erManFile.getString("name"), applyDesc);
		}
		return "";
	}

	/**
	 * 是否已有生效中的劳动合同
	 */
	public String isContractValuingValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
			List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		// Same conditions as isContractToBeValueValidate except that the record must be in effect
		// rather than pending.
		Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
			boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(),
					contract.getString("protocoltype"));
			boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_IN_EFFECT.getCode(),
					contract.getString("contractstatus"));
			boolean iscurrentversion = contract.getBoolean("iscurrentversion");
			boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")), 
					contract.getString("postype.id"));
			boolean initstatus = HRStringUtils.equals(contract.getString("initstatus"), "2");
			return protocoltype && contractstatus && iscurrentversion && postypeequals && initstatus;
		}).findAny();
		if (any.isPresent()) {
			String protocolType = dynamicObject.getString("protocoltype");
			String protocolTypeDesc = ProtocolTypeEnum.loadKDStringByKey(protocolType);
			String businessType = dynamicObject.getString("businesstype");
			String applyDesc = protocolTypeDesc.concat(BusinessTypeEnum.getValueByKey(businessType));
			return String.format(Locale.ROOT,
					ResManager.loadKDString("检测到%1$s已有生效中的劳动合同档案，不可发起%2$s申请。",
							"ContractSignApplyRepository_6", "hr-hlcm-business"),
					erManFile.getString("name"), applyDesc);
		}
		return "";
	}

	/**
	 * 是否有进行中的用工协议
	 */
	public String isProtocolInValueValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
			List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		// Blocks a labor-contract action while an employment-protocol bill of the same post type
		// is still in audit and handling, but only if that bill's business type is new, cancel or
		// stop.
		Optional<DynamicObject> first = applyObjects.stream().filter(applyObject -> {
			boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),
					applyObject.getString("protocoltype"));
			boolean billStatus = IN_AUDIT_STATUS.contains(applyObject.getString("billstatus"));
			boolean handlestatus = IN_HANDLE_STATUS.contains(applyObject.getString("handlestatus"));
			boolean idequals = !HRStringUtils.equals(dynamicObject.getString("id"), applyObject.getString("id"));
			boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id"))  , applyObject.getString("postype.id"));
			// Bills of other business types (for example renew or change) do not block here.
			List<String> businessTypeList = Arrays.asList(BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey());
			boolean businesstype = businessTypeList.contains(applyObject.getString("businesstype"));
			return protocoltype && billStatus && handlestatus && idequals && postypeequals && businesstype;
		}).findFirst();
		if (first.isPresent()) {
			String businessType = dynamicObject.getString("businesstype");
			String businessTypeName = BusinessTypeEnum.getValueByKey(
					first.get().getString("businesstype"));
			String billNo = first.get().getString("billno");
			return String.format(Locale.ROOT,
					ResManager.loadKDString("检测到%1$s已有进行中的用工协议%2$s申请，单据编码为%3$s，不可再发起劳动合同%4$s申请。",
							"ContractSignApplyRepository_7", "hr-hlcm-business"),
					erManFile.getString("name"), businessTypeName,
					billNo, BusinessTypeEnum.getValueByKey(businessType));
		}
		return "";
	}

	/**
	 * 已有进行中的用工协议
	 */
	public String isEmpProtocolOnValueValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
			List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		// Like isProtocolInValueValidate but with no business-type restriction, so any in-progress
		// employment-protocol bill of the same post type blocks a further employment-protocol
		// application.
		Optional<DynamicObject> first = applyObjects.stream().filter(applyObject -> {
			boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),
					applyObject.getString("protocoltype"));
			boolean billStatus = IN_AUDIT_STATUS.contains(applyObject.getString("billstatus"));
			boolean handlestatus = IN_HANDLE_STATUS
					.contains(applyObject.getString("handlestatus"));
			boolean idequals = !HRStringUtils.equals(dynamicObject.getString("id"),
					applyObject.getString("id"));
			boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")), 
					applyObject.getString("postype.id"));
			return protocoltype && billStatus && handlestatus && idequals && postypeequals;
		}).findFirst();
		if (first.isPresent()) {
			String businessTypeName = BusinessTypeEnum.getValueByKey(
					first.get().getString("businesstype"));
			String billNo = first.get().getString("billno");
			String businessType = dynamicObject.getString("businesstype");
			return String.format(Locale.ROOT,
					ResManager.loadKDString("检测到%1$s已有进行中的用工协议%2$s申请，单据编码为%3$s，不可再发起用工协议%4$s申请。",
							"ContractSignApplyRepository_8", "hr-hlcm-business"),
					erManFile.getString("name"), businessTypeName,
					billNo, BusinessTypeEnum.getValueByKey(businessType));
		}
		return "";
	}

	/**
	 * 固定合同期限：提交前校验合同结束日期、合同期限必填
	 * 
	 * @param dynamicObject
	 * @return
	 */
	public String isFixedRequiredField(DynamicObject dynamicObject) {
		// Applies only when the period type is the fixed-term type; for any other or missing
		// period type the method returns an empty string.
		DynamicObject periodtype = dynamicObject.getDynamicObject("periodtype");
		if (!HRObjectUtils.isEmpty(periodtype)) {
			Object periodTypeId = periodtype.getPkValue();
			// The period type's primary key is compared as a Long, so the enum's id is boxed the
			// same way before the comparison.
			if (Objects.equals(Long.valueOf(ContractPeriodTypeEnum.FIXED.getPkId()), periodTypeId)) {
				StringBuilder errMsg = new StringBuilder(ResManager.loadKDString("请按要求填写",
						"ContractSignApplyRepository_47", "hr-hlcm-business"));
				List<String> errFields = Lists.newArrayListWithExpectedSize(2);
				// The outer condition decides whether any field is missing; the short-circuit
				// order matters, because getBigDecimal is only reached when "period" is present.
				if (HRObjectUtils.isEmpty(dynamicObject.get("enddate"))
						|| HRObjectUtils.isEmpty(dynamicObject.get("period"))
						|| dynamicObject.getBigDecimal("period").compareTo(BigDecimal.ZERO) == 0) {
					if (HRObjectUtils.isEmpty(dynamicObject.get("enddate"))) {
						errFields.add(ResManager.loadKDString("“合同结束日期”",
								"ContractSignApplyRepository_48", "hr-hlcm-business"));
					}
					if (HRObjectUtils.isEmpty(dynamicObject.get("period"))
							|| dynamicObject.getBigDecimal("period").compareTo(BigDecimal.ZERO) == 0) {
						errFields.add(ResManager.loadKDString("“合同期限”",
								"ContractSignApplyRepository_49", "hr-hlcm-business"));
					}
					// With both fields missing the result is the prefix followed by the two field
					// names joined by "、"; with one missing only that name follows the prefix.
					return errMsg.append(String.join("、" , errFields)).toString();
				}
			}
		}
		return "";
	}

	/**
	 * 是否有待生效的用工协议
	 */
	public String isProtocolToBeValueValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
			List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		
		// Employment-protocol counterpart of isContractToBeValueValidate: fails when a pending
		// protocol record with initstatus "2" matches the card's post type.
		Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
			boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),
					contract.getString("protocoltype"));
			boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_PENDING.getCode(),
					contract.getString("contractstatus"));
			boolean iscurrentversion = contract.getBoolean("iscurrentversion");
			boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")), 
					contract.getString("postype.id"));
			boolean initstatus = HRStringUtils.equals("2", contract.getString("initstatus"));
			return protocoltype && contractstatus && iscurrentversion && postypeequals && initstatus;
		}).findAny();
		if (any.isPresent()) {
			String businessType = dynamicObject.getString("businesstype");
			String protocoltype = dynamicObject.getString("protocoltype");
			String protocolTypeDesc = ProtocolTypeEnum.loadKDStringByKey(protocoltype);
			String applyDesc = protocolTypeDesc.concat(BusinessTypeEnum.getValueByKey(businessType));
			return String.format(Locale.ROOT,
					ResManager.loadKDString("检测到%1$s已有待生效的用工协议记录，不可发起%2$s申请。",
							"ContractSignApplyRepository_9", "hr-hlcm-business"),
					erManFile.getString("name"), applyDesc);
		}
		return "";
	}

	/**
	 * 是否有生效中的用工协议
	 */
	public String isProtocolValuingValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
			List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
			boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),
					contract.getString("protocoltype"));
			boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_IN_EFFECT.getCode(),
					contract.getString("contractstatus"));
			boolean iscurrentversion = contract.getBoolean("iscurrentversion");
			boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")), 
					contract.getString("postype.id"));
			boolean initstatus = HRStringUtils.equals("2", contract.getString("initstatus"));
			return protocoltype && contractstatus && iscurrentversion && postypeequals && initstatus;
		}).findAny();
		if (any.isPresent()) {
			String businessType = dynamicObject.getString("businesstype");
			return String.format(Locale.ROOT,
					ResManager.loadKDString("检测到%1$s已有生效中的用工协议记录，不可发起用工协议%2$s申请。",
							"ContractSignApplyRepository_10", "hr-hlcm-business"),
					erManFile.getString("name"), BusinessTypeEnum.getValueByKey(businessType));
		}
		return "";
	}

	/**
	 * 是否有待生效或生效中的用工协议
	 */
	public String isProtocolToBeValueOrValuingValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
			List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		// Accepts both pending and in-effect employment-protocol records and, unlike the
		// neighbouring checks, has no initstatus condition; the message carries the matching
		// record's number.
		Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
			boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),
					contract.getString("protocoltype"));
			List<String> contractstatusList = Arrays.asList(ContractStatusEnum.STATUS_PENDING.getCode(), ContractStatusEnum.STATUS_IN_EFFECT.getCode());
			boolean contractstatus = contractstatusList.contains(contract.getString("contractstatus"));
			boolean iscurrentversion = contract.getBoolean("iscurrentversion");
			boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")), 
					contract.getString("postype.id"));
			return protocoltype && contractstatus && iscurrentversion && postypeequals;
		}).findAny();
		// findAny may return any matching record, so with several matches the number shown is not
		// tied to a particular one.
		if (any.isPresent()) {
			return String.format(Locale.ROOT,
					ResManager.loadKDString("检测到%1$s已有生效中/待生效的用工协议记录，合同编码为%2$s，不可发起劳动合同续签申请。",
							"ContractSignApplyRepository_11", "hr-hlcm-business"),
					erManFile.getString("name"), any.get().getString("number"));
		}
		return "";
	}

	/**
	 * 申请单的合同日期是否与用工协议交叉
	 *
	 * @param dynamicObject
	 * @return
	 */
	public String isProtocolCrossValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
			List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		// Collects the person's current pending or in-effect employment-protocol records with
		// initstatus "2", for any post type, and delegates the overlap test to checkDateCross.
		DynamicObject[] contractDys = contractObjects.stream().filter(contract -> {
			boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),
					contract.getString("protocoltype"));
			List<String> contractstatusList = Arrays.asList(ContractStatusEnum.STATUS_PENDING.getCode(), ContractStatusEnum.STATUS_IN_EFFECT.getCode());
			boolean contractstatus = contractstatusList.contains(contract.getString("contractstatus"));
			boolean iscurrentversion = contract.getBoolean("iscurrentversion");
			boolean initstatus = HRStringUtils.equals(contract.getString("initstatus"), "2");
			return protocoltype && contractstatus && iscurrentversion && initstatus;
		}).toArray(DynamicObject[]::new);

		// 检测日期是否交叉
		String errorMsg = checkDateCross(erManFile.getString("name"), contractDys, dynamicObject,
				ProtocolTypeEnum.YG.getCombKey());
		// checkDateCross already returns an empty string on pass, so this branch returns its
		// message unchanged.
		if (!HRStringUtils.isEmpty(errorMsg)) {
			return errorMsg;
		}
		return "";
	}

	/**
	 * 申请单的合同日期是否与劳动合同交叉
	 *
	 * @param dynamicObject
	 * @return
	 */
	public String isContractCrossValidate(DynamicObject dynamicObject) {
		// Unlike the list-based validators this one queries the contract store itself:
		// current-version labor contracts of the person that are pending or in effect.
		DynamicObject erManFile = dynamicObject.getDynamicObject("ermanfile");
		long personId = dynamicObject.getLong("person.id");
		QFilter personFilter = new QFilter("person", "=", personId);
		QFilter statusFilter = new QFilter("contractstatus", "in",
				Arrays.asList(ContractStatusEnum.STATUS_PENDING.getCode(), ContractStatusEnum.STATUS_IN_EFFECT.getCode()));
		QFilter protocolTypeFilter = new QFilter("protocoltype", "=",
				ProtocolTypeEnum.CON.getCombKey());
		QFilter isCurFilter = new QFilter("iscurrentversion", "=", "1");
		// Only startdate, enddate and number are loaded because checkDateCross reads no other
		// fields.
		DynamicObject[] contractDys = CONTRACT_HELPER.queryOriginalArray("startdate,enddate,number",
				new QFilter[] { personFilter, protocolTypeFilter, statusFilter, isCurFilter });

		// 检测日期是否交叉
		String errorMsg = checkDateCross(erManFile.getString("name"), contractDys, dynamicObject,
				ProtocolTypeEnum.CON.getCombKey());
		if (!HRStringUtils.isEmpty(errorMsg)) {
			return errorMsg;
		}
		return "";
	}

	/**
	 * 以申请单的【合同开始日期】、【合同结束日期】校验与已有合同的日期是否交叉
	 *
	 * @param name
	 *            员工
	 * @param contractDys
	 *            校验数组
	 * @param applyDy
	 *            申请单对象
	 * @param protocolType
	 *            协议类型
	 * @return
	 */
	private String checkDateCross(String name, DynamicObject[] contractDys, DynamicObject applyDy,
			String protocolType) {
		// 申请开始日期、结束时间
		Date applyStartDate = applyDy.getDate("startdate");
		// The end date may be null and is passed on as is; only a missing start date skips the
		// whole check.
		Date applyEndDate = applyDy.getDate("enddate");
		LOGGER.info("ContractSignApplyRepository.checkDateCross applyStartDate:{},applyEndDate:{}", applyStartDate,
				applyEndDate);
		// 申请合同开始日期为空时不校验
		if (HRObjectUtils.isEmpty(applyStartDate)) {
			// A bill without a start date cannot overlap anything, so no contract is checked.
			return "";
		}

		// Stops at the first overlapping contract, so only one conflicting contract number is
		// reported even if several overlap.
		for (DynamicObject contract : contractDys) {
			// 已有合同开始日期、结束时间
			Date contractStartDate = contract.getDate("startdate");
			Date contractEndDate = contract.getDate("enddate");
			// DateUtil.isInterSection decides the overlap for the two date ranges, with either end
			// date possibly null.
			boolean isCross = DateUtil.isInterSection(applyStartDate, applyEndDate, contractStartDate, contractEndDate);
			if (isCross) {
				// The protocol type only selects the message wording; a type other than the three
				// listed produces no message even when dates overlap, and the loop moves on.
				if (HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), protocolType)) {
					return String.format(Locale.ROOT, ResManager.loadKDString(
							"检测到%1$s的合同开始日期、合同结束日期与劳动合同档案中合同编号为%2$s的合同开始日期、结束日期存在交叉，请调整。",
							"ContractSignApplyRepository_12", "hr-hlcm-business"), name,
							contract.getString("number"));
				} else if (HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), protocolType)) {
					return String.format(Locale.ROOT, ResManager.loadKDString(
							"检测到%1$s的合同开始日期、合同结束日期与用工协议记录中合同编号为%2$s的合同开始日期、结束日期存在交叉，请调整。",
							"ContractSignApplyRepository_13", "hr-hlcm-business"), name,
							contract.getString("number"));
				}else if(HRStringUtils.equals(ProtocolTypeEnum.FS.getCombKey(), protocolType)){
					return String.format(Locale.ROOT, ResManager.loadKDString(
							"检测到%1$s的合同开始日期、合同结束日期与其他附属协议记录中合同编号为%2$s的合同开始日期、结束日期存在交叉，请调整。",
							"ContractSignApplyRepository_14", "hr-hlcm-business"), name,
							contract.getString("number"));
				}
			}
		}
		// No contract overlaps the bill's dates.
		return "";
	}

	/**
	 * 合同结束日期不能早于合同开始日期
	 * 
	 * @param dynamicObject
	 * @return
	 */
	public String isDateStartEndValidate(DynamicObject dynamicObject) {
		// Both dates must be present; with either missing the check is skipped.
		Date startDate = dynamicObject.getDate("startdate");
		Date endDate = dynamicObject.getDate("enddate");
		// 都不为空时，才进行比较
		if (!(HRObjectUtils.isEmpty(endDate) || HRObjectUtils.isEmpty(startDate))) {
			// Equal dates pass, because only an end strictly earlier than the start is rejected.
			if (endDate.compareTo(startDate) < 0) {
				return ResManager.loadKDString("合同开始日期不能晚于合同结束日期。",
						"ContractSignApplyRepository_15", "hr-hlcm-business");
			}
		}
		return "";
	}

	/**
	 * 合同开始日期不能早于用工开始日期
	 *
	 * @param startDate
	 * @param useStartDate
	 * @return result
	 */
	public String checkEmpContractUseStartDate(Date startDate, Date useStartDate) {
		// The check runs only when ProxyUtils.isNewNeedCheckUseDate() is on and both dates are
		// present.
		if (ProxyUtils.isNewNeedCheckUseDate() && !HRObjectUtils.isEmpty(startDate) && !HRObjectUtils.isEmpty(useStartDate)) {
			// dateDiff in days from the use start date to the contract start date; a negative
			// value means the contract starts before the use start date.
			long dateDiff = HRDateTimeUtils.dateDiff("d", useStartDate, startDate);
			if (dateDiff < 0) {
				return ResManager.loadKDString("合同开始日期不能早于用工开始日期。",
						"ContractSignApplyRepository_27",
						"hr-hlcm-business");
			}
		}
		return "";
	}

	/**
	 * 预计签订日期不能晚于合同结束日期 排除不固定期限的控制
	 * 
	 * @param dynamicObject
	 * @return
	 */
	public String isDateEndSignValidate(DynamicObject dynamicObject) {
		// Compares the expected signing date with the contract end date, skipping the check when
		// either date or the period type is missing or when the period is null or zero.
		Date endDate = dynamicObject.getDate("enddate");
		Date signDate = dynamicObject.getDate("signeddate");
		BigDecimal period = dynamicObject.getBigDecimal("period");
		DynamicObject periodTypeDy = dynamicObject.getDynamicObject("periodtype");
		// The zero-period skip means a bill whose period has not been calculated yet is never
		// rejected here.
		if (!(HRObjectUtils.isEmpty(endDate) || HRObjectUtils.isEmpty(signDate)) && !HRObjectUtils.isEmpty(periodTypeDy)
				&& period != null && BigDecimal.ZERO.compareTo(period) != 0) {
			// 都不为空时，才进行比较
			if (signDate.after(endDate) && !Objects.equals(periodTypeDy.getPkValue(),
					Long.valueOf(ContractPeriodTypeEnum.NONFIXED.getPkId()))) {
				return String.format(Locale.ROOT,
						ResManager.loadKDString("合同预计签订日期不能晚于合同结束日期%1$s，请修改。",
								"ContractSignApplyRepository_16", "hr-hlcm-business"),
						HRDateTimeUtils.formatDate(endDate));
			}
		}
		return "";
	}

	/**
	 * 原合同不为空时，才判断以下校验
	 * 
	 * @param dynamicObject
	 * @return
	 */
	public ImmutablePair<Boolean, String> isDateStartOldEndValidate(DynamicObject dynamicObject) {
		// Returns a pair: left false means a blocking error with its message, left true with a
		// non-empty message means a warning only, and true with an empty string means pass.
		DynamicObject oldContract = dynamicObject.getDynamicObject("oldcontract");
		if (HRObjectUtils.isEmpty(oldContract)) {
			LOGGER.info("oldContract isEmpty");
			return ImmutablePair.of(true, "");
		}
		Date startDate = dynamicObject.getDate("startdate");
		Date oldEndDate = oldContract.getDate("enddate");
		// Missing dates cannot be compared, so the bill passes.
		if (HRObjectUtils.isEmpty(startDate) || HRObjectUtils.isEmpty(oldEndDate)) {
			return ImmutablePair.of(true, "");
		}

		// The rule depends on the old contract's status: a no-longer-effective contract is
		// measured from its actual end date, any other status from its planned dates.
		String contractStatus = oldContract.getString("contractstatus");
		if (HRStringUtils.equals(ContractStatusEnum.STATUS_NO_EFFECT.getCode(), contractStatus)) {
			// 原合同已失效，校验合同开始日期是否为【实际结束日期】的【第二天】
			Date oldActualEndDate = oldContract.getDate("actualenddate");
			// For a no-effect old contract the start date must be exactly the day after the actual
			// end date; DateUtils.isSameDay ignores the time of day.
			Date nextDay = HRDateTimeUtils.getNextDay(oldActualEndDate);
			if (!DateUtils.isSameDay(nextDay, startDate)) {
				String errorTip = ResManager.loadKDString("续签合同的开始日期日期必须为原合同实际结束日期的第二天“%s”，请修改",
						"ContractSignApplyRepository_52", "hr-hlcm-business",
						HRDateTimeUtils.formatDate(nextDay));
				return ImmutablePair.of(false, errorTip);
			}
		} else {
			// 合同开始日期比原合同的合同开始日期要晚
			Date oldStartDate = oldContract.getDate("startdate");
			// For any other status the start date must fall after the old contract's start date,
			// otherwise the pair carries a blocking error.
			if (!HRDateTimeUtils.dayAfter(startDate, oldStartDate)) {
				String errorTip = String.format(Locale.ROOT,
						ResManager.loadKDString("合同开始日期“%1$s”必须晚于原合同的开始日期“%2$s”，请修改。",
								"ContractSignApplyRepository_53", "hr-hlcm-business"),
						HRDateTimeUtils.formatDate(startDate), HRDateTimeUtils.formatDate(oldStartDate));
				return ImmutablePair.of(false, errorTip);
			}

			// 开始日期不为原合同的【合同结束日期】的【第二天】时给出警告提示
			Date nextDay = HRDateTimeUtils.getNextDay(oldEndDate);
			// A start date after the old start but not on the day following the old planned end,
			// for example a gap of several days, is allowed but returns a warning.
			if (!DateUtils.isSameDay(nextDay, startDate)) {
				String warnTip = ResManager.loadKDString("检测到续签合同的开始日期不等于原合同结束日期的第二天“%s”。",
						"ContractSignApplyRepository_17", "hr-hlcm-business",
						HRDateTimeUtils.formatDate(nextDay));
				// Left is true, so callers that only look at the left value let the bill through.
				return ImmutablePair.of(true, warnTip);
			}

		}
		return ImmutablePair.of(true, "");
	}

	/**
	 * 校验续签合同的开始日期与【计划结束日期】
	 * 
	 * @param signBill
	 * @return
	 */
	public String renewStartEndDate4OldContractValidate(DynamicObject signBill) {
		// 1、调用 isDateStartOldEndValidate 方法校验开始日期
		ImmutablePair<Boolean, String> validateResult = isDateStartOldEndValidate(signBill);
		// Only a blocking result from isDateStartOldEndValidate is returned; a warning on the
		// right with left true is dropped and the end-date check continues.
		if (!(boolean) validateResult.getLeft()) {
			return validateResult.getRight();
		}
		// The old contract is read again because isDateStartOldEndValidate also passes when it is
		// empty, and no further check applies then.
		DynamicObject oldContract = signBill.getDynamicObject("oldcontract");
		if (HRObjectUtils.isEmpty(oldContract)) {
			return "";
		}
		// 2、当原合同是生效中，续签合同的【计划结束日期】必须晚于原合同的【计划结束日期】
		Date oldEndDate = oldContract.getDate("enddate");
		Date endDate = signBill.getDate("enddate");
		if (Objects.isNull(oldEndDate) || Objects.isNull(endDate)) {
			return "";
		}
		String contractStatus = oldContract.getString("contractstatus");
		// Only an in-effect old contract restricts the planned end date; for other statuses any
		// end date passes.
		if (HRStringUtils.equals(contractStatus, ContractStatusEnum.STATUS_IN_EFFECT.getCode())) {
			if (!HRDateTimeUtils.dayBefore(oldEndDate, endDate)) {
				return String.format(Locale.ROOT,
						ResManager.loadKDString("合同计划结束日期“%1$s”必须晚于原合同的计划结束日期“%2$s”，请修改。",
								"ContractSignApplyRepository_54", "hr-hlcm-business"),
						HRDateTimeUtils.formatDate(endDate), HRDateTimeUtils.formatDate(oldEndDate));
			}
		}

		// 3、其他状态的原合同不做限制
		return "";
	}

	/**
	 * 原合同不为空时，才判断以下校验
	 * 
	 * @param dynamicObject
	 * @return
	 */
	public String isDateStartOldEnd2Validate(DynamicObject dynamicObject) {
		// 合同开始日期不能晚于原合同的合同结束日期
		Date startDate = dynamicObject.getDate("startdate");
		// Rejects a start date later than the old contract's end date; missing old contract or
		// dates pass.
		DynamicObject oldContract = (DynamicObject) dynamicObject.get("oldcontract");
		if (HRObjectUtils.isEmpty(oldContract)) {
			LOGGER.info("ContractSignApplyRepository.isDateStartOldEnd2Validate======oldContract======isEmpty...");
			return "";
		}
		Date oldEndDate = oldContract.getDate("enddate");
		if (HRObjectUtils.isEmpty(startDate) || HRObjectUtils.isEmpty(oldEndDate)) {
			LOGGER.info(
					"ContractSignApplyRepository.isDateStartOldEnd2Validate======startDate||oldEndDate======isEmpty...");
			return "";
		}
		// Date.after compares full timestamps, so a start date on the same day as the old end
		// passes.
		if (startDate.after(oldEndDate)) {
			return String.format(Locale.ROOT,
					ResManager.loadKDString("合同开始日期不能晚于原合同的合同结束日期%1$s，请修改。",
							"ContractSignApplyRepository_31", "hr-hlcm-business"),
					HRDateTimeUtils.formatDate(oldEndDate));
		}
		return "";
	}

	/**
	 * 原合同不为空时，才判断以下校验
	 * 
	 * @param dynamicObject
	 * @return
	 */
	public String isDateStartOldStartValidate(DynamicObject dynamicObject) {
		// 合同开始日期不能早于原合同的合同开始日期
		Date startDate = dynamicObject.getDate("startdate");
		DynamicObject oldContract = (DynamicObject) dynamicObject.get("oldcontract");
		if (HRObjectUtils.isEmpty(oldContract)) {
			LOGGER.info("ContractSignApplyRepository.isDateStartOldStartValidate======oldContract======isEmpty...");
			return "";
		}
		Date oldStartDate = oldContract.getDate("startdate");
		if (HRObjectUtils.isEmpty(startDate) || HRObjectUtils.isEmpty(oldStartDate)) {
			LOGGER.info(
					"ContractSignApplyRepository.isDateStartOldStartValidate======startDate||oldStartDate======isEmpty...");
			return "";
		}
		// Mirror of isDateStartOldEnd2Validate against the old start date; Date.before is strict,
		// so an equal start date passes.
		if (startDate.before(oldStartDate)) {
			return String.format(Locale.ROOT,
					ResManager.loadKDString("合同开始日期不能早于原合同的合同开始日期%1$s，请修改。",
							"ContractSignApplyRepository_34", "hr-hlcm-business"),
					HRDateTimeUtils.formatDate(oldStartDate));
		}
		return "";
	}

	/**
	 * 原合同不为空时，才判断以下校验
	 * 
	 * @param dynamicObject
	 * @return
	 */
	public String isDateStartOldEnd3Validate(DynamicObject dynamicObject) {
		// 合同解除/终止日期不能晚于原合同的结束日期，不能早于原合同的开始日期
		Date cancelDate = dynamicObject.getDate("canceldate");
		// Without a cancel or stop date nothing is compared.
		if (HRObjectUtils.isEmpty(cancelDate)) {
			LOGGER.info("cancelDate isEmpty...");
			return "";
		}
		DynamicObject oldContract = (DynamicObject) dynamicObject.get("oldcontract");
		if (HRObjectUtils.isEmpty(oldContract)) {
			LOGGER.info("oldContract isEmpty...");
			return "";
		}
		Date oldEndDate = oldContract.getDate("enddate");
		// The localized business-type name fills the first placeholder twice in the message, once
		// in the date label and once in the request to change it.
		String businessType = ComboUtils.getComboOptionLocaleName(dynamicObject, "businesstype");
		// Only a cancel date strictly after the old end date is rejected; an old contract without
		// an end date skips this half.
		if (!HRObjectUtils.isEmpty(oldEndDate) && oldEndDate.before(cancelDate)) {
			return String.format(Locale.ROOT,
					ResManager.loadKDString(
							"合同%1$s日期“%2$s”不能晚于原合同的结束日期“%3$s”，请修改合同%1$s日期。",
							"ContractSignApplyRepository_32", "hr-hlcm-business"),
					businessType, HRDateTimeUtils.formatDate(cancelDate), HRDateTimeUtils.formatDate(oldEndDate));
		}

		Date startDate = oldContract.getDate("startdate");
		// The second half rejects a cancel date strictly before the old start date; the end-date
		// message wins if both would apply.
		if (!HRObjectUtils.isEmpty(startDate) && cancelDate.before(startDate)) {
			return String.format(Locale.ROOT,
					ResManager.loadKDString(
							"合同%1$s日期“%2$s”不能早于原合同的开始日期“%3$s”，请修改合同%1$s日期。",
							"ContractSignApplyRepository_37", "hr-hlcm-business"),
					businessType, HRDateTimeUtils.formatDate(cancelDate), HRDateTimeUtils.formatDate(startDate));
		}
		return "";
	}

	/**
	 * 校验原合同的签署状态是否允许发起当前申请
	 * 
	 * @param applyBill
	 * @return
	 */
	public String checkOldContractSignStatus(DynamicObject applyBill) {
		// Returns an empty string unless both the old contract and the ermanfile are present and
		// the old contract's signing status is cancel-signed or stop-signed.
		DynamicObject oldContract = applyBill.getDynamicObject("oldcontract");
		DynamicObject erManFile = applyBill.getDynamicObject("ermanfile");
		if (HRObjectUtils.isEmpty(oldContract) || HRObjectUtils.isEmpty(erManFile)) {
			LOGGER.info("oldContract or erManFile isEmpty...");
			return "";
		}
		// The signing status is compared as its combo key string.
		String signStatus = oldContract.getString("signstatus");
		// 原合同的签署状态不为4/5时不校验
		if (!Lists.newArrayList(ContractFileSignStatusEnum.CANCEL_SIGN.getCombKey(), ContractFileSignStatusEnum.STOP_SIGNED.getCombKey())
				.contains(signStatus)) {
			return "";
		}
		String businessType = applyBill.getString("businesstype");
		String businessTypeLocaleName = ComboUtils.getComboOptionLocaleName(applyBill,
				"businesstype");
		String personName = applyBill.getString("empname");
		String signStatusLocaleName = ComboUtils.getComboOptionLocaleName(oldContract,
				"signstatus");
		// For cancel or stop bills the message depends on the old contract's protocol type; other
		// protocol types fall through to the renew check below, which they do not match.
		if (Lists.newArrayList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey())
				.contains(businessType)) {// 1) 业务类型为解除/终止
			String protocolType = oldContract.getString("protocoltype");
			if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.CON.getCombKey())) {
				return String.format(Locale.ROOT,
						ResManager.loadKDString("检测到%1$s当前劳动合同档案已发生%2$s，不可发起劳动合同%3$s申请。",
								"ContractSignApplyRepository_33", "hr-hlcm-business"),
						personName, signStatusLocaleName, businessTypeLocaleName);
				// 2) 用工协议
			} else if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.YG.getCombKey())) {
				return String.format(Locale.ROOT,
						ResManager.loadKDString("检测到%1$s当前用工协议已发生%2$s，不可发起用工协议%3$s申请。",
								"ContractSignApplyRepository_35", "hr-hlcm-business"),
						personName, signStatusLocaleName, businessTypeLocaleName);
			}
		}
		// 3) 业务类型为【续签】 且 原合同状态为【生效中】
		String contractStatus = oldContract.getString("contractstatus");
		// A renew bill is blocked only when the old contract is still in effect; a renew against a
		// cancel- or stop-signed contract of another status passes.
		if (HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType) && HRStringUtils.equals(contractStatus, ContractStatusEnum.STATUS_IN_EFFECT.getCode())) {
			return String.format(Locale.ROOT,
					ResManager.loadKDString("检测到%1$s当前劳动合同档案已发生%2$s，不可发起劳动合同%3$s申请。",
							"ContractSignApplyRepository_33", "hr-hlcm-business"),
					personName, signStatusLocaleName, businessTypeLocaleName);
		}
		return "";
	}

	/**
	 * 计算劳动合同期限
	 *
	 * @param dynamicObject
	 * @return
	 */
	public ImmutablePair<Boolean, BigDecimal> calcContractPeriod(DynamicObject dynamicObject, int scale) {
		// Returns (true, years) when both dates are present and (false, zero) otherwise; the left
		// value tells callers whether the right value was calculated.
		Date startDate = dynamicObject.getDate("startdate");
		Date endDate = dynamicObject.getDate("enddate");
		ImmutablePair<Boolean, BigDecimal> immutablePair = ImmutablePair.of(false, BigDecimal.ZERO);

		// 都不为空时，才进行比较
		if (!(HRObjectUtils.isEmpty(startDate) || HRObjectUtils.isEmpty(endDate))) {
			Instant startInstant = startDate.toInstant();
			Instant endInstant = endDate.toInstant();
			// Dates are converted with the JVM's default time zone, so the day count follows that
			// zone's calendar days.
			ZoneId zone = ZoneId.systemDefault();
			LocalDate startLocalDate = LocalDateTime.ofInstant(startInstant, zone).toLocalDate();
			LocalDate endLocalDate = LocalDateTime.ofInstant(endInstant, zone).toLocalDate();
			// 使用ChronoUnit.DAYS.between方法计算两个LocalDate之间的相差天数
			long days = ChronoUnit.DAYS.between(startLocalDate, endLocalDate);
			// 转换两个时间的时间差为BigDecimal
			BigDecimal totalDays = BigDecimal.valueOf(days + 1);
			// 按一年365天折算，保留scale位小数
			BigDecimal year = new BigDecimal(365);
			// The span counts both ends: start and end dates 364 days apart give 365 days, and 365
			// / 365 at scale 5 gives 1.00000; 181 days apart give 182 / 365 = 0.49863.
			BigDecimal periodYears = totalDays.divide(year, scale, RoundingMode.HALF_UP);
			return ImmutablePair.of(true, periodYears);
		}
		// Either date missing yields the preset (false, 0) pair.
		return immutablePair;
	}

	/**
	 * 合同开始日期不能早于员工档案用工开始日期
	 */
	public String isCheckContractUseStartDate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
			List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		// Validator-signature form of the use start date check, reading the use start date from
		// the already loaded card map instead of querying it.
		Date startDate = dynamicObject.getDate("startdate");
		// A non-Date value under "startdate" would make the cast throw ClassCastException; a
		// missing value becomes null and skips the check.
		Date useStartDate = Optional.ofNullable(erManFileInfo.get("startdate")).map(Date.class::cast).orElse(null);
		// The switch, the bill start date and the use start date must all be present for the check
		// to run.
		if (!(ProxyUtils.isNewNeedCheckUseDate()) || HRObjectUtils.isEmpty(startDate) || HRObjectUtils.isEmpty(useStartDate)) {
			return "";
		}
		long dateDiff = HRDateTimeUtils.dateDiff("d", useStartDate, startDate);
		if (dateDiff < 0) {
			return ResManager.loadKDString("合同开始日期不能早于用工开始日期。",
					"ContractSignApplyRepository_36", "hr-hlcm-business");
		}
		LOGGER.info("startDate|{},useStartDate|{}", HRDateTimeUtils.formatDate(startDate),
				HRDateTimeUtils.formatDate(useStartDate));
		return "";
	}

	/**
	 * 合同开始日期比员工档案用工开始日期晚30天以上时给出提示，早于用工开始日期时报错
	 *
	 * @param dynamicObject
	 * @return result
	 */
	public ImmutablePair<Boolean, String> isCheckContractUseStartDate(DynamicObject dynamicObject) {
		// Loads the card data itself and returns a pair: left false blocks the bill, left true
		// with a message is only a warning.
		Date startDate = dynamicObject.getDate("startdate");
		long erManFileId = dynamicObject.getDynamicObject("ermanfile").getLong("id");
		Map<String, Object> erManFileInfo = IHSPMFileService.getInstance().getCardFieldByErManFileId(erManFileId);
		Date useStartDate = (Date) erManFileInfo.get("startdate");
		// The post type id is read so that expatriate employees can be exempted from the 30-day
		// warning.
		Long posTypeId = HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("postype_id"));

		if (HRObjectUtils.isEmpty(startDate) || HRObjectUtils.isEmpty(useStartDate)) {
			return ImmutablePair.of(true, "");
		}

		// Days from the use start date to the contract start date; 31 yields the warning, exactly
		// 30 yields nothing, and -1 yields the error when the switch is on.
		long dateDiff = HRDateTimeUtils.dateDiff("d", useStartDate, startDate);
		// 不报错，仅作警告提示
		if (dateDiff > 30 && !Objects.equals(posTypeId, PostypeEnum.EXPATRIATE.getCombKey())) {
			String errMsg = ResManager.loadKDString(
					"根据《中华人民共和国劳动合同法》：企业应当自用工之日起一个月内订立劳动合同。请修改合同开始日期。",
					"ContractSignApplyRepository_18", "hr-hlcm-business");
			// The warning branch does not depend on ProxyUtils.isNewNeedCheckUseDate(); only the
			// negative-difference error below does.
			return ImmutablePair.of(true, errMsg);
			// 员工档案用工开始日期晚于合同开始日期：错误提示
		} else if (ProxyUtils.isNewNeedCheckUseDate()  && dateDiff < 0) {
			String errMsg = ResManager.loadKDString("合同开始日期不能早于用工开始日期。",
					"ContractSignApplyRepository_36", "hr-hlcm-business");
			return ImmutablePair.of(false, errMsg);
		}
		LOGGER.info("startDate|{},useStartDate|{}", HRDateTimeUtils.formatDate(startDate),
				HRDateTimeUtils.formatDate(useStartDate));
		return ImmutablePair.of(true, "");
	}

	/**
	 * 除外籍员工外，对固定期限类型检查【合同期限】与【试用期限】是否满足以下条件
	 *
	 * @param contractDy
	 * @return
	 */
	public String isCheckContractPeriod(DynamicObject contractDy) {
		// Checks a fixed-term contract's period against its probation period in months, returning
		// the first rule broken or an empty string.
		String empName = contractDy.getString("empname");
		// 期限类型
		DynamicObject periodTypeDy = contractDy.getDynamicObject("periodtype");
		// 用工类型
		long posTypeId = contractDy.getLong("postype.id");
		int periodUnit = contractDy.getInt("periodunit");
		// 期限类型为空或者用工类型为外籍员工直接不校验
		if (HRObjectUtils.isEmpty(periodTypeDy) || Objects.equals(posTypeId, PostypeEnum.EXPATRIATE.getCombKey())) {
			// Without a period type, or for expatriate employees, no period rule applies.
			return "";
		}
		Object periodTypeId = periodTypeDy.getPkValue();
		String periodTypeName = periodTypeDy.getString("name");
		// 试用期限
		String probationPeriodUnit = contractDy.getString("probationperiodunit");
		BigDecimal probationPeriodMonth = ContractSignUtils.calcProbationPeriodMonth(contractDy); // 单位月
		// 期限类型为【固定期限】的时候，合同期限单位为必录字段
		if (Objects.equals(periodTypeId, Long.valueOf(ContractPeriodTypeEnum.FIXED.getPkId())) && periodUnit == 0) {
			return ResManager.loadKDString(
					"当前合同期限类型为固定期限类型，合同期限单位为空，请调整。",
					"ContractSignApplyRepository_46", "hr-hlcm-business");
		}
		// 合同期限校验
		BigDecimal period = contractDy.getBigDecimal("period");
		// A missing or zero period skips the probation rules, although the fixed-term unit check
		// above has already run.
		if (null == period || BigDecimal.ZERO.compareTo(period) == 0) {
			return "";
		}
		// The stored period unit is an ordinal that DateTimeUnitEnum.getUnitEnumByOrdinal turns
		// into the unit used for conversion.
		DateTimeUnitEnum unitEnumByOrdinal = DateTimeUnitEnum.getUnitEnumByOrdinal(periodUnit);
		BigDecimal periodMonth; // 计算总合同期限的特殊处理(尽量以“月”为单位进行校验)
		// Each unit is turned into months: 2 years gives 24, 6 weeks gives 6 × 7 / 30 = 1.4, 45
		// days gives 1.5; any other unit skips the check.
		switch (unitEnumByOrdinal) {
		case YEAR:
			periodMonth = period.multiply(new BigDecimal(12)); // 转成月
			break;
		case MONTH:
			periodMonth = period;
			break;
		case WEEK:
			// Weeks and days are rounded HALF_UP to one decimal, so very short periods can round
			// down to 0.0.
			periodMonth = period.multiply(new BigDecimal(7)).divide(new BigDecimal(30), 1, RoundingMode.HALF_UP); // 转成月
			break;
		case DAY: // 转成月
			// One day gives 1 / 30 = 0.033, which rounds to 0.0 and triggers the fallback below.
			periodMonth = period.divide(new BigDecimal(30), 1, RoundingMode.HALF_UP);
			break;
		default:
			return "";
		}
		assert periodMonth != null;
		// When the conversion produced zero, the value from calcContractPeriod at scale 5 replaces
		// it if both dates are present; otherwise it stays zero and no rule is checked.
		if (periodMonth.compareTo(BigDecimal.ZERO) == 0) {
			int scale = 5; // 保留5位小数
			ImmutablePair<Boolean, BigDecimal> immutablePair = ContractSignApplyRepository.getInstance()
					.calcContractPeriod(contractDy, scale);
			if (immutablePair.getLeft()) {
				periodMonth = immutablePair.getRight();
			}
		}
		// 校验
		if (Objects.equals(periodTypeId, Long.valueOf(ContractPeriodTypeEnum.FIXED.getPkId()))
				&& periodMonth.compareTo(BigDecimal.ZERO) > 0) {
			// The period shown in messages is the entered period in its own unit with one decimal,
			// not the converted month value.
			BigDecimal periodFormat = period.setScale(1, RoundingMode.HALF_UP); // 保留1位小数
			String periodUnitText = ComboUtils.getComboOptionLocaleName(contractDy,
					"periodunit");
			// (1) 不足3个月，不得约定试用期
			if (periodMonth.compareTo(BigDecimal.valueOf(3)) < 0
					&& probationPeriodMonth.compareTo(BigDecimal.ZERO) > 0) {
				// The tiers are half-open: under 3 months no probation at all, 3 to under 12 up to
				// 1 month, 12 to under 36 up to 2 months, 36 or more up to 6 months; for example
				// 24 months with a 3-month probation fails the third tier.
				return String.format(Locale.ROOT, ResManager.loadKDString(
						"当前合同期限类型为%1$s，合同期限为%2$s%5$s，不得约定试用期，检测到%3$s试用期限为%4$s，请调整。",
						"ContractSignApplyRepository_19", "hr-hlcm-business"), periodTypeName,
						periodFormat, empName, probationPeriodUnit, periodUnitText);
			}
			// (2) [3个月,1年)，实际试用期不能大于1个月
			if (periodMonth.compareTo(BigDecimal.valueOf(12)) < 0 && periodMonth.compareTo(BigDecimal.valueOf(3)) >= 0
					&& probationPeriodMonth.compareTo(BigDecimal.ONE) > 0) {
				return String.format(Locale.ROOT, ResManager.loadKDString(
						"当前合同期限类型为%1$s，合同期限为%2$s%5$s，试用期不得超过1个月，检测到%3$s试用期限为%4$s，请调整。",
						"ContractSignApplyRepository_20", "hr-hlcm-business"), periodTypeName,
						periodFormat, empName, probationPeriodUnit, periodUnitText);
			}
			// (3) [1年,3年)，实际试用期不能大于2个月
			if (periodMonth.compareTo(BigDecimal.valueOf(36)) < 0 && periodMonth.compareTo(BigDecimal.valueOf(12)) >= 0
					&& probationPeriodMonth.compareTo(BigDecimal.valueOf(2)) > 0) {
				return String.format(Locale.ROOT, ResManager.loadKDString(
						"当前合同期限类型为%1$s，合同期限为%2$s%5$s，试用期不得超过2个月，检测到%3$s试用期限为%4$s，请调整。",
						"ContractSignApplyRepository_21", "hr-hlcm-business"), periodTypeName,
						periodFormat, empName, probationPeriodUnit, periodUnitText);
			}
			// (4) 大于等于3年，实际试用期不能大于6个月
			if (periodMonth.compareTo(BigDecimal.valueOf(36)) >= 0
					&& probationPeriodMonth.compareTo(BigDecimal.valueOf(6)) > 0) {
				return String.format(Locale.ROOT, ResManager.loadKDString(
						"当前合同期限类型为%1$s，合同期限为%2$s%5$s，试用期不得超过6个月，检测到%3$s试用期限为%4$s，请调整。",
						"ContractSignApplyRepository_22", "hr-hlcm-business"), periodTypeName,
						periodFormat, empName, probationPeriodUnit, periodUnitText);
			}
		}
		return "";
	}

	/**
	 * 判断单据是否可终止：
	 * 1.处理状态在不可终止列表中时，返回处理状态标记 2.否则按单据业务流程的流程状态判断
	 *
	 * @param pkId
	 */
	public ImmutablePair<String, String> isTerminateBill(Long pkId) {
		// Throws a business exception when the bill no longer exists instead of returning a flag.
		DynamicObject signBill = CONTRACT_APPLY_HELPER.queryOne("handlestatus,activityins.id", pkId);
		if (Objects.isNull(signBill)) {
			throw new KDBizException(ResManager.loadKDString("数据已不存在，请刷新页面。",
					"UnSubmitContractApplyTemplate_13", "hr-hlcm-business"));
		}
		String handleStatus = signBill.getString("handlestatus");
		String handleStatusDesc = ComboUtils.getComboOptionLocaleName(signBill, "handlestatus");
		// A handling status in HLCMBaseConstants.HANDLE_STATUSLIST returns flag "1" with that
		// status's localized name, and the process status is not consulted.
		if (HLCMBaseConstants.HANDLE_STATUSLIST.contains(handleStatus)) {
			return ImmutablePair.of(HANDLE_STATUS_NON_TERMINATE_FLAG, handleStatusDesc);
		}
		// Otherwise the decision moves to the business activity of the bill's process instance.
		Long activityInsId = signBill.getLong("activityins.id");
		return handleSigningStatus(activityInsId);
	}

	/**
	 * Returns flag "2" with the activity's raw process status whenever an activity exists for the
	 * instance, leaving callers to judge that status; with no activity it returns two empty
	 * strings.
	 */
	public ImmutablePair<String, String> handleSigningStatus(Long activityInsId){
		// 查询当前单据对应的业务活动单据的流程状态
		LOGGER.info("handlerSigningStatus#activityInsId={}",activityInsId);
		DynamicObject activityDy = HLCMCommonRepository.queryDynamicObject("hlcm_activity",
				"processstatus", new QFilter("activityIns", "=", activityInsId));
		LOGGER.info("handlerSigningStatus#activityDy={}",activityDy);
		// HLCMCommonRepository.queryDynamicObject yields null when no activity matches, which
		// leads to the empty pair.
		if (activityDy != null) {
			String processStatus = activityDy.getString("processstatus");
			return ImmutablePair.of(PROCESS_STATUS_NON_TERMINATE_FLAG, processStatus);
		}
		// An empty flag means neither check produced a reason.
		return ImmutablePair.of("","");
	}

	/**
	 * 撤销数据的校验
	 * 校验：1、当前单据状态必须为已提交、审批中的单据，若为其他状态，不可操作撤销；2、业务活动状态不能为已完成/已终止
	 *
	 * @param pkId 单据ID
	 * @return NoticeEntity - 通知提示对象
	 */
	public NoticeEntity isUnSubmitBill(Long pkId) {
		// Returns a NoticeEntity with ERROR level and message when the bill is missing, its status
		// is not submitted or approved, or any of its activities is completed or terminated.
		DynamicObject contractInfo = CONTRACT_APPLY_HELPER.queryOriginalOne("billstatus", pkId);
		if (Objects.isNull(contractInfo)) {
			return new NoticeEntity(NoticeEntity.NoticeLevel.ERROR.getVal(), ResManager.loadKDString("数据已不存在，请刷新页面。",
					"UnSubmitContractApplyTemplate_13", "hr-hlcm-business"));
		}
		String billStatus = contractInfo.getString("billstatus");
		// Only these two bill statuses allow withdrawal; the message includes the current status
		// name.
		Set<String> canUnSubmit = Sets.newHashSet(BillStatusEnum.STATUS_SUBMITED.getCode(),
				BillStatusEnum.STATUS_APPROVED.getCode());
		if (!canUnSubmit.contains(billStatus)) {
			return new NoticeEntity(NoticeEntity.NoticeLevel.ERROR.getVal(),
					ResManager.loadKDString("只可撤销单据状态为已提交、审批中的单据，当前单据状态为%s，不可撤销。",
							"ContractSignApplyRepository_25", "hr-hlcm-business",
							BillStatusEnum.getValueByKey(billStatus)));
		}
		// An AtomicBoolean is used because a local boolean cannot be reassigned inside the forEach
		// lambda.
		AtomicBoolean isError = new AtomicBoolean(false);
		QFilter signApplyFilter = new QFilter("signapply", "=", pkId);
		// 业务活动单据对象
		DynamicObject[] activityDys = ContractSignUtils.ACTIVITY_HELPER.queryOriginalArray("id,activityins.taskstatus",
				new QFilter[] { signApplyFilter });
		// Every activity is visited even after a completed or terminated one is found; the flag
		// only records that at least one exists.
		Arrays.asList(activityDys).forEach(activity -> {
			// 存在已完成/已终止的活动时不可撤销
			String taskStatus = activity.getString("activityins.taskstatus");
			if (HRStringUtils.equals(ActivityTaskStatusEnum.COMPLETED.getCombKey(), taskStatus) || HRStringUtils.equals(ActivityTaskStatusEnum.TERMINATED.getCombKey(), taskStatus)) {
				isError.set(true);
			}
		});
		if (isError.get()) {
			return new NoticeEntity(NoticeEntity.NoticeLevel.ERROR.getVal(),
					ResManager.loadKDString("不可撤销业务活动状态为已完成/已终止的活动。", "ContractSignApplyRepository_26",
							"hr-hlcm-business"));
		}
		// An empty NoticeEntity signals that the bill may be withdrawn.
		return new NoticeEntity();
	}

	/**
	 * 获取原合同（失效/待生效/生效中的最新劳动合同档案）
	 *
	 * @param applyObject 申请单
	 * @return 合同源数据
	 */
	public DynamicObject getOldContract(DynamicObject applyObject) {
		// The old contract must be a labor contract of the same person and post type, with status
		// no-effect, pending or in effect, current version, datastatus "1" and a signing status
		// other than SIGN_STATUS_CANCEL.
		long personId = applyObject.getLong("person.id");
		Long posTypeId = applyObject.getLong("postype.id");
		QFilter protocolTypeFilter = new QFilter("protocoltype", "=",
				ProtocolTypeEnum.CON.getCombKey());
		QFilter personFilter = new QFilter("person", "=", personId);
		QFilter postCateGoryFilter = new QFilter("postype", "=", posTypeId);
		List<String> statusList = Arrays.asList(ContractStatusEnum.STATUS_NO_EFFECT.getCode(),
				ContractStatusEnum.STATUS_PENDING.getCode(), ContractStatusEnum.STATUS_IN_EFFECT.getCode());
		QFilter signFilter = new QFilter("signstatus", "!=", SIGN_STATUS_CANCEL);
		QFilter contractStatusFilter = new QFilter("contractstatus", "in", statusList);
		QFilter isCurFilter = new QFilter("iscurrentversion", "=", "1").and("datastatus","=","1");
		// The "id desc" sort does not affect the result, because getNewestContract picks the
		// maximum by its own comparator.
		DynamicObject[] contractDy = ContractSignUtils.CONTRACT_HELPER.query(
				"id,startdate,enddate,contractstatus,actualenddate",
				new QFilter[]{protocolTypeFilter, personFilter, postCateGoryFilter, contractStatusFilter, isCurFilter, signFilter}, "id desc");
		// Returns null when no contract matches.
		return getNewestContract(contractDy).orElse(null);
	}

	/**
	 * 根据员工档案获取当前生效中的劳动合同
	 *
	 * @param dataEntity
	 */
	public DynamicObject getCancelContractByErManFile(DynamicObject dataEntity) {
		// 当前合同
		QFilter protocolTypeFilter = new QFilter("protocoltype", "=",
				ProtocolTypeEnum.CON.getCombKey());
		// The person and post type ids are read with the "_id" property suffix, built here with
		// String.format.
		QFilter personFilter = new QFilter("person", "=",
				dataEntity.getLong(String.format(Locale.ROOT, "%s_id", "person")));// 人员信息
		QFilter posTypeFilter = new QFilter("postype", "=",
				dataEntity.getLong(String.format(Locale.ROOT, "%s_id", "postype")));// 用工类型
		QFilter contractStatusFilter = new QFilter("contractstatus", "=",
				ContractStatusEnum.STATUS_IN_EFFECT.getCode());
		QFilter isCurFilter = new QFilter("iscurrentversion", "=", "1");
		// Loads the fields a cancel or stop bill copies from the current in-effect labor contract,
		// then keeps the newest by buildNewestComparator; null when none is in effect.
		DynamicObject[] contractDy = ContractSignUtils.CONTRACT_HELPER.query(
				"startdate,enddate,number,suggestsigncompany,actualsigncompany,contractstatus,empname,cardtype,cardnumber,householdregister,residentialaddress,empphone,actualsigncompanyhis,periodtype,periodunit,period",
				new QFilter[]{protocolTypeFilter, personFilter, contractStatusFilter,posTypeFilter,isCurFilter}, "id desc");
		return getNewestContract(contractDy).orElse(null);
	}

	/**
	 * 计算续签次数：取原合同【续签次数】，续签业务时+1
	 *
	 * @param signBill 申请单
	 * @return int
	 */
	public int getRenewCount(DynamicObject signBill) {
		// Returns 0 when there is no old contract or no period type; otherwise it reads the old
		// contract's renew count and adds one only for renew bills.
		DynamicObject oldContract = signBill.getDynamicObject("oldcontract");
		String businessType = signBill.getString("businesstype");
		long periodTypeId = signBill.getLong("periodtype_id");
		// A periodtype_id of 0 means no period type is set on the bill.
		if (Objects.isNull(oldContract) || periodTypeId == 0L) {
			LOGGER.warn("renew select oldContract is null,curBusinessType|{}", businessType);
			return 0;
		}
		int preRenewCount;
		// The count is loaded from the hlcm_contract entity by the old contract's primary key; a
		// null result would throw on the next line, so the old contract must exist there.
		DynamicObject preContract = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contract",
				"renewcount", oldContract.getPkValue());
		preRenewCount = preContract.getInt("renewcount");
		LOGGER.info("preRenewCount|{},curBusinessType|{}", preRenewCount, businessType);
		// Other business types carry the old count forward unchanged, for example 2 stays 2 for a
		// change bill while a renew bill gets 3.
		if (HRStringUtils.equals(businessType, BusinessTypeEnum.RENEW.getCombKey())) {
			return preRenewCount + 1;
		}
		return preRenewCount;
	}

	/**
	 * 查询签署状态
	 *
	 * @param contractInfo
	 * @return
	 */
	public DynamicObject getSignStatusDynamicObject(DynamicObject contractInfo) {
		// Reloads only the status-related fields of the bill by primary key; the primary key must
		// be a Long for the cast.
		Long pkValue = (Long) contractInfo.getPkValue();
		return CONTRACT_APPLY_HELPER.queryOne(
				"id,billstatus,handleStatus,businesstype,isexistsworkflow",
				pkValue);
	}

	/**
	 * 自动生成合同编号
	 * @param signBill
	 */
	public void setContractCode(DynamicObject signBill) {
		// Assigns a generated contract number only to new bills of the new, renew or change
		// business types, derived from the bill's form id rather than the bill's businesstype
		// field.
		long pkId = signBill.getLong("id");
		// 仅针对劳动合同三种业务类型[new renew change]
		List<String> businessTypes = Arrays.asList(BusinessTypeEnum.NEW.getCombKey(),
				BusinessTypeEnum.RENEW.getCombKey(), BusinessTypeEnum.CHANGE.getCombKey());
		// The form id of the bill's entity type decides the business type, the code rule name and
		// the numbering.
		String billFormId = signBill.getDataEntityType().getName();
		String businessType = ContractSignUtils.getBusinessTypeByBillFormId(billFormId);
		if (businessTypes.contains(businessType)) {
			// A zero id or an id not yet stored both count as a new bill; stored bills keep their
			// number.
			if (pkId == 0 || !CONTRACT_APPLY_HELPER.isExists(pkId)) { // 新增
				// The number is generated for the bill's ermanorg, so code rules configured per
				// organization apply.
				String htNumber = ContractSignUtils.getNumber(billFormId, true, String.valueOf(signBill.getLong("ermanorg.id")));
				LOGGER.info("ContractSignApplyRepository.setContractCode.htNumber={}|| contractNum = {}",
						htNumber, signBill.getString("contractnumber")
				);
				String fileTypeName = ContractSignUtils.getContractNameBySignBill(billFormId);
				// 编码规则未被修改或者是默认编码，自动生成
				boolean autoGenerate = !ContractSignUtils.codeRuleIsModify(fileTypeName, String.valueOf(signBill.getLong("ermanorg.id"))) ||
						HRStringUtils.equals("LDHT-20020231-00001",signBill.getString("contractnumber"));
				// The generated number overwrites the bill's number only when it is non-empty and
				// either the code rule is unmodified or the bill still holds the fixed default
				// number that isExistsContractNumber also accepts.
				if (!HRStringUtils.isEmpty(htNumber) && autoGenerate) {
					signBill.set("contractnumber", htNumber);
				}
				LOGGER.info("ContractSignApplyRepository========setContractCode======number|{}======htNumber|{}",
						signBill.getString("empnumber"), signBill.getString("contractnumber"));
			}
		}
	}

	/**
	 * 调用hpfs的getCrossValidateBills接口，获取员工是否存在进行中的离职、调动、退休事务
	 * @param contractInfo 申请单单据对象
	 * @param numbers 需校验的事务类型编码集合
	 * @return
	 */
	public String isCrossBillsValidate(DynamicObject contractInfo, List<String> numbers) {
		// The distributed "hlcm" cache keeps the service answer per employee so repeated
		// validations within a short time avoid calling the hpfs service again.
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("hlcm");
		// 获取员工档案
		DynamicObject erManFile = (DynamicObject) contractInfo.get("ermanfile");
		// 获取员工
		Map<String, Object> erManFileInfo = IHSPMFileService.getInstance().getCardFieldByErManFileId((Long) erManFile.getPkValue());
		// Without card data there is no employee id, so the check passes.
		if (CollectionUtils.isEmpty(erManFileInfo)) {
			LOGGER.info("ContractSignApplyRepository========crossValidate======isEmpty======employeeId|{}", erManFile.getPkValue());
			return "";
		}
		// The employee id from the card is used both as the service parameter and as the cache
		// key.
		Long employeeId = Long.valueOf(String.valueOf(erManFileInfo.get("employee_id")));
		String empName = (String) erManFileInfo.get("name");
		Map<String, Object> params = new HashMap<>();
		// 员工Id
		String employeeIdStr = String.valueOf(employeeId);
		params.put("employeeId", employeeIdStr);
		// 获取缓存
		String crossResultInfo = (String) cache.get(employeeIdStr);
		// Any failure, including the service call and JSON parsing, is logged and treated as pass
		// by returning an empty string.
		try {
			Map<String, Object> crossResult;
			// On a cache miss the service is called and its result stored as JSON text for 60
			// seconds; on a hit the stored JSON is parsed back into a map.
			if(HRStringUtils.isEmpty(crossResultInfo)) {
				crossResult = (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs", "IHPFSPersonChgService", "getCrossValidateBills",new Object[] {params});
				LOGGER.info("ContractSignApplyRepository========crossValidate======employeeId|{}==========numbers|{}==========crossResult|{}", employeeId, numbers, JSONObject.toJSONString(crossResult));
				// 放入缓存，有效期60秒
				cache.put(employeeIdStr, JSONObject.toJSONString(crossResult),60);
			}else {
				// The cached form goes through JSON, so values come back as the types fastjson
				// parses rather than the original objects.
				crossResult = JSON.parseObject(crossResultInfo, Map.class);
			}
			return compareCategoryId(crossResult, numbers, empName);
		}catch (Exception ex) {
			// Logged with the employee id and requested numbers so failed cross checks can be
			// traced.
			LOGGER.error("ContractSignApplyRepository========crossValidate==========employeeId|{}==========numbers|{}==========error..", employeeId, numbers,ex);
			return "";
		}
	}

	/**
	 * 根据接口返回结果（success、errorMsg、data[chgCategoryId, billNo]）匹配需校验的事务类型
	 * @param crossResult
	 * @param numbers
	 * @param empName
	 * @return
	 */
	private String compareCategoryId(Map<String, Object> crossResult, List<String> numbers, String empName){
		// 跨越校验结果
		if (Boolean.FALSE.equals(crossResult.get("success"))) {
			// An explicit success of false from the service counts as pass and only the error
			// message is logged; a missing success key does not stop the check.
			LOGGER.info("crossValidate#errorMsg|{}", crossResult.get("errorMsg"));
			return "";
		}
		// The "data" list holds entries with chgCategoryId and billNo; an empty or missing list
		// passes.
		List<Map<String, Object>> results = (List<Map<String, Object>>) crossResult.get("data");
		if (CollectionUtils.isEmpty(results)) {
			LOGGER.info("crossValidate#results isEmpty");
			return "";
		}
		// Entries are checked in the order the service returned them and the first relevant one
		// decides the message.
		for (Map<String, Object> data : results) {
			// 单据类型
			String chgCategoryId = String.valueOf(data.get("chgCategoryId"));
			// 单据编码
			String billNo = String.valueOf(data.get("billNo"));
			// Categories the caller did not ask for are ignored, even if they are quit, transfer
			// or retire categories.
			if (!numbers.contains(chgCategoryId)) {
				continue;
			}
			// 离职
			if (HLCMContractApplyConstants.QUITE_NUMBERS.contains(chgCategoryId)) {
				// A requested category that belongs to none of the quit, transfer or retire sets
				// produces no message and the loop continues.
				return String.format(Locale.ROOT, ResManager.loadKDString(
						"检测到%1$s已有进行中的离职事务，单据编码为%2$s，是否继续？",
						"ContractSignApplyRepository_28", "hr-hlcm-business"),
						empName, billNo);
				// 调动
			} else if (HLCMContractApplyConstants.TRANSFER_NUMBERS.contains(chgCategoryId)) {
				return String.format(Locale.ROOT, ResManager.loadKDString(
						"检测到%1$s已有进行中的调动事务，单据编码为%2$s，是否继续？",
						"ContractSignApplyRepository_29", "hr-hlcm-business"),
						empName, billNo);
				// 退休
			} else if (HLCMContractApplyConstants.RETIRE_NUMBERS.contains(chgCategoryId)) {
				return String.format(Locale.ROOT, ResManager.loadKDString(
						"检测到%1$s已有进行中的退休事务，单据编码为%2$s，是否继续？",
						"ContractSignApplyRepository_30", "hr-hlcm-business"),
						empName, billNo);
			}
		}
		return "";
	}


	/**
	 * 其他附属协议只能选择归属大类为其他附属协议的合同类型
	 *
	 * @param otherProtocolBill
	 */
	public String checkIsOtherProtocol(DynamicObject otherProtocolBill) {
		// The contract type's group number is compared with a fixed literal; queryById must find
		// the type, since the result is used without a null check.
		Long id = otherProtocolBill.getLong("contracttype.id");
		DynamicObject groupObject = CommonRepository.queryById("hbss_contracttypes", "group.number", id);
		String contractTypeNum = groupObject.getString("group.number");
		// Any other group number, including a missing one, fails the check.
		if (!HRStringUtils.equals("1030_S",contractTypeNum)){
			return ResManager.loadKDString(
					"合同类型不属于其他附属协议；", "ContractSignApplyRepository_38",
					"hr-hlcm-business");
		}
		return "";
	}


	/**
	 * 签署方式为纸质签署：合同模板的签署方式必须包含纸质签署
	 *
	 * @param dys
	 */
	public String checkPaperSign(DynamicObjectCollection dys, String tmpMsg) {
		// Entries without a template are skipped; the first template whose signing ways do not
		// contain the paper key replaces tmpMsg and stops the loop.
		for (DynamicObject dy : dys) {
			DynamicObject templateDy = dy.getDynamicObject("contracttemplate");
			if (templateDy == null) {
				continue;
			}
			String temSignWay = templateDy
					.getString("signway");
			// The template's signway is a text that may hold several signing-way keys, so
			// membership is tested with contains.
			if (!temSignWay.contains(SignWayEnum.PAPER.getCombKey())) {
				tmpMsg = ResManager.loadKDString(
						"检测到当前合同的签署方式为纸质签署，合同签署模板必须选择签署方式包含纸质签署的模板，请修改。",
						"ContractSignApplyRepository_59", "hr-hlcm-business");
				break;
			}
		}
		// If every template allows paper signing, the caller's tmpMsg comes back unchanged.
		return tmpMsg;
	}

	/**
	 * 检测当前合同的签署方式为电子签署，合同签署模板必须选择签署方式包含电子签署的模板，请修改。
	 * 
	 * @param dys
	 */
	public String checkEleSign(DynamicObjectCollection dys, String tmpMsg) {
		// The tmpMsg argument is never read; the first template without the electronic key returns
		// the message directly.
		for (DynamicObject templateDyEntry : dys) {
			DynamicObject templateDy = templateDyEntry.getDynamicObject("contracttemplate");
			if (templateDy == null) {
				continue;
			}
			String tempSignWay = templateDy.getString("signway");
			if (!tempSignWay.contains(SignWayEnum.ELECTRONIC.getCombKey())) {
				return ResManager.loadKDString(
						"检测到当前合同的签署方式为电子签署，合同签署模板必须选择签署方式包含电子签署的模板，请修改。",
						"ContractSignApplyRepository_57", "hr-hlcm-business");

			}
		}
		// When every template allows electronic signing the result is null, not an empty string,
		// unlike checkEleSignOnly.
		return null;
	}

	/**
	 * Same test as checkEleSign but returning an empty string when all templates allow electronic
	 * signing.
	 */
	public String checkEleSignOnly(DynamicObjectCollection dys) {
		for (DynamicObject templateDyEntry : dys) {
			DynamicObject templateDy = templateDyEntry.getDynamicObject("contracttemplate");
			if (templateDy == null) {
				continue;
			}
			String tempSignWay = templateDy.getString("signway");
			if (!tempSignWay.contains(SignWayEnum.ELECTRONIC.getCombKey())) {
				return ResManager.loadKDString(
						"检测到当前合同的签署方式为电子签署，合同签署模板必须选择签署方式包含电子签署的模板，请修改。",
						"ContractSignApplyRepository_57", "hr-hlcm-business");

			}
		}
		return "";
	}


	/**
	 * 检测后台合同类型的归属大类是否是对应的协议类型
	 * 
	 * @param dynamicObject
	 * @return
	 */
	public String contractTypeCatValidate(DynamicObject dynamicObject){
		// The contract type's group must match the category expected for the bill's protocol type:
		// labor contract, employment protocol or other attached protocol.
		Long id = dynamicObject.getLong("contracttype.id");
		DynamicObject groupObject = CommonRepository.queryById("hbss_contracttypes", "group.number", id);
		long contractTypeId = groupObject.getLong("group_id");
		String protocolType = dynamicObject.getString("protocoltype");
		// A protocol type outside these three matches none of the branches and passes.
		ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);
		if (ProtocolTypeEnum.CON == protocolTypeEnum
				&& !Objects.equals(Long.valueOf(ContractTypeCatEnum.CON.getPkId()), contractTypeId)) {
			// 合同类型不属于劳动合同
			return ResManager.loadKDString("合同类型不属于劳动合同；", "ContractSignApplyRepository_39",
					"hr-hlcm-business");

		}else if (ProtocolTypeEnum.YG == protocolTypeEnum
				&& !Objects.equals(Long.valueOf(ContractTypeCatEnum.EMP.getPkId()), contractTypeId)) {
			// 合同类型不属于用工协议
			return ResManager.loadKDString("合同类型不属于用工协议；",
					"ContractSignApplyRepository_40", "hr-hlcm-business");
		}else if(ProtocolTypeEnum.FS == protocolTypeEnum
				&& !Objects.equals(Long.valueOf(ContractTypeCatEnum.OTHER.getPkId()), contractTypeId)){
			return ResManager.loadKDString("合同类型不属于其他附属协议；", "ContractSignApplyRepository_38",
					"hr-hlcm-business");
		}
		return "";
	}


	/**
	 * 劳动合同只能选择归属大类为劳动合同的合同类型
	 * 
	 * @param dynamicObject
	 */
	public String isContractTypeValidate(DynamicObject dynamicObject){
		// Checks only the labor-contract category, regardless of the bill's protocol type.
		Long id = dynamicObject.getLong("contracttype.id");
		DynamicObject groupObject = CommonRepository.queryById("hbss_contracttypes", "group.number", id);
		long groupId = groupObject.getLong("group.id");
		if (!Objects.equals(Long.valueOf(ContractTypeCatEnum.CON.getPkId()), groupId)){
			return ResManager.loadKDString(
					"合同类型不属于劳动合同；", "ContractSignApplyRepository_39",
					"hr-hlcm-business");
		}
		return "";
	}

	/**
	 * Employment-protocol counterpart of isContractTypeValidate.
	 */
	public String checkIsEmpProtocol(DynamicObject dynamicObject){
		Long id = dynamicObject.getLong("contracttype.id");
		DynamicObject groupObject = CommonRepository.queryById("hbss_contracttypes", "group.number", id);
		long groupId = groupObject.getLong("group.id");
		if (!Objects.equals(Long.valueOf(ContractTypeCatEnum.EMP.getPkId()), groupId)){
			return ResManager.loadKDString(
					"合同类型不属于用工协议；", "ContractSignApplyRepository_40",
					"hr-hlcm-business");
		}
		return "";
	}


	/**
	 * 合同解除/终止日期不能早于原合同开始日期，不能晚于原合同结束日期
	 * @param dataEntity
	 * @return
	 */
	public String checkCancelDate(DynamicObject dataEntity) {
		// Missing cancel date or old contract skips the check.
		Date cancelDate = dataEntity.getDate("canceldate");
		DynamicObject oldContract = dataEntity.getDynamicObject("oldcontract");
		if (HRObjectUtils.isEmpty(cancelDate) || HRObjectUtils.isEmpty(oldContract)) {
			return "";
		}
		String businessType = dataEntity.getString("businesstype");
		// All three dates are truncated so that times of day do not affect the comparison.
		Date startDate = HRDateTimeUtils.truncateDate(oldContract.getDate("startdate"));
		Date endDate = HRDateTimeUtils.truncateDate(oldContract.getDate("enddate"));
		Date truncatedCancelDate = HRDateTimeUtils.truncateDate(cancelDate);
		String errHead = "";
		if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
			errHead = ResManager.loadKDString("合同解除日期",
					"ContractSignApplyRepository_44", "hr-hlcm-business");

		}
		else if (HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType)) {
			errHead = ResManager.loadKDString("合同终止日期",
					"ContractSignApplyRepository_45", "hr-hlcm-business");
		} else {
			errHead = "";
		}
		// The label is the cancel or stop wording followed by the formatted date; for other
		// business types the label is empty and only the date remains.
		String errHeadResult = errHead.concat(HRDateTimeUtils.formatDate(truncatedCancelDate));
		// 1) 不能早于原合同开始日期
		if (HRDateTimeUtils.dayBefore(truncatedCancelDate, startDate)) {
			// The start-date rule is checked first and wins when both would fail.
			return String.format(ResManager.loadKDString(
					"%1$s不能早于原合同的开始日期%2$s，请修改%3$s。",
					"ContractSignApplyRepository_42",
					"hr-hlcm-business"), errHeadResult,
					HRDateTimeUtils.formatDate(startDate), errHead);
			// 2) 不能晚于原合同结束日期
		} else if (Objects.nonNull(endDate) && HRDateTimeUtils.dayAfter(truncatedCancelDate, endDate)) {
			// An old contract without an end date skips the upper-bound check.
			return String.format(ResManager.loadKDString(
					"%1$s不能晚于原合同的结束日期%2$s，请修改%3$s。",
					"ContractSignApplyRepository_43",
					"hr-hlcm-business"), errHeadResult,
					HRDateTimeUtils.formatDate(endDate), errHead);
		}
		return "";
	}

	/**
	 * 合同编号在申请单中是否已存在
	 * 
	 * @param contractNumber
	 * @return
	 */
	public boolean isExistsContractNumber(String contractNumber) {
		// True if any application bill carries this number, including the bill being edited, since
		// no id is excluded.
		QFilter applyFilter = new QFilter("contractnumber", "=", contractNumber);
		return CONTRACT_APPLY_HELPER.isExists(applyFilter);
	}

	/**
	 * 合同编码系统中唯一
	 * @param dataEntity
	 * @return
	 */
	public String isExistsContractNumber(DynamicObject dataEntity) {
		// Returns the duplicate message or an empty string; the message is built up front with the
		// number placed into it.
		String contractNumber = dataEntity.getString("contractnumber");
		String tip = ResManager.loadKDString(
				"合同编号“%s”系统中已存在，请修改。", "ContractSignApplyRepository_41",
				"hr-hlcm-business", contractNumber);
		String billFormId = dataEntity.getDataEntityType().getName();
		//获取编码规则是否存在
		String contractName = ContractSignUtils.getContractNameBySignBill(billFormId);
		// Whether a code rule exists for the bill's contract name decides whether duplicates among
		// application bills are checked.
		boolean existCodeRule = ContractSignUtils.isExistByCurrentDy(contractName);
		// 如果有编码规则且为默认编码，允许重复
		if (existCodeRule && HRStringUtils.equals(contractNumber, "LDHT-20020231-00001")) {
			// With a code rule in place, the fixed default number may repeat and none of the
			// checks below run.
			return "";
		}
		// 编码规则不存在且编码不为空，或编码规则被修改时，校验申请单中是否重复
		if (!existCodeRule && !HRStringUtils.isEmpty(contractNumber)
				|| ContractSignUtils.codeRuleIsModify(contractName, String.valueOf(dataEntity.getLong("ermanorg.id")))) {
			// The condition reads as (no code rule and a non-empty number) or a modified code
			// rule, because && binds tighter than ||.
			QFilter applyFilter = new QFilter("contractnumber", "=", contractNumber);
			DynamicObject dynamicObject = CONTRACT_APPLY_HELPER.queryOne("id", applyFilter);
			if (!HRObjectUtils.isEmpty(dynamicObject)) {
				long id = dynamicObject.getLong("id");
				// A duplicate is the bill's own stored record when the ids are equal, so only a
				// different bill with the number produces the message.
				if (HRObjectUtils.isEmpty(dataEntity) || dataEntity.getLong("id") != id) {
					return tip;
				}
			}
		}
		// Regardless of the checks above, the number must not appear on a current-version contract
		// record with initstatus "2".
		QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
		QFilter contractNumberFilter = new QFilter("number", "=", contractNumber);
		QFilter initStatusFilter = new QFilter("initstatus", "=", "2");
		HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
		boolean exists = contractHelper.isExists(new QFilter[]{versionFilter, contractNumberFilter, initStatusFilter});
		if(exists) {
			LOGGER.info("contractNumber|{} is exists in init", contractNumber);
			return tip;
		}
		return "";
	}

	/**
	 * 证件类型为身份证时校验证件号码格式
	 * 
	 * @param dy
	 * @return
	 */
	public String checkIDCard(DynamicObject dy) {
		// 证件号码
		String cardNum = dy.getString("cardnumber");
		// 证件类型
		DynamicObject cardType = dy.getDynamicObject("cardtype");
		// Nothing to check without both a card number and a card type.
		if (!HRStringUtils.isNotEmpty(cardNum) || cardType == null) {
			return "";
		}
		long cardTypeId = cardType.getLong("id");
		// Only one card type id, compared as a fixed numeric constant, triggers the
		// identity-number format check through IDCardUtils.
		if (cardTypeId == 1010L
				&& !IDCardUtils.validIdentityCardNo(null, "CN01", cardNum)) {
			return ResManager.loadKDString("证件号码格式错误，请修改。", "Validator_5",
					"hr-hlcm-business");
		}
		return "";
	}

	/**
	 * 按【合同状态】【合同开始日期】【ID】取最大的一条合同
	 * 
	 * @param contracts 合同数组
	 * @return
	 */
	private Optional<DynamicObject> getNewestContract(DynamicObject[] contracts) {
		// Returns an empty Optional for an empty array, which getOldContract and
		// getCancelContractByErManFile turn into null.
		return Stream.of(contracts).max(buildNewestComparator());
	}

	/**
	 * @return 依次按【合同状态】【合同开始日期】【ID】比较的比较器
	 */
	private Comparator<DynamicObject> buildNewestComparator() {
		// Contract statuses are compared as strings, so the order follows the status codes' text
		// order, not their meaning.
		Comparator<DynamicObject> contractStatusComparator = Comparator
				.comparing(dy -> dy.getString("contractstatus"));
		Comparator<DynamicObject> comparingStartDate = Comparator.comparing(dy -> dy.getDate("startdate"));
		Comparator<DynamicObject> comparingId = Comparator.comparingLong(dy -> dy.getLong("id"));
		// Ties on status fall to the later start date and then the larger id; a null status or
		// start date would make Comparator.comparing throw NullPointerException.
		return contractStatusComparator.thenComparing(comparingStartDate)
				.thenComparing(comparingId);
	}

	/**
	 * 获取劳动合同申请单
	 * @param selectProperties
	 * @param contractNumber
	 * @return
	 */
	public DynamicObject getByContractNumber(String selectProperties, String contractNumber) {
		// An empty property list loads the full bill; otherwise only the named properties are
		// queried.
		QFilter[] filters = new QFilter[]{new QFilter("contractnumber", "=", contractNumber)};
		return HRStringUtils.isEmpty(selectProperties) ?
				CONTRACT_APPLY_HELPER.loadDynamicObject(filters) :
				CONTRACT_APPLY_HELPER.queryOne(selectProperties, filters);
	}

	/**
	 * For cancel or stop bills, warns that the person's pending contracts of the same post type
	 * and protocol type will also lose effect, listing their numbers; other business types pass.
	 */
	public String existFutureContract(DynamicObject dynamicObject) {
		String businessType = dynamicObject.getString("businesstype");
		long erManFileId = dynamicObject.getLong("ermanfile.id");
		// An ermanfile id of 0, as getLong gives when the ermanfile is missing, also skips the
		// check.
		if (!Lists.newArrayList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey())
				.contains(businessType) || HRObjectUtils.isEmpty(erManFileId)) {
			return "";
		}
		// Person and post type come from the card data rather than the bill, so they follow the
		// ermanfile's current values.
		Map<String, Object> erManFileInfo = IHSPMFileService.getInstance().getCardFieldByErManFileId(erManFileId);
		long personId = HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get(String.format(Locale.ROOT, "%s_id", "person")));
		long posTypeId = HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("postype_id"));
		String protocolType = dynamicObject.getString("protocoltype");
		QFilter personFilter = new QFilter("person", "=", personId);
		QFilter posTypeFilter = new QFilter("postype", "=", posTypeId);
		QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
		QFilter futureFilter = new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_PENDING.getCode());
		QFilter protocolTypeFilter = new QFilter("protocoltype", "=", protocolType);
		DynamicObject[] futureContracts = HLCMCommonRepository.queryDynamicObjects("hlcm_contractsource", "number",
				personFilter, posTypeFilter, currentVersionFilter, futureFilter, protocolTypeFilter);
		// Several pending contracts are listed in one message with their numbers joined by commas.
		if (futureContracts.length > 0) {
			// 待生效合同将会一并失效，提示合同编号
			String numbers = Stream.of(futureContracts).map(contract -> contract.getString("number")).collect(Collectors.joining(","));
			return String.format(Locale.ROOT, ResManager.loadKDString(
					"当前员工的待生效合同将会一并失效，合同编号为%s，是否继续？",
					"ContractSignApplyRepository_55", "hr-hlcm-business"), numbers);
		}
		return "";
	}
}
