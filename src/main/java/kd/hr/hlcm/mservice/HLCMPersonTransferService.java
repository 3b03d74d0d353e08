/*
 * Consumes person change messages. It decodes the Base64-serialized map in msgcontent, reads
 * recordId, fetches the change details for that record from HRPI, and syncs person info for the
 * first "hrpi_employee" change row, using its idafter value as the employee id. A null or zero
 * recordId, an empty change map or an empty change list ends as success without any sync.
 * Exceptions become a failure result.
 */
package kd.hr.hlcm.mservice;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hlcm.business.domian.service.hrpi.IHrpiService;
import kd.hr.hlcm.business.domian.service.sync.ISyncPersonInfoService;
import kd.hr.hlcm.mservice.api.IHLCMPersonTransferService;

/**
 * description: 人员信息异动service
 *
 */
public class HLCMPersonTransferService implements IHLCMPersonTransferService {
    private static final Log LOGGER = LogFactory.getLog(HLCMPersonTransferService.class);


    @Override
    public HRMServiceResult consumerSaveMsg(DynamicObject tplDy) {

        LOGGER.info("==HLCMPersonTransferService start to consumer msg==");

        try {
            // The map's values are assumed to be Long. A recordId stored as another type fails
            // with a ClassCastException on the next line, which the catch turns into a failure
            // result.
            Map<String,Long> msgCon = (Map<String, Long>) SerializationUtils.deSerializeFromBase64(tplDy.getString("msgcontent"));
            Long recordId = msgCon.get("recordId");
            //recordId为空或为0时不处理
            if (recordId != null && recordId != 0L) {
                LOGGER.info("==recordId:{}==", recordId);
                Map<String, Object> chgMap = IHrpiService.getInstance().getChgInfoDetailByRecordId(recordId);
                LOGGER.info("==chgMap:{}==", chgMap);
                if (!CollectionUtils.isEmpty(chgMap)) {
                    syncPersonInfo(chgMap);
                }
            } else {
                LOGGER.info("==recordId is 0L==");
            }
            LOGGER.info("success to consumer msg");
            return HRMServiceResult.success();
        } catch (Exception exp) {
            LOGGER.error("fail to consumer msg", exp);
            return HRMServiceResult.fail(exp.getMessage());
        }
    }

    private void syncPersonInfo(Map<String, Object> chgMap){
        // The change rows are expected under chgMap.data.data. A missing inner "data" map throws a
        // NullPointerException here, which propagates to consumerSaveMsg and ends as a failure
        // result.
        List<Map<String,Object>> chgList = (List<Map<String,Object>>)((Map<String, Object>)chgMap.get("data")).get("data");
        if(CollectionUtils.isEmpty(chgList)){
            return;
        }
        // Only the first matching "hrpi_employee" row is synced; any further employee rows in the
        // same change record are ignored.
        chgList.stream().filter(map -> "hrpi_employee"
                        .equals(map.get("entity")))
                .findFirst()
                .ifPresent(entity -> {
                    // idafter is cast to Long; a row with a different value type fails here and is
                    // reported as a failure by the caller.
                    Long employeeId = (Long)entity.get("idafter");
                    LOGGER.info("start to sync PersonInfo employeeId|{}",employeeId);
                    //更新探瞄人员信息
                    ISyncPersonInfoService.getInstance().syncPersonInfo(employeeId);
                    LOGGER.info("sync PersonInfo success",employeeId);
                });
    }

}
