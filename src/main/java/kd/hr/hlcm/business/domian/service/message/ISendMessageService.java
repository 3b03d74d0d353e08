package kd.hr.hlcm.business.domian.service.message;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hlcm.business.domian.service.ServiceFactory;
import kd.hr.hlcm.common.entity.MsgEntity;

/**
 * 劳动关系消息发送相关服务.
 */
public interface ISendMessageService {

    /**
     * 获取消息发送相关服务对象.
     *
     * @return 消息发送服务
     */
    static ISendMessageService getInstance() {
        // The implementation is looked up from ServiceFactory by this interface type, so callers
        // get the service here rather than constructing one.
        return ServiceFactory.getService(ISendMessageService.class);
    }

    /**
     * 发起签署送消息
     *
     * @param signBillId 签署发起单据id
     */
    void beginSignSendMessage(Long signBillId);

    /**
     * 发送短信给协议申请人
     *
     * @param signBillId       签署发起单据id
     * @param mobileContentUrl 合同查看手机版链接
     * @param phoneList        手机号码
     */
    @Deprecated
    void sendSms(Long signBillId, String mobileContentUrl, List<String> phoneList);

    /**
     * This overload replaces the deprecated one above. It also takes the applicants' user ids, so
     * new callers should use it.
     */
    void sendSms(Long signBillId, String mobileContentUrl, List<String> phoneList, List<Long> userIds);

    /**
     * 发送云之家消息给协议申请人
     *
     * @param signBillId  签署发起单据id
     * @param userIds     申请人用户id
     * @param contentUrl  电脑端链接
     * @param mobileUrl   手机端链接
     */
    void sendMessage(Long signBillId, List<Long> userIds, String contentUrl, String mobileUrl);

    /**
     * 主体变动发消息
     * @param dy
     */
    void sendMsgBylawEntityChg(DynamicObject dy);

    /**
     * 直接发送消息体
     * @param messageInfo
     */
    void sendMessage(MessageInfo messageInfo);

    /**
     *  构建 messageInfo
     * @param msgEntity
     * @return
     */
    MessageInfo buildMessageInfo(MsgEntity msgEntity);

    /**
     * 合同终止通知
     * @param bizDataId
     * @param templateNum
     */
    void sendTerminateMsg(Long bizDataId, String templateNum);
}
