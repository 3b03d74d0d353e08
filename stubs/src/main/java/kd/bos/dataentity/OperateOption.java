// Stand-in for the Kingdee Cosmic class kd.bos.dataentity.OperateOption: the named variables handed to an operation (no stand-in operation reads them).
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
    }
}
