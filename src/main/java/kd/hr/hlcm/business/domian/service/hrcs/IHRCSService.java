package kd.hr.hlcm.business.domian.service.hrcs;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hlcm.business.domian.service.ServiceFactory;

/**
 * 和ECMS对接的服务
 */
public interface IHRCSService {

    /**
     * Resolved through ServiceFactory, so callers depend only on this interface. signType is a
     * string code, and its range differs by method: "0" or "1" for getHandSignUrl, and "0", "1" or
     * "2" for getPrevAndDown.
     */
    public static IHRCSService getInstance() {
        return ServiceFactory.getService(IHRCSService.class);
    }

    /**
     * Batch lookup keyed by a list of prompt ids; getPromptContent takes a single Long and returns
     * one object.
     */
    DynamicObject[] getPrompts(List<Long> promptIds);

    DynamicObject getPromptContent(Long numberFileTemplate);

    /**
     * ECMS提供接口，传入签章信息及合同信息，生成合同各页，并登记后给到ehr
     *
     * @param contract
     * @param signInfo
     */
    SignRespParam toSign(DynamicObject contract, DynamicObject signInfo);

    /**
     * 手动获取需要签字的合同签字URL，传给规则引擎，判断返回的URL是否和传进去的一致，一致后可以执行后续节点，否则不允许流转到下一节点
     *
     * @param contract
     * @param signType 签字类型：0为手动，1为电子签约
     */
    SignRespParam getHandSignUrl(DynamicObject contract, String signType);

    /**
     * 生成当前签字合同最新的pdf文件链接，ecms存放
     *
     * @param contract
     * @param signInfo
     */
    SignRespParam sign(DynamicObject contract, DynamicObject signInfo);

    /**
     * 多个文件存储组合为一个pdf文件，返回最新url
     *
     * @param contract
     * @param signType   0为手动，1为电子，2多个文件组合
     */
    SignRespParam getPrevAndDown(DynamicObject contract, String signType);

    /**
     * 授权状态
     *
     * @param contract
     * @param signInfo
     */
    boolean authStatus(DynamicObject contract, DynamicObject signInfo);

    /**
     * 签字状态
     *
     * @param contract
     * @param signInfo
     */
    boolean signStatus(DynamicObject contract, DynamicObject signInfo, String hlcmContractSignType);

    /**
     * 正文关键字替换 "指定人员"  取值过滤
     * @param id
     */
    DynamicObject selectKeywordMappingWithCondition(Long id);

    /**
     * Deprecated. selectKeywordMappingWithCondition takes the same id and adds the "指定人员" value
     * filtering.
     */
    @Deprecated
    DynamicObject selectKeywordMapping(Long id);

    /**
     * 获取水印关键字映射关系
     */
    @Deprecated
    Map<String, String> getRealReplacedMap(List<DynamicObject> contracts, DynamicObjectCollection entryEntity);

    /**
     * 合同正文部分关键字映射
     */
    Map<String, String> getKeyWordRepMapWithCust(List<DynamicObject> contracts, DynamicObject keywordMapping, String fseq, Map<String, String> custMap);

    /**
     * 入职协议meta体系-关键字替换
     * @param contracts         合同
     * @param keywordMapping    对象
     * @param fseq              帐套内部编号
     */
    @Deprecated
    Map<String, String> getKeyWordReplacedMap(List<DynamicObject> contracts, DynamicObject keywordMapping, String fseq);

    /**
     * 签约主体是否存在economicentity字段
     * @param subjectid
     */
    @Deprecated
    boolean contSubjectExists(Long subjectid);

    /**
     * 签约主体是否存在economicentity字段
     * @param subjectid
     * @param keyword
     */
    boolean contSubjectExistsNew(Long subjectid, DynamicObject keyword);

    /**
     * Unlike the signing calls, which return SignRespParam, cancellation reports only a boolean,
     * so callers get no URL or detail back.
     */
    boolean cancel(DynamicObject contract, String reason);

    /**
     * sc-eaer 获取数据规则权限
     *
     * @param entityNumber 实体编号
     * @param permItemId   权限点ID
     * @return 数据规则
     */
    QFilter getCurrUserDataRuleByEntityNumberAndPermItemId(String entityNumber, String permItemId);

    /**
     * sc-eaer 带规则的组织、岗位、员工过滤
     *
     * @param entityNumber 实体编号
     * @param permItemId   权限点ID
     * @param values       待守卫的业务值
     * @return 待守卫的业务值对应的Map<businessVal, isAllowed>
     */
    Map<Object, Boolean> matchDataRule(String entityNumber, String permItemId, Object[] values);

    /**
     * sc-eaer 过滤子过滤器
     *
     * @param entityNumber 实体编号
     * @param permItemId   权限点ID
     * @param propName     字段名称
     * @return 数据规则
     */
    QFilter getDataRuleForBdProp(String entityNumber, String permItemId, String propName);

    /**
     * sc-eaer 基础资料（包含组织、人员）守卫
     *
     * @param entityNumber 实体编号
     * @param permItemId   权限点ID
     * @param ids          待守卫的基础资料ID
     * @return 符合权限的基础资料ID
     */
    Map<Long, Boolean> matchDataRuleForBdProp(String entityNumber, String permItemId, Set<Long> ids);


    /**
     * 判断类型是否是KDCSIGN
     *
     * @param signType 签署类型
     */
    boolean isKDCloudSign(String signType);
}
