package kd.hr.hlcm.business.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import org.apache.commons.lang3.StringUtils;

/**
 * 附件工具类
 */
public class AttachmentUtils {

    private static final String FATTACHMENTPANEL = "fattachmentpanel";

    private static final String FINTERID = "finterid";

    private static final String FBILLTYPE = "fbilltype";

    private static final String ATTACHMENT_KEY = "attachmentpanel";

    private static final String BOS_ATTACHMENT = "bos_attachment";


    /**
     * 绑定附件
     *
     * @param formView
     */
    public static void bindAttachment(IFormView formView) {
        String formId = formView.getFormShowParameter().getFormId();
        // Paper archive, check and stop lists also show a paper attachment panel, which stores its
        // files under the hlcm_papersign_comp entity.
        if (Stream.of(SignTabEnum.P_ARCHIVE.getSourceListFormId(),
                        SignTabEnum.P_CHECK.getSourceListFormId(),
                        SignTabEnum.P_STOP.getSourceListFormId())
                .anyMatch(r -> r.equals(formId))) {
            AttachmentPanel attachmentPanel = formView.getControl("paperattachment");
            attachmentPanel.setEntityId("hlcm_papersign_comp");
        }
        bindAttachment(formView, ATTACHMENT_KEY);
    }

    /**
     * Company notification attachments take priority, and employee ones are loaded only when none
     * exist. When both are empty nothing is bound, so the panel keeps its previous data.
     */
    public static void bindAttachment(AttachmentPanel attachmentPanel, String key, String masterId) {
        // 先查公司签署通知附件，查不到再查员工签署通知附件
        List<Map<String, Object>> attachmentList = AttachmentServiceHelper.getAttachments(key, masterId, "companysignnotify");
        if (CollectionUtils.isEmpty(attachmentList)) {
            attachmentList = AttachmentServiceHelper.getAttachments(key, masterId, "empsignnotify");
        }
        if (!CollectionUtils.isEmpty(attachmentList)) {
            attachmentList.forEach(attachment -> {
                attachment.put("visible", "11");
            });
            attachmentPanel.bindData(attachmentList);
        }
    }

    /**
     * Only the entity id is set here; the panel's data is not loaded.
     */
    public static void bindAttachment(IFormView formView, String controlName) {
        // 业务单
        DynamicObject dataEntity = formView.getModel().getDataEntity();
        // 获取附件控件
        AttachmentPanel attachmentPanel = formView.getControl(controlName);
        // 获取实体标识，并设置
        attachmentPanel.setEntityId(getSignBillEntityId(dataEntity));
    }

    /**
     * 获取签订业务单的实体标识
     *
     * @param signBill
     * @return
     */
    private static String getSignBillEntityId(DynamicObject signBill) {
        // protocoltype must be non-null because a switch on a null String throws
        // NullPointerException; the same holds for businesstype when protocoltype is 1 or 2.
        // Combinations that are not listed, such as protocol 2 with business type 2, return "".
        String businessType = signBill.getString("businesstype");
        String protocolType = signBill.getString("protocoltype");

        String entityId = "";

        switch (protocolType) {
            case "1":
                switch (businessType) {
                    case "1":
                        entityId = "hlcm_contractapplynew";
                        break;
                    case "2":
                        entityId = "hlcm_contractapplyrenew";
                        break;
                    case "3":
                        entityId = "hlcm_contractapplychange";
                        break;
                    case "4":
                        entityId = "hlcm_contractapplycancel";
                        break;
                    case "5":
                        entityId = "hlcm_contractapplyend";
                        break;
                }
                break;
            case "2":
                switch (businessType) {
                    case "1":
                        entityId = "hlcm_empprotocolnew";
                        break;
                    case "5":
                        entityId = "hlcm_empprotocolterminate";
                        break;
                    case "4":
                        entityId = "hlcm_empprotocolrelieve";
                        break;
                }
                break;
            case "3":
                entityId = "hlcm_otheragreements";
                break;
            default:
                break;
        }
        return entityId;
    }

    /**
     * 获取台账的实体标识
     *
     * @param contract
     * @return
     */
    private static String getContractEntityId(DynamicObject contract) {
        // Any other protocol type, including null, maps to the main contract entity.
        String protocolType = contract.getString("protocoltype");
        if (ProtocolTypeEnum.YG.getCombKey().equals(protocolType)) {
            return "hlcm_contractfileemp";
        } else if (ProtocolTypeEnum.FS.getCombKey().equals(protocolType)) {
            return "hlcm_contractfileother";
        }
        return "hlcm_contract";
    }

