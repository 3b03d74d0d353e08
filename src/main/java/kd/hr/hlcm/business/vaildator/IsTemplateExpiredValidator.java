/*
 * Checks every contract template chosen in the bill's entry rows against the template entity and
 * names those that are not both enabled and in status C. One query fetches the valid ids for all
 * chosen templates at once, and every other template is reported.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 单据选用的合同模板须为可用（已审核且启用）状态
 */
public class IsTemplateExpiredValidator implements IBillValidator {

    /**
     * One helper bound to the template entity is shared by all calls.
     */
    private static final HRBaseServiceHelper TEMPLATE_HELPER = new HRBaseServiceHelper("hlcm_contracttemplate");

    @Override
    public String validate(DynamicObject bill) {
        // Rows without a template are skipped. When no row has a template, the method returns
        // before any query is made.
        List<DynamicObject> templates = bill.getDynamicObjectCollection("entryentity").stream()
                .map(entry -> entry.getDynamicObject("contracttemplate")).filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (templates.isEmpty()) {
            return "";
        }
        List<Long> templateIds = templates.stream().map(template -> template.getLong("id")).collect(Collectors.toList());
        // A template counts as valid only if it exists and has enable "1" and status "C". Any
        // chosen id the query does not return is treated as expired.
        Set<Long> validIds = Arrays.stream(TEMPLATE_HELPER.query("id", new QFilter[] {
                new QFilter("id", "in", templateIds), new QFilter("enable", "=", "1"), new QFilter("status", "=", "C")}))
                .map(template -> template.getLong("id")).collect(Collectors.toSet());
        // Duplicates are kept, so a template chosen on two rows is named twice. For example, if
        // ids 1 and 2 are chosen and only 1 is returned, the message names template 2.
        String expiredNames = templates.stream().filter(template -> !validIds.contains(template.getLong("id")))
                .map(template -> template.getString("name")).collect(Collectors.joining("、"));
        if (expiredNames.isEmpty()) {
            return "";
        }
        return String.format(Locale.ROOT, ResManager.loadKDString("合同模板“%s”已失效，请重新选择。",
                "IsTemplateExpiredValidator_0", "hr-hlcm-business"), expiredNames);
    }
}
