/*
 * Does the same status-to-tab lookup as the electronic variant, but for paper signing. The paper
 * flow has a COMP stage and no employee confirm or signing stages.
 */
package kd.hr.hlcm.common.enums;

/**
 * 纸质签署：签署申请单各业务状态下打开的页签表单
 */
public enum PaperSignFormIdEnum {

    BEGIN(BusinessStatusEnum.BEGIN, SignTabEnum.P_BEGIN),
    COMP(BusinessStatusEnum.COMP, SignTabEnum.P_COMP),
    CHECK(BusinessStatusEnum.CHECK, SignTabEnum.P_CHECK),
    ARCHIVE(BusinessStatusEnum.ARCHIVE, SignTabEnum.P_ARCHIVE),
    STOP(BusinessStatusEnum.STOP, SignTabEnum.P_STOP);

    private final BusinessStatusEnum businessStatus;

    private final SignTabEnum signTab;

    PaperSignFormIdEnum(BusinessStatusEnum businessStatus, SignTabEnum signTab) {
        this.businessStatus = businessStatus;
        this.signTab = signTab;
    }

    /**
     * 按业务状态取表单，业务状态为空（尚未发起）或不存在时取发起签署页签的表单
     */
    public static String getFormIdByStatus(String businessStatus) {
        // For example "8" leads to P_COMP and "hlcm_paper_complist". "2", null or an unknown code
        // falls back to "hlcm_paper_beginlist".
        for (PaperSignFormIdEnum value : values()) {
            if (value.businessStatus.getCombKey().equals(businessStatus)) {
                return value.signTab.getSourceListFormId();
            }
        }
        return BEGIN.signTab.getSourceListFormId();
    }
}
