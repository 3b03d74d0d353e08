/*
 * Service contract for syncing history-model data status. It has calls named for before and after
 * a sync, and syncs either by a list of app ids or by an HisSyncStatusParamBo.
 */
package kd.hr.hlcm.mservice.api;

import java.util.List;

import kd.hr.hbp.business.domain.model.newhismodel.task.HisSyncStatusParamBo;

/**
 * 功能描述：历史模型数据状态同步微服务
 */
public interface IHLCMSynDataStatusService {

    void beforeSyn(List<String> list);

    void syn(List<String> appIds);

    void synByBo(HisSyncStatusParamBo hisSyncStatusParamBo);

    void afterSyn(List<String> list);
}
