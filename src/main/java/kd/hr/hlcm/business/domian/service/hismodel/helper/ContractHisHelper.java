/*
 * Builds and stores versions of contract records through the HR history-model controller, mostly
 * for the "hlcm_contractsource" entity. convertContract maps a signing bill onto a fresh contract
 * object, derives its business-effective date, id, status and actual end date, lets an extension
 * plugin add fields, then copies the text entries. getDiscardFutureVersions and
 * callHisModelForUpdate copy existing contracts into new versions dated today. The callHisModel
 * overloads, reviseVersion and callHisModelForDelete wrap the controller's save, revise and delete
 * calls. The class is a lazily created singleton with no per-call state, so its methods can be
 * called in any order.
 */
package kd.hr.hlcm.business.domian.service.hismodel.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseResultBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.proxy.impl.GenerateContractService;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hlcm.business.domain.hismodel.IGenerateContractService;

public class ContractHisHelper {

    private static final Log LOGGER = LogFactory.getLog(ContractHisHelper.class);

    /**
     * While SingletonHolder is being initialised, INSTANCE is still null, so this first
     * construction passes and any later construction throws.
     */
    private ContractHisHelper() {
        // Guards against creating a second instance, e.g. via reflection
        if (SingletonHolder.INSTANCE != null) {
            throw new IllegalStateException();
        }
    }

    public static ContractHisHelper getInstance() {
        return ContractHisHelper.SingletonHolder.INSTANCE;
    }

