/*
 * Outward service contract for labour contracts. Most operations exchange maps, one generates
 * contracts from DynamicObjects, and replaceKeywordGenFile returns a string map for a sign bill, a
 * file index and two flags.
 */
package kd.hr.hlcm.mservice.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 功能描述：劳动合同对外微服务
 */
public interface IHLCMService {

    Map<String, Object> quitInvalidContract(Map<String, Object> quitInfo);

    Map<String, Object> queryContracts(Map<String, Object> filters);

    Map<String, Object> reviseVersion(List<Map<String, Object>> reviseInfos);

    Map<String, Object> generateContract(List<DynamicObject> dynamicObjects);

    void abandonSignProcess(Map<String, Object> abandonInfo);

    Map<String, String> replaceKeywordGenFile(Long signBillId, int index, boolean isAlterFileName, boolean isToPdf);
}
