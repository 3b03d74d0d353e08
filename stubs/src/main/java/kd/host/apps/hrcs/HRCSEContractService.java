// Part of the stand-in host (not a platform class): the hrcs app's IHRCSEContractService, the e-signature service.
// A contract sent for signing is a store row (hrcs_econtract: number, businessid, status signing/signed/cancelled/
// abolished, files as JSON name -> path); sign subjects are store rows (hrcs_contsubject: org, lawentity, enable).
// The stand-in provider is not Kingdee Cloud Sign; a contract signed earlier through it (云之家) has provider "kdcloud".
package kd.host.apps.hrcs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.model.econtract.SignReqParam;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.host.Store;

public class HRCSEContractService {

    private static final String CONTRACT = "hrcs_econtract";

    /** Sends the files for signing: a new contract number, and the page where the person signs by hand. */
    public SignRespParam toSign(SignReqParam req) {
        DynamicObject contract = new DynamicObject(new DynamicObjectType(CONTRACT));
        contract.set("number", "EC" + Store.newId());
        contract.set("businessid", req.getBusinessId());
        contract.set("status", "signing");
        Map<String, String> files = req.getFiles();
        contract.set("files", JSON.toJSONString(files));
        Store.save(contract);
        return getHandSignUrl(contract.getString("number"), req);
    }

    /** Abolishes the old contract and sends the new files for signing. */
    public SignRespParam abolish(String contractNo, SignReqParam req) {
        setStatus(contractNo, "abolished");
        return toSign(req);
    }

    public SignRespParam getHandSignUrl(String contractNo, SignReqParam req) {
        SignRespParam resp = new SignRespParam();
        resp.setContractNo(contractNo);
        try {
            resp.setHandSignUrl(req.getHandSignFrontUrl() == null ? null
                    : URLDecoder.decode(req.getHandSignFrontUrl(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new KDBizException(e.getMessage());
        }
        return resp;
    }

    /** The company signs: the contract is complete. */
    public SignRespParam signNew(SignReqParam req, String contractNo) {
        setStatus(contractNo, "signed");
        SignRespParam resp = new SignRespParam();
        resp.setContractNo(contractNo);
        return resp;
    }

    /** Where the contract's files are previewed and downloaded. */
    public SignRespParam getPrevAndDownNew(SignReqParam req, String contractNo) {
        List<String> urls = new ArrayList<>();
        Map<String, Object> files = JSON.parseObject(contract(contractNo).getString("files"));
        try {
            for (Object path : files == null ? new ArrayList<>() : files.values()) {
                urls.add(UrlService.getDomainContextUrl() + "/attachment/download.do?path="
                        + URLEncoder.encode(String.valueOf(path), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new KDBizException(e.getMessage());
        }
        SignRespParam resp = new SignRespParam();
        resp.setContractNo(contractNo);
        resp.getSealInfo().setDownloadUrlList(urls);
        resp.getSealInfo().setPreviewOfMobileUrl(urls.isEmpty() ? null : urls.get(0));
        return resp;
    }

    /** A person is authenticated when the request names them with a mobile number and an identity number. */
    public boolean authStatus(SignReqParam req) {
        return notEmpty(req.getName()) && notEmpty(req.getMobile()) && notEmpty(req.getIdentity());
    }

    public boolean signStatus(SignReqParam req, String contractNo) {
        return "signed".equals(contract(contractNo).getString("status"));
    }

    public boolean contSubjectExists(Long fiOrg) {
        return subjectExists(new QFilter("org.id", "=", fiOrg));
    }

    public boolean contSubjectExistsNew(SignReqParam req) {
        return subjectExists(new QFilter("org.id", "=", req.getOrgId())
                .or(new QFilter("lawentity.id", "=", req.getLawEntityId())));
    }

    /** Cancels a contract not yet signed. */
    public boolean cancelNew(SignReqParam req, String contractNo) {
        if (!"signing".equals(contract(contractNo).getString("status"))) {
            return false;
        }
        setStatus(contractNo, "cancelled");
        return true;
    }

    public boolean isKDCloudSign(String contractNo) {
        return contractNo != null && Store.query(CONTRACT, new QFilter("number", "=", contractNo)).stream()
                .anyMatch(row -> "kdcloud".equals(row.getString("provider")));
    }

    private static boolean subjectExists(QFilter subject) {
        return Store.query("hrcs_contsubject", subject).stream().anyMatch(row -> !"0".equals(row.getString("enable")));
    }

    private static boolean notEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }

    private static DynamicObject contract(String contractNo) {
        List<DynamicObject> rows = Store.query(CONTRACT, new QFilter("number", "=", contractNo));
        if (rows.isEmpty()) {
            throw new KDBizException("No e-contract " + contractNo + ".");
        }
        return rows.get(0);
    }

    private static void setStatus(String contractNo, String status) {
        DynamicObject contract = contract(contractNo);
        contract.set("status", status);
        Store.save(contract);
    }
}
