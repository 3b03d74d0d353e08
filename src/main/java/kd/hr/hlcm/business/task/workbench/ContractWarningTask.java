/*
 * Scheduled task that runs three contract pre-warning services and then syncs hired persons' start
 * status, all inside one transaction. The near-expiry service gets its month count from the
 * SOON_MONTH parameter, defaulting to 3. On an exception the error is logged, the transaction is
 * marked for rollback and the method returns. Closing happens in the finally block.
 */
package kd.hr.hlcm.business.task.workbench;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.prewarn.PreWarnTaskExecutor;
import kd.hr.hlcm.business.prewarn.SyncStartStatusService;
import kd.hr.hlcm.business.prewarn.impl.PreWarn1Service;
import kd.hr.hlcm.business.prewarn.impl.PreWarn2Service;
import kd.hr.hlcm.business.prewarn.impl.PreWarn3Service;

import org.apache.commons.lang3.StringUtils;

public class ContractWarningTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(ContractWarningTask.class);

    //临近到期预警参数
    private static final String SOON_MONTH = "SOON_MONTH";

    private static final int DEFAULT_MONTH = 3;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException  {
        TXHandle requiresNew = TX.required();
        String monthsStr = (String) map.get(SOON_MONTH);
        logger.info("param SOON_MONTH|{}", monthsStr);
        // isNumeric accepts only digits, so "6" gives 6, while "-1", " 2" or an empty value fall
        // back to 3.
        int months = HRStringUtils.isNotEmpty(monthsStr)&&StringUtils.isNumeric(monthsStr) ? Integer.parseInt(monthsStr):DEFAULT_MONTH;
        try {
            //执行合同预警任务
            new PreWarnTaskExecutor()
                    .addTask(new PreWarn1Service())
                    .addTask(new PreWarn2Service().setMonth(months))
                    .addTask(new PreWarn3Service())
                    .executeTask();
            //同步人员入职状态
            SyncStartStatusService.getInstance().syncHirePersonStartStatus();

        } catch (Exception exp) {
            logger.error(exp);
            requiresNew.markRollback();
            return;
        } finally {
            requiresNew.close();
        }

    }



}
