/*
 * Defines the message template numbers used by the send service, the role id whose users get
 * legal-entity change notices, and the field pairs used to compare an entity with its newest
 * change entry.
 */
package kd.hr.hlcm.business.domian.service.message;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * @Description 消息模板常量类
 */
public interface MessageTemplateConstants {

    String HLCM_EMPSIGNCONTRACT_SMS = "hlcm_empsigncontract_sms";
    String HLCM_EMPSIGNCONTRACT_YZJ = "hlcm_empsigncontract_yzj";
    String HLCM_LAWENTITYCHG= "hlcm_lawentitychg";
    String HLCM_LAWENTITYLOGOUT= "hlcm_lawentitylogout";
    String CONTRACT_MANAGEID = "2DDMMJ=V6E3X";
    /**
     * Each key is a field on the entity and each value is the matching field on a change entry;
     * the map is immutable, so entries cannot be added at runtime.
     */
    Map<String, String> mapKeys = new ImmutableMap.Builder<String, String>()
            .put("name", "chgname")
            .put("entitytype", "chgentitytype")
            .put("propctl", "chgpropctl")
            .put("description", "chgdescription")
            .build();
}
