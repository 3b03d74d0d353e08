/*
 * Consumes signing-company change warning messages by reading msgcontent as JSON, taking its
 * eventIds array and inserting pre-warning records through PreWarn3Service. Empty content is
 * treated as success. Insert failures are logged and returned as a failed result carrying the
 * exception message.
 */
package kd.hr.hlcm.mservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.prewarn.abs.PreWarnBaseService;
import kd.hr.hlcm.business.prewarn.impl.PreWarn3Service;
import kd.hr.hlcm.mservice.api.IHLCMSignCompanyChangeNotifyService;

/**
 * 功能描述：调组织 签署主体 变更预警消息消费
 */
public class HLCMSignCompanyChangeNotifyService implements IHLCMSignCompanyChangeNotifyService {

    private static final Log LOGGER = LogFactory.getLog(HLCMSignCompanyChangeNotifyService.class);
    private static final String MSG_CONTENT = "msgcontent";
    private static final String EVENT_IDS = "eventIds";

    @Override
    public HRMServiceResult consumerSaveMsg(DynamicObject tplDy) {
        LOGGER.info("start to consumer msg");
        String msgContent = tplDy.getString(MSG_CONTENT);
        LOGGER.info("receive to consumer msgContent|{}", msgContent);
        if (HRStringUtils.isEmpty(msgContent)) {
            LOGGER.info("msgContent is empty");
            return HRMServiceResult.success();
        }
        // Parsing and reading eventIds happen outside the try block, so any exception they raise
        // reaches the caller instead of becoming a fail result.
        JSONObject jsonObject = JSON.parseObject(msgContent);
        Object[] eventIds = jsonObject.getJSONArray(EVENT_IDS).toArray();
        PreWarnBaseService preWarnService = new PreWarn3Service(eventIds);
        try {
            preWarnService.insert();
            LOGGER.info("success to consumer msg");
            return HRMServiceResult.success();
        } catch (Exception exp) {
            LOGGER.error("fail to consumer msg", exp);
            return HRMServiceResult.fail(exp.getMessage());
        }
    }

}
