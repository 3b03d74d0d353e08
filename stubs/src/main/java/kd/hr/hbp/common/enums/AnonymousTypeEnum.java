// Stand-in for the Kingdee platform enum kd.hr.hbp.common.enums.AnonymousTypeEnum: how a privacy rule anonymises a field.
package kd.hr.hbp.common.enums;

public enum AnonymousTypeEnum {
    /** handled by the rule's own class, not by the due-person consumer */
    CUSTOM("custom");

    private final String name;

    AnonymousTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
