package kd.hr.hlcm.business.domian.service.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注多选二次确认执行模板所处理的操作
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TemplateAnnotation {

    /**
     * @return 操作编码
     */
    String operateKey();
}
