/*
 * Mutable parameter holder for a message-center notification. It gathers recipients, template
 * code, business data ID, PC and mobile links, channel, type, entity, nested bill number, a
 * localized tag and two value maps. Fields start null and are filled through setters before the
 * object is handed on; nothing here validates or combines them.
 */
package kd.hr.hlcm.common.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 消息中心消息的组装参数
 */
public class MsgEntity {

    /** 接收人 */
    private List<Long> userIds;

    /** 消息模板编码 */
    private String templateNumber;

    /** 业务数据ID */
    private Long bizDataId;

    /** PC端消息链接 */
    private String contentUrl;

    /** 移动端消息链接 */
    private String mobContentUrl;

    /** 消息渠道 */
    private String notifyType;

    /** 消息类型 */
    private String type;

    /** 消息实体 */
    private String entityNumber;

    /** 嵌套单据编号 */
    private String nestBillNo;

    /** 消息标签 */
    private LocaleString msgTag;

    /** 消息参数 */
    private Map<String, Object> param;

    /** 模板变量取值 */
    private Map<String, String> paramMap;

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Long> getUserIds() {
        return userIds;
    }

    /**
     * The list is stored by reference, so edits the caller makes to it later change the
     * recipients.
     */
    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public void setSource(String source) {
    }

    public String getTemplateNumber() {
        return templateNumber;
    }

    public void setTemplateNumber(String templateNumber) {
        this.templateNumber = templateNumber;
    }

    public Long getBizDataId() {
        return bizDataId;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getMobContentUrl() {
        return mobContentUrl;
    }

    public void setMobContentUrl(String mobContentUrl) {
        this.mobContentUrl = mobContentUrl;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getNestBillNo() {
        return nestBillNo;
    }

    public void setNestBillNo(String nestBillNo) {
        this.nestBillNo = nestBillNo;
    }

    public LocaleString getMsgTag() {
        return msgTag;
    }

    /**
     * param holds arbitrary objects while paramMap holds only strings; they are separate maps, and
     * neither is derived from the other.
     */
    public Map<String, Object> getParam() {
        return param;
    }

    public void setParam(Map<String, Object> param) {
        this.param = param;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    /**
     * Stored as passed; a null map stays null, since no default map is ever created.
     */
    public void setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }
}
