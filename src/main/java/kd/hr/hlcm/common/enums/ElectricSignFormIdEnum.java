/*
 * Picks the tab form to open for an electronic-signing application from its business status. Each
 * status is paired with a SignTabEnum tab, and that tab's sourceListFormId is returned. Only
 * electronic stages are listed, so the paper-only COMP status is absent.
 */
package kd.hr.hlcm.common.enums;

/**
 * 电子签署：签署申请单各业务状态下打开的页签表单
 */
public enum ElectricSignFormIdEnum {

    BEGIN(BusinessStatusEnum.BEGIN, SignTabEnum.E_BEGIN),
    CONFIRM(BusinessStatusEnum.CONFIRM, SignTabEnum.E_CONFIRM),
    PSIGN(BusinessStatusEnum.PSIGN, SignTabEnum.E_ESIGN),
    CSIGN(BusinessStatusEnum.CSIGN, SignTabEnum.E_CSIGN),
    CHECK(BusinessStatusEnum.CHECK, SignTabEnum.E_CHECK),
    ARCHIVE(BusinessStatusEnum.ARCHIVE, SignTabEnum.E_ARCHIVE),
    STOP(BusinessStatusEnum.STOP, SignTabEnum.E_STOP);

    private final BusinessStatusEnum businessStatus;

    private final SignTabEnum signTab;

    ElectricSignFormIdEnum(BusinessStatusEnum businessStatus, SignTabEnum signTab) {
        this.businessStatus = businessStatus;
        this.signTab = signTab;
    }

    /**
     * 按业务状态取表单，业务状态为空（尚未发起）或不存在时取发起签署页签的表单
     */
    public static String getFormIdByStatus(String businessStatus) {
        // Compares on the status's stored code. For example "4" finds CSIGN and returns
        // "hlcm_elec_csignlist", while null, "8" or an unknown code falls back to
        // "hlcm_elec_beginlist".
        for (ElectricSignFormIdEnum value : values()) {
            if (value.businessStatus.getCombKey().equals(businessStatus)) {
                return value.signTab.getSourceListFormId();
            }
        }
        return BEGIN.signTab.getSourceListFormId();
    }
}
