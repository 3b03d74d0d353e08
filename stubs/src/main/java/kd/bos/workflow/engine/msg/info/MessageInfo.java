// Stand-in for the Kingdee platform class kd.bos.workflow.engine.msg.info.MessageInfo: a message for the message centre;
// its fields are kept in a map (stand-in extra: values()) so a run can print what was sent.
package kd.bos.workflow.engine.msg.info;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

public class MessageInfo {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Map<String, Object> values() {
        return values;
    }

    public void setType(String type) {
        values.put("type", type);
    }

    public void setTitle(String title) {
        values.put("title", title);
    }

    public void setContent(String content) {
        values.put("content", content);
    }

    public void setUserIds(List<Long> userIds) {
        values.put("userIds", userIds);
    }

    public void setSendTime(Date sendTime) {
        values.put("sendTime", sendTime);
    }

    public void setTag(String tag) {
        values.put("tag", tag);
    }

    public void setMessageTag(ILocaleString messageTag) {
        values.put("messageTag", messageTag);
    }

    public void setBizDataId(Long bizDataId) {
        values.put("bizDataId", bizDataId);
    }

    public void setTemplateNumber(String templateNumber) {
        values.put("templateNumber", templateNumber);
    }

    public void setEntityNumber(String entityNumber) {
        values.put("entityNumber", entityNumber);
    }

    public void setNestBillno(String nestBillno) {
        values.put("nestBillno", nestBillno);
    }

    public void setSenderName(String senderName) {
        values.put("senderName", senderName);
    }

    public void setNotifyType(String notifyType) {
        values.put("notifyType", notifyType);
    }

    public void setParams(Map<String, Object> params) {
        values.put("params", params);
    }

    public void setContentUrl(String contentUrl) {
        values.put("contentUrl", contentUrl);
    }

    public void setMobContentUrl(String mobContentUrl) {
        values.put("mobContentUrl", mobContentUrl);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
