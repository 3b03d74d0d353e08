// Stand-in for the Kingdee platform interface kd.hr.hbp.business.service.message.IHRMsgTplService: an app's consumer of subscribed HR messages.
package kd.hr.hbp.business.service.message;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public interface IHRMsgTplService {

    HRMServiceResult consumerSaveMsg(DynamicObject msg);
}
