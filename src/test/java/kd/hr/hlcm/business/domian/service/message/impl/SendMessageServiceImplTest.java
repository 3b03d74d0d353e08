/*
 * Runs the recorded begin-sign message scenario through RunFiles and checks what reaches the
 * message centre: the template title and content filled from the sign bill, the receiving user
 * ids, and the SMS phone list. One test rewrites the template and redirects the run to
 * MessageTemplateParser.getMessageContext, to show extra params filling placeholders the bill has
 * no value for. Another test points the run at a bill that does not exist.
 */
package kd.hr.hlcm.business.domian.service.message.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * M4: template messages filled from the bill by MessageTemplateParser and sent through the message centre.
 */
public class SendMessageServiceImplTest {

    private static final String RUN = "runs/M4-begin-sign-message.json";

    /**
     * Digs out the first element of the first argument of the given recorded call, which is where
     * the sent message object sits.
     */
    private static JSONObject sent(JSONObject out, int call) {
        return out.getJSONArray("calls").getJSONObject(call).getJSONArray("args").getJSONArray(0).getJSONObject(0);
    }

    @Test
    public void beginSignMessageAndSmsFilledFromBillAndSentToEnabledUser() throws Exception {
        JSONObject out = RunFiles.run(RUN);

        // Exactly two outbound calls are expected: index 0 is the centre message and index 1 is
        // the SMS.
        assertEquals(2, out.getJSONArray("calls").size());
        JSONObject message = sent(out, 0);
        assertEquals("合同签署", message.getString("title"));
        assertEquals("Li Lei，请签署合同SQ-001（Acme Shanghai），自2026-03-01起", message.getString("content"));
        assertEquals("[81]", message.getJSONArray("userIds").toJSONString());
        JSONObject sms = sent(out, 1);
        assertEquals("Li Lei，请点击签署：", sms.getString("content"));
        assertEquals("[\"13800000001\"]", sms.getJSONObject("params").getJSONArray("phone").toJSONString());
    }

    @Test
    public void extraParamsFillWhatTheBillLacksInTitleAndContent() throws Exception {
        // The lambda receives the run's JSON and edits its rows and call before the run executes.
        JSONObject out = RunFiles.run(RUN, run -> {
            JSONObject template = run.getJSONObject("rows").getJSONArray("msg_template").getJSONObject(0);
            template.put("msgtemplate", new JSONObject().fluentPut("zh_CN",
                    "{\"title\":\"{x.changetext}：{x.billno}\",\"content\":\"{x.empname}，{x.changetext}\"}"));
            run.getJSONObject("call").fluentPut("class", "kd.hr.hlcm.business.mq.MessageTemplateParser")
                    .fluentPut("method", "getMessageContext").fluentPut("args",
                    JSONArray.parseArray("[\"hlcm_empsigncontract_yzj\", 21, {\"changetext\": \"名称发生变更\"}]"));
        });

        // {x.changetext} came from the extra params and {x.billno} from bill 21, so the title
        // mixes both sources; item1 holds the title and item2 the content.
        assertEquals("名称发生变更：SQ-001", out.getJSONObject("returned").getString("item1"));
        assertEquals("Li Lei，名称发生变更", out.getJSONObject("returned").getString("item2"));
    }

    @Test
    public void missingBillRefusedBeforeAnythingIsSent() throws Exception {
        JSONObject out = RunFiles.run(RUN, run -> run.getJSONObject("call").put("args", JSONArray.parseArray("[99]")));

        // Bill 99 is absent from the rows, so the run must fail with this message, and the empty
        // calls list shows that the failure comes before any send.
        assertTrue(out.getString("thrown").endsWith("获取发送消息的用户信息失败"));
        assertTrue(out.getJSONArray("calls").isEmpty());
    }
}
