/*
 * Handles the history versions of labour contracts: it generates contracts from sign bills, ends a
 * person's in-effect and future contract versions when the relationship is ended, and saves
 * contracts as new versions after working out their status. hisVersionChange hands the bills to
 * GenContractService. invalidContract loads the person's current-version rows from
 * hlcm_contractsource and builds an expired copy of each in-effect row. It then adds the discarded
 * future versions that ContractHisHelper returns and sends all of them in one history-model call.
 * hisVersionSave fills in template values and status on each contract, then calls the history
 * model with the first contract's protocol type.
 */
package kd.hr.hlcm.business.domian.service.hismodel.impl;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.hismodel.abs.GenContractService;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.prewarn.SyncStartStatusService;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

import org.apache.commons.lang3.time.DateUtils;

public class ContractHisModel implements IContractHisModel {
    private static final Log logger = LogFactory.getLog(ContractHisModel.class);


    @Override
    public void hisVersionChange(DynamicObject... signBills) {

        // Null or empty input only logs a warning and returns, so no GenContractService is
        // created.
        if ((signBills == null) || (signBills.length == 0)) {
            logger.warn("signBills is null");
            return;
        }

        GenContractService genContractService = new GenContractService();
        // genContract is called on the object that init returns, so the bills are supplied before
        // generation starts.
        genContractService.init(signBills).genContract();
    }

    @Override
    public void invalidContract(Long personId, Date contractEndDate) {
        // 解除关系后，清理对应的预警数据
        SyncStartStatusService.getInstance().deletePreWarn(personId);
        // 当前解除的合同为主版本数据，若存在未来版本的生效中合同，则解除为失效状态
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
        // 生效主版中或者未来版本的合同
        QFilter familyVersion = new QFilter("iscurrentversion", "=", "1");
        // Together the four filters select the person's current-version rows that are not already
        // no-effect and not of the FS protocol type, so both in-effect rows and rows of other
        // statuses come back.
        QFilter person = new QFilter("person", "=", personId);
        QFilter status = new QFilter("contractstatus", "!=", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
        QFilter protocol = new QFilter("protocoltype", "!=", ProtocolTypeEnum.FS.getCombKey());
        DynamicObject[] contractObjs = contractHelper.loadDynamicObjectArray(new QFilter[]{person, familyVersion, protocol, status});
        int size = contractObjs.length;
        // When nothing matches, only a warning is logged; the pre-warning data for the person has
        // already been deleted above.
        if (size == 0) {
            logger.warn("personId|{} has none contract", personId);
            return;
        }
        // contractList holds the rows to send to the history model, while futureContractList holds
        // the rows that are not in effect until ContractHisHelper filters them.
        List<DynamicObject> contractList = Lists.newArrayListWithExpectedSize(size);
        List<DynamicObject> futureContractList = Lists.newArrayListWithCapacity(size);
        for (DynamicObject contract : contractObjs) {
            // An in-effect row is not changed in place: a fresh object is copied from it and
            // marked no-effect. An end date of day N gives bsed of day N+1, while actualenddate
            // stays at day N.
            if (HRStringUtils.equals(contract.getString("contractstatus"), ContractStatusEnum.STATUS_IN_EFFECT.getCode())) {
                // 当前生效中的合同，则对其失效处理
                DynamicObject contractHis = contractHelper.generateEmptyDynamicObject();
                // 根据当前合同，自动生成失效的历史版本数据
                HRDynamicObjectUtils.copy(contract, contractHis);
                // 终止时间
                contractHis.set("bsed", HRDateTimeUtils.getNextDay(contractEndDate));
                // 实际终止时间
                contractHis.set("actualenddate", contractEndDate);
                // 合同状态
                contractHis.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
                // 签章状态：如果合同（协议）的到期日等于终止时间，则为 "5"，否则为 "4"
                Date endDate = contract.getDate("enddate");
                // isSameDay compares calendar days and ignores the time. An enddate at day N with
                // a time part, checked against a contractEndDate of day N, gives STOP_SIGNED. A
                // null enddate or a different day gives CANCEL_SIGN.
                String signStatus = Objects.nonNull(endDate) && DateUtils.isSameDay(endDate, contractEndDate)
                        ? ContractFileSignStatusEnum.STOP_SIGNED.getCombKey() : ContractFileSignStatusEnum.CANCEL_SIGN.getCombKey();
                contractHis.set("signstatus", signStatus);
                String protocolType = contract.getString("protocoltype");
                // Only the CON protocol type gets the contract-ended reason; any other value,
                // including null, gets the agreement-ended reason.
                String cancelReason = HRStringUtils.equals(protocolType, ProtocolTypeEnum.CON.getCombKey())
                        ? ResManager.loadKDString("员工已离职合同失效", "ContractHisModel_0", "hr-hlcm-business")
                        : ResManager.loadKDString("员工已离职协议失效", "ContractHisModel_1", "hr-hlcm-business");
                contractHis.set("cancelreason", cancelReason);
                contractList.add(contractHis);
            } else {
                // Rows of any other status count as future versions; ContractHisHelper decides
                // which of them come back as discarded versions.
                futureContractList.add(contract);
            }
        }
        // Discarded future versions go after the expired copies, so both kinds are sent in one
        // history-model call.
        contractList.addAll(ContractHisHelper.getInstance().getDiscardFutureVersions(futureContractList));
        if (!contractList.isEmpty()) {
            // 修改历史版本
            HisResponse<VersionChangeRespData> response = ContractHisHelper.getInstance().callHisModel(contractList.toArray(new DynamicObject[0]));
            // Any code other than "200" is raised as a KDBizException carrying the response's
            // error message.
            if (!HRStringUtils.equals("200", response.getCode())) {
                throw new KDBizException(response.getErrorMessage());
            }
        }
    }

    @Override
    public HisResponse<VersionChangeRespData> hisVersionSave(DynamicObject... contracts) {
        // Null or empty input returns null instead of a response, so callers must allow for null.
        if (Objects.isNull(contracts) || contracts.length <= 0) {
            logger.warn("contracts is null");
            return null;
        }
        // 合同状态待计算
        for (DynamicObject contract : contracts) {
            // 合同开始时间
            Date startDate = HRDateTimeUtils.truncateDate(contract.getDate("startdate"));
            // 合同结束时间
            Date endDate = HRDateTimeUtils.truncateDate(contract.getDate("enddate"));
            // 实际关闭日期
            Date actualEndDate = HRDateTimeUtils.truncateDate(contract.getDate("actualenddate"));
            // Both helpers are given the contract object itself, so the values they set land on
            // the array that is later sent.
            ContractHisHelper.getInstance().setTemplateValue(contract, contract.getLong("id"));
            // Dates are cut to the day, and actualenddate replaces enddate when it is present. A
            // contract ending on day 30 but actually closed on day 10 has its status worked out
            // against day 10.
            ContractHisHelper.getInstance().setContractStatus(startDate, actualEndDate == null ? endDate : actualEndDate, contract);
        }
        // 协议类型，取第一条数据的协议类型
        String protocoltype = contracts[0].getString("protocoltype");
        // 协议/合同保存版本变化历史模型接口
        return ContractHisHelper.getInstance().callHisModel(contracts, protocoltype);
    }
}
