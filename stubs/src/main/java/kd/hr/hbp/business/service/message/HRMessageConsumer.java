// Stand-in for the Kingdee platform class kd.hr.hbp.business.service.message.HRMessageConsumer: base of HR queue consumers; acks a message once consumed.
package kd.hr.hbp.business.service.message;

import kd.bos.mq.MessageAcker;

public abstract class HRMessageConsumer {

    public void onMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
        consumeMessage(message, messageId, resend, acker);
        if (acker != null) {
            acker.ack(messageId);
        }
    }

    protected abstract void consumeMessage(Object message, String messageId, boolean resend, MessageAcker acker);
}
