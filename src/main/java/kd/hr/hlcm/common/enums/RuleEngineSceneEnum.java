/*
 * Pairs each kind of signing application filled by the rule engine with the scene code to call and
 * the parameter name that carries the bill in and out of the scene. Only five kinds have a scene:
 * new, renew and change of labour contracts, plus new employment or other protocols.
 */
package kd.hr.hlcm.common.enums;

/**
 * 签署申请单赋值所用的规则引擎场景：场景编码及出入参中单据对象的参数名
 */
public enum RuleEngineSceneEnum {

    /** 劳动合同新签 */
    CONTRACT_NEW("hlcm_contractnew_scene", "hlcm_contractapplynew"),
    /** 劳动合同续签 */
    CONTRACT_RENEW("hlcm_contractrenew_scene", "hlcm_contractapplyrenew"),
    /** 劳动合同变更 */
    CONTRACT_CHANGE("hlcm_contractchange_scene", "hlcm_contractapplychange"),
    /** 用工协议新签 */
    EMP_NEW("hlcm_empprotocolnew_scene", "hlcm_empprotocolnew"),
    /** 其他附属协议新签 */
    OTHER_NEW("hlcm_otheragreements_scene", "hlcm_otheragreements");

    private final String sceneNumber;

    private final String commonParam;

    RuleEngineSceneEnum(String sceneNumber, String commonParam) {
        this.sceneNumber = sceneNumber;
        this.commonParam = commonParam;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public String getCommonParam() {
        return commonParam;
    }
}
