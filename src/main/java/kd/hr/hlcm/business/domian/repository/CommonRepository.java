/*
 * Static helpers that query, check and update any platform entity named by its entity number. Each
 * call creates a new HRBaseServiceHelper for that entity, so nothing is cached between calls. The
 * id, number and filter variants all come down to query, queryOne or queryDynamicObjectByPk.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用的实体读写方法
 */
public class CommonRepository {

    private CommonRepository() {
    }

    /**
     * 按条件查询
     */
    public static DynamicObject[] query(String entityNumber, String selectProperties, QFilter[] filters) {
        return new HRBaseServiceHelper(entityNumber).query(selectProperties, filters);
    }

    /**
     * 按条件、排序查询前 top 条
     */
    public static DynamicObject[] queryDynamicObjectByFilters(String entityNumber, String selectProperties,
        QFilter[] filters, String orderBy, int top) {
        // The helper applies the ordering and the row cap together with the filters.
        return new HRBaseServiceHelper(entityNumber).query(selectProperties, filters, orderBy, top);
    }

    /**
     * 按主键集合查询
     */
    public static DynamicObject[] queryByIds(String entityNumber, String selectProperties, Collection<Long> ids) {
        // Reuses query with one "id in" filter, so the result is an array, not a map keyed by id.
        return query(entityNumber, selectProperties, new QFilter[] {new QFilter("id", "in", ids)});
    }

    /**
     * 按主键查询
     */
    public static DynamicObject queryById(String entityNumber, String selectProperties, Long id) {
        // Typed alias that forwards the Long id to the primary-key lookup.
        return queryDynamicObjectByPk(entityNumber, selectProperties, id);
    }

    /**
     * 按主键查询
     */
    public static DynamicObject queryDynamicObjectByPk(String entityNumber, String selectProperties, Object pk) {
        return new HRBaseServiceHelper(entityNumber).queryOne(selectProperties, pk);
    }

    /**
     * 按编码查询
     */
    public static DynamicObject queryDynamicObjectByNumber(String entityNumber, String selectProperties,
        String number) {
        // Matches the number field with an equality filter and returns a single object through
        // queryOne.
        return queryOne(entityNumber, selectProperties, new QFilter[] {new QFilter("number", "=", number)});
    }

    /**
     * 按条件查询一条
     */
    public static DynamicObject queryOne(String entityNumber, String selectProperties, QFilter[] filters) {
        return new HRBaseServiceHelper(entityNumber).queryOne(selectProperties, filters);
    }

    /**
     * 是否存在满足条件的数据
     */
    public static boolean isExists(String entityNumber, QFilter[] filters) {
        return new HRBaseServiceHelper(entityNumber).isExists(filters);
    }

    /**
     * 重新加载数据（取库中的最新数据）
     */
    public static DynamicObject reload(DynamicObject dynamicObject) {
        // Takes the entity from the object's own data type and reloads it by its primary key, so
        // the result reflects stored data rather than unsaved changes in memory.
        return new HRBaseServiceHelper(dynamicObject.getDataEntityType().getName())
            .loadSingle(dynamicObject.getPkValue());
    }

    /**
     * 批量更新
     */
    public static void updateDynamicObject(String entityNumber, DynamicObject[] dynamicObjects) {
        new HRBaseServiceHelper(entityNumber).update(dynamicObjects);
    }

    /**
     * 单条更新
     */
    public static void updateOne(String entityNumber, DynamicObject dynamicObject) {
        new HRBaseServiceHelper(entityNumber).updateOne(dynamicObject);
    }
}
