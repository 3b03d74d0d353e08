/*
 * Blocks deletion of contract records unless they came from a finished initialization import and
 * nothing still references them. validate collects every record's primary key and loads, in one
 * query, all signing applications whose original contract is among those keys. Each record is then
 * checked in turn: initbatch and initstatus first, then a check that depends on the entity key.
 * For labor contracts it also loads current-version contracts of the contract protocol type that
 * name a batch record as their original, and checkIsReference combines both lists. Any non-empty
 * message becomes a fatal error on that record.
 */
package kd.hr.hlcm.opplugin.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * @Description 劳动合同初始化删除校验器:
 * 1.只可删除初始化引入的数据，初始化状态为0或1的数据不可删除
 * 2.已经作为签订申请的原合同的初始化数据不可被删除
 * 3.在签订申请中发生过业务的用工协议初始化数据不允许被删除
 */
public class ContractInitDeleteValidator extends AbstractValidator {
    @Override
    public void validate() {
        String entityKey = this.getEntityKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // pkList feeds the "in" filters of both queries. pkAndDyMap lets checkIsReference tell
        // whether a referencing contract is also being deleted in this same batch.
        List<Object> pkList = new ArrayList<>(dataEntities.length);
        Map<Long, DynamicObject> pkAndDyMap = new HashMap<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            //获取校验单据体数据pk
            Object pkValue = dy.getPkValue();
            pkList.add(pkValue);
            pkAndDyMap.put((Long) pkValue, dy);
        }
        //查签订申请单
        HRBaseServiceHelper signHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
        // The signing applications are loaded once for the whole batch and later narrowed to each
        // record in memory by comparing oldcontract.id with its key.
        QFilter qFilter = new QFilter("oldcontract", "in", pkList);
        QFilter[] signFilters = new QFilter[]{qFilter};
        DynamicObject[] signDynamicObjects = signHelper.
                loadDynamicObjectArray(signFilters);
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            // A record with initbatch 0 gets only this message; continue skips the status and
            // reference checks for it.
            if (dy.getInt("initbatch") == 0) {
                String message = ResManager.loadKDString("只可删除初始化引入的数据。",
                        "ContractInitDeleteValidator_4",
                        "hr-hlcm-opplugin");
                this.addFatalErrorMessage(dataEntity, message);
                continue;
            }
            // Only status values "0" and "1" are rejected here; any other value, null included,
            // goes on to the reference check.
            if ("0".equals(dy.getString("initstatus"))
                    || "1".equals(dy.getString("initstatus"))) {
                String message = ResManager.loadKDString("只可删除初始化完成的数据。",
                        "ContractInitDeleteValidator_5",
                        "hr-hlcm-opplugin");
                this.addFatalErrorMessage(dataEntity, message);
                continue;
            }
            StringBuilder errMsg = new StringBuilder();
            switch (entityKey) {
                case "hlcm_contract": {
                    // The query uses the keys of the whole batch, not just dy, so each iteration
                    // loads the same set; checkIsReference then keeps only the contracts whose
                    // original is dy.
                    HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contract");
                    QFilter oldFilter = new QFilter("oldcontract", "in", pkList);
                    QFilter isCurrentVersion = new QFilter("iscurrentversion", "=", "1");
                    QFilter protocolFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey());
                    QFilter[] qFilters = new QFilter[]{oldFilter, protocolFilter, isCurrentVersion};
                    DynamicObject[] oldDynamicObjects = contractHelper.
                            loadDynamicObjectArray(qFilters);
                    errMsg.append(checkIsReference(oldDynamicObjects, signDynamicObjects, dy, pkAndDyMap));
                }
                break;
                case "hlcm_contractfileemp": {
                    // For employment protocols only signing applications count, and the message
                    // names just the first matching application's business type and bill number.
                    List<DynamicObject> signs = Arrays.stream(signDynamicObjects).
                            filter(sign -> (sign.getLong("oldcontract.id") == ((Long) dy.getPkValue()))).
                            collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(signs)) {
                        errMsg.append(String.format(Locale.ROOT, ResManager.loadKDString("检测到%1s的用工协议%2s已在%3s申请单%4s中发生业务，不允许删除。",
                                        "ContractInitDeleteValidator_6",
                                        "hr-hlcm-opplugin"), dy.getString("name"), dy.getString("number"),
                                BusinessTypeEnum.getValueByKey(signs.get(0).getString("businesstype")), signs.get(0).getString("billno")));
                    }
                }
                break;
                // hlcm_contractfileother and any other entity key get only the initbatch and
                // initstatus checks.
                case "hlcm_contractfileother":
                default:
                    break;
            }
            // An empty errMsg means no reference was found, so the record may be deleted.
            if (HRStringUtils.isNotEmpty(errMsg.toString())) {
                this.addFatalErrorMessage(dataEntity, errMsg.toString());
            }
        }
    }

    /**
     * 排查当前单据是否属于被关联的初始化合同的原合同（包含签订申请中的原构成的关系）
     *
     * @param oldDynamicObjects 关联合同原合同数据
     * @param signDynamicObjects 签订申请数据
     * @param dy 当前处理的单据
     * @param pkAndDyMap 当前单据所有处理的单据
     * @return 存在引用关系时的提示信息，否则为空
     */
    private String checkIsReference(DynamicObject[] oldDynamicObjects, DynamicObject[] signDynamicObjects, DynamicObject dy,
                                    Map<Long, DynamicObject> pkAndDyMap) {
        // Only the first contract that names dy as its original is considered. If that contract is
        // also in this batch, the method recurses on it, and dy is blocked only when that contract
        // is itself blocked. Example: A is the original of B. If B is deleted in the same batch
        // and nothing references B, A passes. If B is not in the batch, A is blocked with B's
        // number. The recursion follows the chain of originals within the batch.
        List<DynamicObject> contracts = Arrays.stream(oldDynamicObjects).
                filter(contract -> contract.getLong("oldcontract.id") == ((Long) dy.getPkValue())).
                collect(Collectors.toList());
        StringBuilder msg = new StringBuilder();
        if (!CollectionUtils.isEmpty(contracts)) {
            DynamicObject dynamicObject = contracts.get(0);
            if (!HRObjectUtils.isEmpty(pkAndDyMap.get(((Long) dynamicObject.getPkValue())))) {
                String checkMsg = checkIsReference(oldDynamicObjects, signDynamicObjects, pkAndDyMap.get(((Long) dynamicObject.getPkValue())), pkAndDyMap);
                if (!HRStringUtils.isEmpty(checkMsg)) {
                    String number = dynamicObject.getString("number");
                    msg.append(String.format(Locale.ROOT, ResManager.loadKDString("检测到该合同是劳动合同%1$s的原合同，不允许删除。",
                            "ContractInitDeleteValidator_0",
                            "hr-hlcm-opplugin"), number));
                }
            } else {
                String number = dynamicObject.getString("number");
                msg.append(String.format(Locale.ROOT, ResManager.loadKDString("检测到该合同是劳动合同%1$s的原合同，不允许删除。",
                        "ContractInitDeleteValidator_0",
                        "hr-hlcm-opplugin"), number));
            }
        }
        // A contract reference is returned at once, without the trailing full stop added below, so
        // in that case signing applications are never listed.
        if (HRStringUtils.isNotEmpty(msg.toString())) {
            return msg.toString();
        }
        List<DynamicObject> signs = Arrays.stream(signDynamicObjects).
                filter(sign -> (sign.getLong("oldcontract.id") == ((Long) dy.getPkValue()))).
                collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(signs)) {
            if (HRStringUtils.isNotEmpty(msg.toString())) {
                msg.append(';');
            }
            // Builds one sentence naming the record and every matching application. For example,
            // two applications produce type1 bill1、type2 bill2 followed by the closing phrase.
            msg.append(String.format(Locale.ROOT, ResManager.loadKDString("检测到%1$s的劳动合同%2$s已在",
                    "ContractInitDeleteValidator_1",
                    "hr-hlcm-opplugin"), dy.getString("name"), dy.getString("number")));
            for (int i = 0; i < signs.size(); i++) {
                DynamicObject sign = signs.get(i);
                msg.append(String.format(Locale.ROOT, ResManager.loadKDString("%1$s申请单%2$s",
                        "ContractInitDeleteValidator_2",
                        "hr-hlcm-opplugin"), BusinessTypeEnum.getValueByKey(sign.getString("businesstype")),
                        sign.getString("billno")));
                // The enumeration mark goes only between items, so none follows the last
                // application.
                if (i < signs.size() - 1) {
                    msg.append('、');
                }
            }
            msg.append(ResManager.loadKDString("中发生业务，不允许删除",
                    "ContractInitDeleteValidator_3",
                    "hr-hlcm-opplugin"));
        }
        // The full stop is appended only when a message exists, so an empty return tells the
        // caller the record is not referenced.
        if (HRStringUtils.isNotEmpty(msg.toString())) {
            msg.append('。');
        }
        return msg.toString().trim();
    }


}