    /**
     * Returns an unsaved contract version built from the signing bill; the caller is responsible
     * for persisting it, for example through callHisModel.
     */
    public DynamicObject convertContract(DynamicObject signBill) {
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
        DynamicObject hisDy = contractHelper.generateEmptyDynamicObject();

        // Both dates are truncated to the day so that the comparisons with today in
        // setTemplateValue, setContractStatus and setContractEndDate ignore the time of day.
        Date startDate = HRDateTimeUtils.truncateDate(signBill.getDate("startdate"));
        Date endDate = HRDateTimeUtils.truncateDate(signBill.getDate("enddate"));

        hisDy.set("protocoltype", signBill.getString("protocoltype"));
        hisDy.set("name", signBill.getString("empname"));
        hisDy.set("periodunit", signBill.getString("periodunit"));
        hisDy.set("empnumber", signBill.getString("empnumber"));
        hisDy.set("suggestsigncompany", signBill.getDynamicObject("suggestsigncompany"));
        hisDy.set("actualsigncompany", signBill.getDynamicObject("actualsigncompany"));
        hisDy.set("suggestsigncompanyhis", signBill.getDynamicObject("suggestsigncomphis"));
        hisDy.set("actualsigncompanyhis", signBill.getDynamicObject("actualsigncompanyhis"));
        hisDy.set("cardtype", signBill.getDynamicObject("cardtype"));
        hisDy.set("cardnumber", signBill.getString("cardnumber"));
        hisDy.set("householdregister", signBill.getString("householdregister"));
        hisDy.set("residentialaddress", signBill.getString("residentialaddress"));
        hisDy.set("empphone", signBill.getString("empphone"));

        hisDy.set("signedcompany", signBill.getDynamicObject("signedcompanyhis"));
        hisDy.set("stdposition", signBill.getDynamicObject("stdpostionhis"));
        hisDy.set("number", signBill.getString("contractnumber"));
        hisDy.set("contracttype", signBill.getDynamicObject("contracttype"));
        hisDy.set("period", signBill.getBigDecimal("period"));
        hisDy.set("periodtype", signBill.getDynamicObject("periodtype"));
        hisDy.set("startdate", startDate);
        hisDy.set("enddate", endDate);
        setTemplateValue(hisDy);

        // The actual signing date takes priority; the bill's signeddate is used only when
        // actualsigndate is null.
        hisDy.set("signeddate", Optional.ofNullable(signBill.getDate("actualsigndate")).orElseGet(() -> signBill.getDate("signeddate")));
        hisDy.set("renewcount", ContractSignApplyRepository.getInstance().getRenewCount(signBill));
        hisDy.set("probationstartdate", signBill.getDate("probationstartdate"));
        hisDy.set("probationenddate", signBill.getDate("probationenddate"));
        hisDy.set("probationperiod", signBill.getBigDecimal("probationperiod"));
        hisDy.set("probationunit", signBill.getString("probationunit"));
        hisDy.set("signedcompany", signBill.getDynamicObject("signedcompanyhis"));
        hisDy.set("department", signBill.getDynamicObject("departmenthis"));
        hisDy.set("position", signBill.getDynamicObject("postionhis"));

        hisDy.set("postype", signBill.getDynamicObject("postype"));
        hisDy.set("curcompany", signBill.getDynamicObject("curcompany"));
        hisDy.set("curdept", signBill.getDynamicObject("curdept"));
        hisDy.set("curpostion", signBill.getDynamicObject("curpostion"));
        hisDy.set("curstdpostion", signBill.getDynamicObject("curstdpostion"));
        hisDy.set("curjob", signBill.getDynamicObject("curjob"));
        hisDy.set("contractcategory", signBill.getString("contractcategory"));
        hisDy.set("businesstype", signBill.getString("businesstype"));
        hisDy.set("oldcontract", signBill.getDynamicObject("oldcontract"));
        hisDy.set("maincontract", signBill.getDynamicObject("maincontract"));
        hisDy.set("signreason", signBill.getString("signreason"));
        hisDy.set("cancelreason", signBill.getString("cancelreason"));
        hisDy.set("cancelreasontype", signBill.getString("cancelreasontype"));
        // This holds the cancel date only for now: setContractEndDate below overwrites
        // actualenddate when the contract end date has already passed.
        hisDy.set("actualenddate", signBill.getDate("canceldate"));

        hisDy.set("person", signBill.getDynamicObject("person"));
        hisDy.set("org", signBill.getDynamicObject("org"));
        hisDy.set("ermanfile", signBill.getDynamicObject("ermanfile"));
        hisDy.set("signway", signBill.getString("signway"));
        hisDy.set("baselocation", signBill.getDynamicObject("baselocation"));
        hisDy.set("nation", signBill.getDynamicObject("nation"));
        hisDy.set("ermanorg", signBill.getDynamicObject("ermanorg"));
        hisDy.set("adminororg", signBill.getDynamicObject("adminororg"));
        hisDy.set("ermanperorg", signBill.getDynamicObject("ermanperorg"));
        hisDy.set("job", signBill.getDynamicObject("job"));
        hisDy.set("employee", signBill.getDynamicObject("employee"));

        // Runs after every copied field is set, so the derived status and end date replace any
        // bill value that maps onto the same field.
        setContractStatus(startDate, endDate, hisDy);
        setContractEndDate(endDate, hisDy);

        // 扩展点，用户合同历史化后其他字段的赋值
        HRPluginProxy<IGenerateContractService> pluginProxy = HRPlugInProxyFactory
                .create(new GenerateContractService(), IGenerateContractService.class,
                        IGenerateContractService.class.getName(), null);
        // The extension receives both the bill and the contract being built, with
        // GenerateContractService as the default implementation. It runs before the text entries
        // are copied, so at that point the contract's entry rows are still those of the empty
        // object.
        pluginProxy.callReplace(contractProxy -> {
            contractProxy.setContractFieldsForExt(signBill, hisDy);
            return null;
        });

        // 文本
        copySignTextToContract(hisDy, signBill);

        return hisDy;
    }

    /**
     * Null or empty input yields a new empty list. For each contract, a copy is returned that
     * starts and ends today, with cancel reason type 0, a no-effect contract status and a
     * discard-signed sign status. The input objects themselves are not changed.
     */
    public List<DynamicObject> getDiscardFutureVersions(List<DynamicObject> futureContracts) {
        if (CollectionUtils.isEmpty(futureContracts)) {
            LOGGER.info("futureContracts is empty");
            return new ArrayList<>();
        }
        List<DynamicObject> discardFutureVersions = Lists.newArrayListWithCapacity(futureContracts.size());
        futureContracts.forEach(contract -> {
            DynamicObject discardFutureVersion = copyContractVersion(contract);
            Date today = HRDateTimeUtils.truncateDate(new Date());
            discardFutureVersion.set("bsed", today);
            discardFutureVersion.set("actualenddate", today);
            discardFutureVersion.set("cancelreasontype", 0);
            discardFutureVersion.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
            discardFutureVersion.set("signstatus", ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey());
            discardFutureVersions.add(discardFutureVersion);
        });
        return discardFutureVersions;
    }


