/*
 * Disables one record of the given entity: only its status field is loaded by primary key, set to
 * "0", and saved back through the same service helper.
 */
package kd.hr.hlcm.business.task.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TaskService {

    private static final Log LOGGER = LogFactory.getLog(TaskService.class);

    public static void disableTask(String entityNum, String pk) {
        HRBaseServiceHelper schServiceHelper = new HRBaseServiceHelper(entityNum);
        DynamicObject schDy = schServiceHelper.queryOne("status", pk);
        schDy.set("status", "0");
        schServiceHelper.updateOne(schDy);
    }

}
