/*
 * Consumes legal entity change messages. It parses the JSON in msgcontent, reads eventId, and
 * looks up legal entity information for that event. If the nested response code is 200, it sends a
 * message-centre notification with the returned DynamicObject. A zero eventId, an empty lookup or
 * a non-200 code is only logged and still returns success, while exceptions return a failure
 * result.
 */
package kd.hr.hlcm.mservice;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hlcm.business.domian.service.hbss.IHbssService;
import kd.hr.hlcm.business.domian.service.message.ISendMessageService;
import kd.hr.hlcm.mservice.api.IHLCMLawEntityChg;

/***
 * 法律实体变更消息消费方法
 */
public class HLCMLawEntityChg implements IHLCMLawEntityChg {
    private static final Log LOGGER = LogFactory.getLog(HLCMLawEntityChg.class);

    @Override
    public HRMServiceResult consumerSaveMsg(DynamicObject dynamicObject) {
        LOGGER.info("==lawentitychg-consumer:{}", dynamicObject);
        String msgcontent = dynamicObject.getString("msgcontent");
        LOGGER.info("==lawentitychg:{}==", msgcontent);
        try {
            JSONObject obj = JSONObject.parseObject(msgcontent);
            // getLong returns a Long that is unboxed into a long. A missing eventId therefore
            // throws a NullPointerException, which the catch below turns into a failure result.
            long eventId = obj.getLong("eventId");
            // An eventId of 0 skips all processing and still reports success.
            if(eventId!=0){
                Map<String, Object> lawMap = IHbssService.getInstance().getLawEntityInfoByEventId(eventId);
                LOGGER.info("===getLawEntityInfoByEventId{} ===",lawMap);
                //200请求成功，发送消息到消息中心 失败不做处理。
                if(!CollectionUtils.isEmpty(lawMap)){
                    // The lookup is expected to look like {"data": {"code": 200, "data":
                    // <DynamicObject>}}, with the code and the payload nested under "data".
                    Map<String, Object> resMap = (Map<String, Object>) lawMap.get("data");
                    // A missing code fails on unboxing and a non-Integer code fails on the cast;
                    // both end as a failure result.
                    int code = (Integer)resMap.get("code");
                    if(code==200){
                        DynamicObject dy = (DynamicObject) resMap.get("data");
                        //发消息到信息中心
                        ISendMessageService.getInstance().sendMsgBylawEntityChg(dy);
                        LOGGER.info("===sendMsg success ===");
                    }else{
                        LOGGER.info("===getLawEntityInfoByEventId fail ===");
                    }
                }
            }
        } catch (Exception exp) {
            LOGGER.error("==LawEntityChange consumerSaveMsg exp==", exp);
            return HRMServiceResult.fail(exp.getMessage());
        }
        return HRMServiceResult.success();
    }



}
