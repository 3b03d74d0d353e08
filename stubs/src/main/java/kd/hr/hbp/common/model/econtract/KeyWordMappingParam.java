// Stand-in for the Kingdee platform class kd.hr.hbp.common.model.econtract.KeyWordMappingParam: a template's keyword mapping (template, version, entries).
package kd.hr.hbp.common.model.econtract;

import java.util.ArrayList;
import java.util.List;

public class KeyWordMappingParam {

    private String mainEntityNumber;
    private long mainContempId;
    private long contempVid;
    private List<KeyWordMappingEntryParam> entryParam = new ArrayList<>();

    public String getMainEntityNumber() {
        return mainEntityNumber;
    }

    public void setMainEntityNumber(String mainEntityNumber) {
        this.mainEntityNumber = mainEntityNumber;
    }

    public long getMainContempId() {
        return mainContempId;
    }

    public void setMainContempId(long mainContempId) {
        this.mainContempId = mainContempId;
    }

    public long getContempVid() {
        return contempVid;
    }

    public void setContempVid(long contempVid) {
        this.contempVid = contempVid;
    }

    public List<KeyWordMappingEntryParam> getEntryParam() {
        return entryParam;
    }

    public void setEntryParam(List<KeyWordMappingEntryParam> entryParam) {
        this.entryParam = entryParam;
    }
}
