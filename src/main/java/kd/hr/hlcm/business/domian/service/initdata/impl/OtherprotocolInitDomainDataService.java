/*
 * Prepares and validates imported other-protocol contract records held in a map keyed by record
 * id. preSetFields stamps fixed values and defaults, and difBusinessValid checks the period type
 * against the end date, checks date order, and collects the original contract numbers each record
 * refers to. setMainContract then loads the referenced contracts in one query and links each
 * record to its main contract if both belong to the same ermanfile. Every error for a record is
 * gathered into one message and handed to buildErrMsgMap under that record's key.
 * assembleDifFields later copies end and signed dates into their final fields.
 */
package kd.hr.hlcm.business.domian.service.initdata.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.service.initdata.CommonInitDomainDataService;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * @description 其他协议合同引入服务
 */
public class OtherprotocolInitDomainDataService extends CommonInitDomainDataService {

    /**
     * 初始化字段默认值
     *
     * @param targetMap 合同map
     */
    @Override
    protected void preSetFields(Map<Long, DynamicObject> targetMap) {
        // Every record gets the FS protocol type and SIGNED status whatever it held before.
        // signway and empnumber are filled only when blank, so imported values are kept.
        targetMap.values().stream().forEach(dy -> {
            dy.set("protocoltype", ProtocolTypeEnum.FS.getCombKey());
            dy.set("signstatus", ContractFileSignStatusEnum.SIGNED.getCombKey());
            if (HRStringUtils.isEmpty(dy.getString("signway"))) {
                dy.set("signway", SignWayEnum.PAPER.getCombKey());
            }
            if (HRStringUtils.isEmpty(dy.getString("empnumber"))) {
                // empnumber falls back to the number on the linked person.
                dy.set("empnumber", dy.getString("person.number"));
            }
        });
    }

    /**
     * 业务规则校验
     */
    @Override
    protected void difBusinessValid(Map<Long, ErManQueryResult> midResultMap, Map<Long, DynamicObject> targetMap,
                                    Map<Long, String> failMap) {
        // Collects the distinct original contract numbers so that setMainContract can look them
        // all up in one query after the loop.
        Set<String> originContractNums = new HashSet<>(targetMap.size());
        for (Map.Entry<Long, DynamicObject> entry : targetMap.entrySet()) {
            DynamicObject dy = entry.getValue();
            Long mid = entry.getKey();
            // Messages for one record build up here, each ending in ';', so one record can report
            // several problems at once.
            StringBuilder msg = new StringBuilder();
            //1、合同期限类型为固定期限时，合同截至日期不能为空，
            //  合同期限类型为无固定期限时，合同截止日期应该为空；
            DynamicObject periodTypeDy = dy.getDynamicObject("periodtype");
            // Truncating to the day makes the later comparisons ignore time of day. The same
            // endDate is used by checks 1 to 3.
            Date endDate = HRDateTimeUtils.truncateDate(dy.getDate("contractenddate"));
            // Without a period type the end-date rule is skipped, but checks 2 to 4 still run.
            if (!HRObjectUtils.isEmpty(periodTypeDy)) {
                Object periodTypeId = periodTypeDy.getPkValue();
                // The pk is compared as a Long, so the enum pk id is boxed to match getPkValue.
                if (endDate == null && Objects.equals(periodTypeId, Long.valueOf(ContractPeriodTypeEnum.FIXED.getPkId()))) {
                    msg.append(ResManager.loadKDString("合同期限类型为固定期限时，合同结束日期不能为空，请填写;",
                            "OtherprotocolInitDomainDataService_0",
                            "hr-hlcm-business", new Object[]{}));
                }
                if (endDate != null && Objects.equals(periodTypeId, Long.valueOf(ContractPeriodTypeEnum.NONFIXED.getPkId()))) {
                    msg.append(ResManager.loadKDString("合同期限类型为无固定期限，合同结束日期应该为空;",
                            "OtherprotocolInitDomainDataService_1",
                            "hr-hlcm-business", new Object[]{}));
                }
            }

            //2、合同开始日期不应晚于合同结束日期
            Date startDate = HRDateTimeUtils.truncateDate(dy.getDate("startdate"));
            // Runs only when an end date exists. An equal start and end date passes, because
            // after() is strict.
            if (endDate != null && startDate.after(endDate)) {
                msg.append(String.format(Locale.ROOT, ResManager.loadKDString("合同结束日期“%1$s”不能早于合同开始日期“%2$s”，请修改;",
                        "OtherprotocolInitDomainDataService_3",
                        "hr-hlcm-business", new Object[]{}), HRDateTimeUtils.formatDate(endDate),
                        HRDateTimeUtils.formatDate(startDate)));
            }

            //3、合同签订日期不应晚于合同结束日期
            Date signedDate = dy.getDate("signeddate") != null ? dy.getDate("signeddate") : dy.getDate("signeddatetmp");
            if (signedDate != null && endDate != null && signedDate.after(endDate)) {
                msg.append(String.format(Locale.ROOT, ResManager.loadKDString("合同签订日期“%1$s”不能晚于合同结束日期“%2$s”，请修改;",
                        "OtherprotocolInitDomainDataService_2",
                        "hr-hlcm-business", new Object[]{}), HRDateTimeUtils.formatDate(signedDate),
                        HRDateTimeUtils.formatDate(endDate)));
            }

            // 4. 关联员工合法性校验
            ErManQueryResult erManQueryResult = midResultMap.get(mid);
            // Only records that have a query result in midResultMap are checked. In this class
            // doCheckErManFile returns an empty string, so the step adds nothing.
            if (!HRObjectUtils.isEmpty(erManQueryResult)) {
                msg.append(doCheckErManFile(erManQueryResult.getPosTypeId(), erManQueryResult.getLaborRelTypeClsId(),
                        erManQueryResult.getLabrelStatusPrdId()));
            }

            // Records this record's accumulated message under its key before the original-contract
            // number is looked at.
            buildErrMsgMap(failMap, msg, mid);
            String originContractNum = dy.getString("origincontractnumbertmp");
            if (!HRStringUtils.isEmpty(originContractNum)) {
                originContractNums.add(originContractNum);
            }
        }
        // Runs after every record has passed the loop, so the set holds all numbers. It may add
        // further messages to failMap.
        setMainContract(targetMap, failMap, originContractNums);
    }

