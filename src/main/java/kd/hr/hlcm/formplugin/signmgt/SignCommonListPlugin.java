/*
 * Contract signing list plugin that handles two list events. A hyperlink click loads the row's
 * signing record and opens it read-only in a new main tab. The form it opens is chosen by sign way
 * and business status. When rows are packaged, the remaining-time column shows the gap from now to
 * the deadline, but only for rows still being processed.
 */
package kd.hr.hlcm.formplugin.signmgt;

import java.util.Date;
import java.util.Locale;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.common.enums.ElectricSignFormIdEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.PaperSignFormIdEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.hr.hlcm.common.utils.DateUtil;

/**
 * 劳动合同签订管理列表插件：超链接打开签署单据，计算剩余时间
 */
public class SignCommonListPlugin extends HRDataBaseList {

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling the default link action means only the form chosen below opens.
        args.setCancel(true);
        Object primaryKeyValue = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        // 查询签署信息
        DynamicObject signDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_signmanagebase", "signway,empname,protocoltype,businessstatus", primaryKeyValue);
        // If the record is not found, nothing opens.
        if (signDy == null) {
            return;
        }
        String businessStatus = signDy.getString("businessstatus");
        String name = signDy.getString("empname");
        String protocolType = signDy.getString("protocoltype");
        String signWay = signDy.getString("signway");
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setPkId(primaryKeyValue);
        // The template puts the protocol type's display text first and the employee name second,
        // so a type text T and name N give "T签署-N".
        String caption = String.format(Locale.ROOT, ResManager.loadKDString("%1$s签署-%2$s", "SignCommonListPlugin_0", "hr-hlcm-formplugin", new Object[0]),
            ProtocolTypeEnum.loadKDStringByKey(protocolType), name);
        billShowParameter.setCaption(caption);
        // 纸质签署
        if (HRStringUtils.equals(SignWayEnum.PAPER.getCombKey(), signWay)) {
            // The business status picks the paper form, and any other sign way, including null,
            // takes the electronic mapping.
            billShowParameter.setFormId(PaperSignFormIdEnum.getFormIdByStatus(businessStatus));
        } else {
            // 电子签署
            billShowParameter.setFormId(ElectricSignFormIdEnum.getFormIdByStatus(businessStatus));
        }
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The id joins the current page id, target form id, key hash and user id, so the same
        // record, form and user always give the same id.
        String pageId =
            String.format(Locale.ROOT, "%s_%s_%d_%d", this.getView().getPageId(), billShowParameter.getFormId(), primaryKeyValue.hashCode(), RequestContext.get().getCurrUserId());
        billShowParameter.setPageId(pageId);
        this.getView().showForm(billShowParameter);
    }

    /**
     * 处理剩余时间
     * 
     * @param event 列表行数据事件
     */
    @Override
    public void packageData(PackageDataEvent event) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String fieldKey = columnDesc.getFieldKey();
        if (HRStringUtils.equals(fieldKey, "remaintime")) {
            DynamicObject rowDy = event.getRowData();
            Date deadLine = rowDy.getDate("deadline");
            String status = null;
            // A list without this field makes the read throw, which leaves status null and the
            // cell blank.
            try {
                status = rowDy.getString("handlestatus");
            } catch (Exception ignored) {
                // 列表可能没有handlestatus字段，此处忽略
            }
            // A missing deadline or any status other than processing gives an empty cell, so a
            // finished row that has a deadline still shows nothing.
            if (deadLine != null && HRStringUtils.equals(HandleStatusEnum.PROCESSIN.getCombKey(), status)) {
                event.setFormatValue(DateUtil.getDateDiff(new Date(), deadLine));
            } else {
                event.setFormatValue("");
            }
        }
    }
}
