/*
 * Publishes a collaboration message when a bill's flow is terminated. releaseMessage builds a
 * title from the bill's employee name plus a localized suffix and packs the bill id into a
 * parameter map. contractProducer then sends these with a fixed publish number, an action id, the
 * current user as sender and the current time to HRProducerServiceHelper.publishAction.
 */
package kd.hr.hlcm.business.mq;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;

public class MsgCollaborationProducer {
    private static final Log LOGGER = LogFactory.getLog(MsgCollaborationProducer.class);

    private static final MsgCollaborationProducer INSTANCE = new MsgCollaborationProducer();

    private static final String MSGPUBNO = "MP20220228000076";

    private static final String BILL_ID = "billId";

    public MsgCollaborationProducer() {

    }

    /**
     * Returns the shared instance; the class holds no state besides constants, and the public
     * constructor still allows other instances.
     */
    public static MsgCollaborationProducer getInstance() {
        return INSTANCE;
    }

    public void releaseMessage(DynamicObject billApplyInfo) {
        // Any exception, such as from a missing employee name or from publishing, is logged and
        // not rethrown, so the caller cannot tell whether the message was sent.
        try {
            Map<String, Object> messageContent = getMessageContent(billApplyInfo);
            String msgTitle = billApplyInfo.getString("empname").concat(ResManager.loadKDString("流程终止","PerChgResultCallBack_0","hr-hlcm-business", new Object[0]));
            // 来源动作id
            contractProducer(billApplyInfo.getPkValue().toString(), msgTitle, 1365945925352181760L, messageContent);
        } catch (Exception exception) {
            LOGGER.error(exception);
        }
    }

    private void contractProducer(String msgNumber, String msgTitle, Long actionId, Map<String, Object> content) {
        Map<String, Object> messageParams = new HashMap<>(8);
        messageParams.put("msgNumber", msgNumber);
        messageParams.put("msgPubNo", MSGPUBNO);
        messageParams.put("msgTitle", msgTitle);
        messageParams.put("actionId", actionId);
        // 发送人为当前用户
        messageParams.put("senderId", RequestContext.get().getCurrUserId());
        messageParams.put("sendTime", new Date());
        // The content map, holding only billId, is sent as a single Base64 string produced by
        // SerializationUtils.
        messageParams.put("params", SerializationUtils.serializeToBase64(content));
        LOGGER.info("PerChgResultCallBack------effectQuitProducer----messageParms:{}", JSONObject.toJSONString(messageParams));
        HRProducerServiceHelper.publishAction(messageParams);
    }

    private Map<String, Object> getMessageContent(DynamicObject billApplyInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put(BILL_ID, billApplyInfo.getLong("id"));
        return params;
    }
}
