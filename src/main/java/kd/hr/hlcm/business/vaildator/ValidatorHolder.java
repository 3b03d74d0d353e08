/*
 * Collects bill validators in insertion order and runs each against one bill object shared by all
 * of them. The result is either the first message or every message joined. Callers construct the
 * holder, chain addValidator calls, then call startValidate. The import flag is fixed at
 * construction and picks the mode.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 校验器容器：收集单据的校验器，按添加顺序执行并汇总提示信息
 */
public class ValidatorHolder {

    /** 多条提示信息的分隔符，调用方按此拆分 */
    public static final String SEPARATOR = ";";

    private final DynamicObject signObj;

    /** 导入（批量）校验时收集全部提示，手工录入时遇到第一条提示即停止 */
    private final boolean isImportType;

    private final List<IBillValidator> validators = new ArrayList<>();

    /**
     * Defaults to manual-entry mode, so validation stops at the first message.
     */
    public ValidatorHolder(DynamicObject signObj) {
        this(signObj, false);
    }

    public ValidatorHolder(DynamicObject signObj, boolean isImportType) {
        this.signObj = signObj;
        this.isImportType = isImportType;
    }

    public ValidatorHolder addValidator(IBillValidator validator) {
        validators.add(validator);
        return this;
    }

    public List<IBillValidator> getValidators() {
        return validators;
    }

    public DynamicObject getSignObj() {
        return signObj;
    }

    /**
     * 依次执行校验器
     *
     * @return 手工录入时为第一条提示信息，导入时为以“;”拼接的全部提示信息；全部通过时返回null
     */
    public String startValidate() {
        List<String> messages = new ArrayList<>();
        for (IBillValidator validator : validators) {
            String message = validator.validate(signObj);
            if (HRStringUtils.isNotEmpty(message)) {
                messages.add(message);
                if (!isImportType) {
                    break;
                }
            }
        }
        // Returning null rather than an empty string lets callers treat null as all passed; for
        // example, messages A and B in import mode give "A;B".
        return messages.isEmpty() ? null : String.join(SEPARATOR, messages);
    }
}
