/*
 * Migration task that fills the empty econtemplate field of contract templates and their history
 * versions from the template linked to their econtemplatetype, for records with electronic
 * signing. Both entities are queried with one filter and updated in one transaction. The task
 * disables itself only when that transaction finishes without an exception, so a failed run is
 * retried on the next schedule.
 */
package kd.hr.hlcm.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.task.service.TaskService;
import kd.hr.hlcm.common.enums.SignWayEnum;

public class MoveSignTypeToSignConfigTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(MoveSignTypeToSignConfigTask.class);

    /**
     * Only these two fields are loaded and written back.
     */
    private static final String selProp = "econtemplatetype,econtemplate";
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        // 电子签署, 模板类型存在, 签署配置不存在
        QFilter filter = new QFilter("signway", "like", "%" + SignWayEnum.ELECTRONIC.getCombKey() + "%")
                .and("econtemplatetype.id", "!=", 0L)
                .and("econtemplate.id", "=", 0L);

        // 查询合同模板和模板版本数据
        DynamicObject[] templates = CommonRepository.query("hlcm_contracttemplate", selProp, new QFilter[]{filter});
        DynamicObject[] hisTemlates = CommonRepository.query("hlcm_contracttemplatehis", selProp, new QFilter[]{filter});

        // The two updates share one transaction, so a failure in either rolls back both.
        TXHandle txHandle = TX.required();
        boolean isSuccess = true;
        try {
            // 更新签署配置
            moveSignTypeToSignConfig(templates, "hlcm_contracttemplate");
            moveSignTypeToSignConfig(hisTemlates, "hlcm_contracttemplatehis");
        } catch (Exception exp) {
            LOGGER.error("MoveSignTypeToSignConfigTask error", exp);
            isSuccess = false;
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }

        if (isSuccess) {
            // 执行后，自动禁用此任务。
            TaskService.disableTask("sch_schedule", "3HD5AC739+LC");
        }

    }

    /**
     * For each record, copies template.id of its econtemplatetype into econtemplate when that id
     * is nonzero. Records with no type or a zero id stay unchanged but are still part of the batch
     * update of the whole array. A null or empty array does nothing.
     */
    private void moveSignTypeToSignConfig(DynamicObject[] templates, String entityNum) {
        if (templates != null && templates.length > 0) {
            for (DynamicObject template : templates) {
                DynamicObject eTemType = template.getDynamicObject("econtemplatetype");
                if (eTemType != null) {
                    long eTemConfigId = eTemType.getLong("template.id");
                    if (eTemConfigId != 0L) {
                        template.set("econtemplate", eTemConfigId);
                    }

                }
            }
            // 更新合同模板或版本
            CommonRepository.updateDynamicObject(entityNum, templates);
        }
    }
}
