/*
 * Service contract that pages through contracts without files and updates a file by id from a
 * parameter map.
 */
package kd.hr.hlcm.mservice.api;

import java.util.Map;

/**
 * 功能描述：初始化合同附件微服务
 */
public interface IHLCMInitFileService {

    Map<String, Object> getContractDataWithoutFile(int pageIndex, int pageSize);

    Map<String, Object> updateFileById(Map<String, Object> paramMap);
}
