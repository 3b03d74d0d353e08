/*
 * Forwards share-center window pre-validation and callback requests to a new ShowFormServiceImpl
 * created for each call, and returns its result map unchanged; nothing is kept between calls.
 */
package kd.hr.hlcm.mservice;

import java.util.Map;

import kd.hr.hlcm.business.domian.sharecenter.ShowFormService;
import kd.hr.hlcm.business.domian.sharecenter.impl.ShowFormServiceImpl;
import kd.hr.hlcm.mservice.api.IHLCMShowFormService;

/**
 * 功能描述：共享中心接口实现
 */
public class HLCMShowFormService implements IHLCMShowFormService {


    @Override
    public Map<String, Object> preValidateWindow(Map<String, Object> validateInfo) {
        ShowFormService showFormService = new ShowFormServiceImpl();
        return showFormService.preValidate(validateInfo);
    }

    @Override
    public Map<String, Object> callBack(Map<String, Object> executeInfo) {
        ShowFormService showFormService = new ShowFormServiceImpl();
        return showFormService.validCallBack(executeInfo);
    }

}
