/*
 * Registry of confirmation templates for multi-select operations. getTemplate reads the
 * TemplateAnnotation on each registered class at call time and builds a new instance of the first
 * class whose operation key matches. Adding a template therefore needs both an enum constant and
 * the annotation on its class.
 */
package kd.hr.hlcm.business.domian.service.common;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hlcm.business.domian.service.common.template.BeginSignTemplate;
import kd.hr.hlcm.business.domian.service.common.template.CompanySignTemplate;
import kd.hr.hlcm.business.domian.service.common.template.CompleteSignTemplate;
import kd.hr.hlcm.business.domian.service.common.template.ConfirmArchiveTemplate;
import kd.hr.hlcm.business.domian.service.common.template.SubmitContractApplyTemplate;
import kd.hr.hlcm.business.domian.service.common.template.SubmitEffectContractApplyTemplate;

/**
 * 多选二次确认的执行模板，按模板上{@link TemplateAnnotation}标注的操作编码查找
 */
public enum MulSelectConfirmEnum {
    BEGIN_SIGN(BeginSignTemplate.class),
    COMPANY_SIGN(CompanySignTemplate.class),
    COMPLETE_SIGN(CompleteSignTemplate.class),
    CONFIRM_ARCHIVE(ConfirmArchiveTemplate.class),
    SUBMIT_CONTRACT_APPLY(SubmitContractApplyTemplate.class),
    SUBMIT_EFFECT_CONTRACT_APPLY(SubmitEffectContractApplyTemplate.class);

    private static final Log LOGGER = LogFactory.getLog(MulSelectConfirmEnum.class);

    private final Class<? extends MulSelectConfirmTemplate> templateClass;

    MulSelectConfirmEnum(Class<? extends MulSelectConfirmTemplate> templateClass) {
        this.templateClass = templateClass;
    }

    /**
     * 获取操作对应的执行模板
     *
     * @param operateKey 操作编码
     * @return 执行模板，操作无需二次确认时返回null
     */
    public static MulSelectConfirmTemplate getTemplate(String operateKey) {
        // Scans in declaration order, so if two classes carried the same operation key, the
        // earlier constant would win.
        for (MulSelectConfirmEnum value : values()) {
            TemplateAnnotation annotation = value.templateClass.getAnnotation(TemplateAnnotation.class);
            if (annotation != null && annotation.operateKey().equals(operateKey)) {
                try {
                    // Creates a new instance on every call through the no-argument constructor. A
                    // creation failure is logged and returned as null, the same result as an
                    // unknown key.
                    return value.templateClass.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    LOGGER.error("create template error", e);
                    return null;
                }
            }
        }
        return null;
    }
}
