/*
 * Wires the associated main contract into imported "other agreement" sign bills and skips the
 * employee-file position and labour-relation check. During init it gathers main-contract numbers
 * from all rows, loads the current version of each contract once and keys them by number under
 * BASE_DATA_CONTRACT. For each row after import, the base class calls
 * fillVirtualFieldSignBillInfo, which first checks the referenced contract (exists, same employee,
 * not invalid) and then writes its id into the bill's maincontract field. The two static helpers
 * read the same "maincontractimport" source value and the same number-keyed map.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ContractStatusEnum;

/**
 * @Description: 其他协议导入
 */
public class OtherProtocolImportPlugin extends SignImportBasePlugin {

    /** 主合同合同数据 */
    public static final String BASE_DATA_CONTRACT = "main_contract";

    /**
     * 其他协议不需要校验，直接返回空字符串
     */
    @Override
    protected String doCheckErManFile(Long posTypeId, List<Long> laborRelTypeClsId, Long labrelStatusPrdId) {
        // An empty result counts as passing in the base class, so every employee file it queried
        // is kept for person-info lookup.
        return "";
    }

    @Override
    protected void fillVirtualFieldSignBillInfo(ImportDataEventArgs evt, Map<String, Object> sourceData,
        Map<String, Map<String, DynamicObject>> baseDataMaps) {
        // 关联主合同相关
        Map<String, DynamicObject> contract = baseDataMaps.get(OtherProtocolImportPlugin.BASE_DATA_CONTRACT);
        // The check only records cancel messages and does not stop the assignment below; if the
        // contract was found, maincontract is still set even when the check cancelled the row.
        checkValVirtualFieldMainContract(evt, sourceData, contract);
        setValVirtualFieldMainContract(getModel(), sourceData, contract);
    }

    @Override
    public Map<String, Map<String, DynamicObject>> getBaseDataMaps(InitImportDataEventArgs evt, String signBillFormId) {
        // Only the "hlcm_otheragreements" form fills contract data; any other form id gets a map
        // holding an empty contract map.
        Map<String, Map<String, DynamicObject>> baseDataMaps = Maps.newHashMapWithExpectedSize(1);
        HashMap<String, DynamicObject> baseData = Maps.newHashMap();
        List<Map<String, Object>> sourceDataList = evt.getSourceDataList();
        switch (signBillFormId) {
            case "hlcm_otheragreements":
                Set<String> mainContractNumSet = sourceDataList.stream().map(sourceData -> {
                    // Serialising and parsing again turns whatever the import produced for this
                    // column into a JSONObject, so the fields can be read with getString.
                    String propMainContractStr = JSON.toJSONString(sourceData.get("maincontractimport"));
                    JSONObject propMainContract = JSON.parseObject(propMainContractStr);
                    // Only rows that reference the contract by its number are collected; rows
                    // using another import property or no value map to null and are filtered out.
                    if (Objects.nonNull(propMainContract) && HRObjectUtils
                        .equals(propMainContract.getString("importprop"), "number")) {
                        return propMainContract.getString("number");
                    }

                    return null;
                }).filter(Objects::nonNull).collect(Collectors.toSet());
                if (mainContractNumSet.isEmpty()) {
                    // With no numbers, the map is returned without the BASE_DATA_CONTRACT key, so
                    // later lookups get a null contract map and the check reports each referenced
                    // contract as missing.
                    return baseDataMaps;
                }
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hlcm_contract");
                QFilter numberFilter = new QFilter("number", "in", mainContractNumSet);

                // Restricting to the current version keeps older versions of the same contract
                // number from being loaded.
                QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
                QFilter[] qFilters = new QFilter[] {numberFilter, currentVersionFilter};
                DynamicObject[] contracts = hrBaseServiceHelper
                    .query("id,number,empnumber,contractstatus", qFilters);
                for (DynamicObject contract : contracts){
                    // Keyed by contract number; if the query returned two rows with one number,
                    // the later one would replace the earlier.
                    baseData.put(contract.getString("number"), contract);
                }
                break;
            default:
                break;
        }

        baseDataMaps.put(OtherProtocolImportPlugin.BASE_DATA_CONTRACT, baseData);
        return baseDataMaps;
    }

    /**
     * 校验关联主合同
     */
    public static void checkValVirtualFieldMainContract(ImportDataEventArgs evt, Map<String, Object> sourceData,
        Map<String, DynamicObject> contractMap) {
        Object contractImportObj = sourceData.get("maincontractimport");
        Object empNumberSource = sourceData.get("empnumber");
        // Rows without a main-contract reference need no check.
        if (HRObjectUtils.isEmpty(contractImportObj)) {
            return;
        }
        String contractImportObjStr = JSON.toJSONString(contractImportObj);
        JSONObject contractImportJsonObj = JSONObject.parseObject(contractImportObjStr);
        // The number is read whatever the importprop was, so a reference by another property is
        // not found in the number-keyed map and is reported as missing.
        String contractNum = contractImportJsonObj.getString("number");

        DynamicObject contractFile = contractMap == null ? null : contractMap.get(contractNum);
        if (HRObjectUtils.isEmpty(contractFile)) {
            evt.setCancel(true);
            evt.addCancelMessage(0, 0, ResManager.loadKDString("关联合同“{0}”不存在，请修改。", "OtherProtocolImportPlugin_2", "hr-hlcm-formplugin", new Object[]{contractNum}));
            return;
        }
        String empNumber = contractFile.getString("empnumber");
        String contractStatus = contractFile.getString("contractstatus");

        // The employee match is skipped when the row has no employee number; a mismatch does not
        // return, so the status check below can add a second message.
        if(!HRObjectUtils.isEmpty(empNumberSource) && !HRStringUtils.equals(empNumber, empNumberSource.toString())){
            evt.setCancel(true);
            evt.addCancelMessage(0, 0, ResManager.loadKDString("关联合同“{0}”不是该员工的合同，请修改。", "OtherProtocolImportPlugin_0", "hr-hlcm-formplugin", new Object[]{contractNum}));
        }

        if (HRStringUtils.equals(ContractStatusEnum.STATUS_NO_EFFECT.getCode(), contractStatus)) {
            evt.setCancel(true);
            evt.addCancelMessage(0, 0, ResManager.loadKDString("关联合同“{0}”已失效，请修改。", "OtherProtocolImportPlugin_1", "hr-hlcm-formplugin", new Object[]{contractNum}));
        }
    }

    /**
     * 主合同赋值
     */
    public static void setValVirtualFieldMainContract(IDataModel signBillModel, Map<String, Object> sourceData,
        Map<String, DynamicObject> contractMap) {
        Object contractImportObj = sourceData.get("maincontractimport");
        // Returns quietly on a missing map, empty map or missing reference; reporting those cases
        // is left to checkValVirtualFieldMainContract.
        if (HRObjectUtils.isEmpty(contractMap) || contractMap.isEmpty() || HRObjectUtils.isEmpty(contractImportObj)) {
            return;
        }
        String contractImportObjStr = JSON.toJSONString(contractImportObj);
        JSONObject contractImportJsonObj = JSONObject.parseObject(contractImportObjStr);
        String number = contractImportJsonObj.getString("number");

        DynamicObject contractFile = contractMap.get(number);
        if (HRObjectUtils.isEmpty(contractFile)) {
            return;
        }
        // Stores the contract's primary key, not its number, in the maincontract field.
        signBillModel.setValue("maincontract", contractFile.getLong("id"));
    }
}
