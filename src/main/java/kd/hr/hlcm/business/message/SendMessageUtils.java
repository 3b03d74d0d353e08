/*
 * Sends message-center notifications built from message templates to the users behind a list of
 * person numbers. sendMsgNoParam sends one message with the template's stored title and content,
 * while sendMsgBatch renders the template once per bill from that bill's id and sends one message
 * for each bill. Both pass title and content to sendMessageExecute, which resolves recipient user
 * ids through getBosUserIds. getTempNumTerminate maps a bill entity identifier to the template
 * number used when that kind of bill is terminated.
 */
package kd.hr.hlcm.business.message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.BosUserRepository;
import kd.hr.hlcm.business.mq.MessageTemplateParser;

/**
 * 消息发送
 */
public class SendMessageUtils {

    private static final Log LOGGER = LogFactory.getLog(SendMessageUtils.class);
    /**
     * Template numbers returned by getTempNumTerminate, one for each bill entity identifier it
     * recognises.
     */
    public static final String TEMP_MSG_TERMINATE_APP = "hlcm_contractterminate_app";
    public static final String TEMP_MSG_TERMINATE_YG = "hlcm_contractterminate_new";
    public static final String TEMP_MSG_TERMINATE_STOP = "hlcm_contractterminate_stop";
    public static final String TEMP_MSG_TERMINATE_JC = "hlcm_contractterminate_jc";

    /**
     * 模板不带占位符的消息发送
     *
     * @param personNumbers  人员编号
     * @param templateNumber 消息模板编号
     */
    public static void sendMsgNoParam(List<String> personNumbers, String templateNumber) {
        // When the template is missing or the number is empty, the parser returns an empty title
        // and content, and a message with those empty strings is still sent.
        Tuple<String, String> messageContext = MessageTemplateParser.getMessageContextNoParam(templateNumber);
        sendMessageExecute(messageContext.item1, messageContext.item2, personNumbers);
    }

    /**
     * 按单据批量发送带占位符的模板消息，每张单据一条
     *
     * @param dys            业务单据
     * @param personNumbers  人员编号
     * @param templateNumber 消息模板编号
     */
    public static void sendMsgBatch(DynamicObject[] dys, List<String> personNumbers, String templateNumber) {
        for (DynamicObject dy : dys) {
            // The template is looked up again for each bill, and every message goes to the same
            // recipients, so n bills give n messages to the same users.
            Tuple<String, String> messageContext = MessageTemplateParser.getMessageContext(templateNumber, dy.getLong("id"));
            sendMessageExecute(messageContext.item1, messageContext.item2, personNumbers);
        }
    }

    private static void sendMessageExecute(String title, String content, List<String> personNumberList) {
        MessageInfo message = new MessageInfo();
        message.setType("message");
        message.setTitle(title);
        message.setContent(content);
        // Recipients are resolved on every call, so each message in a batch runs its own user
        // query.
        message.setUserIds(getBosUserIds(personNumberList));
        // 设置发送时间
        message.setSendTime(new Date(System.currentTimeMillis()));
        message.setTag(ResManager.loadKDString("通知", "SendMessageUtil_0", "hr-hlcm-business", new Object[0]));
        MessageCenterServiceHelper.sendMessage(message);
    }

    public static List<Long> getBosUserIds(List<String> personNumberList) {
        // Only enabled users whose number is in the list are matched; person numbers without such
        // a user are dropped without any log entry.
        QFilter numberFilter = new QFilter("number", "in", personNumberList);
        QFilter enabelFilter = new QFilter("enable", "=", "1");
        DynamicObject[] bosUsers = BosUserRepository.getInstance().query("id", new QFilter[]{numberFilter, enabelFilter});
        List<Long> bosUserIdList = new ArrayList<>(bosUsers.length);
        for (DynamicObject bosUser : bosUsers) {
            bosUserIdList.add(bosUser.getLong("id"));
        }
        // 把当前用户加入接收通知人
        bosUserIdList.add(RequestContext.get().getCurrUserId());
        // The current user is appended after the query, so the list holds at least one id even
        // when nothing matched, and holds that id twice if the current user was also matched.
        return bosUserIdList;
    }

    /**
     * 根据单据标识判断终止发送模板
     *
     * @param entityID 单据标识
     * @return 模板编号，无匹配时为空串
     */
    public static String getTempNumTerminate(String entityID) {
        // Null, empty and unknown identifiers all yield the empty string, so callers have to check
        // for it before treating the result as a template number.
        String temNum = "";
        if (HRStringUtils.isNotEmpty(entityID)) {
            // 判断终止的模板
            switch (entityID) {
                case "hlcm_otheragreements":
                    temNum = TEMP_MSG_TERMINATE_APP;
                    break;
                case "hlcm_empprotocolnew":
                    temNum = TEMP_MSG_TERMINATE_YG;
                    break;
                case "hlcm_empprotocolrelieve":
                    temNum = TEMP_MSG_TERMINATE_JC;
                    break;
                case "hlcm_empprotocolterminate":
                    temNum = TEMP_MSG_TERMINATE_STOP;
                    break;
                default:
                    break;
            }
        }
        return temNum;
    }
}
