/*
 * Builds the set of buttons a signing list page shows for one activity and wraps it in a response
 * map with message, success flag, data and code. The activity is read first, then its sign
 * application. A result holding the activity id, target page and a button list is prepared with
 * the two default buttons. The request then either returns early or falls through to a per-tab
 * step that adds or removes buttons on that same list. Codes are 300 for a result with data, 301
 * for a missing activity or an excluded tab, and 302 when any exception is caught.
 */
package kd.hr.hlcm.business.domian.sharecenter.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.domian.sharecenter.ButtonVisibleService;
import kd.hr.hlcm.business.utils.SignListPermissionUtils;
import kd.hr.hlcm.common.enums.ActivityListEnum;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.hr.hlcm.common.enums.ButtonEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.ProcessStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 *
 * 按钮服务接口实现
 *
 */
public class ButtonVisibleServiceImpl implements ButtonVisibleService {

    private static final Log LOGGER = LogFactory.getLog(ButtonVisibleServiceImpl.class);

    /**
     * Keys of every button map built by setBtnMap; removeBtn matches buttons only on the BTN_KEY
     * entry.
     */
    private static final String BTN_KEY = "btnkey";
    private static final String BTN_NAME = "btnname";
    private static final String OP_KEY = "opkey";

    @Override
    public Map<String, Object> buttonVisible(Map<String, Object> paramMap) {
        LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.begin={}", paramMap);
        try {
            Object activityId = paramMap.get("activityId");
            // Only signapply, processstatus and activity.id are loaded; the sign application id
            // and the tab lookup below depend on these fields.
            DynamicObject activityDy = CommonRepository.queryDynamicObjectByPk("hlcm_activity", "signapply,processstatus,activity.id", activityId);
            LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.activity={}", activityDy);
            // A missing activity yields code 301 with empty data, so no buttons at all, not even
            // the defaults.
            if(HRObjectUtils.isEmpty(activityDy)) {
                return resultMap("activity.instance.do.not.exit", new HashMap<>(), Boolean.TRUE, "301");
            }
            HRBaseServiceHelper signServiceHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
            DynamicObject signDy = signServiceHelper.loadSingle(activityDy.getLong("signapply.id"));
            String handleStatus = signDy.getString("handlestatus");
            String listFormId = String.valueOf(paramMap.get("activityNumber"));
            // Capacity 2 fits the two default buttons; the list grows when tab-specific buttons
            // are added.
            List<Map<String, String>> btnList = new ArrayList<>(2);
            setDefaultBtn(btnList);
            // resultData stores this list by reference, so buttons added or removed in the switch
            // below still reach the returned data; the steps must keep mutating this same list.
            Map<String, Object> resultMap = resultData(activityId, listFormId, btnList);
            // 流程结束时只返回默认按钮
            if(HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey())) {
                return resultMap("success", resultMap, Boolean.TRUE, "300");
            }
            // 终止、归档页签不处理
            List<String> excludeForm = Arrays.asList(SignTabEnum.P_STOP.getSourceListFormId(), SignTabEnum.P_ARCHIVE.getSourceListFormId(),SignTabEnum.E_STOP.getSourceListFormId(), SignTabEnum.E_ARCHIVE.getSourceListFormId());
            // This check runs after the default result is built, yet an excluded tab returns code
            // 301 with an empty data map, so it gets no default buttons.
            if(excludeForm.contains(listFormId)) {
                LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.excludeForm.listFormId={}", listFormId);
                return resultMap("do not in search range", new HashMap<>(), Boolean.TRUE, "301");
            }
            // 各页签处理
            SignTabEnum signEnum = SignTabEnum.getTabEnumByActivity(activityDy.getLong("activity.id"));
            String processStatus = activityDy.getString("processstatus");
            switch (signEnum) {
                case P_BEGIN:
                    // Buttons are added first and then pruned: on the begin list form, beginsign
                    // is added, and is removed below unless the status allows starting and the
                    // user holds begin permission.
                    btnList = stopButtonVisible(btnList, signDy, listFormId, processStatus);
                    ActivityStatusEnum activityStatusEnum = ISignManageService.getInstance().getActivityStatusEnum(signDy);
                    boolean beginSignVisible = ISignManageService.getInstance().isAbleBeginSign(activityStatusEnum) && SignListPermissionUtils.checkBeginSignPermission(listFormId);
                    if(!beginSignVisible) {
                        removeBtn(btnList, "beginsign");
                    }
                    break;
                case P_CHECK:
                    // Archive is added only when processstatus is pending and the user holds
                    // archive permission for this list form.
                    boolean archiveVisible = HRStringUtils.equals(processStatus, ProcessStatusEnum.PENDING.getValue()) && SignListPermissionUtils.checkArchiveSignPermission(listFormId);
                    if(archiveVisible) {
                        Map<String, String> archiveMap = setBtnMap("archive");
                        btnList.add(archiveMap);
                    }
                    break;
                case P_COMP:
                    // The returned list is ignored here because stopButtonVisible adds to the list
                    // it was given; compsign is then kept only for a pending process with comp
                    // permission.
                    stopButtonVisible(btnList, signDy, listFormId, processStatus);
                    boolean compSignVisible = HRStringUtils.equals(processStatus, ProcessStatusEnum.PENDING.getValue()) && SignListPermissionUtils.checkCompSignPermission(listFormId);
                    if(!compSignVisible) {
                        removeBtn(btnList, "compsign");
                    }
                    break;
                default:
                    break;
            }
            // Tabs outside the three cases fall through here and return just the default buttons
            // with code 300.
            return resultMap("success", resultMap, Boolean.TRUE, "300");
        } catch (Exception exe) {
            // Any exception in the block, from a lookup or a permission check, is logged and
            // answered with code 302 and empty data.
            LOGGER.error("ButtonVisibleServiceImpl.buttonVisible.error", exe);
            return resultMap("fail", new HashMap<>(), Boolean.FALSE, "302");
        }
    }

    /**
     * 返回结果
     * @param msg        : 显示消息
     * @param dataMap    : 返回结果集
     * @param isSuccess  : 是否成功
     * @param code       : 响应码
     * @return           : 响应
     */
    private Map<String, Object> resultMap(String msg, Map<String, Object> dataMap, Boolean isSuccess, String code) {
        Map<String, Object> resultMap = new HashMap<>(4);
        resultMap.put("message", msg);
        resultMap.put("success", isSuccess);
        resultMap.put("data", dataMap);
        resultMap.put("code", code);
        return resultMap;
    }

    /**
     * 结果数据
     * @param activityId : 活动ID
     * @param listFormId : 列表页签ID
     * @param btnList    : 按钮信息
     * @return           : 结果集
     */
    private Map<String, Object> resultData(Object activityId, String listFormId, List<Map<String, String>> btnList) {
        Map<String, Object> resultMap = new HashMap<>(4);
        resultMap.put("activityId", activityId);
        // The showform page is looked up from the list form id, so it follows the requested list
        // rather than the activity's tab.
        resultMap.put("showform", ActivityListEnum.getPageByKey(listFormId));
        resultMap.put("buttons", btnList);
        return resultMap;
    }

    /**
     * 初始化按钮信息
     * @param btnList      : 按钮信息
     * @param signDy       : 签约申请
     * @param listFormId   : 列表页签
     * @param processStatus: 流程状态
     * @return             : 按钮信息
     */
    private List<Map<String, String>> stopButtonVisible(List<Map<String, String>> btnList, DynamicObject signDy, String listFormId, String processStatus) {
        // The tab's main button is added only when the sign application is not at process end, and
        // only when listFormId names that tab's own list form.
        String handleStatus = signDy.getString("handlestatus");
        boolean isProcessEnd = HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey());
        if (!isProcessEnd) {
            if(HRStringUtils.equals(SignTabEnum.P_BEGIN.getSourceListFormId(), listFormId)) {
                Map<String, String> beginMap = setBtnMap("beginsign");
                btnList.add(beginMap);
            }
            if(HRStringUtils.equals(SignTabEnum.P_COMP.getSourceListFormId(), listFormId)) {
                Map<String, String> compMap = setBtnMap("compsign");
                btnList.add(compMap);
            }
        }
        // Stopsign needs all three conditions: not process end, processstatus not processed, and
        // stop permission. For example, a pending process with permission gets stopsign; a
        // processed one never does.
        boolean isProcessed = HRStringUtils.equals(processStatus, ProcessStatusEnum.PROCESSED.getValue());
        boolean hasStopPermission = SignListPermissionUtils.checkStopSignPermission(listFormId);
        if (!isProcessEnd && !isProcessed && hasStopPermission) {
            Map<String, String> stopMap = setBtnMap("stopsign");
            btnList.add(stopMap);
        }
        return btnList;
    }

    /**
     * 移除指定按钮
     * @param btnList    : 按钮信息
     * @param btnKey     : 按钮标识
     */
    private void removeBtn(List<Map<String, String>> btnList, String btnKey) {
        // Removing through the iterator avoids a ConcurrentModificationException, and the loop
        // removes every entry with the key, duplicates included.
        Iterator<Map<String, String>> iterator = btnList.iterator();
        while (iterator.hasNext()) {
            Map<String, String> btn = iterator.next();
            if(HRStringUtils.equals(btnKey, btn.get(BTN_KEY))) {
                iterator.remove();
            }
        }
    }

    /**
     * 设置按钮属性
     * @param btnKey   : 按钮标识
     * @return         : 按钮属性
     */
    private Map<String, String> setBtnMap(String btnKey) {
        Map<String, String> btnMap = new HashMap<>(4);
        btnMap.put(BTN_KEY, btnKey);
        // The display name and operation key are both looked up in ButtonEnum from the same button
        // key.
        btnMap.put(BTN_NAME, ButtonEnum.getValueByKey(btnKey));
        btnMap.put(OP_KEY, ButtonEnum.getOpKeyByCombKey(btnKey));
        return btnMap;
    }

    /**
     * 设置默认按钮
     * @param btnList  : 按钮列表
     */
    private void setDefaultBtn(List<Map<String, String>> btnList) {
        // The defaults are always the first two entries, signout then tblrefresh, before any tab
        // button is appended.
        Map<String, String> exitMap = setBtnMap("signout");
        Map<String, String> refreshMap = setBtnMap("tblrefresh");
        btnList.add(exitMap);
        btnList.add(refreshMap);
    }


}
