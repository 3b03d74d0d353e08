// Stand-in for the Kingdee platform interface kd.bos.mq.MessageAcker: what a consumer tells the queue about a message.
package kd.bos.mq;

public interface MessageAcker {

    void ack(String messageId);
}
