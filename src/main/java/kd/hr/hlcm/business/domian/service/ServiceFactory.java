/*
 * Hands out one lazily created instance per domain service interface. A static block registers a
 * constructor reference for each interface. getService checks the instance cache first, builds and
 * caches the instance from its registered supplier on first use, and casts it to the requested
 * type. Both maps are plain HashMaps, and the cache is touched only inside the synchronized
 * getService, so each interface is created once across threads.
 */
package kd.hr.hlcm.business.domian.service;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.exception.KDBizException;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;
import kd.hr.hlcm.business.domian.service.activity.impl.SignActivity;
import kd.hr.hlcm.business.domian.service.hbpm.IHbpmService;
import kd.hr.hlcm.business.domian.service.hbpm.impl.HbpmServiceImpl;
import kd.hr.hlcm.business.domian.service.hbss.IHbssService;
import kd.hr.hlcm.business.domian.service.hbss.impl.HbssServiceImpl;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.hismodel.impl.ContractHisModel;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSKeywordMappingService;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;
import kd.hr.hlcm.business.domian.service.hrcs.impl.HRCSKeywordMappingServiceImpl;
import kd.hr.hlcm.business.domian.service.hrcs.impl.HRCSServiceImpl;
import kd.hr.hlcm.business.domian.service.hrpi.IHrpiService;
import kd.hr.hlcm.business.domian.service.hrpi.impl.HrpiServiceImpl;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.business.domian.service.hspm.impl.HSPMFileServiceImpl;
import kd.hr.hlcm.business.domian.service.message.ISendMessageService;
import kd.hr.hlcm.business.domian.service.message.impl.SendMessageServiceImpl;
import kd.hr.hlcm.business.domian.service.revise.IReviseVersionService;
import kd.hr.hlcm.business.domian.service.revise.impl.ReviseVersionServiceImpl;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.domian.service.signmgt.impl.SignManageServiceImpl;
import kd.hr.hlcm.business.domian.service.sync.ISyncPersonInfoService;
import kd.hr.hlcm.business.domian.service.sync.impl.SyncPersonInfoServiceImpl;

/**
 * 领域服务工厂：服务接口 -> 实现（单例）
 */
public class ServiceFactory {

    /**
     * Registry from interface to constructor, filled only in the static block. An interface must
     * be registered here before getService can supply it.
     */
    private static final Map<Class<?>, Supplier<?>> SERVICE_SUPPLIERS = new HashMap<>(16);

    /**
     * Cache of created instances keyed by interface, written only inside synchronized getService.
     */
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>(16);

    static {
        SERVICE_SUPPLIERS.put(ISignManageService.class, SignManageServiceImpl::new);
        SERVICE_SUPPLIERS.put(IHRCSService.class, HRCSServiceImpl::new);
        SERVICE_SUPPLIERS.put(IHRCSKeywordMappingService.class, HRCSKeywordMappingServiceImpl::new);
        SERVICE_SUPPLIERS.put(ISendMessageService.class, SendMessageServiceImpl::new);
        SERVICE_SUPPLIERS.put(ISyncPersonInfoService.class, SyncPersonInfoServiceImpl::new);
        SERVICE_SUPPLIERS.put(ISignActivity.class, SignActivity::new);
        SERVICE_SUPPLIERS.put(IContractHisModel.class, ContractHisModel::new);
        SERVICE_SUPPLIERS.put(IHbpmService.class, HbpmServiceImpl::new);
        SERVICE_SUPPLIERS.put(IHbssService.class, HbssServiceImpl::new);
        SERVICE_SUPPLIERS.put(IHrpiService.class, HrpiServiceImpl::new);
        SERVICE_SUPPLIERS.put(IHSPMFileService.class, HSPMFileServiceImpl::new);
        SERVICE_SUPPLIERS.put(IReviseVersionService.class, ReviseVersionServiceImpl::new);
    }

    private ServiceFactory() {
    }

    /**
     * Example: the first call for ISignActivity builds a SignActivity and stores it, and later
     * calls return the same object. An unregistered interface throws KDBizException naming the
     * class instead of returning null.
     */
    public static synchronized <T> T getService(Class<T> serviceClass) {
        Object service = SERVICES.get(serviceClass);
        if (service == null) {
            Supplier<?> supplier = SERVICE_SUPPLIERS.get(serviceClass);
            if (supplier == null) {
                throw new KDBizException("no implementation of service " + serviceClass.getName());
            }
            // The supplier runs while the lock is held, so a slow constructor blocks other
            // getService callers.
            service = supplier.get();
            SERVICES.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }
}
