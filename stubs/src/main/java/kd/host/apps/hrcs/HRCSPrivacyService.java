// Part of the stand-in host (not a platform class): the hrcs app's IHRCSPrivacyService, reading the privacy
// configurations (hrcs_privacyconfig: bizapp, datasubjectidtype, anonymousid, entityentry) and writing the execution
// status of the data subjects due (hrcs_privacyexec: bizapp, datasubjectidtype, datasubjectid, execstatus) in the store.
package kd.host.apps.hrcs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.host.Store;

public class HRCSPrivacyService {

    public DynamicObject[] getPrivacyRelation(String bizAppId, String dataSubjectIdType) {
        return Store.query("hrcs_privacyconfig", new QFilter("bizapp.id", "=", bizAppId),
                new QFilter("datasubjectidtype", "=", dataSubjectIdType)).toArray(new DynamicObject[0]);
    }

    /** Sets the execution of the data subjects completed ("1"); answers the ids of the rows it set. */
    public Object[] setExecStatueCompletedBatch(String bizAppId, String dataSubjectIdType, List<Object> subjectIds,
            Date time) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : Store.query("hrcs_privacyexec", new QFilter("bizapp.id", "=", bizAppId),
                new QFilter("datasubjectidtype", "=", dataSubjectIdType),
                new QFilter("datasubjectid", "in", subjectIds))) {
            row.set("execstatus", "1");
            row.set("exectime", time);
            pks.add(Store.save(row));
        }
        return pks.toArray();
    }
}
