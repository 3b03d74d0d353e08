/*
 * Runs a list of warning generators one after another. Each one rebuilds its own warning records
 * when executeTask is called.
 */
package kd.hr.hlcm.business.prewarn;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hlcm.business.prewarn.abs.PreWarnBaseService;

/**
 * 合同预警任务执行器：按添加顺序重新生成各类预警
 */
public class PreWarnTaskExecutor {

    /**
     * Generators kept in the order they were added; executeTask calls them in this order.
     */
    private final List<PreWarnBaseService> tasks = new ArrayList<>();

    /**
     * Returns this executor so that several addTask calls can be chained before executeTask.
     */
    public PreWarnTaskExecutor addTask(PreWarnBaseService task) {
        tasks.add(task);
        return this;
    }

    public void executeTask() {
        // An exception from one generator's insert propagates at once, so the generators after it
        // do not run.
        tasks.forEach(PreWarnBaseService::insert);
    }
}
