/*
 * Turns message templates into a title and content filled in from a business bill. A template is
 * read by number and its zh_CN text is parsed as JSON with title and content keys.
 * parseMsgTemplate swaps each {field path} placeholder for a positional index while collecting the
 * paths. Each path is resolved through getDynamicObject against the bill loaded from the
 * template's configured entity and the given id, and the values are merged with MessageFormat. The
 * map variant fills the title too and falls back to caller values for fields the entity lacks.
 */
package kd.hr.hlcm.business.mq;

import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.utils.ComboUtils;

/**
 * @Description 解析消息模板
 **/
public class MessageTemplateParser {

    private static final Log LOG = LogFactory.getLog(MessageTemplateParser.class);
    /**
     * 时间格式
     **/
    private static final String FMT_DATE = "yyyy-MM-dd";

    /**
     * 消息模板描述
     **/
    private final static String DESCRIPTION = "description";
    /**
     * 消息模板内容
     **/
    private final static String CONTENT = "content";
    /**
     * 消息模板标题
     **/
    private final static String TITLE = "title";


    /**
     * 获取消息中心的标题和内容
     *
     * @param templateNumber 模板编号
     * @param businessId     单据ID
     * @return 消息内容
     */
    public static Tuple<String, String> getMessageContext(String templateNumber, Long businessId) {
        // 组装
        DynamicObject dynamicObject = CommonRepository
                .queryDynamicObjectByNumber("msg_template", "", templateNumber);
        // A missing template yields an empty title and content instead of an exception.
        if (Objects.isNull(dynamicObject) || HRStringUtils.isEmpty(templateNumber)) {
            return Tuple.create("", "");
        }
        // 获取消息模板数据
        String msgTemplate = dynamicObject.getLocaleString("msgtemplate").getLocaleValue_zh_CN();
        LOG.info(MessageFormat.format("msgTemplate is: {0},templateNumber is {1},applybill is {2}", msgTemplate,
                templateNumber, businessId));
        // 获取配置的业务数据
        DynamicObject msgEntity = dynamicObject.getDynamicObject("msgentity");
        String dentityid = msgEntity.getString("id");
        // 查询业务单据
        DynamicObject businessDynamicObject = CommonRepository.queryDynamicObjectByPk(dentityid, "", businessId);
        List<String> params = new ArrayList<>();
        JSONObject templateObject = JSONObject.parseObject(msgTemplate);
        String str = parseMsgTemplate(templateObject.getString(CONTENT), params);
        List<String> result = new ArrayList<>();
        for (String param : params) {
            // absenum(...) marks a combo field: the path inside the parentheses is resolved as
            // usual, and the stored value is then replaced by the option's localized name.
            boolean isEnumParams = param.startsWith("absenum");
            if (isEnumParams) {
                // 例如：absenum(sca.protocolcolor)，取括号内的字段路径
                param = param.substring(param.indexOf('(') + 1, param.indexOf(')'));
            }
            String[] split = param.split("\\.");
            // Resolution starts at index 1, so the first path segment is a root alias that is
            // never read.
            DynamicObject object = getDynamicObject(split, businessDynamicObject, 1);
            String strId = split[split.length - 1];
            // If any step of the path is missing, including the bill itself, the last segment's
            // name is inserted as literal text, so {sca.person.name} with no person becomes
            // "name".
            if (Objects.isNull(object)) {
                result.add(strId);
                continue;
            }
            String string = "";
            // Timestamp values are formatted as yyyy-MM-dd; any other value uses its string form.
            if (object.get(strId) != null && Timestamp.class.equals(object.get(strId).getClass())) {
                string = HRDateTimeUtils.format(object.getDate(strId), FMT_DATE);
            } else {
                string = object.getString(strId);
            }
            if (isEnumParams) {
                string = ComboUtils.getComboOptionLocaleName(object, strId);
            }
            result.add(string);
        }
        // Only the content is filled in; the title is returned as stored, placeholders included.
        return Tuple.create(templateObject.getString(TITLE), MessageFormat.format(str, result.toArray()));
    }

    /**
     * @param templateNumber 模板编号
     * @return Tuple<String, String>
     * @Description 获取消息中心的标题和内容, 模板不需要传入业务单据Id
     **/
    public static Tuple<String, String> getMessageContextNoParam(String templateNumber) {
        // 组装
        DynamicObject dynamicObject = CommonRepository
                .queryDynamicObjectByNumber("msg_template", "", templateNumber);
        if (Objects.isNull(dynamicObject) || HRStringUtils.isEmpty(templateNumber)) {
            return Tuple.create("", "");
        }
        // 获取消息模板数据
        String msgTemplate = dynamicObject.getLocaleString("msgtemplate").getLocaleValue_zh_CN();
        LOG.info(MessageFormat.format("msgTemplate is: {0},templateNumber is {1}", msgTemplate, templateNumber));
        JSONObject templateObject = JSONObject.parseObject(msgTemplate);
        // No substitution happens here, so any {field} in the stored template stays in the
        // returned text.
        return Tuple.create(templateObject.getString(TITLE), templateObject.getString(CONTENT));
    }

