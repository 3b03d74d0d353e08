/*
 * Maps the two audit states of a signing application to the single-letter codes stored in its
 * auditstatus field.
 */
package kd.hr.hlcm.common.enums;

/**
 * 签署申请单的审核状态（auditstatus）
 */
public enum AuditStatusEnum {

    /** 已审核 */
    STATUS_AUDITED("C"),
    /** 已废弃 */
    STATUS_DEPRECATED("F");

    private final String code;

    AuditStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
