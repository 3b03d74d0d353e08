/*
 * Static pass-through helpers for reading and writing platform entities named by entity number.
 * Each method forwards to CommonRepository, which builds a new HRBaseServiceHelper on every call,
 * so this class holds no state.
 */
package kd.hr.hlcm.business.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

/**
 * 劳动合同通用数据读写
 */
public class HLCMCommonRepository {

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private HLCMCommonRepository() {
    }

    public static DynamicObject[] queryDynamicObjects(String entityNumber, String selectProperties,
        QFilter... filters) {
        return CommonRepository.query(entityNumber, selectProperties, filters);
    }

    public static DynamicObject queryDynamicObject(String entityNumber, String selectProperties,
        QFilter... filters) {
        return CommonRepository.queryOne(entityNumber, selectProperties, filters);
    }

    public static DynamicObject queryDynamicObjectByPk(String entityNumber, String selectProperties, Object pk) {
        return CommonRepository.queryDynamicObjectByPk(entityNumber, selectProperties, pk);
    }

    public static DynamicObject[] queryDynamicObjectByPks(String entityNumber, String selectProperties,
        Object[] pks) {
        // Turns the key array into one "id in" filter and reuses the filter query, instead of
        // loading each record by primary key.
        return CommonRepository.query(entityNumber, selectProperties, new QFilter[] {new QFilter("id", "in", pks)});
    }

    public static boolean exist(String entityNumber, QFilter[] filters) {
        return CommonRepository.isExists(entityNumber, filters);
    }

    public static void updateDynamicObject(String entityNumber, DynamicObject dynamicObject) {
        CommonRepository.updateOne(entityNumber, dynamicObject);
    }

    /**
     * Batch form: the whole array goes to a single update call, while updateDynamicObject updates
     * one object.
     */
    public static void updateDynamicObjects(String entityNumber, DynamicObject[] dynamicObjects) {
        CommonRepository.updateDynamicObject(entityNumber, dynamicObjects);
    }
}
