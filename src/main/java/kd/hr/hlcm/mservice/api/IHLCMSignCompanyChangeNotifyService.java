/*
 * Service contract that consumes a sign company change message given as a DynamicObject and
 * returns an HRMServiceResult.
 */
package kd.hr.hlcm.mservice.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * 功能描述：签约单位变更消息消费微服务
 */
public interface IHLCMSignCompanyChangeNotifyService {

    HRMServiceResult consumerSaveMsg(DynamicObject dynamicObject);
}
