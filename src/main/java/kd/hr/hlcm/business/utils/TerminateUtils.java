/*
 * Builds the show parameters for the modal terminate-confirmation page. The prompt, the bill to
 * terminate, the activity and the calling form are packed into custom params that the page reads
 * back by key. One shared instance is exposed through getInstance, and it holds no state.
 */
package kd.hr.hlcm.business.utils;

import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 终止流程工具
 */
public class TerminateUtils {

    /** 终止流程确认页面 */
    public static final String CONFIRM_TERMINATE_FORM_ID = "hlcm_confirmterminate";

    private static final TerminateUtils TERMINATE_UTILS = new TerminateUtils();

    private TerminateUtils() {
    }

    public static TerminateUtils getInstance() {
        return TERMINATE_UTILS;
    }

    /**
     * 终止流程确认页面的打开参数
     *
     * @param tip 页面提示
     * @param signBillId 要终止的签署申请单 id
     * @param activityId 当前活动 id
     * @param formId 发起终止的单据/列表标识
     */
    public FormShowParameter returnOperationPage(String tip, Object signBillId, long activityId, String formId) {
        // The selected-rows value is a JSON array, so the page reads a list of ids. Here the list
        // always holds exactly one element.
        JSONArray terminateIds = new JSONArray();
        terminateIds.add(signBillId);
        // An initial capacity of 4 matches the four keys put below.
        Map<String, Object> params = new HashMap<>(4);
        params.put("tip", tip);
        // This key comes from ContractSignUtils, so the confirmation page and this builder have to
        // agree on that constant.
        params.put(ContractSignUtils.TAG_TERMINATE_SELECTEDROWS, terminateIds);
        params.put("activityId", activityId);
        params.put("billFormId", formId);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(CONFIRM_TERMINATE_FORM_ID);
        // The page is opened as a modal.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParams(params);
        return formShowParameter;
    }
}
