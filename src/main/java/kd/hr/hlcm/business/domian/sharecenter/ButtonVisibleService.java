package kd.hr.hlcm.business.domian.sharecenter;

import java.util.Map;

/**
 * Button permission check; the request and the result are both untyped, string-keyed maps.
 */
public interface ButtonVisibleService {

    /**
     * 按钮权限
     * @param paramMap : 请求参数
     * @return         : 返回结果
     */
    Map<String, Object> buttonVisible(Map<String, Object> paramMap);
}
