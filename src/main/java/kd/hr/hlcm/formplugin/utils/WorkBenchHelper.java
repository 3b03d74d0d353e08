/*
 * Opens a sign application bill for a person passed in from the workbench. The person's file id
 * travels as the ermanfileid custom parameter, is written into the ermanfile field, and the field
 * is then locked. The title is also set to the bill name plus the employee name.
 */
package kd.hr.hlcm.formplugin.utils;

import java.util.Locale;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 从工作台跳转打开签署申请单：工作台带入人员档案，单据按该人员办理
 */
public class WorkBenchHelper {

    /** 工作台跳转时带入的人员档案 id（页面自定义参数） */
    public static final String PARAM_ERMANFILE_ID = "ermanfileid";

    private static final String ERMANFILE = "ermanfile";

    private WorkBenchHelper() {
    }

    /**
     * 是否从工作台跳转打开：页面参数带有人员档案 id
     */
    public static boolean isWorkBenchSkip(IFormView view) {
        // A zero id means the page was not opened from the workbench.
        return getErManFileId(view) != 0L;
    }

    /**
     * 用工作台带入的人员档案填充单据的人员档案
     */
    public static void fillErmanFile(IFormView view) {
        IDataModel model = view.getModel();
        // The file is set between beginInit and endInit, and the field is then refreshed on the
        // page with updateView.
        model.beginInit();
        model.setValue(ERMANFILE, getErManFileId(view));
        model.endInit();
        view.updateView(ERMANFILE);
    }

    /**
     * 页面标题：单据名称-员工姓名
     */
    public static void setFormTitle(IFormView view) {
        String empName = view.getModel().getDataEntity().getString("empname");
        // Without an employee name the caption is left as it is.
        if (HRStringUtils.isEmpty(empName)) {
            return;
        }
        FormShowParameter showParameter = view.getFormShowParameter();
        String billName = view.getModel().getDataEntityType().getDisplayName().getLocaleValue();
        // For example, bill name "Apply" and employee "Li" give the caption "Apply-Li".
        showParameter.setCaption(String.format(Locale.ROOT, "%s-%s", billName, empName));
        // The show parameter is cached again after the caption change.
        view.cacheFormShowParameter();
    }

    /**
     * 工作台带入的人员不可更换
     */
    public static void setEnable(IFormView view) {
        view.setEnable(Boolean.FALSE, ERMANFILE);
    }

    private static long getErManFileId(IFormView view) {
        return HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam(PARAM_ERMANFILE_ID));
    }
}
