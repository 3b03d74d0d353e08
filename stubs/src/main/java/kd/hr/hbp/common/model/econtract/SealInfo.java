// Stand-in for the Kingdee platform's seal info of an e-signature answer (SignRespParam.getSealInfo()): the signed files' urls.
package kd.hr.hbp.common.model.econtract;

import java.util.ArrayList;
import java.util.List;

public class SealInfo {

    private List<String> downloadUrlList = new ArrayList<>();
    private String previewOfMobileUrl;

    public List<String> getDownloadUrlList() { return downloadUrlList; }
    public void setDownloadUrlList(List<String> downloadUrlList) { this.downloadUrlList = downloadUrlList; }
    public String getPreviewOfMobileUrl() { return previewOfMobileUrl; }
    public void setPreviewOfMobileUrl(String previewOfMobileUrl) { this.previewOfMobileUrl = previewOfMobileUrl; }
}