    /**
     * Gives no employee-file error text, so check 4 in difBusinessValid appends an empty string.
     */
    @Override
    protected String doCheckErManFile(Long posTypeId, List<Long> laborRelTypeClsId, Long labrelStatusPrdId) {
        return "";
    }

    /**
     * Empty override: this service adds no duplicate handling at this hook.
     */
    @Override
    protected void difDistinct(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {

    }

    /**
     * Empty override: no further checks against the employee file are made here.
     */
    @Override
    protected void businessValidByErman(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {

    }

    @Override
    protected void assembleDifFields(DynamicObject dy) {
        // 合同结束日期已过时赋值实际结束日期
        Date endDate = dy.getDate("contractenddate");
        // actualenddate is set only when the end date exists and dayAfter holds for today against
        // that end date, both truncated to the day. Otherwise the field is left as it was.
        if (endDate != null && HRDateTimeUtils.dayAfter(
                HRDateTimeUtils.truncateDate(new Date()), HRDateTimeUtils.truncateDate(endDate))) {
            dy.set("actualenddate", endDate);
        }

        // enddate is always overwritten with contractenddate, even when that is null.
        dy.set("enddate", endDate);
        dy.set("signeddate", dy.getDate("signeddate") != null ? dy.getDate("signeddate") : dy.getDate("signeddatetmp"));

    }

    /**
     * Does nothing when no record carried an original contract number. Otherwise it runs one
     * repository query for all numbers and then walks every record.
     */
    private void setMainContract(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap,
                                 Set<String> originContractNums) {
        if (!CollectionUtils.isEmpty(originContractNums)) {
            DynamicObject[] dys = ContractRepository.getInstance().findOriContractsByField(originContractNums, "othertype");
            // Stays empty when the query finds nothing, so every lookup then fails with a "does
            // not exist" message.
            Map<String, DynamicObject> numMap = new HashMap<>(targetMap.size());
            if (dys != null && dys.length > 0) {
                // Contracts without a number are dropped. If two share a number the later one in
                // the array replaces the earlier, e.g. [A(n1), B(n1)] gives n1 → B.
                numMap = Arrays.stream(dys)
                        .filter((dy) -> !HRStringUtils.isEmpty(dy.getString("number")))
                        .collect(Collectors.toMap((dy) -> dy.getString("number"), (dy) -> dy,
                                (oldValue, newValue) -> newValue));
            }
            for (Map.Entry<Long, DynamicObject> entry : targetMap.entrySet()) {
                StringBuilder msg = new StringBuilder();
                DynamicObject dy = entry.getValue();
                Long key = entry.getKey();
                String originContractNum = dy.getString("origincontractnumbertmp");
                if (!HRStringUtils.isEmpty(originContractNum)) {
                    checkAndMainContract(numMap, msg, dy, originContractNum);
                }
                // Called for every record, including those without an original number, which leave
                // msg empty.
                buildErrMsgMap(failMap, msg, key);
            }
        }
    }

    /**
     * Either sets maincontract on dy or appends one error to msg. The first branch that matches
     * decides.
     */
    private void checkAndMainContract(Map<String, DynamicObject> numMap,
                                      StringBuilder msg, DynamicObject dy, String originContractNum) {
        if (numMap.get(originContractNum) == null) {
            msg.append(String.format(Locale.ROOT, ResManager.loadKDString("关联合同档案编号“%1$s”不存在，请修改;",
                    "OtherprotocolInitDomainDataService_4",
                    "hr-hlcm-business", new Object[]{}), originContractNum));
        } else {
            // A record with no ermanfile (null or 0) gets neither a link nor an error, so a found
            // contract is not tied to it.
            if (dy.get("ermanfile") == null || dy.getLong("ermanfile") == 0) {
                return;
            }
            DynamicObject contractDy = numMap.get(originContractNum);
            // The found contract must carry an ermanfile whose id equals the record's ermanfile.
            // Otherwise the number is reported as not this employee's contract.
            if (contractDy.get("ermanfile") != null &&
                    contractDy.getLong("ermanfile.id") == dy.getLong("ermanfile")) {
                // Links the record to the found contract's id.
                dy.set("maincontract", numMap.get(originContractNum).getLong("id"));
            } else {
                msg.append(String.format(Locale.ROOT, ResManager.loadKDString("关联合同档案编号“%1$s”不属于当前员工的合同，请修改;",
                        "OtherprotocolInitDomainDataService_5",
                        "hr-hlcm-business", new Object[]{}), originContractNum));
            }
        }
    }
}
