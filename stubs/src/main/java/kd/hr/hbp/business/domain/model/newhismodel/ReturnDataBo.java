// Stand-in for the Kingdee platform's data of a revision (HisVersionReviseResultBo.getReturnDataBo()): the rows the caller saves.
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class ReturnDataBo {

    private final DynamicObject[] returnData;

    public ReturnDataBo(DynamicObject[] returnData) {
        this.returnData = returnData;
    }

    public DynamicObject[] getReturnData() {
        return returnData;
    }
}
