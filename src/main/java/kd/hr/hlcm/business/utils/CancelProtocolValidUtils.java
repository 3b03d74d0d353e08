/*
 * Validation checks for an application to sign a contract-termination protocol, all run against
 * the application's DynamicObject. Each public method returns an empty string when its check
 * passes, or a localized message from ResManager when it fails. None of the methods keep state
 * between calls, so the single shared instance from getInstance can serve any caller. Each check
 * reads the new protocol's own fields (signway, signeddate, contracttype, entryentity) and
 * compares them with fields of the original contract under the "oldcontract." prefix.
 */
package kd.hr.hlcm.business.utils;

import java.util.Date;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;
import kd.hr.hlcm.common.enums.SignWayEnum;

public class CancelProtocolValidUtils {

    private static final Log LOGGER = LogFactory.getLog(CancelProtocolValidUtils.class);
    private static final CancelProtocolValidUtils CANCEL_PROTOCOL_VALID_UTILS = new CancelProtocolValidUtils();

    public static CancelProtocolValidUtils getInstance() {
        return CANCEL_PROTOCOL_VALID_UTILS;
    }

    /**
     * 签订解除协议-原文件为电子签版本过低不支持
     *
     */
    public String isKDCloudSignValidate(DynamicObject applyObject) {
        // Only the first entry of the original contract is consulted, and only when the new
        // protocol is signed electronically. An empty collection gives a null entry, which skips
        // the remote check entirely.
        DynamicObjectCollection oldContractEntries = applyObject.getDynamicObjectCollection("oldcontract.entryentity");
        DynamicObject oldContractEntry = oldContractEntries.isEmpty() ? null : oldContractEntries.get(0);
        if (HRStringUtils.equals(SignWayEnum.ELECTRONIC.getCombKey(), applyObject.getString("signway")) && !HRObjectUtils.isEmpty(oldContractEntry)) {
            String contractNo = oldContractEntry.getString("contractno");
            LOGGER.info("CancelProtocolValidUtils.isKDCloudSignValidate={}", contractNo);
            // The contract number is passed to IHRCSService. When isKDCloudSign reports true,
            // electronic termination is refused and the user is pointed to paper signing.
            boolean kdCloudSign = IHRCSService.getInstance().isKDCloudSign(contractNo);
            if (kdCloudSign) {
                return ResManager.loadKDString("原文件电子签署版本较低，暂不支持线上解除合同。当前您可通过纸质签署的方式签订解除协议。", "CancelProtocolValidUtils_0", "hr-hlcm-business", new Object[0]);
            }
        }
        return "";
    }

    /**
     * 签订解除协议初始化和纸质不支持电子签署
     *
     */
    public String isInitOrPaperDataValidate(DynamicObject applyObject) {
        // 电子合同-初始化操作的合同为电子
        long initBatch = applyObject.getLong("oldcontract.initbatch");
        // 电子合同-签署类型为纸质的合同不允许电子签署
        String oldSignWay = applyObject.getString("oldcontract.signway");
        // 签署方式 1-电子签/混合签 2-纸质签
        if (((0L != initBatch) && SignWayEnum.ELECTRONIC.getCombKey().equals(applyObject.getString("signway")))
                || ((SignWayEnum.PAPER.getCombKey().equals(oldSignWay)) && SignWayEnum.ELECTRONIC.getCombKey().equals(applyObject.getString("signway")))) {
            // Both rejected cases need the new sign way to be electronic. The original contract
            // must either come from an initialization batch (a non-zero initbatch) or have been
            // signed on paper.
            return ResManager.loadKDString("仅支持非初始化，且为电子签署的数据电子签署解除协议。当前您可通过纸质签署的方式签订解除协议。", "CancelProtocolValidUtils_1", "hr-hlcm-business", new Object[0]);
        }
        return "";
    }

