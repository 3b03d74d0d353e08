// Stand-in for the Kingdee platform class kd.hr.hbp.common.model.econtract.SignReqParam: an e-signature request (organisation, template, signer, files).
package kd.hr.hbp.common.model.econtract;

import java.util.LinkedHashMap;
import java.util.Map;

public class SignReqParam {

    private final Long orgId;
    private Long lawEntityId;
    private Long templateId;
    private Long templateTypeId;
    private boolean batch;
    private String handSignFrontUrl;
    private String authFrontUrl;
    private long naturalId;
    private String name;
    private String mobile;
    private String identityType;
    private String identity;
    private String businessId;
    private String appNum;
    private String cloud;
    /** file name -> file path */
    private final Map<String, String> files = new LinkedHashMap<>();

    public SignReqParam(Long orgId, Long lawEntityId) {
        this.orgId = orgId;
        this.lawEntityId = lawEntityId;
    }

    public SignReqParam(Long orgId, Long templateId, Long templateTypeId, boolean batch) {
        this.orgId = orgId;
        this.templateId = templateId;
        this.templateTypeId = templateTypeId;
        this.batch = batch;
    }

    public void addFile(String fileName, String filePath) {
        files.put(fileName, filePath);
    }

    public Long getOrgId() { return orgId; }
    public Long getLawEntityId() { return lawEntityId; }
    public void setLawEntityId(long lawEntityId) { this.lawEntityId = lawEntityId; }
    public Long getTemplateId() { return templateId; }
    public Long getTemplateTypeId() { return templateTypeId; }
    public boolean isBatch() { return batch; }
    public String getHandSignFrontUrl() { return handSignFrontUrl; }
    public void setHandSignFrontUrl(String handSignFrontUrl) { this.handSignFrontUrl = handSignFrontUrl; }
    public String getAuthFrontUrl() { return authFrontUrl; }
    public void setAuthFrontUrl(String authFrontUrl) { this.authFrontUrl = authFrontUrl; }
    public long getNaturalId() { return naturalId; }
    public void setNaturalId(long naturalId) { this.naturalId = naturalId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getIdentityType() { return identityType; }
    public void setIdentityType(String identityType) { this.identityType = identityType; }
    public String getIdentity() { return identity; }
    public void setIdentity(String identity) { this.identity = identity; }
    public String getBusinessId() { return businessId; }
    public void setBusinessId(String businessId) { this.businessId = businessId; }
    public String getAppNum() { return appNum; }
    public void setAppNum(String appNum) { this.appNum = appNum; }
    public String getCloud() { return cloud; }
    public void setCloud(String cloud) { this.cloud = cloud; }
    public Map<String, String> getFiles() { return files; }
}
