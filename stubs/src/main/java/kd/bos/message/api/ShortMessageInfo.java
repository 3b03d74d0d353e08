// Stand-in for the Kingdee platform class kd.bos.message.api.ShortMessageInfo: a text message and the phones it goes to.
package kd.bos.message.api;

import java.util.List;

public class ShortMessageInfo {

    private String message;
    private List<String> phone;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getPhone() {
        return phone;
    }

    public void setPhone(List<String> phone) {
        this.phone = phone;
    }
}
