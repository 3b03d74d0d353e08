/*
 * Exposes labor-contract microservice entry points. Each method logs its input, checks parameters
 * and hands off to a domain service singleton. queryContracts, reviseVersion, generateContract and
 * quitInvalidContract catch exceptions and report them in a result map under a success flag and a
 * message key. quitInvalidContract and reviseVersion each open a new transaction, mark it for
 * rollback on any exception, and close it in finally. Message consumption decodes the payload,
 * resolves a person id through a remote hpfs call, records the hire, and then marks the message
 * consumed. Two static type maps list the keys and value types that assertParamType accepts.
 */
package kd.hr.hlcm.mservice;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.Assert;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.message.IHRMsgTplService;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.revise.IReviseVersionService;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.prewarn.SyncStartStatusService;
import kd.hr.hlcm.common.utils.CommonUtils;
import kd.hr.hlcm.mservice.api.IHLCMService;

public class HLCMService implements IHLCMService, IHRMsgTplService {

    private static final Log logger = LogFactory.getLog(HLCMService.class);
    private static final String SUCCESS = "success";
    private static final String ERROR_MSG = "errorMsg";
    private static final String MSG = "msg";

    /**
     * Key whitelist for queryContracts filters: id-like keys must hold Long arrays and text keys
     * String arrays, and any key not listed here fails assertParamType.
     */
    private static final Map<String, Class> QUERY_CONTRACTS_TYPE_MAP =
        Maps.newHashMapWithExpectedSize(16);
    /**
     * Key whitelist for each reviseVersion entry: every value is a single Long, including boid, so
     * an entry carrying a key such as name is rejected.
     */
    private static final Map<String, Class> REVISE_INFOS_TYPE_MAP =
        Maps.newHashMapWithExpectedSize(8);