    /**
     * 复制附件，无事务
     *
     * @param srcAttachmentPanel
     * @param srcBillType
     * @param srcPKId
     * @param destAttachmentPanel
     * @param destBillType
     * @param destPKId
     */
    public static void copyAttachment(String srcAttachmentPanel, String srcBillType, String srcPKId,
                                      String destAttachmentPanel, String destBillType, String destPKId) {
        // notSupported suspends any caller transaction, so the copies are written independently of
        // it and are not rolled back with it.
        try (TXHandle txHandle = TX.notSupported()) {
            // 查询原附件数据
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(BOS_ATTACHMENT);
            QFilter filter = new QFilter(FATTACHMENTPANEL, "=", srcAttachmentPanel).and(new QFilter(FINTERID, "=", String.valueOf(srcPKId)));
            // A null srcBillType matches attachments of any bill type for that panel and id.
            if (null != srcBillType) {
                filter = filter.and(new QFilter(FBILLTYPE, "=", srcBillType));
            }
            DynamicObject[] srcDyn = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{filter});
            if (null == srcDyn || srcDyn.length == 0) {
                return;
            }
            DynamicObject[] destDyn = new DynamicObject[srcDyn.length];
            // 为每个附件生成新的数据
            for (int i = 0; i < srcDyn.length; i++) {
                destDyn[i] = hrBaseServiceHelper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(srcDyn[i], destDyn[i]);
                destDyn[i].set(FINTERID, destPKId);
                destDyn[i].set(FATTACHMENTPANEL, destAttachmentPanel);
                destDyn[i].set(FBILLTYPE, destBillType);
                // 生成新的附件编号
                String number = srcDyn[i].getString("FNUMBER");
                String attUid = BosAttachmentRepository.getInstance().getAttUid(number);
                destDyn[i].set("FNUMBER", attUid);
            }
            // 保存新的附件数据
            hrBaseServiceHelper.save(destDyn);
        }
    }

    /**
     * 写入附件
     */
    public static void writeAttachment(final String attachmentKey, final String formId, final String pkId,
                                       final String url, final String fileName, Date signDate) {
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(BOS_ATTACHMENT);
        DynamicObject attachment = hrBaseServiceHelper.generateEmptyDynamicObject();
        // The size is read from the file service before saving, and the url itself is stored as
        // the file id.
        long fileSize = fileService.getFileSize(url);
        attachment.set(FINTERID, pkId);
        attachment.set("ffileid", url);
        attachment.set(FATTACHMENTPANEL, attachmentKey);
        attachment.set(FBILLTYPE, formId);
        // Without a sign date, both timestamps fall back to the current time.
        attachment.set("fmodifytime", Optional.ofNullable(signDate).orElseGet(Date::new));
        attachment.set("fcreatetime", Optional.ofNullable(signDate).orElseGet(Date::new));
        attachment.set("fmodifymen", RequestContext.get().getCurrUserId());
        attachment.set("fcreatemen", RequestContext.get().getCurrUserId());
        attachment.set("fattachmentsize", fileSize);
        // Name and extension are split at the last dot. For example, "contract.v2.pdf" gives
        // "contract.v2" and "pdf". A name without a dot keeps the whole name and gets an empty
        // extension.
        attachment.set("fattachmentname", StringUtils.substringBeforeLast(fileName, "."));
        attachment.set("faliasfilename", StringUtils.substringBeforeLast(fileName, "."));
        attachment.set("fextname", StringUtils.substringAfterLast(fileName, "."));
        attachment.set("FNUMBER", AttachmentServiceHelper.generateUid());
        // The attachment is saved outside any caller transaction, as in copyAttachment.
        try (TXHandle txHandle = TX.notSupported()) {
            hrBaseServiceHelper.saveOne(attachment);
        }
    }

    /**
     * 签订业务单的附件签署后回填到合同台账
     *
     * @param signBills
     */
    public static void signAttachmentToContract(DynamicObject... signBills) {
        DynamicObject[] contracts = ContractRepository.getInstance().loadBySignBills(signBills,
                String.join(",", "protocoltype", "signway"));
        // Keyed by contract number. When two bills share a number, the first bill's id wins.
        Map<String, String> signBillMap = Arrays.stream(signBills).collect(
                Collectors.toMap(r -> r.getString("contractnumber"),
                        r -> r.getString("id"), (v1, v2) -> v1));
        // 签署后签订业务单的附件同步到台账
        for (DynamicObject contract : contracts) {
            String entityId = getContractEntityId(contract);
            String signBillId = signBillMap.get(contract.getString("number"));
            String id = contract.getString("id");
            // 如果签订方式是线下Paper，则将纸质附件copy
            if (SignWayEnum.PAPER.getCombKey().equals(contract.getString("signway"))) {
                copyAttachment("paperattachment", "hlcm_papersign_comp", signBillId, "paperattachment",
                        entityId, id);
            }
            // 电子附件copy
            copyAttachment("attachmentpanel", null, signBillId, "attachmentpanel", entityId, id);
        }
        // 签订业务类型为【解除、终止】，将附件同步到原合同/协议台账
        DynamicObject[] stopSignBills = Stream.of(signBills)
                .filter(r -> Arrays.asList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey())
                        .contains(r.getString("businesstype")))
                .toArray(DynamicObject[]::new);
        signAttachmentToOldContract(stopSignBills);
    }

    /**
     * 签订业务单的附件同步到原合同台账
     *
     * @param signBills
     */
    public static void signAttachmentToOldContract(DynamicObject... signBills) {
        // 签署后签订业务单的附件同步到台帐
        for (DynamicObject signBill : signBills) {
            DynamicObject oldContract = signBill.getDynamicObject("oldcontract");
            // Bills without an old contract are skipped.
            if (!HRObjectUtils.isEmpty(oldContract)) {
                String destBillType = getContractEntityId(oldContract);
                String srcBillType = getSignBillEntityId(signBill);
                // The source bill type is fixed here, so only attachments stored under the bill's
                // own entity are copied.
                copyAttachment("attachmentpanel", srcBillType, signBill.getPkValue().toString(),
                        "attachmentpanel", destBillType, oldContract.getPkValue().toString());
            }
        }
    }

    public static void clearAttachmentData(final AttachmentPanel attachmentPanel) {
        if (null != attachmentPanel) {
            // Binding an empty list clears the panel, and a null panel is ignored.
            attachmentPanel.bindData(new ArrayList<>());
        }
    }
}
