/*
 * Service contract that returns button visibility for an activity, with parameters and result as
 * maps.
 */
package kd.hr.hlcm.mservice.api;

import java.util.Map;

/**
 * 功能描述：共享中心按钮可见性微服务
 */
public interface IShareService {

    Map<String, Object> getButtonViewByActivityId(Map<String, Object> paramMap);
}
