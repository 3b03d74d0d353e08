// Stand-in for the Kingdee platform enum kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType: what a history-model call does.
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisOperateType {
    SAVE_VERSION("save_version");

    private final String type;

    EnumHisOperateType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
