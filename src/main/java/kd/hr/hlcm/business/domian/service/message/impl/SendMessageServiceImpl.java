/*
 * Sends labour-relation notices through the platform message center and, on one path, directly as
 * SMS. Each public sender queries the "msg_template" record for its template number, fills a
 * MsgEntity with recipients, business id and template channel and type, and passes it to
 * buildMessageInfo. buildMessageInfo turns that entity into a MessageInfo whose title and content
 * come from MessageTemplateParser. sendMessage(MessageInfo) then submits it as a one-item batch.
 * beginSignSendMessage chains two of these: a message-center notice, then an SMS to the same
 * signer.
 */
package kd.hr.hlcm.business.domian.service.message.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.IMessageService;
import kd.bos.message.api.ShortMessageInfo;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.BosUserRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.message.ISendMessageService;
import kd.hr.hlcm.business.domian.service.message.MessageTemplateConstants;
import kd.hr.hlcm.business.mq.MessageTemplateParser;
import kd.hr.hlcm.business.service.PermissionService;
import kd.hr.hlcm.common.entity.MsgEntity;
import kd.hr.hlcm.common.utils.CommonUtils;

/**
 * 劳动关系相关消息发送相关服务.
 */
public class SendMessageServiceImpl implements ISendMessageService {

    private static final Log LOGGER = LogFactory.getLog(SendMessageServiceImpl.class);

    /**
     * Only these two fields of the sign bill are loaded: the employee number is used to find
     * platform users and the phone number is used for the SMS.
     */
    private static final String BEGIN_SIGN_MESSAGE_SELECT_PROPERTIES = "empnumber,empphone";

    @Override
    public void beginSignSendMessage(Long signBillId) {
        LOGGER.info("begin sign send message start,signBillId:{}", signBillId);
        DynamicObject signBill = null;
        String mobileContentUrl = null;
        List<Long> bosUserIds = null;
        // Any failure in the bill query, URL building or user lookup is logged and rethrown as one
        // business exception, so no message goes out with partial data.
        try {
            //查询申请人信息
            signBill = CommonRepository.queryDynamicObjectByPk(
                    "hlcm_contractapplybase",
                    BEGIN_SIGN_MESSAGE_SELECT_PROPERTIES,
                    signBillId);
            //查询平台地址
            mobileContentUrl = UrlService.getDomainContextUrl()
                    + String.format(Locale.ROOT, "/mobile.html?form=%s&id=%s", "hlcm_signinitialization", signBillId);
            String empNumber = signBill.getString("empnumber");
            bosUserIds = BosUserRepository.getBosUserIds(Lists.newArrayList(empNumber));
        } catch (Exception exception) {
            LOGGER.error("begin sign send message error", exception);
            throw new KDBizException(ResManager.loadKDString("获取发送消息的用户信息失败", "SendMessageServiceImpl_0", "hr-hlcm-business", new Object[]{}));
        }
        //发消息
        sendMessage(signBillId, bosUserIds, null, mobileContentUrl);
        //发送短信
        sendSms(signBillId, mobileContentUrl, Lists.newArrayList(signBill.getString("empphone")),bosUserIds);
        LOGGER.info("begin sign send message end");
    }

