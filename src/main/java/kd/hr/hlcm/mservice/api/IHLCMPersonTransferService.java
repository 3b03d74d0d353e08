/*
 * Service contract that consumes a person transfer message given as a DynamicObject and returns an
 * HRMServiceResult.
 */
package kd.hr.hlcm.mservice.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * 功能描述：人员调动消息消费微服务
 */
public interface IHLCMPersonTransferService {

    HRMServiceResult consumerSaveMsg(DynamicObject dynamicObject);
}
