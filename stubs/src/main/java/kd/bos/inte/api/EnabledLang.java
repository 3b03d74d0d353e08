// Stand-in for the Kingdee platform class kd.bos.inte.api.EnabledLang: a language enabled in the system.
package kd.bos.inte.api;

public class EnabledLang {

    private final String number;

    public EnabledLang(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
