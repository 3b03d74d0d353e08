/*
 * Workflow expression extension that turns a legal-entity record into change text for a message.
 * It reads the record's "entryentity" change entries and picks the one with the latest
 * "chgeffectdate". It then passes the record, that entry and MessageTemplateConstants.mapKeys to
 * CommonUtils. Any case without usable input gives an empty string, so the expression never yields
 * null. The same steps appear in the non-logout path of
 * SendMessageServiceImpl.sendMsgBylawEntityChg.
 */
package kd.hr.hlcm.business.domian.service.message.ext;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.rule.ext.IExtExpressionParse;
import kd.hr.hlcm.business.domian.service.message.MessageTemplateConstants;
import kd.hr.hlcm.common.utils.CommonUtils;

public class LawentityChgParseImpl implements IExtExpressionParse {

    private static final Log LOGGER = LogFactory.getLog(LawentityChgParseImpl.class);

    @Override
    public Object parseExpression(AgentExecution agentExecution, Object param) {
        LOGGER.info("===param=={}", param);
        if (param == null) {
            return "";
        }
        if (param instanceof DynamicObject) {
            DynamicObject dy = (DynamicObject) param;
            DynamicObjectCollection dys = dy.getDynamicObjectCollection("entryentity");
            // With no change entries there is nothing to compare, and returning early also keeps
            // the get(0) below from failing on an empty list.
            if (CollectionUtils.isEmpty(dys)) {
                LOGGER.info("lawDysHis is isEmpty");
                return "";
            }
            // Sorts by effective date in reverse order, so index 0 is the newest change; with
            // dates 2020 and 2023, the 2023 entry is compared.
            List<DynamicObject> lawDys = dys.stream().sorted(
                    Comparator.comparing(
                            dyo -> dyo.getDate("chgeffectdate"),
                            Comparator.reverseOrder())).collect(Collectors.toList());
            List<String> keys = CommonUtils.compareDyo(dy, lawDys.get(0), MessageTemplateConstants.mapKeys);
            // An empty key list means no mapped field gave a key, so the method falls through to
            // the empty result.
            if (!CollectionUtils.isEmpty(keys)) {
                return CommonUtils.buildMsgParam(keys);
            }
        }
        // Reached for any param that is not a DynamicObject, as well as when no keys come back.
        return "";
    }
}
