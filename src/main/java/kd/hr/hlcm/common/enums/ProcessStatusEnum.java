/*
 * Maps the processing states of a signing activity (pending, processing, processed, failed and
 * terminated) to the codes "0" to "4" stored in processstatus.
 */
package kd.hr.hlcm.common.enums;

/**
 * 签署活动的流程状态（processstatus）
 */
public enum ProcessStatusEnum {

    /** 待处理 */
    PENDING("0"),
    /** 处理中 */
    PROCESSING("1"),
    /** 已处理 */
    PROCESSED("2"),
    /** 处理失败 */
    PROCESSING_FAIL("3"),
    /** 已终止 */
    TERMINATED("4");

    private final String value;

    ProcessStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
