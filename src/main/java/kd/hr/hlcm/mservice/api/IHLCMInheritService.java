/*
 * Service contract for inheriting contract data from lists of parameter maps, each call returning
 * a result map.
 */
package kd.hr.hlcm.mservice.api;

import java.util.List;
import java.util.Map;

/**
 * 功能描述：合同数据继承微服务
 */
public interface IHLCMInheritService {

    Map<String, Object> inheritAllContractFile(List<Map<String, Object>> paramList, String type);

    Map<String, Object> inheritJustContract(List<Map<String, Object>> paramList);
}
