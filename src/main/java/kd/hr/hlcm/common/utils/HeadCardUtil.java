/*
 * Fills the header of a signing application page. It sets labels for bill number, status and
 * business type, adds the employee's name and number in view mode, and loads the signing person's
 * card from the employee archive. The view variant runs the new/edit variant first, then adds its
 * own labels and the panel type.
 */
package kd.hr.hlcm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hlcm.business.utils.ContractPageLoadUtils;

/**
 * 签署申请单的单据头卡片：单据信息及签署人员信息
 */
public class HeadCardUtil {

    private HeadCardUtil() {
    }

    /**
     * 新增、编辑时的单据头：单据编号、单据状态、签署业务类型
     *
     * @param view 单据页面
     * @param bill 签署申请单
     */
    public static void showBillHeadNew(IFormView view, DynamicObject bill) {
        LabelOperateUtils.setLabel(view, "headbillno", bill.getString("billno"));
        // Status and business type show as option names through ComboUtils, not raw codes; an
        // unmatched code leaves the label empty.
        LabelOperateUtils.setLabel(view, "headbillstatus", ComboUtils.getComboOptionLocaleName(bill, "billstatus"));
        LabelOperateUtils.setLabel(view, "headbusinesstype", ComboUtils.getComboOptionLocaleName(bill, "businesstype"));
    }

    /**
     * 签署人员的信息卡片，取自员工档案的个人信息卡
     *
     * @param view 单据页面
     * @param erManFileId 员工档案ID
     */
    public static void showSignPersonHead(IFormView view, Object erManFileId) {
        // The archive id is put on the show parameter under ContractPageLoadUtils' key before the
        // card is loaded.
        view.getFormShowParameter().setCustomParam(ContractPageLoadUtils.CACHE_KEY_ERMANFILEID, erManFileId);
        ContractPageLoadUtils.getInstance().loadPersonInfoCard(view);
    }

    /**
     * 查看时的单据头：单据信息及单据上的签署人员（姓名、工号），并记录页面的面板类型
     *
     * @param view 单据页面
     * @param bill 签署申请单
     * @param panelType 面板类型：0 空白页，1 人员信息面板
     */
    public static void showBillHeadView(IFormView view, DynamicObject bill, String panelType) {
        showBillHeadNew(view, bill);
        LabelOperateUtils.setLabel(view, "headempname", bill.getString("empname"));
        LabelOperateUtils.setLabel(view, "headempnumber", bill.getString("empnumber"));
        view.getModel().setValue("paneltype", panelType);
    }
}