    /**
     * @param templateNumber 模板编号
     * @param businessId     单据ID
     * @param paramMap       额外自定义信息
     * @return 消息内容
     */
    public static Tuple<String, String> getMessageContext(String templateNumber, Long businessId,
                                                          Map<String, String> paramMap) {
        // 组装
        DynamicObject dynamicObject = CommonRepository
                .queryDynamicObjectByNumber("msg_template", "", templateNumber);
        if (Objects.isNull(dynamicObject) || HRStringUtils.isEmpty(templateNumber)) {
            return Tuple.create("", "");
        }
        // 获取消息模板数据
        String msgTemplate = dynamicObject.getLocaleString("msgtemplate").getLocaleValue_zh_CN();
        LOG.info(MessageFormat.format("msgTemplate is: {0},templateNumber is {1},applybill is {2}", msgTemplate,
                templateNumber, businessId));
        // 获取配置的业务数据
        DynamicObject msgEntity = dynamicObject.getDynamicObject("msgentity");
        String dentityid = msgEntity.getString("id");
        // 查询业务单据
        DynamicObject businessDynamicObject = CommonRepository
                .queryDynamicObjectByPk(dentityid, "", businessId);
        List<String> params = new ArrayList<>();
        JSONObject templateObject = JSONObject.parseObject(msgTemplate);

        String str = parseMsgTemplate(templateObject.getString(CONTENT), params);
        // 参数内容变更
        List<String> result = changeParams(paramMap, businessDynamicObject, params);
        // 标题的占位符从0重新编号，需单独的参数列表
        List<String> titleParams = new ArrayList<>();
        String title = parseMsgTemplate(templateObject.getString(TITLE), titleParams);
        // Title values go through the same rules as content, so a field the entity lacks is taken
        // from paramMap here as well.
        List<String> titleRes = changeParams(paramMap, businessDynamicObject, titleParams);
        return Tuple.create(MessageFormat.format(title, titleRes.toArray()), MessageFormat.format(str, result.toArray()));
    }

    /**
     * Works like the loop in the two-argument getMessageContext but without absenum handling. A
     * field the resolved object's type declares is read from the object, with timestamps formatted
     * as yyyy-MM-dd, and any other field is looked up in paramMap and becomes an empty string when
     * absent. For example, {sca.remark} with remark not on the entity and paramMap {remark:
     * "late"} gives "late".
     */
    private static List<String> changeParams(Map<String, String> paramMap, DynamicObject businessDynamicObject,
                                             List<String> params) {
        List<String> result = new ArrayList<>();
        for (String param : params) {
            String[] split = param.split("\\.");
            DynamicObject object = getDynamicObject(split, businessDynamicObject, 1);
            String strId = split[split.length - 1];
            // paramMap is not consulted when the path cannot be resolved; the segment name is
            // inserted instead.
            if (Objects.isNull(object)) {
                result.add(strId);
                continue;
            }
            String string = "";
            // 数据对象有对应属性时直接取值，否则取额外参数
            if (object.getDataEntityType().getProperties().containsKey(strId)) {
                if (object.get(strId) != null && Timestamp.class.equals(object.get(strId).getClass())) {
                    string = HRDateTimeUtils.format(object.getDate(strId), FMT_DATE);
                } else {
                    string = object.getString(strId);
                }
            } else {
                string = HRStringUtils.cnulls(paramMap.get(strId),"");
            }
            result.add(string);
        }
        return result;
    }

    /**
     * Walks split[index] through split[length-2] as nested object fields and returns the holder of
     * the last segment. For "sca.person.name" it reads person from the bill and returns that
     * object, and for "sca.number" or "number" it returns the bill itself. A null at any step is
     * returned as null.
     */
    private static DynamicObject getDynamicObject(String[] split, DynamicObject dynamicObject, int index) {
        if (index < split.length - 1 && dynamicObject != null) {
            DynamicObject childObject = dynamicObject.getDynamicObject(split[index]);
            return getDynamicObject(split, childObject, index + 1);
        } else {
            return dynamicObject;
        }
    }

    /**
     * 解析消息模板，把 {字段路径} 替换为 {序号}，并收集字段路径
     *
     * @param msgTemplate 模板文本
     * @param params      收集到的字段路径
     * @return 替换后的模板
     */
    private static String parseMsgTemplate(String msgTemplate, List<String> params) {
        if (HRStringUtils.isEmpty(msgTemplate)) {
            return "";
        }
        String result = msgTemplate;
        // Each '{' starts a segment, and the text before that segment's first '}' is the path; a
        // segment without a '}' makes substring throw. Example: "Hi {a.name}, due {a.date}" gives
        // params [a.name, a.date] and "Hi {0}, due {1}".
        String[] split = msgTemplate.split("\\{");
        if (split.length <= 1) {
            return result;
        }
        for (int i = 1; i < split.length; i++) {
            String s = split[i];
            params.add(s.substring(0, s.indexOf('}')));
            // replace rewrites every occurrence, so a placeholder repeated as {x} and {x} becomes
            // {0} both times, and the second pass still adds x to params as an unused entry at
            // index 1.
            result = result.replace('{' + s.substring(0, s.indexOf('}')) + '}', '{' + String.valueOf(i - 1) + '}');
        }
        return result;
    }
}
