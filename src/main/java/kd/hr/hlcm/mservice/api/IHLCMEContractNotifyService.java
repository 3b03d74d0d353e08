/*
 * Service contract for electronic signing notifications: authentication, employee and company
 * signing by contract number, and failures carrying a detail map.
 */
package kd.hr.hlcm.mservice.api;

import java.util.Map;

/**
 * 功能描述：电子签约结果通知微服务
 */
public interface IHLCMEContractNotifyService {

    void authNotify(Long naturalId, Long candidateId);

    void signNotify(String contractNo);

    void companySignNotify(String contractNo);

    void signFailNotify(Map<String, Object> failInfo);

    void companySignFailNotify(Map<String, Object> failInfo);
}