    /**
     * Example: if the end date was yesterday, actualenddate becomes yesterday. If the end date is
     * today or later, or is null, the existing value, such as the cancel date, is kept.
     */
    private void setContractEndDate(Date endDate, DynamicObject dy) {
        // 结束日期早于今天时，以结束日期作为实际结束日期
        Date today = HRDateTimeUtils.truncateDate(new Date());
        if (endDate != null && endDate.before(today)) {
            dy.set("actualenddate", endDate);
        }
    }


    /**
     * Appends one new contract entry row for each signing-bill row, in order. Rows already on the
     * contract are kept, so calling this twice duplicates the text.
     */
    public void copySignTextToContract(DynamicObject contractDy, DynamicObject signBill) {
        DynamicObjectCollection contractText = contractDy.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection signText = signBill.getDynamicObjectCollection("entryentity");
        signText.forEach(text -> {
            DynamicObject dy = contractText.addNew();
            copyEntryEntity(text, dy);
        });
    }

    /**
     * Copies only these seven entry fields; any other field on the target row keeps its default.
     */
    public void copyEntryEntity(DynamicObject oriDy, DynamicObject targetDy) {

        targetDy.set("contracttemplate", oriDy.getDynamicObject("contracttemplate"));
        targetDy.set("opperson", oriDy.getDynamicObject("opperson"));
        targetDy.set("opdate", oriDy.getDate("opdate"));
        targetDy.set("remark", oriDy.getString("remark"));
        targetDy.set("presigndocurl", oriDy.getString("presigndocurl"));
        targetDy.set("contractno", oriDy.getString("contractno"));
        targetDy.set("texthis", oriDy.getDynamicObject("texthis"));
    }


    /**
     * The copy is a fresh "hlcm_contractsource" object filled by HRDynamicObjectUtils.copy, so
     * changing it leaves the source contract as it was.
     */
    public DynamicObject copyContractVersion(DynamicObject contract) {
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
        DynamicObject newDy = contractHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(contract, newDy);
        return newDy;
    }

    /**
     * Submits the objects as an immediately effective save-version operation on
     * "hlcm_contractsource". The response is returned without checking, so callers must inspect
     * its code, as callHisModelForUpdate does against "200".
     */
    public HisResponse<VersionChangeRespData> callHisModel(DynamicObject[] hisDyns) {
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setEffImmediately(true);
        hisVersionParamBo.setEntityNumber("hlcm_contractsource");
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setHisDyns(hisDyns);
        return HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
    }


    public HisResponse<VersionChangeRespData> callHisModel(DynamicObject[] hisDyns, String protocolType) {
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setEffImmediately(true);
        // The protocol type picks the target entity: CON goes to "hlcm_contract" and FS to
        // "hlcm_contractfileother". Any other value, including null, goes to
        // "hlcm_contractfileemp".
        if (ProtocolTypeEnum.CON.getCombKey().equals(protocolType)) {
            hisVersionParamBo.setEntityNumber("hlcm_contract");
        } else if (ProtocolTypeEnum.FS.getCombKey().equals(protocolType)) {
            hisVersionParamBo.setEntityNumber("hlcm_contractfileother");
        } else {
            hisVersionParamBo.setEntityNumber("hlcm_contractfileemp");
        }
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setHisDyns(hisDyns);
        return HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
    }

    public void reviseVersion(String entityNumber, DynamicObject[] reviseDys) {
        HisVersionReviseParamBo paramBo = new HisVersionReviseParamBo();
        paramBo.setEntityNumber(entityNumber);
        paramBo.setReviseDys(reviseDys);
        HrApiResponse<HisVersionReviseResultBo> response = HisModelController.getInstance().reviseVersion(paramBo);
        // Any code other than "200" aborts with the controller's error message before anything is
        // written back.
        if (!"200".equals(response.getCode())) {
            throw new KDBizException(response.getErrorMessage());
        }
        DynamicObject[] returnData = response.getData().getReturnDataBo().getReturnData();

        // The revised objects returned by the controller, not the objects passed in, are what get
        // persisted.
        HLCMCommonRepository.updateDynamicObjects(entityNumber, returnData);
    }

    public void callHisModelForDelete(DynamicObject[] hisDyns) {
        HisBaseBo hisBaseBo = new HisBaseBo();
        // Only each object's boid is used. Duplicate objects give duplicate ids in the list.
        List<Long> boList = Arrays.stream(hisDyns)
                .map(dy -> dy.getLong("boid"))
                .collect(Collectors.toList());
        hisBaseBo.setEntityNumber("hlcm_contractsource");
        hisBaseBo.setBoIdList(boList);
        HisModelController.getInstance().deleteBo(hisBaseBo);
    }

