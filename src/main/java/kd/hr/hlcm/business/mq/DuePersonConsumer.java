/*
 * Consumes messages announcing that data subjects are due for anonymization, and overwrites their
 * fields in business bills. Each message carries an application id, an id type and a list of
 * subject ids; the matching privacy relations come from the hrcs privacy service, and each
 * non-custom anonymous rule is evaluated once through its configured handler class. The results
 * are grouped into field-to-value maps keyed by entity, person field and id type. updateByEntity
 * then loads the bills whose person field holds one of the subject ids, writes those values and
 * saves them, after which the service is told the subjects are completed.
 */
package kd.hr.hlcm.business.mq;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.message.HRMessageConsumer;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.enums.AnonymousTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.privacy.rule.IPrivacyRule;

/**
 * 消费者，只要是为了接收到期的“个人业务单据”的匿名行为执行关系保存部分处理逻辑
 */
public class DuePersonConsumer extends HRMessageConsumer {
    private static final Log logger = LogFactory.getLog(DuePersonConsumer.class);

    /**
     * A missing application id, id type or subject list, or an empty relation lookup, ends the
     * call with a RuntimeException before anything is written.
     */
    @Override
    protected void consumeMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
        Map body = (Map) message;

        // unpack
        String bizAppId = (String) body.get("bizAppId");
        String dataSubjectIdType = (String) body.get("dataSubjectIdType");
        List<Object> dataSubjectIds = (List) body.get("dataSubjectIds");
        if (StringUtils.isEmpty(bizAppId) || StringUtils.isEmpty(dataSubjectIdType)
                || CollectionUtils.isEmpty(dataSubjectIds)) {
            logger.error("message is invalid, body:{}, msgId:{}", body.toString(), messageId);
            throw new RuntimeException("message is invalid!");
        }

        // 查询匿名关系配置，查不到有效数据时抛出异常
        DynamicObject[] privacyConfigs = (DynamicObject[]) HRMServiceHelper.invokeHRMPService("hrcs",
            "IHRCSPrivacyService", "getPrivacyRelation", new Object[]{bizAppId, dataSubjectIdType});
        if (privacyConfigs == null || privacyConfigs.length == 0) {
            logger.error("getPrivacyRelation return null, bizAppId:{}, dataSubjectIdType:{}", bizAppId,
                    dataSubjectIdType);
            throw new RuntimeException("getPrivacyRelation return null!");
        }

        // 匿名规则处理结果做缓存，防止重复执行同一种匿名处理逻辑
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(privacyConfigs.length);
        // 按单据、人员字段分组的 <字段，脱敏值>
        Map<String, Map<String, Object>> entityMap = Maps.newHashMapWithExpectedSize(privacyConfigs.length);
        // Relations are handled in the order returned, so when two relations set the same field
        // under the same entity key, the later one's value wins.
        for (DynamicObject privacyConfig : privacyConfigs) {
            DynamicObject anonymousRule = privacyConfig.getDynamicObject("anonymousid");
            String anonymousType = anonymousRule.getString("anonymoustype");
            // 自定义的匿名方式不在这里处理
            if (AnonymousTypeEnum.CUSTOM.getName().equals(anonymousType)) {
                continue;
            }
            Object result = getProcessResult(resultMap, anonymousRule);

            // 根据取得的处理结果，拼凑脱敏的规则
            DynamicObjectCollection privacyObjects = privacyConfig.getDynamicObjectCollection("entityentry");
            if (CollectionUtils.isEmpty(privacyObjects)) {
                continue;
            }
            processPrivacyObjects(privacyObjects, entityMap, result);

        }

        // 查询出被脱敏的数据，处理后保存
        if (entityMap.size() > 0) {
            updateByEntity(entityMap, dataSubjectIds, dataSubjectIdType);
        }