    @Override
    public void sendMessage(Long signBillId, List<Long> userIds, String contentUrl, String mobContentUrl) {
        LOGGER.info("==SendMessageServiceImpl#sendMessage#start");
        // If the template record is absent, notify type, type, entity number and nest bill number
        // stay unset on the entity, but the message is still built and sent.
        DynamicObject template = CommonRepository.queryDynamicObjectByNumber(
                "msg_template", String.join(",", "msgchannel", "msgtype", "msgentity.id"),
                MessageTemplateConstants.HLCM_EMPSIGNCONTRACT_YZJ);
        MsgEntity msgEntity = new MsgEntity();
        msgEntity.setUserIds(userIds);
        msgEntity.setSource("hlcm");
        msgEntity.setTemplateNumber(MessageTemplateConstants.HLCM_EMPSIGNCONTRACT_YZJ);
        msgEntity.setBizDataId(signBillId);
        msgEntity.setMobContentUrl(mobContentUrl);
        // beginSignSendMessage passes null here, and buildMessageInfo then leaves the desktop URL
        // unset.
        msgEntity.setContentUrl(contentUrl);
        if (!HRObjectUtils.isEmpty(template)) {
            msgEntity.setNotifyType(template.getString("msgchannel"));
            msgEntity.setType(template.getString("msgtype"));
            // Entity number and nest bill number both take the template's "msgentity.id".
            msgEntity.setEntityNumber(template.getString("msgentity.id"));
            msgEntity.setNestBillNo(template.getString("msgentity.id"));
        }
        MessageInfo messageInfo = buildMessageInfo(msgEntity);
        sendMessage(messageInfo);
        LOGGER.info("==SendMessageServiceImpl#sendMessage#END");
    }

    @Override
    @Deprecated
    public void sendSms(Long signBillId, String mobileContentUrl, List<String> phoneList) {
        LOGGER.info("SendMessageServiceImpl#sendSms#start");
        Tuple<String, String> smsMessage = MessageTemplateParser.getMessageContext(
                MessageTemplateConstants.HLCM_EMPSIGNCONTRACT_SMS, signBillId);
        LOGGER.info("SendMessageServiceImpl#smsMessage={}", JSON.toJSON(smsMessage));
        // The SMS text is the template content (item2) followed directly by the link; the template
        // title (item1) is not used.
        String messageContext = smsMessage.item2 + mobileContentUrl;
        ShortMessageInfo shortMessageInfo = new ShortMessageInfo();
        shortMessageInfo.setMessage(messageContext);
        shortMessageInfo.setPhone(phoneList);
        // Sends through IMessageService rather than the message center, and wraps any failure in a
        // business exception.
        try {
            IMessageService messageService = ServiceFactory.getService(IMessageService.class);
            messageService.sendShortMessage(shortMessageInfo);
        } catch (Exception e) {
            LOGGER.error("send sms error", e);
            throw new KDBizException(ResManager.loadKDString("发送短信失败", "SendMessageServiceImpl_3", "hr-hlcm-business", new Object[]{}));
        }
        LOGGER.info("SendMessageServiceImpl#sendSms#end");
    }

    @Override
    public void sendSms(Long signBillId, String mobileContentUrl, List<String> phoneList,List<Long> userIds) {
        LOGGER.info("==SendMessageServiceImpl#sendSms#start");
        DynamicObject template = CommonRepository.queryDynamicObjectByNumber(
                "msg_template", String.join(",", "msgchannel", "msgtype", "msgentity.id"),
                MessageTemplateConstants.HLCM_EMPSIGNCONTRACT_SMS);
        MsgEntity msgEntity = new MsgEntity();
        msgEntity.setUserIds(userIds);
        msgEntity.setSource("hlcm");
        msgEntity.setTemplateNumber(MessageTemplateConstants.HLCM_EMPSIGNCONTRACT_SMS);
        msgEntity.setBizDataId(signBillId);
        msgEntity.setMobContentUrl(mobileContentUrl);
        // Both the desktop and mobile links are set to the mobile URL, so either client opens the
        // same page.
        msgEntity.setContentUrl(mobileContentUrl);
        if (!HRObjectUtils.isEmpty(template)) {
            msgEntity.setNotifyType(template.getString("msgchannel"));
            msgEntity.setType(template.getString("msgtype"));
            msgEntity.setEntityNumber(template.getString("msgentity.id"));
            msgEntity.setNestBillNo(template.getString("msgentity.id"));
        }
        // The phone list travels to the message center only as the "phone" entry of the extra
        // params; buildMessageInfo copies it because the map is not empty.
        Map<String, Object> param = new HashMap<>(4);
        param.put("phone", phoneList);
        msgEntity.setParam(param);
        MessageInfo messageInfo = buildMessageInfo(msgEntity);
        sendMessage(messageInfo);
        LOGGER.info("==SendMessageServiceImpl#sendSms#end");
    }

