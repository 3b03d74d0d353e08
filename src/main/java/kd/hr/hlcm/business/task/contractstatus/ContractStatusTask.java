/*
 * Scheduled task that updates contract ledger statuses and then fills in the effective template
 * version id on the sign-text and contract-text tables. The effect and invalid contract services
 * are registered on one executor and run inside a transaction. A failure there is logged and
 * marked for rollback, not rethrown. The two text refreshes run after that transaction is closed,
 * whether it committed or rolled back, and each updates only rows whose ftexthisid is still 0.
 */
package kd.hr.hlcm.business.task.contractstatus;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.business.setcontractstatus.ContractStatusTaskExecutor;
import kd.hr.hlcm.business.setcontractstatus.impl.EffectContractService;
import kd.hr.hlcm.business.setcontractstatus.impl.InvalidContractService;

/**
 * description: 台帐状态更新任务
 */
public class ContractStatusTask extends AbstractTask {
    private static final Log logger = LogFactory.getLog(ContractStatusTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("the.ContractStatusTask.is.going..");
        // Opens or joins a transaction around both status services; catching Throwable keeps any
        // failure, errors included, from reaching the scheduler.
        TXHandle requiresNew = TX.required();
        try {
            new ContractStatusTaskExecutor()
                    .addTask(new EffectContractService())
                    .addTask(new InvalidContractService())
                    .executeTask();
        } catch (Throwable exp) {
            logger.error(exp);
            requiresNew.markRollback();
        } finally {
            requiresNew.close();
        }
        //签订文本库、合同文本库缓存有效版本id
        refreshTextHis("t_hlcm_signtext");
        refreshTextHis("t_hlcm_contracttext");
    }

    /**
     * 签订文本库缓存有效版本id
     * @param tableName
     */
    private void refreshTextHis(String tableName){
        // The database route is taken from the hlcm_contractapplybase entity, and both text tables
        // are read and updated through it.
        HRBaseServiceHelper contractBaseHisService = new HRBaseServiceHelper("hlcm_contractapplybase");
        String dbRouteKey = contractBaseHisService.generateEmptyDynamicObject().getDataEntityType().getDBRouteKey();
        //查询有效版本文本id
        String signTextSql=String.format(Locale.ROOT, "select p.fvid,s.fentryid  from %s s join t_hlcm_contracttemp p on s.ftextid =p.fid  where ftexthisid =0",tableName);
        DBRoute signTextRoute = DBRoute.of(dbRouteKey);
        DataSet signTextDS = DB.queryDataSet("refresh_text_his", signTextRoute, signTextSql);
        List<Object[]> signTexts= Lists.newArrayListWithCapacity(10);
        while (signTextDS.hasNext()) {
            Row row = signTextDS.next();
            // Each row becomes {fvid, fentryid}, matching the order of the two placeholders in the
            // update, so ftexthisid gets the template's fvid for that entry.
            signTexts.add(new Object[]{row.getLong("fvid"),row.getLong("fentryid")});
        }
        signTextDS.close();
        // No entry is missing a version id, so the batch update is skipped.
        if (signTexts.isEmpty()){
            return;
        }
        //批量回写文本有效版本id
        String signBillSql=String.format(Locale.ROOT, "update %s set ftexthisid=? where fentryid=? and ftexthisid=0",tableName);
        // The repeated ftexthisid=0 condition leaves rows that already have a version id
        // untouched.
        DB.executeBatch(signTextRoute, signBillSql, signTexts);
    }

}
