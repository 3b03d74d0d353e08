// Stand-in for the Kingdee platform class kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseResultBo: the result of a revision.
package kd.hr.hbp.business.domain.model.newhismodel;

public class HisVersionReviseResultBo {

    private final ReturnDataBo returnDataBo;

    public HisVersionReviseResultBo(ReturnDataBo returnDataBo) {
        this.returnDataBo = returnDataBo;
    }

    public ReturnDataBo getReturnDataBo() {
        return returnDataBo;
    }
}
