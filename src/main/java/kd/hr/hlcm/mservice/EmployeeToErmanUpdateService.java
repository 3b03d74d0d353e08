/*
 * Consumes an employee change message carried in a record's "msgcontent" field. It decodes the
 * Base64-serialized map, reads the entity number and the revise record id list, and asks the HSPM
 * file service to compare those revise logs. When that comparison yields an employee id, it
 * triggers a person-info sync for that employee. Any exception is logged and returned as a failure
 * result instead of being thrown.
 */
package kd.hr.hlcm.mservice;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.business.domian.service.sync.ISyncPersonInfoService;
import kd.hr.hlcm.mservice.api.IEmployeeToErmanUpdateService;

/**
 * description: 员工信息变动时更新探瞄人员信息
 */
public class EmployeeToErmanUpdateService implements IEmployeeToErmanUpdateService {
    private static final Log LOGGER = LogFactory.getLog(EmployeeToErmanUpdateService.class);

    public HRMServiceResult consumerSaveMsg(DynamicObject dynamicObject) {
        LOGGER.info("start to consumer msg");
        try {
            // The cast is unchecked, so a payload that is not a map fails as a ClassCastException,
            // which the catch below turns into a failure result.
            Map<String, Object> msgContent = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(dynamicObject.getString("msgcontent"));
            LOGGER.info("receive to consumer msgContent|{}", msgContent);
            String entityNumber = (String)msgContent.get("entityNumber");
            List<Long> reviseRecordList = (List<Long>)msgContent.get("reviserecordList");
            // The comparison returns an Optional. When it is empty, no sync runs and the call
            // still reports success.
            IHSPMFileService.getInstance().queryAndCompareReviseLog(entityNumber,reviseRecordList)
                    .ifPresent(employeeId -> {
                        //更新探瞄人员信息
                        ISyncPersonInfoService.getInstance().syncPersonInfo(employeeId);
                    });

            return HRMServiceResult.success();
        } catch (Exception exp) {
            LOGGER.error("EmployeeToErmanUpdateService.fail.to.consumer.msg", exp);
            // Only the exception message goes back to the caller; the stack trace is kept in the
            // log.
            return HRMServiceResult.fail(exp.getMessage());
        }
    }
}
