/*
 * Static helpers that set a label's text, show or hide a label with related controls depending on
 * whether its text is empty, and set an icon's hover tip by updating control metadata.
 * setLabelOrHideOther writes text through setLabel.
 */
package kd.hr.hlcm.common.utils;

import java.util.Collections;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 页面标签（Label）赋值工具
 */
public class LabelOperateUtils {

    private LabelOperateUtils() {
    }

    /**
     * 给标签赋值，页面没有该标签时不处理
     *
     * @param view 页面
     * @param key 标签标识
     * @param text 显示文本，为空时显示空串
     */
    public static void setLabel(IFormView view, String key, String text) {
        Control control = view.getControl(key);
        // Only a Label control takes the text, so a missing key or a control of another type
        // leaves the page unchanged.
        if (control instanceof Label) {
            ((Label) control).setText(text == null ? "" : text);
        }
    }

    /**
     * 文本不为空时给标签赋值并显示，否则隐藏标签及其关联控件（图标、标题等）
     *
     * @param view 页面
     * @param text 显示文本
     * @param key 标签标识
     * @param otherKeys 随标签一起显示或隐藏的控件
     */
    public static void setLabelOrHideOther(IFormView view, String text, String key, String... otherKeys) {
        boolean visible = HRStringUtils.isNotEmpty(text);
        // Empty text leaves the label's previous text in place; the label is only hidden.
        if (visible) {
            setLabel(view, key, text);
        }
        view.setVisible(visible, key);
        // The extra keys are sent to the view only when at least one was passed.
        if (otherKeys.length > 0) {
            view.setVisible(visible, otherKeys);
        }
    }

    /**
     * 设置图标的悬浮提示
     */
    public static void setVectorTip(IFormView view, String key, String tip) {
        view.updateControlMetadata(key, Collections.<String, Object>singletonMap("tips", tip));
    }
}
