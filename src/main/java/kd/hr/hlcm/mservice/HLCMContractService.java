/*
 * Integration entry point that chooses a contract service by business scene code and passes it the
 * whole data list. Scene "1" selects AddContractService and scene "4" selects
 * ChangeContractService. Any other scene, including null, returns a failure result without
 * touching the data. extParamMap is not read.
 */
package kd.hr.hlcm.mservice;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hlcm.business.domian.service.hismodel.contract.AbstractContractService;
import kd.hr.hlcm.business.domian.service.hismodel.contract.AddContractService;
import kd.hr.hlcm.business.domian.service.hismodel.contract.ChangeContractService;
import kd.sdk.hr.hrmp.hrdi.IHRCommonIntegrationService;

public class HLCMContractService implements IHRCommonIntegrationService {
    private static final Log LOGGER = LogFactory.getLog(HLCMContractService.class);

    /**
     * 同步接口，按业务场景选择合同服务
     *
     */
    @Override
    public HRMServiceResult sync(List<DynamicObject> dataList, String bizScene, Map<String, Object> extParamMap) {

        AbstractContractService contractService = null;
        // Calling equals on the literal means a null bizScene simply matches nothing instead of
        // throwing.
        if("1".equals(bizScene)){
            contractService = new AddContractService();
        }else if("4".equals(bizScene)){
            contractService = new ChangeContractService();
        }

        LOGGER.info("bizScene  |{}", bizScene);
        if (contractService == null){
            // This is reached for every scene except "1" and "4", so no service runs.
            return HRMServiceResult.fail("not find instance by bizScene", null);
        }
        return contractService.execute(dataList);
    }

}
