package kd.hr.hlcm.business.domian.service.hrcs;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.model.econtract.CheckVariableResp;
import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;
import kd.hr.hlcm.business.domian.service.ServiceFactory;

/**
 * @Description 关键字映射服务,ehr调用ecms，把关键字数据抽取后进行保存给到ecms
 */
public interface IHRCSKeywordMappingService {

    /**
     * Resolved through ServiceFactory, so callers depend only on this interface. The
     * implementation passes every method on to the "hrcs" service and keeps no keyword mapping
     * data itself, so results reflect the remote side.
     */
    public static IHRCSKeywordMappingService getInstance() {
        return ServiceFactory.getService(IHRCSKeywordMappingService.class);
    }

    /**
     * 获取合同模板文件，去文件中心根据合同模板文件id获取文件，拿到文件后，解析并对关键字进行校验，
     * 将解析出的数据、关键字位置与校验结果返给ehr
     *
     * @param url 合同模板文件url
     * @return CheckVariableResp
     */
    CheckVariableResp getVariable(String url);


    /**
     * 获取当前合同模板对应的映射关系
     *
     * @param id   合同模板表主表id
     * @param vid  合同模板表主表版本id
     */
    List<KeyWordMappingEntryParam> getKeyWordMapping(Long id, Long vid);

    /**
     * 当映射关键字出现修改时，给予智能匹配
     * @param keywords 关键字列表
     */
    List<KeyWordMappingEntryParam> matchingVariable(List<String> keywords);

    /**
     * 保存关键字映射，与ecms交互，交互成功后进行保存，否则不保存
     * @param entryEntity 分录集合
     * @param vid 版本id
     * @param id 主表id
     */
    void saveKeyMapping(DynamicObjectCollection entryEntity, long vid, long id);

    /**
     * 当删除模板时，真实删除对应的关键字映射数据
     * @param id id
     */
    void deleteKeyMapping(long id);
}
