// Stand-in for the Kingdee platform class kd.hr.hbp.business.domain.model.newhismodel.task.HisSyncStatusResponseBo: the versions whose status a sync changed.
package kd.hr.hbp.business.domain.model.newhismodel.task;

import java.util.List;

public class HisSyncStatusResponseBo {

    private final List<Long> changedIds;

    public HisSyncStatusResponseBo(List<Long> changedIds) {
        this.changedIds = changedIds;
    }

    public List<Long> getChangedIds() {
        return changedIds;
    }
}
