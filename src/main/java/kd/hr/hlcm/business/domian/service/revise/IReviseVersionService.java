package kd.hr.hlcm.business.domian.service.revise;

import java.util.List;
import java.util.Map;

import kd.hr.hlcm.business.domian.service.ServiceFactory;

/**
 * 合同台账的查询与版本修订（供其他应用调用）
 */
public interface IReviseVersionService {

    /**
     * Obtained through the module's ServiceFactory, so callers in other apps do not depend on the
     * implementation class.
     */
    static IReviseVersionService getInstance() {
        return ServiceFactory.getService(IReviseVersionService.class);
    }

    /**
     * 按条件查询合同台账（主版本）
     *
     * @param filters 字段 -> 取值数组（满足其一）
     * @return 合同：id、boid 及各查询字段（引用字段为 id）
     */
    List<Map<String, Object>> queryContracts(Map<String, Object> filters);

    /**
     * 修订合同台账生效中的版本
     *
     * @param reviseInfos 每条：boid 及要修订的字段值（引用字段为 id）
     */
    void reviseVersion(List<Map<String, Object>> reviseInfos);
}
