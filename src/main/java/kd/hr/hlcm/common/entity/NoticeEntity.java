/*
 * Holds one validation notice: its level value, its message and a status kept as a
 * NoticeStatusEnum ordinal that starts at NO_PROCESS. Only the status has a setter.
 */
package kd.hr.hlcm.common.entity;

/**
 * 校验提示信息：提示级别、提示内容及用户的处理状态
 */
public class NoticeEntity {

    /** 提示级别，见{@link NoticeLevel} */
    private Integer noticeLevel;

    /** 提示内容 */
    private String errorMsg;

    /** 处理状态，取{@link NoticeStatusEnum}的序号 */
    private Integer noticeStatus = NoticeStatusEnum.NO_PROCESS.ordinal();

    public NoticeEntity() {
    }

    public NoticeEntity(Integer noticeLevel, String errorMsg) {
        this.noticeLevel = noticeLevel;
        this.errorMsg = errorMsg;
    }

    public Integer getNoticeLevel() {
        return noticeLevel;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Integer getNoticeStatus() {
        return noticeStatus;
    }

    public void setNoticeStatus(Integer noticeStatus) {
        this.noticeStatus = noticeStatus;
    }

    /**
     * 提示级别：错误不可继续，提示需用户确认
     */
    public enum NoticeLevel {
        /**
         * ERROR gives 0 and NOTICE gives 1 through getVal, boxed to match the Integer noticeLevel
         * field.
         */
        ERROR(0), NOTICE(1);

        private final int val;

        NoticeLevel(int val) {
            this.val = val;
        }

        public Integer getVal() {
            return val;
        }
    }

    /**
     * 提示的处理状态：未处理、待确认、已同意
     */
    public enum NoticeStatusEnum {
        /**
         * Status is kept by ordinal (NO_PROCESS 0, PENDING 1, AGREED 2), so reordering these
         * constants changes what existing stored integers mean.
         */
        NO_PROCESS, PENDING, AGREED
    }
}
