/*
 * Copies the main contract ledger versions of an old employment experience to a new one and saves
 * the copies through the contract history model. doInherit first gathers copies across all params,
 * then groups them by protocol type and calls hisVersionSave once per group; doInheritForSX runs
 * doInherit limited to the CON protocol type. A param whose new employment experience is missing
 * is skipped and recorded in errInfos under the old id. The success flag reflects only these
 * lookup failures, not the save results.
 */
package kd.hr.hlcm.business.domian.service.inherit.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.inherit.InheritDataService;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

public class InheritDataServiceImpl implements InheritDataService {

    private static final Log LOGGER = LogFactory.getLog(InheritDataServiceImpl.class);

    private static final String SUCCESS_KEY = "success";
    private static final String MESSAGE_KEY = "message";
    private static final String DATA_KEY = "data";
    private static final String ERR_KEY = "errInfos";

    private final HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");

    private final HRBaseServiceHelper erManFileHelper = new HRBaseServiceHelper("hspm_ermanfile");

    @Override
    public Map<String, Object> doInherit(List<Map<String, Object>> paramList, String type) {
        // Keyed by old employment experience id, so if the same old id fails twice only one
        // message remains.
        Map<Long, String> errInfos = new HashMap<>();
        List<DynamicObject> inheritContracts = new ArrayList<>();
        for (Map<String, Object> param : paramList) {
            long oldErManFileId = HRJSONUtils.getLongValOfCustomParam(param.get("oldErManFileId"));
            long newErManFileId = HRJSONUtils.getLongValOfCustomParam(param.get("newErManFileId"));
            // copyContract needs only the new record itself and its employee, so only these fields
            // are loaded.
            DynamicObject newErManFile = erManFileHelper.queryOne("id,employee,person", newErManFileId);
            if (newErManFile == null) {
                errInfos.put(oldErManFileId, ResManager.loadKDString("新任职经历不存在。", "InheritDataServiceImpl_0",
                    "hr-hlcm-business"));
                continue;
            }
            List<QFilter> filters = new ArrayList<>();
            filters.add(new QFilter("ermanfile", "=", oldErManFileId));
            // Only main versions (iscurrentversion "1") are copied. A type such as "A,B" becomes
            // an in-filter on both protocol types, and an empty type copies every type.
            filters.add(new QFilter("iscurrentversion", "=", "1"));
            if (HRStringUtils.isNotEmpty(type)) {
                filters.add(new QFilter("protocoltype", "in", Arrays.asList(type.split(","))));
            }
            for (DynamicObject contract : contractHelper.query(null, filters.toArray(new QFilter[0]))) {
                // An old employment experience with no contracts adds nothing and reports no
                // error.
                inheritContracts.add(copyContract(contract, newErManFile));
            }
        }
        // Maps each protocol type to its parsed save response. An exception thrown by
        // hisVersionSave propagates, so errInfos is then not returned.
        Map<String, Object> data = new LinkedHashMap<>();
        // 按协议类型分别保存到对应台账
        inheritContracts.stream().collect(Collectors.groupingBy(contract -> contract.getString("protocoltype")))
            .forEach((protocolType, contracts) -> data.put(protocolType, parseResponse(
                IContractHisModel.getInstance().hisVersionSave(contracts.toArray(new DynamicObject[0])))));
        Map<String, Object> returnMap = new HashMap<>(4);
        // True when every new employment experience was found, even if a save response in data
        // reports a failure code.
        returnMap.put(SUCCESS_KEY, errInfos.isEmpty());
        returnMap.put(MESSAGE_KEY, errInfos.isEmpty() ? "all data inherit success"
            : "some data inherit fail,please focus on the errInfos of return map");
        returnMap.put(DATA_KEY, data);
        returnMap.put(ERR_KEY, errInfos);
        LOGGER.info("doInherit contracts size|{}, errInfos|{}", inheritContracts.size(), errInfos);
        return returnMap;
    }

    @Override
    public Map<String, Object> doInheritForSX(List<Map<String, Object>> paramList) {
        return doInherit(paramList, ProtocolTypeEnum.CON.getCombKey());
    }

    /** 合同台账的副本，归属新任职经历，作为已初始化的新合同保存 */
    private DynamicObject copyContract(DynamicObject contract, DynamicObject newErManFile) {
        // Starts from an empty ledger object and copies all properties into it. Resetting id and
        // boid to 0 makes the history model store a new business object rather than a version of
        // the old one.
        DynamicObject newContract = contractHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(contract, newContract);
        newContract.set("id", 0L);
        newContract.set("boid", 0L);
        newContract.set("ermanfile", newErManFile);
        newContract.set("employee", newErManFile.getDynamicObject("employee"));
        // The copy is marked with initstatus "2", and its init data source and batch are cleared.
        newContract.set("initstatus", "2");
        newContract.set("initdatasource", null);
        newContract.set("initbatch", 0L);
        return newContract;
    }

    private Map<String, Object> parseResponse(HisResponse<VersionChangeRespData> hisResponse) {
        Map<String, Object> result = new HashMap<>(4);
        // A null response, or a response with null data, leaves those keys out, so callers may see
        // an empty or partial map.
        if (hisResponse != null) {
            result.put("code", hisResponse.getCode());
            result.put("errorMessage", hisResponse.getErrorMessage());
            VersionChangeRespData respData = hisResponse.getData();
            if (respData != null) {
                result.put("eventId", respData.getEventId());
                result.put("newDynamicObjects", respData.getNewDynamicObjects());
            }
        }
        return result;
    }
}
