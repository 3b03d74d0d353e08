/*
 * Reacts to field changes on an employee protocol application form. Every change first goes
 * through the contract-duration helper, then a switch on the field name calls hooks inherited from
 * ContractProtocolBaseFormPlugin.
 */
package kd.hr.hlcm.formplugin.billapply.empprotocolapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.utils.ContractDurationCalculateHelper;
import kd.hr.hlcm.business.utils.ContractSignUtils;

/**
 * 员工协议申请单插件：字段变化时调用基类的钩子（选劳动者档案带出人员信息，期限与开始日期推算结束日期）。
 */
public class EmpProtocolFormPlugin extends ContractProtocolBaseFormPlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // Runs before the switch for every property, so duration-related fields are recalculated
        // even for fields the switch ignores.
        ContractDurationCalculateHelper.getInstance().calcContractDurationRelatedFields(getModel(), propertyName);
        switch (propertyName) {
            case "ermanfile":
                DynamicObject erManFile = (DynamicObject) getModel().getValue("ermanfile");
                // Bill details are cleared before any branch, including when the file is emptied.
                clearBillInfoWhenSwitchFileID();
                // An empty file resets the page. A file whose id is flagged in the page cache, or
                // one passing checkPersonPanel, loads the page. Otherwise the page is reset only
                // when the id differs from the one cached under PAGECACHE_ER_MAN_FILE, and nothing
                // happens when it matches.
                if (HRObjectUtils.isEmpty(erManFile)) {
                    initEmptyPage();
                } else if (CHECK_ERMANFILE_FLAG.equals(getPageCache().get(String.valueOf(erManFile.getPkValue())))
                        || checkPersonPanel()) {
                    // 确认提示后重新设置的档案（showPopConfirm 已缓存标识）不再校验
                    loadPageInfo();
                } else if (!String.valueOf(erManFile.getPkValue()).equals(getPageCache().get(PAGECACHE_ER_MAN_FILE))) {
                    // 校验不通过（非待确认的提示）时清空劳动者档案
                    initEmptyPage();
                }
                break;
            case "startdate":
            // Start and end date share the same check.
            case "enddate":
                checkStartDate();
                break;
            case "periodtype":
                ContractSignUtils.updateEndDateControlMustByPeriodType(getView(), true);
                break;
            case "signeddate":
                checkSignDateInfo();
                break;
            case "actualsigncompany":
                setCompanyAndHisInfo();
                break;
            default:
                break;
        }
    }
}