        // 更新执行状态
        Object[] pks = (Object[]) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSPrivacyService",
            "setExecStatueCompletedBatch", new Object[]{bizAppId, dataSubjectIdType, dataSubjectIds, new Date()});
        // The service returns the keys it marked; when their count differs from the subject count,
        // the difference is logged together with the keys.
        if (pks == null || pks.length == 0) {
            logger.error("setExecStatueCompleted failed!");
        } else if (pks.length != dataSubjectIds.size()) {
            logger.error("setExecStatueCompleted partial success, pks:{}", Arrays.toString(pks));
        } else {
            logger.info("setExecStatueCompleted partial success, pks:{}", Arrays.toString(pks));
        }

    }

    /**
     * Results are cached by rule id. A handler that returns null is not cached and runs again for
     * the next relation using that rule. The handler receives the rule's params string and null as
     * its second argument.
     */
    private Object getProcessResult(Map<String, Object> resultMap, DynamicObject anonymousRule) {
        String id = anonymousRule.getString("id");
        // 缓存有值直接用
        Object cachedResult = resultMap.get(id);
        if (Objects.nonNull(cachedResult)) {
            return cachedResult;
        }
        String params = anonymousRule.getString("params");
        String handleClass = anonymousRule.getString("handleclass");
        // handleclass has to name a class that TypesContainer can create and that implements
        // IPrivacyRule; otherwise the exception propagates and the whole message fails.
        IPrivacyRule privacyRule = TypesContainer.createInstance(handleClass);
        Object result = privacyRule.getPrivacyRuleResult(params, null);

        // 缓存匿名规则处理过的结果
        resultMap.put(id, result);
        return result;
    }

    private void processPrivacyObjects(DynamicObjectCollection privacyObjects,
                                       Map<String, Map<String, Object>> entityMap, Object result) {
        for (DynamicObject privacyObject : privacyObjects) {
            // 标识数据的单据实体
            DynamicObject entityDy = privacyObject.getDynamicObject("entity");
            // 需要脱敏的字段
            String privacyField = privacyObject.getString("privacyfield");
            // 标识数据的人员字段
            String personField = privacyObject.getString("personfield");
            // 人员字段的id类型
            String personFieldIdType = privacyObject.getString("personfieldtype");

            // Entries missing the entity or any of the three field names are skipped instead of
            // failing the message.
            if (entityDy == null || !HRStringUtils.isNotEmpty(privacyField) || !HRStringUtils.isNotEmpty(personField)
                    || !HRStringUtils.isNotEmpty(personFieldIdType)) {
                continue;
            }
            String key = getMapKey(entityDy.getString("number"), personField, personFieldIdType);
            // getOrDefault followed by put merges fields under one key: two entries for entity E,
            // person field P and type T with privacy fields a and b yield key "E,P,T" mapped to
            // {a: result, b: result}.
            Map<String, Object> fieldMap = entityMap.getOrDefault(key, Maps.newHashMapWithExpectedSize(4));
            fieldMap.put(privacyField, result);

            entityMap.put(key, fieldMap);
        }
    }


    /**
     * 按单据加载数据主体的数据，写入脱敏值后保存
     */
    private void updateByEntity(Map<String, Map<String, Object>> entityMap, List<Object> dataSubjectIds,
                                String dataSubjectIdType) {
        logger.info("entityMap:{}", entityMap.toString());
        for (Map.Entry<String, Map<String, Object>> entityEntry : entityMap.entrySet()) {
            // The key splits on commas into entity number, person field and id type, so none of
            // these three values may contain a comma.
            String[] keys = entityEntry.getKey().split(",");

            HRBaseServiceHelper helper = new HRBaseServiceHelper(keys[0]);
            List<Object> ids = idTransformation(dataSubjectIds, dataSubjectIdType, keys[2]);
            QFilter filter = new QFilter(keys[1], "in", ids);
            // Every bill whose person field holds any of the subject ids is loaded, each
            // configured field is set on it, and each entity is saved with one call.
            DynamicObject[] dys = helper.loadDynamicObjectArray(new QFilter[]{filter});
            for (DynamicObject dy : dys) {
                for (Map.Entry<String, Object> fieldEntry : entityEntry.getValue().entrySet()) {
                    dy.set(fieldEntry.getKey(), fieldEntry.getValue());
                }
            }

            helper.save(dys);
        }
    }

    /**
     * Returns the subject ids unchanged whatever the two id types are, so they are matched against
     * the person field exactly as they arrived.
     */
    private List<Object> idTransformation(List<Object> dataSubjectIds, String dataSubjectIdType,
                                          String personFieldIdType) {
        // 不做转换
        return dataSubjectIds;
    }

    /**
     * Joins exactly three values with commas in the root locale; updateByEntity relies on this
     * order.
     */
    private String getMapKey(Object... args) {
        return String.format(Locale.ROOT, "%s,%s,%s", args);
    }

}
