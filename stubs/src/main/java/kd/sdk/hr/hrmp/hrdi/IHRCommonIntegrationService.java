// Stand-in for the Kingdee platform interface kd.sdk.hr.hrmp.hrdi.IHRCommonIntegrationService: an app's receiver of integrated HR data by business scene.
package kd.sdk.hr.hrmp.hrdi;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public interface IHRCommonIntegrationService {

    HRMServiceResult sync(List<DynamicObject> dataList, String bizScene, Map<String, Object> extParamMap);
}
