// Stand-in for the Kingdee platform class kd.hr.hbp.common.model.econtract.SignRespParam: the e-signature answer (contract number, sign/auth urls, seal info).
package kd.hr.hbp.common.model.econtract;

public class SignRespParam {

    private String contractNo;
    private String authUrl;
    private String handSignUrl;
    private SealInfo sealInfo = new SealInfo();

    public String getContractNo() { return contractNo; }
    public void setContractNo(String contractNo) { this.contractNo = contractNo; }
    public String getAuthUrl() { return authUrl; }
    public String getHandSignUrl() { return handSignUrl; }
    public void setHandSignUrl(String handSignUrl) { this.handSignUrl = handSignUrl; }
    public SealInfo getSealInfo() { return sealInfo; }
}
