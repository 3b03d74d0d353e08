package kd.sdk.hr.hlcm.business.activity;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 签署活动扩展：活动实例创建消息处理时，为签署申请单和当前活动设置其他字段的值
 */
public interface ISignActivityExt {

    /**
     * 设置签署申请单的其他字段
     *
     * @param signBill 签署申请单
     * @param message 活动实例创建消息
     */
    default void setSignBillValue(DynamicObject signBill, JSONObject message) {
    }

    /**
     * 设置当前活动的其他字段
     *
     * @param curActivity 当前活动
     * @param message 活动实例创建消息
     */
    default void setCurActivityValue(DynamicObject curActivity, JSONObject message) {
    }
}
