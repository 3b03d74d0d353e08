// Stand-in for the Kingdee Cosmic interface kd.bos.entity.operate.result.IOperateInfo: one message of an operation, for one bill.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    Object getPkValue();

    String getMessage();
}
