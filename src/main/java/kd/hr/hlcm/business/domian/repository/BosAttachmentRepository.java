/*
 * Reads, deletes and saves platform attachment records (bos_attachment), and builds paper
 * attachment records for contract ledgers. An attachment is tied to a bill by finterid (the bill
 * id as text) and fbilltype (the ledger entity). getDataPanelType derives fbilltype from the
 * protocol type, and assembleFile uses it when it creates records. queryByInterId looks records up
 * by the same pair.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 附件（bos_attachment）
 */
public class BosAttachmentRepository {

    private static final BosAttachmentRepository BOS_ATTACHMENT_REPOSITORY = new BosAttachmentRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_attachment");

    private BosAttachmentRepository() {
    }

    public static BosAttachmentRepository getInstance() {
        return BOS_ATTACHMENT_REPOSITORY;
    }

    /**
     * 复制附件时，为编号为 number 的附件的副本生成新的附件编号
     */
    public String getAttUid(String number) {
        // Delegates to the platform attachment helper, so each call yields a newly generated
        // unique attachment number.
        return AttachmentServiceHelper.generateUid();
    }

    /**
     * 协议类型对应的台账实体（附件的单据类型）
     */
    public String getDataPanelType(String protocolType) {
        // YG maps to the employee ledger and FS to the other ledger. Any other value, including
        // null or the text "null", falls back to hlcm_contract.
        if (ProtocolTypeEnum.YG.getCombKey().equals(protocolType)) {
            return "hlcm_contractfileemp";
        } else if (ProtocolTypeEnum.FS.getCombKey().equals(protocolType)) {
            return "hlcm_contractfileother";
        }
        return "hlcm_contract";
    }

    /**
     * 单据的附件
     */
    public DynamicObject[] queryByInterId(String interId, String billType, String selectProperties) {
        return serviceHelper.query(selectProperties,
            new QFilter[] {new QFilter("finterid", "=", interId), new QFilter("fbilltype", "=", billType)});
    }

    public void delAttachment(QFilter[] filters) {
        serviceHelper.deleteByFilter(filters);
    }

    public void saveAtt(DynamicObject[] attachments) {
        serviceHelper.save(attachments);
    }

    /**
     * 组装台账的纸质附件：key 为台账 id，value 为附件信息（protocolType 协议类型、url 文件地址、fileName 文件名）
     */
    public List<DynamicObject> assembleFile(Map<Long, Map<String, Object>> idMap) {
        List<DynamicObject> attachments = new ArrayList<>(idMap.size());
        Date now = new Date();
        // The timestamp and current user are read once, so every record in the batch shares the
        // same creation and modification values.
        long userId = RequestContext.get().getCurrUserId();
        idMap.forEach((contractId, fileInfo) -> {
            String url = String.valueOf(fileInfo.get("url"));
            String fileName = String.valueOf(fileInfo.get("fileName"));
            // The last dot splits name from extension: "contract.v2.pdf" gives name "contract.v2"
            // and extension "pdf". A leading dot or no dot (dot <= 0) keeps the whole name and
            // leaves the extension empty.
            int dot = fileName.lastIndexOf('.');
            DynamicObject attachment = serviceHelper.generateEmptyDynamicObject();
            // The ledger id is stored as text because queryByInterId matches finterid against a
            // string.
            attachment.set("finterid", String.valueOf(contractId));
            attachment.set("fbilltype", getDataPanelType(String.valueOf(fileInfo.get("protocolType"))));
            attachment.set("fattachmentpanel", "paperattachment");
            attachment.set("ffileid", url);
            // The file size is fetched from the file service by the stored url, one call per
            // attachment.
            attachment.set("fattachmentsize", FileServiceFactory.getAttachmentFileService().getFileSize(url));
            attachment.set("fattachmentname", dot > 0 ? fileName.substring(0, dot) : fileName);
            attachment.set("faliasfilename", dot > 0 ? fileName.substring(0, dot) : fileName);
            attachment.set("fextname", dot > 0 ? fileName.substring(dot + 1) : "");
            attachment.set("fcreatetime", now);
            attachment.set("fmodifytime", now);
            attachment.set("fcreatemen", userId);
            attachment.set("fmodifymen", userId);
            attachment.set("FNUMBER", AttachmentServiceHelper.generateUid());
            attachments.add(attachment);
        });
        return attachments;
    }
}
