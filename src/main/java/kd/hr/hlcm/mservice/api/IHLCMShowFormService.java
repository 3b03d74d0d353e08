/*
 * Service contract with a pre-validation call and a callback, both exchanging maps.
 */
package kd.hr.hlcm.mservice.api;

import java.util.Map;

/**
 * 功能描述：共享中心弹窗微服务
 */
public interface IHLCMShowFormService {

    Map<String, Object> preValidateWindow(Map<String, Object> validateInfo);

    Map<String, Object> callBack(Map<String, Object> executeInfo);
}
