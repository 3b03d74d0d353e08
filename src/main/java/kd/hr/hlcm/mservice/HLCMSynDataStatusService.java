/*
 * Implements the platform's history data sync hooks: syn and synByBo log their input and delegate
 * to HisSynDataStatusServicerHelper, while beforeSyn and afterSyn do nothing.
 */
package kd.hr.hlcm.mservice;

import com.alibaba.fastjson.JSON;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.domain.model.newhismodel.task.HisSynDataStatusServicerHelper;
import kd.hr.hbp.business.domain.model.newhismodel.task.HisSyncStatusParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.task.HisSyncStatusResponseBo;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hlcm.mservice.api.IHLCMSynDataStatusService;

/**
 * 功能描述：设置服务状态
 */

public class HLCMSynDataStatusService implements IHLCMSynDataStatusService {

    private final static Log LOGGER = LogFactory.getLog(HLCMSynDataStatusService.class);

    public HLCMSynDataStatusService() {
    }

    @Override
    public void beforeSyn(List<String> list) {
    }

    /**
     * 同步基础数据服务
     */
    @Override
    public void syn(List<String> appIds) {
        LOGGER.info("start to syn appIds|{}", JSON.toJSONString(appIds));
        HisSynDataStatusServicerHelper.synBaseData(appIds);
        LOGGER.info("success to syn ");
    }

    /**
     * 同步基础数据服务
     *
     * @param hisSyncStatusParamBo 同步状态参数
     */
    @Override
    public void synByBo(HisSyncStatusParamBo hisSyncStatusParamBo) {
        LOGGER.info("start to syn hisSyncStatusParamBo|{}", JSON.toJSONString(hisSyncStatusParamBo));


        // The response is only logged; it is neither checked nor returned, so callers cannot see a
        // failed sync through this method's return value.
        HrApiResponse<HisSyncStatusResponseBo> response = HisSynDataStatusServicerHelper.synByBo(hisSyncStatusParamBo);
        LOGGER.info("success to syn response|{}", JSON.toJSONString(response));

    }

    @Override
    public void afterSyn(List<String> list) {
    }


}
