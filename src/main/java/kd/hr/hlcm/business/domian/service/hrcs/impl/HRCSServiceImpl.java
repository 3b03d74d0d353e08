/*
 * Implements the HR contract-signing service by forwarding each call to the remote "hrcs"
 * application through HRMServiceHelper.invokeHRMPService and casting the untyped result to the
 * expected type. Signing operations first turn a sign bill into a SignReqParam. A full builder
 * collects signer identity, callback URLs, template ids and attachment paths, while a short
 * builder carries only the organisation and legal entity ids. Requests are logged after a JSON
 * round trip that passes them through LogPrivacyUtil with a fixed list of property names.
 * Permission methods read the current user from RequestContext, and matchDataRuleForBdProp
 * combines a remote filter with a local repository query to mark each archive id as permitted or
 * not.
 */
package kd.hr.hlcm.business.domian.service.hrcs.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.econtract.SignReqParam;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.LogPrivacyUtil;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ERManFileRepository;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;

/**
 * HrCs服务实现类
 */
public class HRCSServiceImpl implements IHRCSService {

	private static final Log LOGGER = LogFactory.getLog(HRCSServiceImpl.class);

	/**
	 * 查询提示内容
	 * @param id
	 * @return
	 */
	@Override
	public DynamicObject getPromptContent(Long id) {
		LOGGER.info("invoke IHRCSService#getPromptContent id:{}", id);
		// Passes the id unchanged as the only argument to the remote getPromptContent and casts
		// the result to DynamicObject.
		return (DynamicObject) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService",
				"getPromptContent", new Object[] { id});
	}

	/**
	 * 查询提示列表
	 * @param ids
	 * @return
	 */
	@Override
	public DynamicObject[] getPrompts(List<Long> ids) {
		LOGGER.info("invoke IHRCSService#getPrompts ids:{}", ids);
		// The whole id list goes over as a single argument, so the remote side receives one List
		// rather than the ids spread out.
		return (DynamicObject[]) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService",
				"getPrompts", new Object[] { ids});
	}
	
	/**
	 * Property names handed to LogPrivacyUtil.filterPrivacyProp whenever a full SignReqParam is
	 * logged; a new sensitive request property needs adding here to be treated the same way.
	 */
	private static final List<String> PRIVACY_PROPERTIES = Lists.newArrayList("mobile","identity","filePath");

	/**
	 * 签过程
	 * 续签（businesstype为4）时作废原合同，否则发起签署
	 * @param signBill
	 * @param contractTemplate
	 * @return
	 */
	@Override
	public SignRespParam toSign(DynamicObject signBill, DynamicObject contractTemplate) {
		// The request is built before the transaction handle opens, so the local template and
		// legal entity lookups in buildSignReqParam run in the caller's context.
		SignReqParam signReqParam = buildSignReqParam(signBill,contractTemplate);
		// The request is serialised to JSON and parsed back into a Map only so that LogPrivacyUtil
		// can filter it by key; the signReqParam object passed on to the remote call is not the
		// one filtered.
		LOGGER.info("invoke IHRCSEContractService#toSign signReqParam:{}", LogPrivacyUtil.filterPrivacyProp(JSON.parseObject(JSON.toJSONString(signReqParam), Map.class), PRIVACY_PROPERTIES));
		SignRespParam signRespParam;
		// Both remote calls run inside a TX.notSupported handle, which try-with-resources closes
		// whether the call returns or throws.
		try (TXHandle notSupported = TX.notSupported()) {
			// Business type "4" takes the abolish path: the old contract's number and the new
			// request go to abolish, while any other value goes to toSign. The constant-first
			// comparison sends a null businesstype to the else branch.
			if("4".equals(signBill.getString("businesstype"))){
				// 从原合同中获取合同号并作废
				DynamicObject oldcontract = signBill.getDynamicObject("oldcontract");
				// Only the first row of the old contract's entry collection is read, so
				// oldcontract must be set and have at least one row.
				DynamicObjectCollection entryentity = oldcontract.getDynamicObjectCollection("entryentity");
				String contractNo = entryentity.get(0).getString("contractno");
				LOGGER.info("HRCSServiceImpl.toSign.contractNo ={}",contractNo);
				signRespParam = (SignRespParam) HRMServiceHelper.invokeHRMPService("hrcs","IHRCSEContractService","abolish",new Object[] { contractNo,signReqParam});
			}else{
				signRespParam =  (SignRespParam) HRMServiceHelper.invokeHRMPService("hrcs",
						"IHRCSEContractService", "toSign", new Object[] { signReqParam });
			}
		}
		LOGGER.info("invoke IHRCSEContractService#toSign signRespParam:{}", signRespParam);
		return signRespParam;
	}

	/**
	 * 获取手签地址
	 * @param signBill
	 * @param contractNo
	 * @return
	 */
	@Override
	public SignRespParam getHandSignUrl(DynamicObject signBill, String contractNo) {
		DynamicObjectCollection entryentity = signBill.getDynamicObjectCollection("entryentity");
		// The first entry row is passed as the contract template. buildSignReqParam reads its
		// contracttemplate reference and, through addMultiFiles, still attaches every row of the
		// bill's entry collection.
		SignReqParam signReqParam = buildSignReqParam(signBill,entryentity.get(0));
		LOGGER.info("invoke IHRCSEContractService#getHandSignUrl contractNo:{},signReqParam:{}", contractNo, LogPrivacyUtil.filterPrivacyProp(JSON.parseObject(JSON.toJSONString(signReqParam), Map.class), PRIVACY_PROPERTIES));
		SignRespParam signRespParam =  (SignRespParam) HRMServiceHelper.invokeHRMPService("hrcs",
				"IHRCSEContractService", "getHandSignUrl", new Object[] { contractNo,signReqParam });
		// The response is logged as JSON text here, while the other methods log it through string
		// formatting.
		LOGGER.info("invoke IHRCSEContractService#getHandSignUrl signRespParam:{}", JSON.toJSONString(JSON.toJSON(signRespParam)));
		return signRespParam;
	}

	/**
	 * 签署合同
	 * @param signBill		签署单据对象
	 * @param contractTemplate
	 * @return
	 */
	@Override
	public SignRespParam sign(final DynamicObject signBill, final DynamicObject contractTemplate) {
		// The contract number comes from the template object passed in, not from the bill, and is
		// sent after the request as the second argument of signNew.
		final String contractNo = contractTemplate.getString("contractno");
		SignReqParam signReqParam = buildSignReqParam(signBill,contractTemplate);
		LOGGER.info("invoke IHRCSEContractService#sign signReqParam:{}",LogPrivacyUtil.filterPrivacyProp(JSON.parseObject(JSON.toJSONString(signReqParam), Map.class), PRIVACY_PROPERTIES));
		SignRespParam signRespParam;
		// As in toSign, the remote call is wrapped in a not-supported transaction handle;
		// getPrevAndDown, authStatus and signStatus make their calls without one.
		try (TXHandle notSupported = TX.notSupported()) {
			signRespParam = (SignRespParam) HRMServiceHelper.invokeHRMPService("hrcs",
					"IHRCSEContractService", "signNew", new Object[] { signReqParam,contractNo });
		}
		LOGGER.info("invoke IHRCSEContractService#sign  signRespParam:{}", signRespParam);
		return signRespParam;
	}

	/**
	 * 取预览地址和下载地址
	 * @param signBill
	 * @param contractNo
	 * @return
	 */
	@Override
	public SignRespParam getPrevAndDown(DynamicObject signBill, String contractNo) {
		// Uses the short builder, so the remote getPrevAndDownNew receives only the organisation
		// and legal entity ids plus the contract number, with no signer details or files.
		SignReqParam signReqParam = buildSignReqParam(signBill);
		LOGGER.info("invoke IHRCSEContractService#getPrevAndDown signReqParam:{}", LogPrivacyUtil.filterPrivacyProp(JSON.parseObject(JSON.toJSONString(signReqParam), Map.class), PRIVACY_PROPERTIES));
		SignRespParam signRespParam = (SignRespParam) HRMServiceHelper.invokeHRMPService("hrcs",
				"IHRCSEContractService", "getPrevAndDownNew", new Object[] { signReqParam,contractNo });
		LOGGER.info("invoke IHRCSEContractService#getPrevAndDown  signRespParam:{}", signRespParam);
		return signRespParam;
	}

	/**
	 * 获取认证状态
	 * @param signBill
	 * @param contractTemplate
	 * @return
	 */
	@Override
	public boolean authStatus(DynamicObject signBill, DynamicObject contractTemplate) {
		SignReqParam signReqParam = buildSignReqParam(signBill,contractTemplate) ;
		LOGGER.info("invoke IHRCSEContractService#authStatus signReqParam:{}", LogPrivacyUtil.filterPrivacyProp(JSON.parseObject(JSON.toJSONString(signReqParam), Map.class), PRIVACY_PROPERTIES));
		// The remote result is cast to boolean, so it is unboxed from the returned object.
		boolean authStatus= (boolean) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService",
				"authStatus", new Object[] { signReqParam });
		LOGGER.info("invoke IHRCSEContractService#authStatus authStatus:{}", authStatus);
		return authStatus;
	}

	/**
	 * 查看签署状态
	 * @param signBill
	 * @param contractTemplate
	 * @param contractNo 文档编号
	 * @return
	 */
	@Override
	public boolean signStatus(DynamicObject signBill, DynamicObject contractTemplate, String contractNo) {
		SignReqParam signReqParam = buildSignReqParam(signBill,contractTemplate);
		LOGGER.info("invoke IHRCSEContractService#signStatus signReqParam:{},contractNo：{}", LogPrivacyUtil.filterPrivacyProp(JSON.parseObject(JSON.toJSONString(signReqParam), Map.class), PRIVACY_PROPERTIES),contractNo);
		// The full request, with signer details and files, travels together with the document
		// number.
		boolean signStatus= (boolean) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService",
				"signStatus", new Object[] { signReqParam,contractNo });
		LOGGER.info("invoke IHRCSEContractService#signStatus signStatus:{}", signStatus);
		return signStatus;
	}

	/**
	 * 根据合同模板查询对应数据关键字替换映射
	 * @param contractTemplateId
	 * @return
	 */
	@Override
	public DynamicObject selectKeywordMappingWithCondition(Long contractTemplateId) {
		// formId is fixed to the contract template form, so the remote keyword mapping lookup is
		// scoped to that form whatever the caller.
		final String formId = "hlcm_contracttemplate";
		LOGGER.info("invoke IHRCSKeywordMappingService#selectKeywordMappingWithCondition contractTemplateId:{}", contractTemplateId);
		return (DynamicObject) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService",
				"selectKeywordMappingWithCondition", new Object[] { formId,contractTemplateId });
	}

	/**
	 * 根据合同模板查询数据关键字替换映射
	 * @param contractTemplateId
	 * @return
	 */
	@Override
	public DynamicObject selectKeywordMapping(Long contractTemplateId) {
		final String formId = "hlcm_contracttemplate";
		LOGGER.info("invoke IHRCSKeywordMappingService#selectKeywordMapping formId:{},contractTemplateId:{}", formId, contractTemplateId);
		// Takes the same arguments as selectKeywordMappingWithCondition but calls a different
		// remote method; this variant also logs the formId.
		return (DynamicObject) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService",
				"selectKeywordMapping", new Object[] { formId,contractTemplateId });
	}

	/**
	 * 获取关键字替换值
	 * @param dyList
	 * @param keywordMappingDyColl
	 * @return
	 */
	@Override
	@Deprecated
	public Map<String, String> getRealReplacedMap(List<DynamicObject> dyList, DynamicObjectCollection keywordMappingDyColl) {
		// Returns the map as the remote side built it, without logging.
		return (Map<String, String>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService",
				"getRealReplacedMap", new Object[] { dyList,keywordMappingDyColl });
	}

	/**
	 * 获取签署资料待替换关键字与替换值
	 * @param dyList
	 * @param keywordMappingDy
	 * @param formId
	 * @param customizeKVs     自定义关键字与值
	 * @return
	 */
	@Override
	public Map<String, String> getKeyWordRepMapWithCust(List<DynamicObject> dyList, DynamicObject keywordMappingDy, String formId, Map<String, String> customizeKVs) {
		LOGGER.info("invoke IHRCSEContractService#getKeyWordRepMapWithCust start");
        Map<String, String> keyWordReplacedMap = (Map<String, String>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService",
                "getKeyWordRepMapWithCust", new Object[] { dyList, keywordMappingDy, formId, customizeKVs });
		// Keys are split by whether HRStringUtils.isEmpty reports their value as empty, only to
		// log the two groups. The map itself is returned untouched. For example, {k1=x, k2=""}
		// logs nullValueKeys [k2] and notNullValueKeys [k1].
		Set<String> nullValueKeys = Sets.newHashSetWithExpectedSize(keyWordReplacedMap.size());
		Set<String> notNullValueKeys = Sets.newHashSetWithExpectedSize(keyWordReplacedMap.size());
		keyWordReplacedMap.forEach((k,v) -> {
			if (HRStringUtils.isEmpty(v)) {
				nullValueKeys.add(k);
			} else {
				notNullValueKeys.add(k);
			}
		});
		LOGGER.info("invoke IHRCSEContractService#getKeyWordRepMapWithCust nullValueKeys:{},notNullValueKeys:{}", nullValueKeys, notNullValueKeys);
		return keyWordReplacedMap;
    }

	/**
	 * 获取签署资料待替换关键字与替换值
	 * @param dyList
	 * @param keywordMappingDy
	 * @param formId
	 * @return
	 */
	@Override
	@Deprecated
	public Map<String, String> getKeyWordReplacedMap(List<DynamicObject> dyList, DynamicObject keywordMappingDy, String formId) {
		LOGGER.info("invoke IHRCSEContractService#getKeyWordReplacedMap start");
        // Variant without customizeKVs; it neither inspects nor changes the returned map.
        Map<String, String> keyWordReplacedMap = (Map<String, String>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService",
                "getKeyWordReplacedMap", new Object[] { dyList, keywordMappingDy, formId });
		LOGGER.info("invoke IHRCSEContractService#getKeyWordReplacedMap success");
        return keyWordReplacedMap;
    }

	/**
	 * 判断签署主体信息是否已启用
	 * @param fiOrg				组织
	 * @return
	 */
	@Override
	public boolean contSubjectExists(Long fiOrg) {
		LOGGER.info("invoke IHRCSEContractService#contSubjectExists fiOrg:{}", fiOrg);
		// Sends only the organisation id; contSubjectExistsNew also sends the bill's legal entity.
		boolean isExists=(boolean) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService",
				"contSubjectExists", new Object[] { fiOrg });
		LOGGER.info("invoke IHRCSEContractService#contSubjectExists isExists:{}", isExists);
		return isExists;
	}

	@Override
	public boolean contSubjectExistsNew(Long fiOrg, DynamicObject signBill) {
		LOGGER.info("invoke IHRCSEContractService#contSubjectExists fiOrg:{}", fiOrg);
		DynamicObject signComHis = signBill.getDynamicObject("actualsigncompanyhis");
		// The legal entity id stays 0 when the bill has no actualsigncompanyhis or that record has
		// no lawentity. A bill without a signing company therefore sends SignReqParam(fiOrg, 0).
		long lawentityId = 0L;
		if (signComHis != null) {
			lawentityId = signComHis.getDynamicObject("lawentity") != null ? signComHis.getLong("lawentity.id") : 0L;
		}
		// The organisation id here is the fiOrg argument, not one resolved through
		// getReOrgAdminOrgId as in the builders.
		SignReqParam signReqParam = new SignReqParam(fiOrg, Long.valueOf(lawentityId));
		LOGGER.info("==SignReqParam.contSubjectExistsNew:fiOrg:{},lawentityId:{}==", fiOrg, lawentityId);
		boolean isExists=(boolean) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService",
				"contSubjectExistsNew", new Object[] { signReqParam });
		LOGGER.info("invoke IHRCSEContractService#contSubjectExistsNew isExists:{}", isExists);
		return isExists;
	}


	/**
	 * 取消合同
	 * @param signBill
	 * @param contractNo
	 * @return
	 */
	@Override
	public boolean cancel(DynamicObject signBill, String contractNo) {
		// The request is built outside the try, so a failure while building it propagates to the
		// caller. Any exception from the remote cancelNew call is logged and turned into false.
		SignReqParam signReqParam = buildSignReqParam(signBill);
		try {
			LOGGER.info("invoke IHRCSEContractService#cancel  contractNo:{}", contractNo);
			boolean result= (boolean) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService",
					"cancelNew", new Object[] { signReqParam,contractNo });
			LOGGER.info("invoke IHRCSEContractService#cancel result:{}", result);
			return result;
		} catch (Exception exp) {
			LOGGER.info("invoke IHRCSEContractService#cancel error", exp);
			return false;
		}
	}

	/**
	 * Resolves the organisation id sent as fiOrg by following the bill's signing company to its
	 * legal entity, then to the adminorg of that hbss_lawentity record. Returns 0 when
	 * HRObjectUtils reports the legal entity id as empty or the record is not found, so a bill
	 * with no signing company yields 0.
	 */
	private Long getReOrgAdminOrgId(DynamicObject signBill) {
		Long lawEntityId = signBill.getLong("actualsigncompanyhis.lawentity.id");
		if (HRObjectUtils.isEmpty(lawEntityId)) {
			return 0L;
		}
		DynamicObject lawEntity = CommonRepository.queryDynamicObjectByPk("hbss_lawentity",
				"adminorg", lawEntityId);
		if (HRObjectUtils.isEmpty(lawEntity)) {
			return 0L;
		}
		return lawEntity.getDynamicObject("adminorg").getLong("id");
	}

	/**
	 * 根据实体编码和权限属性编码获取查询条件
	 * @param entityNumber
	 * @param permItemId
	 * @return
	 */
	@Override
	public QFilter getCurrUserDataRuleByEntityNumberAndPermItemId(String entityNumber,String permItemId){
		Map<String, Object> customParam =  Maps.newHashMap();
		// The permission check uses the user id from the current RequestContext, so this and the
		// two methods below need a request context on the calling thread.
		Long personId = RequestContext.get().getCurrUserId();
		LOGGER.info("invoke IHRCSEContractService#getDataRule entityNumber:{}|permItemId:{}",entityNumber,permItemId);
		// The second argument is the same fixed code passed by matchDataRule and
		// getDataRuleForBdProp; customParam is always an empty map.
		QFilter dataRuleQFilter = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs","IHRCSDataPermissionService","getDataRule",new Object[]{personId,"1WXBXYCLS05D",entityNumber,permItemId,customParam});
		LOGGER.info("invoke IHRCSEContractService#getDataRule:{}",dataRuleQFilter);
		return dataRuleQFilter;
	}

	/**
	 * 检查数据是否有权限(返回Map<id:是否有权限>)
	 * @param entityNumber
	 * @param permItemId
	 * @param ids
	 * @return
	 */
	@Override
	public  Map<Object, Boolean> matchDataRule (String entityNumber,String permItemId,Object[] ids){
		Map<String, Object> customParam =  Maps.newHashMap();
		Long personId = RequestContext.get().getCurrUserId();
		LOGGER.info("invoke IHRCSEContractService#matchDataRule entityNumber:{},permItemId:{},ids:{}",entityNumber,permItemId,ids);
		// The ids are wrapped in a single id "in" filter. The returned map is keyed by id and
		// tells whether each record passes the current user's rule.
		Map<Object, Boolean> matchDataRuleResult = (Map<Object, Boolean>) HRMServiceHelper.invokeHRMPService("hrcs","IHRCSDataPermissionService","matchDataRule",new Object[]{personId,"1WXBXYCLS05D",entityNumber,permItemId, new QFilter[]{new QFilter("id","in",ids)},customParam});
		LOGGER.info("invoke IHRCSEContractService#matchDataRule matchDataRuleResult:{}",matchDataRuleResult);
		return matchDataRuleResult;
	}

	/**
	 * 获取动态属性数据权限
	 * @param parentEntityNumber 权限实体标识
	 * @param propFullKey 属性全键
	 * @param permItemId 权限属性编码
	 * @return
	 */
	@Override
	public QFilter getDataRuleForBdProp(String parentEntityNumber,String propFullKey,String permItemId){
		Map<String, Object> customParam =  Maps.newHashMap();
		Long personId = RequestContext.get().getCurrUserId();
		LOGGER.info("invoke IHRCSEContractService#getDataRuleForBdProp parentEntityNumber:{},propFullKey:{},permItemId:{}",parentEntityNumber,propFullKey,permItemId);
		// Returns the remote filter for the property as is; a null result is passed through to the
		// caller.
		QFilter dataRuleForBdPropQf = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs","IHRCSDataPermissionService","getDataRuleForBdProp",new Object[]{personId,"1WXBXYCLS05D",parentEntityNumber,propFullKey,permItemId,customParam});
		LOGGER.info("invoke IHRCSEContractService#getDataRuleForBdProp dataRuleForBdPropQf:{}",dataRuleForBdPropQf);
		return dataRuleForBdPropQf;
	}

	/**
	 *	            动态属性数据权限 matchDataRuleForBdProp
	 * 	@param entityId    权限实体标识
	 * 	@param propFullKey 属性全键
	 * 	@param erManFiles  人员档案id数据集合
	 *
	 * 	@return map key 人员档案数据id  val  是否有权限
	 */
	@Override
	public HashMap<Long, Boolean> matchDataRuleForBdProp(String entityId,String propFullKey,Set<Long> erManFiles){
		// The permission item code is fixed here, so callers supply only the entity and property
		// key. The filter is obtained through IHRCSService.getInstance().
		QFilter dataRuleForBdProp = IHRCSService.getInstance().getDataRuleForBdProp(entityId, propFullKey,
				"47150e89000000ac");

		final HashMap<Long,Boolean> erManFileIsPermissionMap = Maps.newHashMapWithExpectedSize(erManFiles.size());

		// A null filter marks every id true without querying. Otherwise only ids returned by
		// queryByFilterAndIds under the filter are true. For example, ids {1,2,3} with the query
		// returning 1 and 3 give {1=true, 2=false, 3=true}.
		if (dataRuleForBdProp == null) {
			// 无权限过滤条件，全部有权限
			erManFiles.forEach(erManFileId-> {
				erManFileIsPermissionMap.put(erManFileId,true);
			});
		} else {
			// 根据权限过滤
			DynamicObject[] erManFileServiceIdDy = ERManFileRepository.getInstance().queryByFilterAndIds(erManFiles,
					dataRuleForBdProp, "id");
			// Returned ids are collected into a set so each membership test is a hash lookup.
			// Every input id gets an entry either way, so the map has as many entries as
			// erManFiles.
			Set<Long> permittedIds = Arrays.stream(erManFileServiceIdDy).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
			erManFiles.forEach(erManFileID -> {
				if (permittedIds.contains(erManFileID)) {
					erManFileIsPermissionMap.put(erManFileID,true);
				} else {
					erManFileIsPermissionMap.put(erManFileID,false);
				}
			});
		}
		return erManFileIsPermissionMap;

	}

	@Override
	public boolean isKDCloudSign(String contractNo) {
		LOGGER.info("param contractNo|{}",contractNo);
		// Returns the remote answer for the contract number unchanged.
		boolean isKDCloud = (boolean) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService",
				"isKDCloudSign", new Object[] { contractNo });
		LOGGER.info("response isKDCloud|{}",isKDCloud);
		return isKDCloud;
	}

	// 构建签署请求参数
	private SignReqParam buildSignReqParam(DynamicObject signBill, DynamicObject contractTemplate) {
		// The organisation comes from getReOrgAdminOrgId, so a bill without a resolvable legal
		// entity sends 0.
		Long fiOrgId = getReOrgAdminOrgId(signBill);
		// Both callback URLs point at mobile forms opened with the bill id: the auth URL at
		// hlcm_signcontractinfo and the hand-sign URL at hlcm_signresult.
		String authFrontUrl = UrlService.getDomainContextUrl()
				+ String.format("/mobile.html?form=%s&id=%s", "hlcm_signcontractinfo", signBill.getString("id"));
		String handSignFrontUrl = UrlService.getDomainContextUrl()
				+ String.format("/mobile.html?form=%s&id=%s", "hlcm_signresult", signBill.getString("id"));
		String selProp = "econtemplatetype.id,econtemplate.id";
		// The template argument must carry a contracttemplate reference. Its id is used to reload
		// the hlcm_contracttemplate record with only the two e-contract template ids the request
		// needs.
		DynamicObject eContractSignTemp = CommonRepository.queryDynamicObjectByPk("hlcm_contracttemplate", selProp,
				contractTemplate.getDynamicObject("contracttemplate").getLong("id"));

        SignReqParam signReqParam = new SignReqParam(fiOrgId,
                Long.valueOf(eContractSignTemp.getLong("econtemplate.id")),
                Long.valueOf(eContractSignTemp.getLong("econtemplatetype.id")), false);
        String mobile = signBill.getString("empphone");
        // The signer's phone has "+86" and dashes stripped, so "+86-1234-5678" becomes "12345678";
        // empphone must not be null.
        mobile = mobile.replace("+86", "").replace("-", "");

        // Only the hand-sign URL is URL-encoded; the auth URL is set raw. If encoding throws, the
        // error is logged and neither URL is set, because the auth setter comes after the encode
        // call.
        try {
            signReqParam.setHandSignFrontUrl(URLEncoder.encode(handSignFrontUrl, "UTF-8"));
            signReqParam.setAuthFrontUrl(authFrontUrl);
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(e);
        }
        signReqParam.setNaturalId(signBill.getDynamicObject("person").getLong("id"));
        signReqParam.setName(signBill.getString("empname"));
		signReqParam.setMobile(mobile);

		// The legal entity is set only when a signing company is present; a company without a
		// lawentity sets 0.
		DynamicObject signComHis = signBill.getDynamicObject("actualsigncompanyhis"); // 当前单据的签署主体
		if (signComHis != null) {
			long lawentityId = signComHis.getDynamicObject("lawentity") != null ? signComHis.getLong("lawentity.id") : 0L;
			signReqParam.setLawEntityId(lawentityId);
		}

		DynamicObject cardTypeDy = signBill.getDynamicObject("cardtype");
		// The identity type is the card type id as a string, so id 3 becomes "3"; cardtype must be
		// set on the bill.
		signReqParam.setIdentityType(String.valueOf(cardTypeDy.getLong("id")));
		signReqParam.setIdentity(signBill.getString("cardnumber"));
		signReqParam.setBusinessId(signBill.getString("id"));
		signReqParam.setAppNum("hlcm");
		signReqParam.setCloud("hr");
		// Files are attached last, one per row of the bill's entry collection, independent of the
		// template passed in.
		addMultiFiles(signBill, signReqParam);
		return signReqParam;
	}

	/**
	 * The short builder carries only the organisation id and the legal entity id, with 0 for a
	 * missing legal entity. It adds no signer, URLs or files.
	 */
	private SignReqParam buildSignReqParam(DynamicObject signBill) {
		Long fiOrgId = getReOrgAdminOrgId(signBill);
		long lawentityId = 0L;
		DynamicObject signComHis = signBill.getDynamicObject("actualsigncompanyhis");
		if (signComHis != null) {
			lawentityId = signComHis.getDynamicObject("lawentity") != null ? signComHis.getLong("lawentity.id") : 0L;
		}
		return new SignReqParam(fiOrgId, Long.valueOf(lawentityId));
	}


	private void addMultiFiles(DynamicObject signBill, SignReqParam signReqParam) {
		FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
		DynamicObjectCollection entryCollection = signBill.getDynamicObjectCollection("entryentity");
		// Each row's presigndocurl is resolved to a real path through the attachment file service.
		// The file name is the part between the last '/' and the last '.', so "/a/b/contract.pdf"
		// gives "contract". Rows are added in collection order, and an empty collection adds no
		// files.
		for (DynamicObject contractTemplate : entryCollection) {
			String signDocUrl = contractTemplate.getString("presigndocurl");
			String filePath = attachFileServiceExt.getRealPath(signDocUrl);   // 获取文件真实路径
			String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.lastIndexOf('.'));
			signReqParam.addFile(fileName, filePath);
		}
	}

}
