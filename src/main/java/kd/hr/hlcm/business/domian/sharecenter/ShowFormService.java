package kd.hr.hlcm.business.domian.sharecenter;

import java.util.Map;

/**
 * Pre-signing check and the callback that follows it; both exchange untyped, string-keyed maps.
 */
public interface ShowFormService {

    /**
     * 签约前检查
     * @param paramMap : 数据参数
     * @return         : 返回结果
     */
    Map<String, Object> preValidate(Map<String, Object> paramMap);

    /**
     * 检查完回调
     * @param paramMap : 数据参数
     * @return         : 返回结果
     */
    Map<String, Object> validCallBack(Map<String, Object> paramMap);

}
