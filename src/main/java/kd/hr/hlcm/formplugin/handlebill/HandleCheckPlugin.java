/*
 * Builds the status panel for one sign application. Before data binding it reads the application's
 * handle status by the "signapplyid" custom parameter. Archived or terminated bills lose the
 * collaborative-detail toggle and panel. Any other bill gets one row per related activity, each
 * with a colored status label, plus a completed/total count in "labelap1". showActivityInfo
 * queries the activities and builds each row through createOuterFlexPanel and
 * createInnerFlexPanel, then appends the rows to "flexpane7". Clicking "vectorap2" flips the
 * detail panel's visibility and keeps the current state in the page cache under "visible".
 */
package kd.hr.hlcm.formplugin.handlebill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.hr.hlcm.common.enums.ActivityTaskStatusEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;

public class HandleCheckPlugin extends AbstractFormPlugin {
    /**
     * Label colors: grey for activity names and for estimated or unmapped statuses, orange for
     * pending steps, green for finished ones.
     */
    private static final String COLOR_GREY = "#666666";
    private static final String COLOR_ORANGE = "#FF991C";
    private static final String COLOR_GREEN = "#1BA854";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this listener on the toggle icon, click() never receives its clicks and the
        // detail panel cannot be opened.
        Vector vector = this.getControl("vectorap2");
        vector.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        Long applyId = this.getView().getFormShowParameter().getCustomParam("signapplyid");
        HRBaseServiceHelper signApplyHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
        DynamicObject signBill = signApplyHelper.queryOne("handlestatus", applyId);
        Container container = this.getControl("flexpane7");
        // Both panels are removed on every path, before the handle status decides what else is
        // shown.
        container.deleteControls(new String[]{"flexpanelap71", "flexpanelap5"});
        String handleStatus = signBill.getString("handlestatus");
        // Archived bills keep the label text unchanged and only lose the toggle and detail panel.
        if (HRStringUtils.equals(handleStatus, HandleStatusEnum.ARCHIVE.getCombKey())) {
            this.deleteControls();
        } else {
            // The same map is reused, so the second update sends both "fc" and "fontClass" to
            // "vectorap11", giving the warning icon the same red as the label.
            Map<String, Object> ctrl = new HashMap<>(3);
            ctrl.put("fc", "#FB2323");
            this.getView().updateControlMetadata("labelap1", ctrl);
            ctrl.put("fontClass", "kdfont kdfont-jinggao");
            this.getView().updateControlMetadata("vectorap11", ctrl);
            Label labelap = this.getControl("labelap1");
            // A terminated bill shows the terminated text and lists no activities.
            if (HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey())) {
                String termText = ResManager.loadKDString("已终止", "HandleCheckPlugin_3",
                        "hr-hlcm-formplugin", new Object[0]);
                labelap.setText(termText);
                this.deleteControls();
            } else {
                // With 2 of 5 activities completed, rate is "2/5" and the label reads the loaded
                // unfinished text followed by "2/5".
                String rate = this.showActivityInfo(applyId, container);
                String unCompletedText = ResManager.loadKDString("未完成", "HandleCheckPlugin_6",
                        "hr-hlcm-formplugin", new Object[0]);
                labelap.setText(String.format("%s %s", unCompletedText, rate));
            }
        }
    }

    /**
     * Queries the application's activity rows ordered by activity number and counts rows whose
     * task status is COMPLETED. It builds one row panel per activity with a 1-based index and
     * returns "completed/total", for example "0/0" when there are no rows.
     */
    private String showActivityInfo(Long applyId, Container container) {
        HRBaseServiceHelper activityHelper = new HRBaseServiceHelper("hlcm_activity");
        QFilter signApplyFilter = new QFilter("signapply", "=", applyId);
        DynamicObject[] querySet = activityHelper.query("activity.id,activity.name,activityins.taskstatus,signapply.handlestatus", new QFilter[]{signApplyFilter}, "activity.number");
        List<Map<String, Object>> items = new ArrayList<>(querySet.length);
        int completionCount = 0;
        int index = 1;
        for (DynamicObject row : querySet) {
            String activityName = row.getString("activity.name");
            String taskStatus = row.getString("activityins.taskstatus");
            String handleStatus = row.getString("signapply.handlestatus");
            if (HRStringUtils.equals(taskStatus, ActivityTaskStatusEnum.COMPLETED.getCombKey())) {
                ++completionCount;
            }

            // Each row gets the next index, so the keys activityInsout1, activityname1,
            // activityInsin1 and activitystatus1 stay unique for each generated row.
            FlexPanelAp flexPanel = this.createOuterFlexPanel(activityName, row.getLong("activity.id"), handleStatus, taskStatus, index);
            ++index;
            items.add(flexPanel.createControl());
        }
        container.addControls(items);
        // The detail panel starts hidden, which matches setVisible treating an empty cache as
        // "false".
        this.getView().setVisible(Boolean.FALSE, new String[]{"coophandledetail"});
        return String.format("%s/%s", completionCount, querySet.length);
    }

    /**
     * One row: the activity name in grey on the left and the status panel on the right, with a
     * 20px bottom margin between rows.
     */
    private FlexPanelAp createOuterFlexPanel(String activityName, Long activityId, String handleStatus, String taskStatus, int index) {
        FlexPanelAp outerFlexPanel = new FlexPanelAp();
        outerFlexPanel.setKey("activityInsout" + index);
        outerFlexPanel.setName(new LocaleString("activityInsout" + index));
        outerFlexPanel.setLazyLoad(true);
        Style style = new Style();
        Margin margin = new Margin();
        margin.setBottom("20px");
        style.setMargin(margin);
        outerFlexPanel.setStyle(style);
        LabelAp leftAp = new LabelAp();
        leftAp.setKey("activityname" + index);
        leftAp.setForeColor(COLOR_GREY);
        leftAp.setName(new LocaleString(activityName));
        FlexPanelAp innerFlexPanel = this.createInnerFlexPanel(handleStatus, taskStatus, activityId, index);
        outerFlexPanel.getItems().add(leftAp);
        outerFlexPanel.getItems().add(innerFlexPanel);
        return outerFlexPanel;
    }

    /**
     * Grow and shrink of 1 combined with flex-end make the panel fill the rest of the row and push
     * the status label to its right edge.
     */
    private FlexPanelAp createInnerFlexPanel(String handleStatus, String taskStatus, Long activityId, int index) {
        FlexPanelAp innerFlexPanel = new FlexPanelAp();
        innerFlexPanel.setKey("activityInsin" + index);
        innerFlexPanel.setName(new LocaleString("activityInsin" + index));
        innerFlexPanel.setLazyLoad(true);
        innerFlexPanel.setJustifyContent("flex-end");
        innerFlexPanel.setGrow(1);
        innerFlexPanel.setShrink(1);
        LabelAp rightLabel = new LabelAp();
        rightLabel.setKey("activitystatus" + index);
        // The grey estimate text stays when the task status is empty or no status enum matches.
        String foreColor = COLOR_GREY;
        String text = ResManager.loadKDString("预估", "HandleCheckPlugin_4", "hr-hlcm-formplugin", new Object[0]);
        if (HRStringUtils.isNotEmpty(taskStatus)) {
            // The status is resolved from the application's handle status, the activity id and the
            // task status together.
            ActivityStatusEnum activityStatusEnum = ActivityStatusEnum.getActivityStatusEnum(handleStatus, activityId, taskStatus);
            if (Objects.nonNull(activityStatusEnum)) {
                // Statuses not listed in either group keep the grey color but still show their own
                // text.
                switch (activityStatusEnum) {
                    case P_LUNCHED:
                    case P_COMPLETED:
                    case P_CHECKED:
                    case E_C_SIGNED:
                    case E_P_SIGNED:
                    case E_LUNCHED:
                    case E_CONFIRMED:
                    case E_CHECKED:
                        foreColor = COLOR_GREEN;
                        break;
                    case P_TO_LAUNCH:
                    case P_TO_COMPLETE:
                    case E_TO_LAUNCH:
                    case E_TO_CONFIRM:
                    case E_P_TO_SIGN:
                    case E_C_TO_SIGN:
                    case E_TO_CHECK:
                    case P_TO_CHECK:
                        foreColor = COLOR_ORANGE;
                }

                // Falls back to "-" when the enum's loaded text is null.
                text = Optional.of(activityStatusEnum).map(ActivityStatusEnum::loadKDString).orElse("-");
            }
        }

        rightLabel.setName(new LocaleString(text));
        rightLabel.setForeColor(foreColor);
        innerFlexPanel.getItems().add(rightLabel);
        return innerFlexPanel;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only the toggle icon has a listener registered in this plugin; other keys do nothing.
        Control source = (Control) evt.getSource();
        switch (source.getKey()) {
            case "vectorap2":
                this.setVisible();
            default:
        }
    }

    /**
     * On the first click the cache is empty, so "false" is stored first. The detail panel is
     * shown, "true" is cached and the icon becomes zhankai4. The next click reads "true", hides
     * the panel, caches "false" and sets shouqi7. The icon is always chosen from the state before
     * the click.
     */
    private void setVisible() {
        String visible = this.getView().getPageCache().get("visible");
        if (HRStringUtils.isEmpty(visible)) {
            this.getView().getPageCache().put("visible", "false");
        }

        Boolean curVisible = Boolean.valueOf(this.getView().getPageCache().get("visible"));
        this.getView().setVisible(!curVisible, new String[]{"coophandledetail"});
        this.getView().getPageCache().put("visible", Boolean.toString(!curVisible));
        Map<String, Object> ctrl = new HashMap<>(3);
        ctrl.put("fontClass", curVisible ? "kdfont kdfont-shouqi7" : "kdfont kdfont-zhankai4");
        this.getView().updateControlMetadata("vectorap2", ctrl);
    }

    /**
     * Removes the toggle icon from "coophandle" and the detail panel from "flexpanelap12" when
     * there is no activity detail to offer.
     */
    private void deleteControls() {
        Container coopHandleContainer = this.getControl("coophandle");
        Container detailParentContainer = this.getControl("flexpanelap12");
        coopHandleContainer.deleteControls(new String[]{"vectorap2"});
        detailParentContainer.deleteControls(new String[]{"coophandledetail"});
    }
}