    /**
     * 验证解除协议必填校验
     */
    public String cancelProtocolMustInputValidate(DynamicObject applyObject) {
        String errorTips;
        // These fields are read once up front so that both branches judge the same snapshot of the
        // application.
        boolean issignprotocol = applyObject.getBoolean("issignprotocol");
        Date signeddate = applyObject.getDate("signeddate");
        DynamicObject contracttype = applyObject.getDynamicObject("contracttype");
        String signway = applyObject.getString("signway");
        DynamicObjectCollection entryentity = applyObject.getDynamicObjectCollection("entryentity");
        // 如果需签订解除协议，则判断签订解除协议是否必填项
        if (!issignprotocol) {
            // When no protocol is to be signed, filling in any protocol field counts as an error.
            // The user must clear all of them.
            if (signeddate != null || !HRObjectUtils.isEmpty(contracttype) || !HRStringUtils.isEmpty(signway) || !CollectionUtils.isEmpty(entryentity)) {
                errorTips = ResManager.loadKDString("如需签订解除协议，请填写完整预计签订日期、合同类型、签署方式，合同模板（至多填1个），若不需签订解除协议，则无需填写以上内容。", "CancelProtocolValidUtils_5", "hr-hlcm-business", new Object[0]);
                return errorTips;
            }
        } else {
            // When a protocol is to be signed, the date, contract type and sign way are all
            // required, and there may be at most one template entry. Electronic signing needs
            // exactly one template. For example, paper signing with zero entries passes here,
            // while electronic signing with zero entries fails.
            if (signeddate == null || HRObjectUtils.isEmpty(contracttype) || HRStringUtils.isEmpty(signway) || (SignWayEnum.ELECTRONIC.getCombKey().equals(signway) && entryentity.size() != 1) || (entryentity.size() > 1)) {
                errorTips = ResManager.loadKDString("检测到当前需签订解除协议，请填写完整预计签订日期、合同类型、签署方式，解除协议合同模板（至多填1个），若为电子签署则解除协议合同模板为必填。", "CancelProtocolValidUtils_2", "hr-hlcm-business", new Object[0]);
                return errorTips;
            }
            // 校验合同类型的合同大类是否是其它附属协议
            Long contractCat = applyObject.getLong("contracttype.group.id");
            LOGGER.info("CancelProtocolValidUtils.matchTemplateContractType.contractCat={}", contractCat);
            // The contract type's group id is compared as a string against a fixed id literal.
            // This check runs before the template check, so a wrong group is reported first.
            if (!HRStringUtils.equals("1366793317483942912", String.valueOf(contractCat))) {
                return ResManager.loadKDString("合同类型的合同大类需为其他附属协议，请修改。", "CancelProtocolValidUtils_6", "hr-hlcm-business", new Object[0]);
            }
            //证照与合同模板对应，校验合同类型与该条件下的合同模板
            if (!CollectionUtils.isEmpty(entryentity)) {
                DynamicObject dynamicObject = entryentity.get(0);
                // The single template's contract type name must equal the chosen contract type's
                // name. The comparison is by name, not by id.
                String tempConType = dynamicObject.getDynamicObject("contracttemplate").getString("contracttype.name");
                if (!HRStringUtils.equals(tempConType, contracttype.getString("name"))) {
                    return ResManager.loadKDString("合同模板的合同类型与填写的合同类型需一致，请修改。", "CancelProtocolValidUtils_7", "hr-hlcm-business", new Object[0]);
                }
            }
        }
        return "";
    }

    /**
     * 验证解除协议签署方式是否匹配
     */
    public String matchSignwayValidate(DynamicObject applyObject) {
        // 签署方式 1-电子签/混合签 2-纸质签
        String signway = applyObject.getString("signway");
        DynamicObjectCollection dys = applyObject.getDynamicObjectCollection("entryentity");
        String tmpMsg = "";
        // Only one of the repository checks runs per sign way. Any other sign way value leaves the
        // result as "".
        if (SignWayEnum.ELECTRONIC.getCombKey().equals(signway)) {
            tmpMsg = ContractSignApplyRepository.getInstance().checkEleSignOnly(dys);
        }
        if (SignWayEnum.PAPER.getCombKey().equals(signway)) {
            tmpMsg = ContractSignApplyRepository.getInstance().checkPaperSign(dys, tmpMsg);
        }
        return tmpMsg;
    }

    /**
     * 解除协议预计签订日期不得早于原合同开始日期
     *
     */
    public String signDateCannotBeforeOldStartDateValidate(DynamicObject applyObject) {
        Date startDate = applyObject.getDate("oldcontract.startdate");
        Date signedDate = applyObject.getDate("signeddate");
        // No message is produced when the expected sign date is empty. Otherwise the sign date is
        // compared with the original contract's start date, and that start date is formatted into
        // the message.
        if (!HRObjectUtils.isEmpty(signedDate) && signedDate.before(startDate)) {
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("解除协议预计签订日期不得早于原合同开始日期：%s。", "CancelProtocolValidUtils_3", "hr-hlcm-business", new Object[0]),
                    HRDateTimeUtils.formatDate(startDate));
        }
        return "";
    }

    /**
     * 检测原协议签署时一并签署了多个文件
     *
     * @param protocolType 提示信息中显示的协议类型名称
     */
    public String isExistMultiEntry(DynamicObject applyObject, String protocolType) {
        // 原证照数据
        DynamicObjectCollection entryentity = applyObject.getDynamicObjectCollection("oldcontract.entryentity");
        // More than one entry on the original contract means other files were signed with it. The
        // returned text informs the user that those files are terminated too, with protocolType
        // filled into both placeholders.
        if ((!CollectionUtils.isEmpty(entryentity)) && (entryentity.size() > 1)) {
            return String.format(Locale.ROOT, ResManager.loadKDString("检测到原%1s签署时一并签署了其它文件，%2s解除时，其它文件在系统中也会一并解除。", "CancelProtocolValidUtils_4", "hr-hlcm-business", new Object[0]), protocolType, protocolType);
        }
        return "";
    }
}
