// Stand-in for the Kingdee platform interface kd.bos.message.api.IMessageService: the message service (ServiceFactory gives one that records what is sent).
package kd.bos.message.api;

public interface IMessageService {

    void sendShortMessage(ShortMessageInfo message);
}
