/*
 * Runs contract status updaters in the order they were added. Each updater recomputes and saves
 * statuses for its own set of contracts.
 */
package kd.hr.hlcm.business.setcontractstatus;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hlcm.business.setcontractstatus.abs.AbstractContractStatusService;

/**
 * 台账状态更新任务执行器：按添加顺序执行各状态更新服务
 */
public class ContractStatusTaskExecutor {

    /**
     * Updaters kept in insertion order; running the effect updater before the invalid one can
     * matter, because the effect updater can also move a contract straight to no-effect.
     */
    private final List<AbstractContractStatusService> tasks = new ArrayList<>();

    /**
     * Returns this so that addTask calls can be chained.
     */
    public ContractStatusTaskExecutor addTask(AbstractContractStatusService task) {
        tasks.add(task);
        return this;
    }

    public void executeTask() {
        // The changed counts returned by execute are discarded here. An exception stops the
        // remaining updaters.
        tasks.forEach(AbstractContractStatusService::execute);
    }
}
