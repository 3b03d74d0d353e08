/*
 * Collects the names of disabled basedata referenced by the bill and reports them all in one
 * message. The bill passes when none of them is disabled.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * 单据引用的基础资料（合同类型、期限类型、实际签署主体）不能为禁用状态
 */
public class IsBasedataBanForBillValidator implements IBillValidator {

    /**
     * The order of this list sets the order of names in the message.
     */
    private static final List<String> BASEDATA_FIELDS = Arrays.asList("contracttype", "periodtype", "actualsigncompany");

    @Override
    public String validate(DynamicObject bill) {
        // Empty references are skipped. Names are joined with the enumeration comma, so a disabled
        // contract type named A and a disabled company named B give A、B.
        String banNames = BASEDATA_FIELDS.stream().map(bill::getDynamicObject).filter(Objects::nonNull)
                .filter(IsBasedataBanForBillValidator::isBan).map(basedata -> basedata.getString("name"))
                .collect(Collectors.joining("、"));
        if (banNames.isEmpty()) {
            return "";
        }
        return String.format(Locale.ROOT, ResManager.loadKDString("单据引用的基础资料“%s”已禁用，请修改。",
                "IsBasedataBanForBillValidator_0", "hr-hlcm-business"), banNames);
    }

    private static boolean isBan(DynamicObject basedata) {
        Object enable = basedata.get("enable");
        // enable may arrive as a boolean or as a string flag. Only false or "0" counts as
        // disabled, so null or any other value is treated as enabled.
        return Boolean.FALSE.equals(enable) || "0".equals(enable);
    }
}