    static {
        QUERY_CONTRACTS_TYPE_MAP.put("ermanorg", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("adminororg", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("ermanperorg", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("ermanfile", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("signedcompany", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("department", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("position", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("stdposition", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("job", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("actualsigncompany", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("name", String[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("empnumber", String[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("contractstatus", String[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("signway", String[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("protocoltype", String[].class);

        REVISE_INFOS_TYPE_MAP.put("boid", Long.class);
        REVISE_INFOS_TYPE_MAP.put("ermanorg", Long.class);
        REVISE_INFOS_TYPE_MAP.put("adminororg", Long.class);
        REVISE_INFOS_TYPE_MAP.put("ermanperorg", Long.class);
        REVISE_INFOS_TYPE_MAP.put("signedcompany", Long.class);
        REVISE_INFOS_TYPE_MAP.put("department", Long.class);
        REVISE_INFOS_TYPE_MAP.put("position", Long.class);
        REVISE_INFOS_TYPE_MAP.put("stdposition", Long.class);
        REVISE_INFOS_TYPE_MAP.put("job", Long.class);
    }

    @Override
    public HRMServiceResult consumerSaveMsg(DynamicObject dynamicObject) {
        logger.info("hiredperson-consumer:{}", dynamicObject);
        this.saveHiredPerson(dynamicObject);

        this.updateMsgCenterStatus(dynamicObject);
        return null;
    }

    /**
     * The msgcontent field holds a Base64-serialized object; its string form is parsed into a map
     * that must carry recordId. When no change record is found, the person id 0 is still passed on
     * to saveHirePerson.
     */
    private void saveHiredPerson(DynamicObject dynamicObject) {
        // 获取消息消费中心内容
        String msgcontent = SerializationUtils.deSerializeFromBase64(dynamicObject.getString("msgcontent")).toString();
        Map<String, Object> map = CommonUtils.getStringToMap(msgcontent);
        // 获取员工id
        Long personId = this.getPersonIdFromRecord(map);
        SyncStartStatusService.getInstance().saveHirePerson(personId);
    }

    /**
     * 标记该消息为消费成功
     *
     * @param dynamicObject 租户消息实体
     */
    private void updateMsgCenterStatus(DynamicObject dynamicObject) {
        // msgcenterbo and msgsubno identify the consumed message, and handleStatus "1" is the
        // value sent to record it as consumed successfully.
        long msgcenterboId = dynamicObject.getLong("msgcenterbo");
        String msgsubno = dynamicObject.getString("msgsubno");
        Map<String, Object> param = new HashMap(3);
        param.put("msgCenterId", msgcenterboId);
        param.put("msgSubNo", msgsubno);
        param.put("handleStatus", "1");
        // The remote status update is invoked with transactions not supported, so it does not take
        // part in any transaction the caller has open.
        try (TXHandle txHandle = TX.notSupported()) {
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSMsgService", "updateConsumeMsgInfo", new Object[]{param});
        }
    }

    @Override
    public Map<String, Object> quitInvalidContract(Map<String, Object> quitInfo) {
        logger.info("quitInvalidContract param|{}", JSON.toJSONString(quitInfo));
        Map<String, Object> result = new LinkedHashMap<>();
        // A separate new transaction holds the contract invalidation. It is closed in finally
        // after either return path.
        TXHandle txHandle = TX.requiresNew();
        try {
            Object personIdObj = quitInfo.get("person_id");
            Assert.notNull(personIdObj);
            Assert.isTrue(personIdObj instanceof Long);
            Long personId = (Long) personIdObj;
            Object contractEndDateObj = quitInfo.get("contractenddate");
            Assert.notNull(contractEndDateObj);
            Assert.isTrue(contractEndDateObj instanceof Date);
            Date contractEndDate = (Date) contractEndDateObj;
            IContractHisModel.getInstance().invalidContract(personId, contractEndDate);
            result.put(SUCCESS, Boolean.TRUE);
            result.put(MSG, "");
            logger.info("quitInvalidContract result|{}", JSON.toJSONString(result));
            return result;
        } catch (Exception exp) {
            // mark rollback
            logger.error("quitInvalidContract error.", exp);
            // Marking rollback before the close in finally discards any invalidation work already
            // done in this transaction.
            txHandle.markRollback();
            result.put(SUCCESS, Boolean.FALSE);
            result.put(MSG, exp.getMessage());
            return result;
        } finally {
            txHandle.close();
        }
    }

    /**
     * 根据发送的id查询
     *
     * @param map 参数
     * @return 返回负责查询personId
     */
    private Long getPersonIdFromRecord(Map<String, Object> map) {
        // Expects the hpfs reply shaped as success, errorMsg and data, where data.data is a list
        // of change records. The person id is read from the first record's hrpi_person.boid.
        Long recordId = HRJSONUtils.getLongValOfCustomParam(map.get("recordId"));
        logger.info("call rpc hpfs IHPFSPersonChgService.getChgInfoByRecordId param|{}", recordId);
        Map<String, Object> res = (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs",
            "IHPFSPersonChgService", "getChgInfoByRecordId", new Object[]{recordId});
        boolean success = (Boolean) res.get("success");
        if (!success) {
            throw new KDBizException((String) res.get("errorMsg"));
        }
        Map<String, Object> chgInfo = (Map<String, Object>) res.get("data");

        List<Map<String, Object>> chgRecords = (List) chgInfo.get("data");
        // No change record yields 0L instead of null, and that 0 then flows into saveHirePerson.
        if (chgRecords.isEmpty()) {
            return 0L;
        }
        Map<String, Object> chgRecord = chgRecords.get(0);
        Map<String, Object> hrpiPerson = (Map) chgRecord.get("hrpi_person");
        return HRJSONUtils.getLongValOfCustomParam(hrpiPerson.get("boid"));
    }

    @Override
    public Map<String, Object> queryContracts(Map<String, Object> filters) {
        logger.info("param filters|{}", JSON.toJSONString(filters));
        Map<String, Object> result = Maps.newLinkedHashMapWithExpectedSize(3);
        try {
            //参数检验和转换
            assertParamType(filters, QUERY_CONTRACTS_TYPE_MAP);
            List<Map<String, Object>> contracts = IReviseVersionService.getInstance().queryContracts(filters);
            result.put(SUCCESS, Boolean.TRUE);
            result.put(ERROR_MSG, "");
            result.put("contracts", contracts);
        } catch (Exception exp) {
            logger.error("queryContracts error", exp);
            result.put(SUCCESS, Boolean.FALSE);
            result.put(ERROR_MSG, exp.getMessage());
            result.put("contracts", new ArrayList(0));
        }
        logger.info("queryContracts result|{}", JSON.toJSONString(result));
        return result;
    }

    @Override
    public Map<String, Object> reviseVersion(List<Map<String, Object>> reviseInfos) {
        logger.info("param reviseInfos|{}", JSON.toJSONString(reviseInfos));
        Map<String, Object> result = Maps.newLinkedHashMapWithExpectedSize(3);
        TXHandle txHandle = TX.requiresNew();
        try {
            reviseInfos.forEach(reviseInfo -> {
                //参数校验和转换
                assertParamType(reviseInfo, REVISE_INFOS_TYPE_MAP);
            });
            IReviseVersionService.getInstance().reviseVersion(reviseInfos);
            result.put(SUCCESS, Boolean.TRUE);
            result.put(ERROR_MSG, "");
        } catch (IllegalArgumentException exp) {
            // Rolls back revisions made so far in the new transaction.
            txHandle.markRollback();
            logger.error("param error,", exp);
            result.put(SUCCESS, Boolean.FALSE);
            result.put(ERROR_MSG, exp.getMessage());
        } catch (Exception exp) {
            txHandle.markRollback();
            logger.error("reviseVersion error,", exp);
            result.put(SUCCESS, Boolean.FALSE);
            result.put(ERROR_MSG, exp.getMessage());
        } finally {
            txHandle.close();
        }
        logger.info("reviseVersion result|{}", JSON.toJSONString(result));
        return result;
    }

    @Override
    public Map<String, Object> generateContract(List<DynamicObject> dynamicObjects) {
        Map<String, Object> resultMap = new HashMap<>();
        try {
            IContractHisModel.getInstance().hisVersionChange(dynamicObjects.toArray(new DynamicObject[]{}));
            resultMap.put(SUCCESS, Boolean.TRUE);
            resultMap.put(ERROR_MSG, "generateContract success");
            return resultMap;
        } catch (Exception ex) {
            logger.error("GenerateContractService_generateContract_error", ex);
            resultMap.put(SUCCESS, Boolean.FALSE);
            resultMap.put(ERROR_MSG, ex.getMessage());
            return resultMap;
        }
    }

    /**
     * 业务终止
     *
     * @param abandonInfo 终止参数
     */
    @Override
    public void abandonSignProcess(Map<String, Object> abandonInfo) {
        // The unchecked casts fail with ClassCastException if personIds or protocolTypes is not a
        // List, or terminateCauseId is not a Long. Element types inside the lists are not checked.
        logger.info("abandonSignProcess param|{}", JSON.toJSONString(abandonInfo));
        List<Long> personIds = (List<Long>) abandonInfo.get("personIds");
        Long terminateCauseId = (Long) abandonInfo.get("terminateCauseId");
        List<String> protocolTypes = (List<String>) abandonInfo.get("protocolTypes");
        // 入参校验
        Assert.isTrue(!CollectionUtils.isEmpty(personIds), "param personIds is null or empty");
        Assert.isTrue(!CollectionUtils.isEmpty(protocolTypes), "param protocolTypes is null or empty");
        Assert.isTrue(terminateCauseId != null && terminateCauseId != 0, "param abandonReasonId is null or 0");
        // The termination cause must exist as a hlcm_terminatercause record with that id before
        // the sign process is abandoned.
        boolean terminateCauseExist = HLCMCommonRepository
            .exist("hlcm_terminatercause", new QFilter[]{new QFilter("id", "=", terminateCauseId)});
        Assert.isTrue(terminateCauseExist, "terminateCauseId is not exist");
        ISignManageService.getInstance().abandonSignProcess(personIds, protocolTypes, terminateCauseId);
    }

    /**
     * 重新生成 合同
     *
     * @param signBillId         合同单据ID
     * @param index              若合同是多页面合同， 则需使用 index 指定 指定合同index
     * @param isAlterFileName    是否修改文件名称
     * @param isToPdf            是否Pdf格式
     * @return 生成的合同文件信息
     */
    @Override
    public Map<String, String> replaceKeywordGenFile(Long signBillId, int index, boolean isAlterFileName, boolean isToPdf) {
        // Loads the apply bill with a null field selection.
        DynamicObject signBill = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase", null, signBillId);
        Assert.notNull(signBill, "can not find  signBill id=" + signBillId);
        DynamicObjectCollection entryEntityCollection = signBill.getDynamicObjectCollection("entryentity");
        int size = entryEntityCollection.size();
        // The index must be below the entry count; with 2 entries, index 0 or 1 passes and 2
        // fails.
        Assert.isTrue(index < size, "index must < " + size);
        return ISignManageService.getInstance().replaceKeywordGenFile(signBill,
                entryEntityCollection.get(index), isAlterFileName, isToPdf);
    }


    /**
     * 函数说明：验证对应的参数类型
     *
     * @param params  请求参数
     * @param typeMap 传入类型
     */
    private void assertParamType(Map<String, Object> params, Map<String, Class> typeMap) {
        // An empty params map fails, and every key must appear in typeMap. Null values pass
        // whatever their key, while non-null values must be instances of the mapped class. For
        // example, ermanorg given a Long[] passes, but a bare Long fails.
        Set<String> paramEntries = typeMap.keySet();
        Assert.isTrue(!CollectionUtils.isEmpty(params), "param is empty");
        params.forEach((paramName, paramValue) -> {
            Assert.isTrue(paramEntries.contains(paramName),
                    String.format(Locale.ROOT, "illegal argument %s", paramName));
            if (Objects.nonNull(paramValue)) {
                Class type = typeMap.get(paramName);
                Assert.isTrue(type.isInstance(paramValue), String.format(Locale.ROOT, "argument %s must be %s", paramName, type.toGenericString()));
            }
        });
    }
}