    /**
     * Each contract is copied into a fresh version with maincontract cleared to 0 and bsed set to
     * today, then all copies are saved in one call. An empty array makes no call at all.
     */
    public void callHisModelForUpdate(DynamicObject[] dyns) {
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
        List<DynamicObject> hisDyns = Lists.newArrayListWithExpectedSize(dyns.length);
        for (DynamicObject contract : dyns) {
            DynamicObject contractHis = contractHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(contract, contractHis);
            contractHis.set("maincontract", 0L);

            contractHis.set("bsed", HRDateTimeUtils.truncateDate(new Date()));
            hisDyns.add(contractHis);
        }
        if (!hisDyns.isEmpty()) {
            HisResponse<VersionChangeRespData> response = ContractHisHelper.getInstance().callHisModel(hisDyns.toArray(new DynamicObject[0]));
            // A non-"200" response throws, so the caller sees the failure as a business exception.
            if (!HRStringUtils.equals("200", response.getCode())) {
                throw new KDBizException(response.getErrorMessage());
            }
        }
    }

    /**
     * Unlike the private overload, this keeps the object's current id unless the given id is null
     * or 0, and it leaves initstatus untouched. Because setBsed reads startdate, that field must
     * already be set on hisDy.
     */
    public void setTemplateValue(DynamicObject hisDy, Long id) {
        setBsed(hisDy);
        if (id == null || id == 0) {
            hisDy.set("id", ORM.create().genLongId(hisDy.getDataEntityType()));
        }
        // An existing non-empty signstatus is kept; a null or empty one falls back to SIGNED.
        hisDy.set("signstatus", Optional.ofNullable(hisDy.getString("signstatus")).filter(HRStringUtils::isNotEmpty).orElse(ContractFileSignStatusEnum.SIGNED.getCombKey()));
        hisDy.set("status", "C");
        hisDy.set("enable", "1");
    }

    /**
     * Always assigns a newly generated id, which suits the brand-new object built in
     * convertContract.
     */
    private void setTemplateValue(DynamicObject hisDy) {
        setBsed(hisDy);
        hisDy.set("id", ORM.create().genLongId(hisDy.getDataEntityType()));
        hisDy.set("signstatus", Optional.ofNullable(hisDy.getString("signstatus")).filter(HRStringUtils::isNotEmpty).orElse(ContractFileSignStatusEnum.SIGNED.getCombKey()));
        hisDy.set("status", "C");
        hisDy.set("enable", "1");
        hisDy.set("initstatus", "2");
    }

    /**
     * A start date after today wins first, giving pending even if the end date has passed.
     * Otherwise, an end date before today gives no effect, and anything else gives in effect.
     * Example: started last month with no end date gives in effect; an end date equal to today
     * also gives in effect, since today is not after itself.
     */
    public void setContractStatus(Date startDate, Date endDate, DynamicObject dy) {
        Date today = HRDateTimeUtils.truncateDate(new Date());
        if (HRObjectUtils.isEmpty(endDate)) {
            if (today.before(startDate)) {
                dy.set("contractstatus", ContractStatusEnum.STATUS_PENDING.getCode());
            } else {
                dy.set("contractstatus", ContractStatusEnum.STATUS_IN_EFFECT.getCode());
            }
        } else {
            if (today.before(startDate)) {
                dy.set("contractstatus", ContractStatusEnum.STATUS_PENDING.getCode());
            } else if (endDate.before(today)) {
                dy.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
            } else {
                dy.set("contractstatus", ContractStatusEnum.STATUS_IN_EFFECT.getCode());
            }
        }
    }


    private void setBsed(DynamicObject hisDy) {
        Date startDate = HRDateTimeUtils.truncateDate(hisDy.getDate("startdate"));
        Date today = HRDateTimeUtils.truncateDate(new Date());
        // bsed is the earlier of today and the start date. Example: a start next month gives bsed
        // today, while a start last month gives bsed equal to that start.
        hisDy.set("bsed", today.before(startDate) ? today : startDate);
    }

    /**
     * The nested holder class is loaded on the first getInstance call, so the instance is created
     * lazily and only once by the class loader.
     */
    private static class SingletonHolder {
        private static final ContractHisHelper INSTANCE = new ContractHisHelper();
    }
}
