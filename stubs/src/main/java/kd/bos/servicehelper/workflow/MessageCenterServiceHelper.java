// Stand-in for the Kingdee platform class kd.bos.servicehelper.workflow.MessageCenterServiceHelper: sending a message
// records it (with a new message id) as a call to the message centre.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.host.Store;

public class MessageCenterServiceHelper {

    public static Long sendMessage(MessageInfo message) {
        Long id = Store.newId();
        Store.recordCall("msgcenter", "MessageCenterService", "sendMessage", new Object[] {message.values()}, id);
        return id;
    }

    public static Map<String, Object> batchSendMessages(List<MessageInfo> messages) {
        List<Object> sent = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        for (MessageInfo message : messages) {
            sent.add(message.values());
            ids.add(Store.newId());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("ids", ids);
        Store.recordCall("msgcenter", "MessageCenterService", "batchSendMessages", new Object[] {sent}, result);
        return result;
    }
}
