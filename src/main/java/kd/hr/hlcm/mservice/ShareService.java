/*
 * Decides share-center button visibility by passing the request map to a new
 * ButtonVisibleServiceImpl created per call and returning its result as is.
 */
package kd.hr.hlcm.mservice;

import java.util.Map;

import kd.hr.hlcm.business.domian.sharecenter.ButtonVisibleService;
import kd.hr.hlcm.business.domian.sharecenter.impl.ButtonVisibleServiceImpl;
import kd.hr.hlcm.mservice.api.IShareService;

/**
 * 功能描述：共享中心接口实现
 */
public class ShareService implements IShareService {


    /**
     * 根据业务场景动作，判断界面按钮是否显示
     *
     * @param paramMap 请求参数
     * @return 按钮显示结果
     */
    @Override
    public Map<String, Object> getButtonViewByActivityId(Map<String, Object> paramMap) {
        ButtonVisibleService buttonVisibleService = new ButtonVisibleServiceImpl();
        return buttonVisibleService.buttonVisible(paramMap);
    }

}
