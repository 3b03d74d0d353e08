/*
 * Ties each button of the shared-centre signing activity page to a display name and an operation
 * key, so a handler can go from a button key to the operation to run. Both public lookups go
 * through the private getByKey scan, and each returns an empty string, not null, for an unknown
 * button.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 共享中心签署活动页面的按钮：按钮标识、名称及对应的操作
 */
public enum ButtonEnum {

    SIGNOUT("signout", new MultiLangEnumBridge("退出", "ButtonEnum_0", "hr-hlcm-common"), "close"),
    TBLREFRESH("tblrefresh", new MultiLangEnumBridge("刷新", "ButtonEnum_1", "hr-hlcm-common"), "refresh"),
    BEGINSIGN("beginsign", new MultiLangEnumBridge("发起签署", "ButtonEnum_2", "hr-hlcm-common"), "beginsign"),
    COMPSIGN("compsign", new MultiLangEnumBridge("完成签署", "ButtonEnum_3", "hr-hlcm-common"), "compsign"),
    ARCHIVE("archive", new MultiLangEnumBridge("确认归档", "ButtonEnum_4", "hr-hlcm-common"), "archive"),
    STOPSIGN("stopsign", new MultiLangEnumBridge("终止签署", "ButtonEnum_5", "hr-hlcm-common"), "stopsign");

    private final String combKey;

    private final MultiLangEnumBridge name;

    private final String opKey;

    ButtonEnum(String combKey, MultiLangEnumBridge name, String opKey) {
        this.combKey = combKey;
        this.name = name;
        this.opKey = opKey;
    }

    /**
     * Returns the first constant whose combKey equals the key, or null. A null key finds nothing
     * and gives null, because equals is called on the stored key and not on the argument.
     */
    private static ButtonEnum getByKey(String key) {
        for (ButtonEnum value : values()) {
            if (value.combKey.equals(key)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 按钮名称，按钮不存在时为空串
     */
    public static String getValueByKey(String key) {
        ButtonEnum button = getByKey(key);
        return button == null ? "" : button.name.loadKDString();
    }

    /**
     * 按钮对应的操作标识，按钮不存在时为空串
     */
    public static String getOpKeyByCombKey(String key) {
        // For example "signout" maps to the operation "close" and "tblrefresh" to "refresh". The
        // other four buttons use the same text for key and operation.
        ButtonEnum button = getByKey(key);
        return button == null ? "" : button.opKey;
    }
}
