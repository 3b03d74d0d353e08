/*
 * Queries records of hspm_ermanfile through a single shared instance and helper.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员档案-任职经历（hspm_ermanfile）
 */
public class ERManFileRepository {

    private static final ERManFileRepository ERMAN_FILE_REPOSITORY = new ERManFileRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hspm_ermanfile");

    private ERManFileRepository() {
    }

    public static ERManFileRepository getInstance() {
        return ERMAN_FILE_REPOSITORY;
    }

    /**
     * 指定 id 中满足条件的任职经历
     */
    public DynamicObject[] queryByFilterAndIds(Collection<Long> ids, QFilter filter, String selectProperties) {
        // Both filters must hold: the record id is among the given ids, and the caller's extra
        // filter matches. The caller chooses the returned properties.
        return serviceHelper.query(selectProperties, new QFilter[] {new QFilter("id", "in", ids), filter});
    }
}