    @Override
    public void sendMsgBylawEntityChg(DynamicObject dy) {
        // A null record sends nothing.
        if (dy==null) {return;}
        String tempNum = MessageTemplateConstants.HLCM_LAWENTITYCHG;
        Map<String, String> paramMap = new HashMap<>(8);
        String oprsts = dy.getString("oprsts");
        // 注销不进行参数校验
        if (oprsts.equals("2")) {tempNum = MessageTemplateConstants.HLCM_LAWENTITYLOGOUT;} else {
            DynamicObjectCollection dys = dy.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(dys)) {
                LOGGER.info("lawDysHis is isEmpty");
                // For a non-logout change with no change entries, the method returns and no
                // message is sent.
                return;
            }
            // Newest effective date first, so the record is compared with its latest change entry.
            List<DynamicObject> lawDys = dys.stream().sorted(
                    Comparator.comparing(
                            dyo -> dyo.getDate("chgeffectdate"),
                            Comparator.reverseOrder())
            ).collect(Collectors.toList());
            List<String> keys = CommonUtils.compareDyo(dy, lawDys.get(0), MessageTemplateConstants.mapKeys);
            if (!CollectionUtils.isEmpty(keys)) {
                String msg = CommonUtils.buildMsgParam(keys);
                // "changetext" is added only when the built text is non-empty; otherwise the empty
                // map makes buildMessageInfo use the parser call without params.
                if (!HRStringUtils.isEmpty(msg)) {paramMap.put("changetext", msg);}
            }
        }
        // Recipients are every user returned for the role id in CONTRACT_MANAGEID, not a single
        // applicant.
        List<Long> userIds = PermissionService.getUsersByRoleID(MessageTemplateConstants.CONTRACT_MANAGEID);
        DynamicObject template = CommonRepository.queryDynamicObjectByNumber(
                "msg_template", String.join(",", "msgchannel", "msgtype", "msgentity.id"),
                tempNum);
        MsgEntity msgEntity = new MsgEntity();
        msgEntity.setUserIds(userIds);
        msgEntity.setParamMap(paramMap);
        // This notice uses source "hbss", while the other senders in this class use "hlcm".
        msgEntity.setSource("hbss");
        msgEntity.setTemplateNumber(tempNum);
        msgEntity.setBizDataId(dy.getLong("id"));
        if (!HRObjectUtils.isEmpty(template)) {
            msgEntity.setNotifyType(template.getString("msgchannel"));
            msgEntity.setType(template.getString("msgtype"));
            msgEntity.setEntityNumber(template.getString("msgentity.id"));
            msgEntity.setNestBillNo(template.getString("msgentity.id"));
        }
        MessageInfo messageInfo = buildMessageInfo(msgEntity);
        sendMessage(messageInfo);
    }

    @Override
    public void sendTerminateMsg(Long bizDataId, String templateNum) {
        // The only recipient is the user of the current request, so this needs a request context.
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject template = CommonRepository.queryDynamicObjectByNumber(
                "msg_template", String.join(",", "msgchannel", "msgtype", "msgentity.id"),
                templateNum);
        MsgEntity msgEntity = new MsgEntity();
        msgEntity.setUserIds(Lists.newArrayList(currUserId));
        msgEntity.setSource("hlcm");
        msgEntity.setTemplateNumber(templateNum);
        msgEntity.setBizDataId(bizDataId);
        if (!HRObjectUtils.isEmpty(template)) {
            msgEntity.setNotifyType(template.getString("msgchannel"));
            msgEntity.setType(template.getString("msgtype"));
            msgEntity.setEntityNumber(template.getString("msgentity.id"));
            msgEntity.setNestBillNo(template.getString("msgentity.id"));
        }
        MessageInfo messageInfo = buildMessageInfo(msgEntity);
        sendMessage(messageInfo);
    }

    @Override
    public MessageInfo buildMessageInfo(MsgEntity msgEntity){
        MessageInfo messageInfo = new MessageInfo();
        // A null entity yields an empty MessageInfo, which sendMessage(MessageInfo) still submits
        // because it is not null.
        if (msgEntity==null) { LOGGER.info("==buildMessageInfo.msgEntity is null==");return messageInfo;}
        LOGGER.info("==buildMessageInfo.msgEntity:{}==",msgEntity.toString());
        messageInfo.setUserIds(msgEntity.getUserIds());
        messageInfo.setBizDataId(msgEntity.getBizDataId());
        messageInfo.setTemplateNumber(msgEntity.getTemplateNumber());
        messageInfo.setEntityNumber(msgEntity.getEntityNumber());
        messageInfo.setNestBillno(msgEntity.getNestBillNo());
        // If no tag is given, a localized default "通知" tag is used.
        messageInfo.setMessageTag(msgEntity.getMsgTag()==null ?
                new LocaleString(ResManager.loadKDString("通知", "SendMessageServiceImpl_1", "hr-hlcm-business", new Object[]{})):
                msgEntity.getMsgTag());
        messageInfo.setSenderName(ResManager.loadKDString("系统发送", "SendMessageServiceImpl_9", "hr-hlcm-business", new Object[]{}));
        messageInfo.setNotifyType(msgEntity.getNotifyType());
        messageInfo.setType(msgEntity.getType());
        messageInfo.setEntityNumber(msgEntity.getEntityNumber());
        messageInfo.setNestBillno(msgEntity.getNestBillNo());
        Map<String, String> paramMap = msgEntity.getParamMap();
        Tuple<String, String> messageContext = null;
        // The parser overload is chosen by the param map: the two-argument call resolves the
        // template from the business data alone, and the three-argument call also passes the map,
        // for example one holding "changetext".
        if (CollectionUtils.isEmpty(paramMap)) {
            messageContext = MessageTemplateParser.getMessageContext(
                    msgEntity.getTemplateNumber(), msgEntity.getBizDataId());
        } else {
            messageContext = MessageTemplateParser.getMessageContext(
                    msgEntity.getTemplateNumber(), msgEntity.getBizDataId(), paramMap);
        }
        Map<String, Object> param = msgEntity.getParam();
        // Extra params, such as the SMS phone list, are attached only when present, so an empty
        // map leaves the MessageInfo params untouched.
        if (!CollectionUtils.isEmpty(param)) {
            messageInfo.setParams(param);
        }

        // Empty URLs are skipped, so a null desktop link does not overwrite the MessageInfo
        // default.
        if (HRStringUtils.isNotEmpty(msgEntity.getContentUrl())) {
            messageInfo.setContentUrl(msgEntity.getContentUrl());
        }
        if (HRStringUtils.isNotEmpty(msgEntity.getMobContentUrl())) {
            messageInfo.setMobContentUrl(msgEntity.getMobContentUrl());
        }
        // If the parser returns null, the message keeps no title or content but is still returned.
        if (messageContext != null) {
            LOGGER.info("==messageContext.tile:{}, context:{}==",messageContext.item1,messageContext.item2);
            messageInfo.setTitle(messageContext.item1);
            messageInfo.setContent(messageContext.item2);
        }
        return messageInfo;
    }

    @Override
    public void sendMessage(MessageInfo messageInfo) {
        // A null message is ignored without an error.
        if(messageInfo == null) { return;}
        try {
            LOGGER.info("sendMessage messageInfo:{}", messageInfo);
            // The message is wrapped as a batch of one; the returned map is only logged and not
            // checked for per-message failures.
            Map<String, Object> result = MessageCenterServiceHelper.batchSendMessages(Lists.newArrayList(messageInfo));
            LOGGER.info("sendMessage result:{}", result);
        } catch (Exception exception) {
            LOGGER.error("sendMessage fail", exception);
            throw new KDBizException("send message fail");
        }
    }
}
