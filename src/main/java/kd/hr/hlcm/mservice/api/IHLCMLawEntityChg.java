/*
 * Service contract that consumes a law entity change message given as a DynamicObject and returns
 * an HRMServiceResult.
 */
package kd.hr.hlcm.mservice.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * 功能描述：法律实体变更消息消费微服务
 */
public interface IHLCMLawEntityChg {

    HRMServiceResult consumerSaveMsg(DynamicObject dynamicObject);
}
