/*
 * Runs the contract signing workflow for sign bills stored as hlcm_contractapplybase: begin,
 * employee and company signing, completion, confirm-archive, cancel and abandon, plus export heads
 * and rows for pre-validation reports. The batch entry points load bills by id and call a handler
 * for each bill. A handler returns an error message instead of throwing, and the batch collects
 * those messages keyed by bill id. Signing steps set the bill's status fields, write the process
 * status of the matching hlcm_activity row, and pass the task on through ISignActivity. Contract
 * documents are built by replacing template keywords. When several entries need one, the work runs
 * in parallel on a shared pool. After e-signing, the signed PDFs are downloaded, stored in the
 * attachment file service and written back as attachments. archiveAfterTransaction reloads
 * archived bills and runs the history, attachment, pre-warning and labor-relation follow-ups.
 */
package kd.hr.hlcm.business.domian.service.signmgt.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.base.utils.msg.MultiLangEnumBridge;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.HtmlAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.Assert;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.FileNameUtils;
import kd.bos.util.HttpClientUtils;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.econtract.HRWordUtils;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractApplyRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;
import kd.hr.hlcm.business.domian.service.hbpm.IHbpmService;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;
import kd.hr.hlcm.business.domian.service.message.ISendMessageService;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.prewarn.SyncStartStatusService;
import kd.hr.hlcm.business.service.PersonService;
import kd.hr.hlcm.business.utils.AttachmentUtils;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.business.utils.HLCMExceptionUtils;
import kd.hr.hlcm.business.utils.OperationLogUtils;
import kd.hr.hlcm.business.utils.ProxyUtils;
import kd.hr.hlcm.business.utils.SignListPermissionUtils;
import kd.hr.hlcm.common.enums.ActivityProcessStatusEnum;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.hr.hlcm.common.enums.AuditStatusEnum;
import kd.hr.hlcm.common.enums.BillStatusEnum;
import kd.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.enums.ProcessStatusEnum;
import kd.hr.hlcm.common.enums.SignStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;

public class SignManageServiceImpl implements ISignManageService {

    private static final Log LOGGER = LogFactory.getLog(SignManageServiceImpl.class);

    /**
     * Static pool shared by every instance of this service. batchReplaceKeywordGenContract uses it
     * when more than one template entry needs a document; a single entry runs on the calling
     * thread instead.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool(
        SignManageServiceImpl.class.getName() + ".batchReplaceKeywordGenContract", 5, 20);
    /**
     * These are the only two fields that updateCurrentActivityProcessStatus changes, so the
     * activity row is loaded with just them before it is saved back.
     */
    private static final String GET_ACTIVITY_SELECT_PROPERTIES = "processstatus,processtime";

    /**
     * 关键字匹配到多个值时的标识key
     */
    private static final String MUCH_FLAG = "muchflag";

    /**
     * Lookup set behind isAbleBeginSign. A null status is not in the set, so contains returns
     * false for it.
     */
    private static final Set<ActivityStatusEnum> ABLE_BEGIN_SIGN_ACTIVITY_STATUS_SET = Sets.newHashSet(
        ActivityStatusEnum.P_TO_LAUNCH, ActivityStatusEnum.E_TO_LAUNCH, ActivityStatusEnum.E_LUNCHED,
        ActivityStatusEnum.E_TO_CONFIRM, ActivityStatusEnum.E_CONFIRMED, ActivityStatusEnum.E_P_TO_SIGN,
        ActivityStatusEnum.E_P_SIGNED);

    /**
     * Form ids of the contract cancel and end apply forms. For these forms the export heads and
     * rows carry the bill number and contract number instead of the contract number and the
     * expected sign date.
     */
    private static final Set<String> contractApplyTypes =
        Sets.newHashSet("hlcm_contractapplycancel", "hlcm_contractapplyend");

    /**
     * Sent as the User-Agent header on each signed-file download in updateSignDocUrl.
     */
    private static final String USER_AGENT = "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)";

    /**
     * Builds the columns in display order. Each head object pairs a row-map key with a localized
     * title, and the key must match what setSignBillBaseExcelData or
     * setExcelDataForContractCancelAndStop puts into the row.
     */
    @Override
    public List<HRExportHeadObject> getSignBillBaseExcelHead(String formId) {

        List<HRExportHeadObject> headObjectList = new ArrayList<>();
        headObjectList.add(
            new HRExportHeadObject("empname", ResManager.loadKDString("姓名", "SignManageServiceImpl_2", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("empnumber",
            ResManager.loadKDString("工号", "SignManageServiceImpl_3", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("actualsigncompany",
            ResManager.loadKDString("实签单位", "SignManageServiceImpl_4", "hr-hlcm-business")));
        // Example: formId "hlcm_contractapplyend" yields empname, empnumber, actualsigncompany,
        // billno, contractnumber. Any other form id yields empname, empnumber, actualsigncompany,
        // contractnumber, signeddate.
        if (contractApplyTypes.contains(formId)) {
            headObjectList.add(new HRExportHeadObject("billno",
                ResManager.loadKDString("单据编号", "SignManageServiceImpl_10", "hr-hlcm-business")));
            headObjectList.add(
                new HRExportHeadObject("contractnumber", ResManager.loadKDString("合同编号", "SignManageServiceImpl_5",
                    "hr-hlcm-business")));
        } else {
            headObjectList.add(
                new HRExportHeadObject("contractnumber", ResManager.loadKDString("合同编号", "SignManageServiceImpl_5",
                    "hr-hlcm-business")));
            headObjectList.add(
                new HRExportHeadObject("signeddate", ResManager.loadKDString("预计签订日期", "SignManageServiceImpl_6",
                    "hr-hlcm-business")));
        }
        return headObjectList;
    }

    /**
     * Adds the activity name and status columns to the fresh list returned by the base method.
     * Their keys, activity.name and taskstatus, are the ones both pre-validate export methods fill
     * in.
     */
    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        List<HRExportHeadObject> headObjectList = getSignBillBaseExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("activity.name",
            ResManager.loadKDString("活动名称", "SignManageServiceImpl_7", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("taskstatus",
            ResManager.loadKDString("活动状态", "SignManageServiceImpl_8", "hr-hlcm-business")));
        return headObjectList;
    }

    /**
     * pkValues are sign bill ids. Each one goes through toString and Long.parseLong, so a value
     * that is not numeric throws NumberFormatException before anything is queried.
     */
    @Override
    public List<Map<String, Object>> applyBillPreValidateExportData(Object[] pkValues, Map<Object, String> errorMap,
        String formId) {

        // One row is built for each bill the query returns. The form id only decides which row
        // layout is used, matching getSignBillBaseExcelHead.
        DynamicObject[] signBills =
            CommonRepository.queryByIds("hlcm_contractapplybase", null, Arrays.stream(pkValues)
                .map(Object::toString).map(Long::parseLong).collect(Collectors.toList()));
        List<Map<String, Object>> exportDataList = Lists.newArrayListWithExpectedSize(signBills.length);
        for (DynamicObject signBill : signBills) {
            Map<String, Object> exportData = Maps.newHashMapWithExpectedSize(8);
            if (contractApplyTypes.contains(formId)) {
                // errorMap is read with the Long id from getLong. An error stored under another
                // key type, such as the String "123", does not match, and the row is marked legal.
                setExcelDataForContractCancelAndStop(exportData, signBill, errorMap.get(signBill.getLong("id")));
            } else {
                setSignBillBaseExcelData(exportData, signBill, errorMap.get(signBill.getLong("id")));
            }

            DynamicObject activityIns = signBill.getDynamicObject("activityins");
            if (!HRObjectUtils.isEmpty(activityIns)) {
                exportData.put("activity.name", activityIns.getString("activity.name"));
                // The status comes from handlestatus together with the instance's activity id and
                // task status. When no enum constant matches, taskstatus is stored as null.
                ActivityStatusEnum activityStatusEnum =
                    ActivityStatusEnum.getActivityStatusEnum(signBill.getString("handlestatus"),
                        activityIns.getLong("activity.id"), activityIns.getString("taskstatus"));
                exportData.put("taskstatus", activityStatusEnum != null ? activityStatusEnum.getBridge().loadKDString()
                    : null);
            }
            exportDataList.add(exportData);
        }
        return exportDataList;
    }

    /**
     * pkValues here are hlcm_activity ids, not bill ids. The error map is keyed by activity id,
     * while the row's base columns come from the sign bill the activity points to through
     * signapply.
     */
    @Override
    public List<Map<String, Object>> activityPreValidateExportData(Object[] pkValues, Map<Object, String> errorMap) {

        DynamicObject[] activities = CommonRepository.queryByIds("hlcm_activity",
            String.join(",", "activity", "activityins", "signapply", "processstatus"), Arrays.stream(pkValues)
                .map(Object::toString).map(Long::parseLong).collect(Collectors.toList()));

        // The list is sized from pkValues, but rows are added for each loaded activity only.
        List<Map<String, Object>> exportDataList = Lists.newArrayListWithExpectedSize(pkValues.length);
        for (DynamicObject activity : activities) {
            Map<String, Object> exportData = Maps.newHashMapWithExpectedSize(8);
            DynamicObject signBill = activity.getDynamicObject("signapply");
            // This always uses the sign-bill layout, so a row here never gets a billno column.
            setSignBillBaseExcelData(exportData, signBill, errorMap.get(activity.getLong("id")));

            DynamicObject activityIns = activity.getDynamicObject("activityins");
            if (!HRObjectUtils.isEmpty(activityIns)) {
                exportData.put("activity.name", activityIns.getString("activity.name"));
                // Unlike the apply-bill export, this status text comes from the activity's
                // processstatus through getActivityProcessStatusEnum. The Optional chain yields
                // null when no enum matches.
                exportData.put("taskstatus",
                    Optional.ofNullable(getActivityProcessStatusEnum(activity)).map(ActivityProcessStatusEnum::getDesc)
                        .map(MultiLangEnumBridge::loadKDString).orElse(null));
            }

            exportDataList.add(exportData);
        }
        return exportDataList;
    }

    /**
     * Bills are visited by walking the next-activity map. A loaded bill missing from that map gets
     * neither a handler call nor an error entry.
     */
    @Override
    public Map<Long, String> batchBeginSign(List<Long> ids) {
        LOGGER.info("batch begin sign ids:{}", ids);
        // key is signBill id，value is error message
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
        DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null, ids);
        Map<DynamicObject, DynamicObject> nextActivityMap =
            ISignActivity.getInstance().getNextActivityMap(signBills);
        // beginSignHandler opens its own transaction for each bill, so a failure rolls back only
        // that bill. Its message is recorded, and an empty result means success.
        nextActivityMap.forEach((signBill, nextActivity) -> {
            String result = beginSignHandler(signBill, nextActivity);
            if (HRStringUtils.isNotEmpty(result)) {
                resultMap.put(signBill.getLong("id"), result);
            }
        });
        LOGGER.info("batch begin sign end");
        return resultMap;
    }

    /**
     * The next activity may be empty here. completeSignHandler then sees a null form id, treats it
     * as "not paper check" and archives the bill.
     */
    @Override
    public Map<Long, String> batchCompleteSign(List<Long> ids) {
        LOGGER.info("batch complete sign ids:{}", ids);
        // key is signBill id，value is error message
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
        DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null, ids);
        Map<DynamicObject, DynamicObject> nextActivityMap =
            ISignActivity.getInstance().getNextActivityMap(signBills);

        // Same per-bill pattern as batchBeginSign: each handler call runs its own transaction and
        // returns a message on failure.
        nextActivityMap.forEach((signBill, nextActivity) -> {
            String result = completeSignHandler(signBill, nextActivity);
            if (HRStringUtils.isNotEmpty(result)) {
                resultMap.put(signBill.getLong("id"), result);
            }
        });
        LOGGER.info("batch complete sign end");
        return resultMap;
    }

    /**
     * No next-activity lookup is needed here, because confirming the archive always ends in
     * archiveUpdateSignBill.
     */
    @Override
    public Map<Long, String> batchConfirmArchive(List<Long> ids) {
        LOGGER.info("batch conform archive ids:{}", ids);
        // key is signBill id，value is error message
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
        DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null, ids);

        for (DynamicObject signBill : signBills) {
            String result = confirmArchiveHandler(signBill);
            if (HRStringUtils.isNotEmpty(result)) {
                resultMap.put(signBill.getLong("id"), result);
            }
        }

        LOGGER.info("batch confirm archive end");
        return resultMap;
    }

    /**
     * The status is computed twice per bill, once to filter and once as the value. Bills with a
     * null status are dropped first because Collectors.toMap throws on null values. Two bills with
     * the same id throw IllegalStateException.
     */
    @Override
    public Map<Long, ActivityStatusEnum> getActivityStatusEnumMap(DynamicObject[] signBills) {
        return Arrays.stream(signBills).filter(signBill -> getActivityStatusEnum(signBill) != null).collect(
            Collectors.toMap(signBill -> signBill.getLong("id"), this::getActivityStatusEnum));
    }

    /**
     * With no activity instance, both the activity id and the task status are null, and the enum
     * is decided from handlestatus alone.
     */
    @Override
    public ActivityStatusEnum getActivityStatusEnum(DynamicObject signBill) {

        DynamicObject activityIns = signBill.getDynamicObject("activityins");
        Long activityId = !HRObjectUtils.isEmpty(activityIns) ? activityIns.getLong("activity.id") : null;
        String taskStatus = !HRObjectUtils.isEmpty(activityIns) ? activityIns.getString("taskstatus") : null;
        return ActivityStatusEnum.getActivityStatusEnum(signBill.getString("handlestatus"), activityId, taskStatus);
    }

    /**
     * The map is keyed by the sign bill id (signapply.id), not the activity id. Two activity rows
     * that point at the same bill make toMap throw IllegalStateException.
     */
    @Override
    public Map<Long, ActivityProcessStatusEnum> getActivityProcessStatusEnumMap(DynamicObject[] activities) {
        return Arrays.stream(activities).filter(activity -> getActivityProcessStatusEnum(activity) != null).collect(
            Collectors.toMap(activity -> activity.getLong("signapply.id"), this::getActivityProcessStatusEnum));
    }

    @Override
    public ActivityProcessStatusEnum getActivityProcessStatusEnum(DynamicObject activity) {
        Long activityId = activity.getLong("activity.id");
        return ActivityProcessStatusEnum.getValueByKey(activityId, activity.getString("processstatus"));
    }

    /**
     * companySignHandler runs under TX.notSupported, so one bill's failure does not undo work
     * already done for others. Failures come back as messages in the result map.
     */
    @Override
    public Map<Long, String> batchCompanySign(List<Long> ids) {
        LOGGER.info("batch company sign ids:{}", ids);
        // key is signBill id，value is error message
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
        DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null, ids);
        Arrays.stream(signBills).forEach(signBill -> {
            String result = companySignHandler(signBill);
            if (HRStringUtils.isNotEmpty(result)) {
                resultMap.put(signBill.getLong("id"), result);
            }
        });
        LOGGER.info("batch company sign end");
        return resultMap;
    }

    /**
     * Handles the notice that the company seal is done, identified by contract number. Cancel-type
     * bills return at once. Everything after that runs in one transaction: stamp the actual sign
     * date, mark the company-sign activity processed, store the signed files, then archive or mark
     * company-signed, and finally consent the company-sign task. It returns null on success or the
     * error text after rolling back.
     */
    @Override
    public String companySignNotify(String contractNo) {
        LOGGER.info("company sign notify contractNo:{}", contractNo);
        DynamicObject signBill = ContractApplyRepository.getInstance().queryByContractNo(contractNo);
        // The contract number must resolve to a bill; the lookup result is used without a null
        // check.
        if (HRStringUtils.equals(signBill.getString("businesstype"), BusinessTypeEnum.CANCEL.getCombKey())) {
            LOGGER.info("businessType is cancel need not companySignNotify");
            return null;
        }
        // The activity instance is taken from the hlcm_activity row of the company-sign tab. If
        // that row or its instance is missing, it falls back to the bill's own activityins.
        long activityInsId = getCurActivityInsId(signBill, SignTabEnum.E_CSIGN.getSourceListFormId());
        LOGGER.info("companySignNotify activityInsId|{}", activityInsId);

        TXHandle txHandle = TX.required();
        try {
            // Set in memory only. It is saved by the updateOne calls inside updateSignDocUrl or
            // the archive/status update below.
            signBill.set("actualsigndate", new Date());
            updateCurrentActivityProcessStatus(activityInsId, ProcessStatusEnum.PROCESSED);
            // 签章后下载方法
            SignRespParam signRespParam = IHRCSService.getInstance().getPrevAndDown(signBill, contractNo);
            // "companysignnotify" is the attachment panel key that writeAttachment records for
            // these files.
            updateSignDocUrl(signBill, signRespParam.getSealInfo().getDownloadUrlList(), "companysignnotify");

            // no ECheck activity, archive directly
            boolean existECheckActivity =
                ISignActivity.getInstance().isExistActivity(signBill.getLong("id"),
                    SignTabEnum.E_CHECK.getSourceListFormId());
            // A bill that is already archived keeps its status fields, and only the task consent
            // below runs for it.
            boolean isArchive = HRStringUtils.equals(signBill.getString("handlestatus"),
                HandleStatusEnum.ARCHIVE.getCombKey());
            boolean isCSignActivity =
                HRStringUtils.equals(BusinessStatusEnum.CSIGN.getCombKey(), signBill.getString("businessstatus"));

            LOGGER.info("existECheckActivity |{}, isArchive|{}, isCSignActivity|{}", existECheckActivity, isArchive,
                isCSignActivity);

            // Without an employee-check activity the bill is archived right away. With one, the
            // bill is only marked company-signed and approved, and only while its business status
            // is CSIGN.
            if (!isArchive) {
                if (!existECheckActivity) {
                    archiveUpdateSignBill(signBill);
                    // archiveAfterTransaction reloads the bill by id before running the
                    // history-version and sync follow-ups.
                    ISignManageService.getInstance().archiveAfterTransaction(signBill);
                } else if (isCSignActivity) {
                    signBill.set("signstatus", SignStatusEnum.C_SIGNED.getCombKey());
                    signBill.set("billstatus", BillStatusEnum.STATUS_APPROVED.getCode());
                    CommonRepository.updateOne("hlcm_contractapplybase", signBill);
                }
            }
            // Reached on every path that did not throw, including the cancel-free archived case,
            // so the company-sign task is consented whatever branch ran above.
            ISignActivity.getInstance().assignAndConsentTask(activityInsId, SignTabEnum.E_CSIGN);
        } catch (Exception e) {
            LOGGER.error("company sign notify error", e);
            txHandle.markRollback();
            // The failure becomes a returned message instead of an exception. A non-null return is
            // how callers learn that the notice was rolled back.
            return HLCMExceptionUtils.handleException(e);
        } finally {
            txHandle.close();
        }

        LOGGER.info("company sign notify end");
        return null;
    }

    /**
     * Resolves the current user's person and loads the bill only if it belongs to that person. A
     * user cannot open another person's bill by guessing an id.
     */
    @Override
    public DynamicObject loadCurUserSignBill(String id) {

        if (HRStringUtils.isEmpty(id)) {
            throw new KDBizException(ResManager.loadKDString("参数错误", "SignManageServiceImpl_13", "hr-hlcm-business"));
        }

        // The user is mapped to a person through PersonService. A null or zero person gets the
        // same "not found" message as a missing bill.
        Long userId = RequestContext.get().getCurrUserId();
        Long personId = PersonService.getInstance().getPersonIdByUserId(userId);

        // A null or zero person id is reported exactly like a missing bill.
        if (personId == null || personId == 0) {
            throw new KDBizException(ResManager.loadKDString("未找到合同单据", "SignManageServiceImpl_12", "hr-hlcm-business"));
        }

        // id must parse as a long. A value such as "abc" throws NumberFormatException here instead
        // of KDBizException.
        QFilter[] filters = new QFilter[] {
                new QFilter("id", "=", Long.parseLong(id)),
                new QFilter("person", "=", personId) };
        DynamicObject signBill = CommonRepository.queryOne("hlcm_contractapplybase", null, filters);
        if (HRObjectUtils.isEmpty(signBill)) {
            throw new KDBizException(ResManager.loadKDString("未找到合同单据", "SignManageServiceImpl_12", "hr-hlcm-business"));
        }
        return signBill;
    }

    /**
     * Employee confirmation step. The card, address and phone from the form are copied onto the
     * current user's bill, the bill is set to "to sign", PDF contract documents are generated for
     * entries still without one, the confirm activity is marked processed and the confirm task is
     * consented. All of this runs in one transaction.
     */
    @Override
    public void empInfoConfirm(String id, DynamicObject dataEntity) {
        TXHandle txHandle = TX.required();
        LOGGER.info("empInfoConfirm#id:{},dataEntity:{}", id, dataEntity);
        try {
            DynamicObject signBill = loadCurUserSignBill(id);
            signBill.set("cardtype", dataEntity.get("cardtype"));
            signBill.set("cardnumber", dataEntity.get("cardnumber"));
            signBill.set("residentialaddress", dataEntity.getString("residentialaddress"));
            String empPhone = dataEntity.getString("empphone");

            // Adds the separator after the country code. For example "+8612345" becomes
            // "+86-12345", while "+86-12345" is left as it is. A null phone fails here and ends in
            // the generic failure message.
            if (empPhone.startsWith("+86") && !empPhone.startsWith("+86-")) {
                empPhone = empPhone.replace("+86", "+86-");
            }
            signBill.set("empphone", empPhone);

            signBill.set("signstatus", SignStatusEnum.TO_SIGN.getCombKey());
            signBill.set("billstatus", BillStatusEnum.STATUS_APPROVED.getCode());
            CommonRepository.updateOne("hlcm_contractapplybase", signBill);
            // Generation runs after the confirmed fields are set on the bill, so keyword values
            // come from the confirmed data. This is where e-contracts whose next step was
            // E_CONFIRM get their document, since beginSignHandler skipped generation for them.
            batchReplaceKeywordGenContract(new DynamicObject[] {signBill}, true);

            // Saves the presigndocurl values that the generation step set on the entries in
            // memory.
            CommonRepository.updateOne("hlcm_contractapplybase", signBill);
            // update activity processStatus
            updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSED);
            // assign and consent the confirm task
            ISignActivity.getInstance().assignAndConsentTask(signBill.getLong("activityins.id"),
                SignTabEnum.E_CONFIRM);
        } catch (KDBizException e) {
            LOGGER.error("emp info confirm error", e);
            txHandle.markRollback();
            // Business exceptions are rethrown unchanged so their specific message reaches the
            // user, after the rollback is marked.
            throw e;
        } catch (Exception e) {
            LOGGER.error("emp info confirm error", e);
            txHandle.markRollback();
            // Any other failure is replaced by a generic localized message; the original is only
            // in the log.
            throw new KDBizException(ResManager.loadKDString("个人信息确认失败", "SignManageServiceImpl_9", "hr-hlcm-business"));
        } finally {
            txHandle.close();
        }
    }

    /**
     * Collects the template entries whose presigndocurl is empty and maps each to its owning bill.
     * Entries that already have a document are skipped, so a repeat call does not regenerate them.
     * The generated path is written onto the entry in memory only, and callers save the bill
     * afterwards.
     */
    @Override
    public void batchReplaceKeywordGenContract(DynamicObject[] signBills, boolean isToPdf) {
        Map<DynamicObject, DynamicObject> contractTemplateEntryMap = new HashMap<>(signBills.length);
        Arrays.stream(signBills).forEach(signBill -> {
            signBill.getDynamicObjectCollection("entryentity").stream().filter(contractTemplateEntry -> HRStringUtils.isEmpty(
                contractTemplateEntry.getString("presigndocurl"))).forEach(contractTemplateEntry -> contractTemplateEntryMap
                .put(contractTemplateEntry, signBill));
        });
        // With no entry left to generate, the method returns without touching the pool.
        int size = contractTemplateEntryMap.size();
        if (size == 0) {
            return;
        }
        // A single entry runs on the caller's thread. Its exception propagates directly, and a
        // null path (template without attachment) leaves the entry unchanged.
        if (size == 1) {
            Map.Entry<DynamicObject, DynamicObject> entry =
                contractTemplateEntryMap.entrySet().iterator().next();
            DynamicObject contractTemplateEntry = entry.getKey();
            String replacedFilePath = replaceKeywordGenContract(entry.getValue(), contractTemplateEntry, true, isToPdf);
            if (!HRStringUtils.isEmpty(replacedFilePath)) {
                contractTemplateEntry.set("presigndocurl", replacedFilePath);
            }
        } else {
            // The latch counts down in finally, so a failing task still releases the wait. The
            // success counter rises only when a task finishes without an exception. Example: 3
            // entries, one throws, so the counter ends at 2, 2 != 3, and the method throws.
            CountDownLatch countDownLatch = new CountDownLatch(size);
            AtomicInteger atomicSuccessCount = new AtomicInteger(0);
            contractTemplateEntryMap.forEach(
                (contractTemplateEntry, signBill) -> THREAD_POOL.execute(() -> {
                    try {
                        String replacedFilePath =
                            replaceKeywordGenContract(signBill, contractTemplateEntry, true, isToPdf);
                        if (!HRStringUtils.isEmpty(replacedFilePath)) {
                            contractTemplateEntry.set("presigndocurl", replacedFilePath);
                        }
                        // This counts completion without an exception, not a non-empty path. A
                        // template without an attachment therefore still counts as a success.
                        atomicSuccessCount.incrementAndGet();
                    } catch (Exception ex) {
                        LOGGER.error(ex.getMessage(), ex);
                    } finally {
                        // Each task's own exception is only logged, so the caller sees the generic
                        // failure from the count check below.
                        countDownLatch.countDown();
                    }
                }));
            // A timeout after 180 seconds throws inside this try and is caught and logged by the
            // catch just below, as is an interrupt. The count check that follows then throws,
            // because unfinished tasks have not raised the counter.
            try {
                // throw an ex if wait too long
                if (!countDownLatch.await(180, TimeUnit.SECONDS)) {
                    throw new KDBizException(
                        ResManager.loadKDString("替换关键字生成合同失败", "SignManageServiceImpl_16", "hr-hlcm-business"));
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
            // This check is what finally turns a partial or timed-out batch into an error for the
            // caller.
            if (size != atomicSuccessCount.get()) {
                throw new KDBizException(
                    ResManager.loadKDString("替换关键字生成合同失败", "SignManageServiceImpl_16", "hr-hlcm-business"));
            }
        }
    }

    /**
     * Returns the generated file id and its resolved real path, in that insertion order, under the
     * keys fileId and realPath.
     */
    @Override
    public Map<String, String> replaceKeywordGenFile(DynamicObject signBill,
        DynamicObject contractTemplateEntry, boolean isAlterFileName, boolean isToPdf) {

        String fileId = replaceKeywordGenContract(signBill, contractTemplateEntry, isAlterFileName, isToPdf);

        FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
        String realPath = attachFileServiceExt.getRealPath(fileId);

        Map<String, String> result = Maps.newLinkedHashMapWithExpectedSize(2);
        result.put("fileId", fileId);
        result.put("realPath", realPath);

        return result;
    }

    /**
     * Loads the template history named by the entry's texthis and builds the keyword map. It takes
     * the first attachment of that history as the Word source and removes any earlier generated
     * file at the same per-entry path. The name is optionally changed before
     * HRWordUtils.replaceWordKeyword writes the filled file and returns its path.
     */
    @Override
    public String replaceKeywordGenContract(DynamicObject signBill, DynamicObject contractTemplateEntry,
        boolean isAlterFileName, boolean isToPdf) {
        String replacedFilePath;

        try {
            DynamicObject contractTemplateHis =
                CommonRepository.queryById("hlcm_contracttemplatehis", null,
                    contractTemplateEntry.getDynamicObject("texthis").getLong("id"));
            Map<String, String> keyWordMap = getKeyWordMap(signBill, contractTemplateHis);
            DynamicObject[] attachments = BosAttachmentRepository.getInstance().queryByInterId(
                contractTemplateHis.getString("id"), "hlcm_contracttemplatehis",
                "ffileid");
            // A template history without an attachment is not an error. The method returns null,
            // and batch callers leave presigndocurl empty.
            if (attachments == null || attachments.length == 0) {
                return null;
            }
            // Only the first attachment is used when a template history has several.
            String fileId = attachments[0].getString("ffileid");

            FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
            String wordFilePath = attachFileServiceExt.getRealPath(fileId);

            // 获取文件名
            String wordFileName = wordFilePath.substring(wordFilePath.lastIndexOf('/') + 1);

            FileService fileService = FileServiceFactory.getAttachmentFileService();
            RequestContext requestContext = RequestContext.get();
            // The attachment path is built from the tenant, the account and this entry's id, so a
            // regenerated document for the same entry lands on the same path.
            String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(),
                requestContext.getAccountId(), "hlcm", "hlcm_contractapplybase",
                contractTemplateEntry.getString("id"), wordFileName);

            // The existence check and the delete use the template's own file name worked out
            // above, before any renaming below.
            if (fileService.exists(pathParam)) {
                fileService.delete(pathParam);
                LOGGER.info("delete pathParam:{}", pathParam);
            }

            // Example: empname "ZS", contract number "HT001", template name "Std" gives
            // "ZS-HT001-Std.docx".
            if (isAlterFileName) {
                String contractNumber = signBill.getString("contractnumber");
                // A bill without its own contract number takes the number of its old contract
                // instead.
                if (HRStringUtils.isEmpty(contractNumber)) {
                    contractNumber = signBill.getDynamicObject("oldcontract").getString("number");
                }
                wordFileName =
                    String.format("%s-%s-%s.docx", signBill.getString("empname"), contractNumber,
                        contractTemplateEntry.getDynamicObject("contracttemplate").getString("name"));
            }

            LOGGER.info("replaceWordKeyword fileId:{},wordFilePath:{},wordFileName:{}", fileId, wordFilePath,
                wordFileName);

            // An empty string is passed when the template history has no linked e-contract
            // template.
            String keyWordDouble =
                contractTemplateHis.getDynamicObject("econtemplate") != null ? contractTemplateHis.getDynamicObject(
                    "econtemplate").getString("keyworddouble") : "";
            // isToPdf is passed straight through, so one call can produce either a PDF or a filled
            // Word file, and the entry id ties the output to this entry.
            replacedFilePath =
                HRWordUtils.replaceWordKeyword(wordFilePath, wordFileName, "hlcm_contractapplybase", keyWordMap,
                    isToPdf, keyWordDouble, "hlcm", contractTemplateEntry.getLong("id"));

            LOGGER.info("replaceWordKeyword replacedFilePath:{}", replacedFilePath);

            // A blank path is rejected here, so a call that reaches the return has produced a real
            // file path.
            Assert.hasText(replacedFilePath, "replaceWordKeyword file path is incorrect");
        } catch (KDBizException kde) {
            // Business exceptions, including the multi-value keyword error from getKeyWordMap,
            // keep their own message.
            throw kde;
        } catch (Exception e) {
            // Any other failure is logged and replaced by the generic "replace keyword failed"
            // message.
            LOGGER.error(e);
            throw new KDBizException(ResManager.loadKDString("替换关键字生成合同失败", "SignManageServiceImpl_16", "hr-hlcm-business"));
        }
        return replacedFilePath;
    }

    /**
     * Builds the keyword-to-value map used to fill one template history for one bill. Custom
     * values from ProxyUtils are combined with the configured mapping by IHRCSService. When the
     * template history has no keyword mapping, an empty map is returned and nothing is replaced.
     */
    private Map<String, String> getKeyWordMap(DynamicObject signBill, DynamicObject contractTemplateHis) {
        DynamicObject keywordMappingDy = IHRCSService.getInstance().selectKeywordMappingWithCondition(
            contractTemplateHis.getLong("id"));
        Map<String, String> keywordMap = new HashMap<>();
        // Without a mapping the custom values are not fetched at all.
        if (!HRObjectUtils.isEmpty(keywordMappingDy)) {
            // Custom key-value pairs are gathered first and handed to IHRCSService, which builds
            // the final map for this single bill.
            Map<String, String> customizeKVs =
                ProxyUtils.getKeyWordRepMapWithCust(templateService -> templateService.getKeyWordRepMapWithCust(signBill,
                    contractTemplateHis));
            keywordMap = IHRCSService.getInstance().getKeyWordRepMapWithCust(
                Lists.newArrayList(signBill), keywordMappingDy, "hlcm_contractapplybase", customizeKVs);
            // 关键字匹配到多个值时报错
            String muchFlag = keywordMap.get(MUCH_FLAG);
            // A non-empty value under the muchflag key names the field that matched more than one
            // value. It goes into the error message together with the template name, and
            // generation stops.
            if (HRStringUtils.isNotEmpty(muchFlag)) {
                String errMsg = String.format(Locale.ROOT,
                    ResManager.loadKDString(
                        "检测到合同签署模板“%1$s”中配置的变量字段：“%2$s”无法匹配到唯一的字段值，请联系合同模板管理员重新配置模板字段。",
                        "SignManageServiceImpl_20", "hr-hlcm-business"),
                    contractTemplateHis.getString("name"), muchFlag);
                throw new KDBizException(errMsg);
            }
        }
        return keywordMap;
    }

    /**
     * Pre-checks a bill for keywords that match more than one value by building the keyword map
     * for each entry that would be generated, and discards the result. It skips the same entries
     * for which replaceKeywordGenContract would return null, namely those with no template history
     * or no attachment.
     */
    @Override
    public void validateMuchValue(DynamicObject signBill) {
        DynamicObjectCollection collection = signBill.getDynamicObjectCollection("entryentity");
        Set<String> textHisIds = collection.stream().map(
                contractTemplateEntry -> contractTemplateEntry.getDynamicObject("texthis"))
            .filter(contractTemplate -> !HRObjectUtils.isEmpty(contractTemplate)).map(
                contractTemplate -> contractTemplate.getLong("id")).map(String::valueOf)
            .collect(Collectors.toSet());

        // One query finds which template histories have a file on the attachmentpanelap panel,
        // instead of one query per entry.
        QFilter filter = new QFilter("finterid", "in", textHisIds).and("fbilltype", "=",
            "hlcm_contracttemplatehis").and("fattachmentpanel", "=", "attachmentpanelap");
        DynamicObject[] attachmentDys =
            HLCMCommonRepository.queryDynamicObjects("bos_attachment", "finterid", filter);
        Set<String> existAttachmentIds = Stream.of(attachmentDys)
            .map(attachment -> attachment.getString("finterid")).collect(Collectors.toSet());

        // Entries are visited in order, and the first entry that fails throws and stops the check.
        for (DynamicObject contractTemplateEntry : collection) {
            DynamicObject contractTemplate = contractTemplateEntry.getDynamicObject("texthis");
            if (HRObjectUtils.isEmpty(contractTemplate)) {
                continue;
            }

            long textHisId = contractTemplate.getLong("id");
            if (!existAttachmentIds.contains(String.valueOf(textHisId))) {
                continue;
            }

            DynamicObject contractTemplateHis =
                CommonRepository.queryById("hlcm_contracttemplatehis", null, textHisId);
            // Called only for its side effect: it throws KDBizException when a keyword matches
            // more than one value.
            getKeyWordMap(signBill, contractTemplateHis);
        }
    }

    /**
     * Handles the notice that the employee has signed. Every entry is marked done with today's
     * sign date, the signed files are stored, and the bill is then archived (cancel type) or
     * marked employee-signed. Both paths mark the activity processed and then consent the
     * employee-sign task, all in one transaction.
     */
    @Override
    public void empSignComplete(DynamicObject signBill) {
        long signBillId = signBill.getLong("id");
        // The instance id is resolved before the transaction opens. It is used for both the status
        // update and the task consent.
        long activityInsId = getCurActivityInsId(signBill, SignTabEnum.E_ESIGN.getSourceListFormId());
        LOGGER.info("emp sign complete id:{},activityInsId:{}", signBill.getLong("id"), activityInsId);
        TXHandle txHandle = TX.required();
        try {
            DynamicObjectCollection entryEntityCollection =
                signBill.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryEntityDy : entryEntityCollection) {
                boolean isDone = entryEntityDy.getBoolean("isdone");
                // An entry already marked done means a repeat notice. The method returns before
                // anything is saved, so the transaction closes with no writes.
                if (isDone) {
                    LOGGER.warn("emp sign repeat signBillId|{}", signBillId);
                    return;
                }
                entryEntityDy.set("isdone", true);
                entryEntityDy.set("signdate", new Date());
            }

            // The first entry's contract number fetches the signed files for the whole bill.
            // updateSignDocUrl then pairs the returned URLs with entries by position.
            DynamicObject contract = signBill.getDynamicObjectCollection("entryentity").get(0);
            String contractNo = contract.getString("contractno");
            SignRespParam signRespParam = IHRCSService.getInstance().getPrevAndDown(signBill, contractNo);
            List<String> downloadUrlList = signRespParam.getSealInfo().getDownloadUrlList();
            // "empsignnotify" is the attachment panel key recorded for these files.
            updateSignDocUrl(signBill, downloadUrlList, "empsignnotify");

            // 变更撤销，签章完成处理
            if (BusinessTypeEnum.CANCEL.getCombKey().equals(signBill.getString("businesstype")) && !HandleStatusEnum.ARCHIVE.getCombKey().equals(signBill.getString("handlestatus"))) {
                // Cancel-type bills that are not yet archived are archived directly here, and
                // archiveAfterTransaction runs for them.
                signBill.set("actualsigndate", new Date());
                this.archiveUpdateSignBill(signBill);
                updateCurrentActivityProcessStatus(activityInsId, ProcessStatusEnum.PROCESSED);
                ISignManageService.getInstance().archiveAfterTransaction(signBill);
            } else {
                // Other bills stay approved and move to employee-signed. Any later company or
                // check step takes over from there.
                signBill.set("billstatus", BillStatusEnum.STATUS_APPROVED.getCode());
                signBill.set("signstatus", SignStatusEnum.P_SIGNED.getCombKey());
                CommonRepository.updateOne("hlcm_contractapplybase", signBill);
                updateCurrentActivityProcessStatus(activityInsId, ProcessStatusEnum.PROCESSED);
            }

            LOGGER.info("assignAndConsentTask activityInsId:{} contractNo:{}", activityInsId, contractNo);
            // Runs for both branches, after the status writes.
            ISignActivity.getInstance().assignAndConsentTask(activityInsId, SignTabEnum.E_ESIGN);
        } catch (Exception e) {
            LOGGER.error("emp sign complete error", e);
            txHandle.markRollback();
            // Unlike companySignNotify, the failure here is thrown as a KDBizException carrying
            // the handled message.
            throw new KDBizException(HLCMExceptionUtils.handleException(e));
        } finally {
            txHandle.close();
        }
    }

    /**
     * Opens the mobile preview of the current user's first contract. It returns silently while
     * there is no contract number yet, shows a tip while the first entry is not done, and shows
     * errors as a tip instead of throwing.
     */
    @Override
    public void viewContract(IFormView formView) {
        DynamicObject signBill = ISignManageService.getInstance().loadCurUserSignBill(
            (String) formView.getFormShowParameter().getCustomParam("id"));
        DynamicObject contract = signBill.getDynamicObjectCollection("entryentity").get(0);
        String contractNo = contract.getString("contractno");
        // An empty contract number means signing has not started for this bill, so there is
        // nothing to preview.
        if (HRStringUtils.isEmpty(contractNo)) {
            return;
        }

        // isdone is set by empSignComplete, so before that notice the user only sees the "being
        // generated" tip.
        if (!contract.getBoolean("isdone")) {
            formView.showTipNotification(
                ResManager.loadKDString("电子合同生成中，请稍后重试。", "SignManageServiceImpl_18", "hr-hlcm-business"));
            return;
        }

        // A new preview URL is requested on every call instead of being stored on the bill.
        try {
            SignRespParam signRespParam = IHRCSService.getInstance().getPrevAndDown(signBill, contractNo);
            formView.openUrl(signRespParam.getSealInfo().getPreviewOfMobileUrl());
        } catch (Exception exp) {
            LOGGER.error("getPrevAndDown error.", exp);
            formView.showTipNotification(HLCMExceptionUtils.handleException(exp));
        }
    }

    /**
     * State changes happen only for the E_TO_LAUNCH and P_TO_LAUNCH statuses. For other statuses
     * the call can at most send the notice message. The method returns null on success or the
     * error text after rolling back.
     */
    @Override
    public String beginSignHandler(DynamicObject signBill, DynamicObject nextActivity) {
        TXHandle txHandle = TX.required();
        try {
            ActivityStatusEnum activityStatusEnum = this.getActivityStatusEnum(signBill);
            String signWay = signBill.getString("signway");
            // Other statuses skip generation and status writes, yet electronic bills still get the
            // notice below.
            if (activityStatusEnum == ActivityStatusEnum.E_TO_LAUNCH
                || activityStatusEnum == ActivityStatusEnum.P_TO_LAUNCH) {
                signBill.set("billstatus", BillStatusEnum.STATUS_APPROVED.getCode());
                // refreshPersonInfo saves the bill only when ProxyUtils asks for a refresh, so the
                // approved status set just above may or may not be stored yet.
                refreshPersonInfo(signBill);
                // The bill is reloaded to work on its stored state after the optional refresh
                // save.
                DynamicObject reloadSignBill = CommonRepository.reload(signBill);
                // Approved is set again on the reloaded copy, because the reload does not carry
                // the unsaved in-memory value when refreshPersonInfo returned early.
                reloadSignBill.set("billstatus", BillStatusEnum.STATUS_APPROVED.getCode());
                // 电子合同，但非e+p模板，生成合同，签订状态是待签署状态，e+p增加了一层确认后生成合同
                if (HRStringUtils.equals(signWay, SignWayEnum.ELECTRONIC.getCombKey())) {
                    // The next activity's form id decides the path. An e-contract whose next step
                    // is E_CONFIRM skips generation here, and empInfoConfirm generates the PDF
                    // after the employee confirms.
                    String formId = nextActivity.getString("activity.bizobj.number");
                    // Example: a next form other than E_CONFIRM generates PDFs now and sets the
                    // bill to "to sign".
                    if (!HRStringUtils.equals(SignTabEnum.E_CONFIRM.getSourceListFormId(), formId)) {
                        batchReplaceKeywordGenContract(new DynamicObject[] {reloadSignBill}, true);
                        reloadSignBill.set("signstatus", SignStatusEnum.TO_SIGN.getCombKey());
                    }
                } else {
                    // Paper contracts get a filled Word file (isToPdf false), and their sign
                    // status is not changed here.
                    batchReplaceKeywordGenContract(new DynamicObject[] {reloadSignBill}, false);
                }
                CommonRepository.updateOne("hlcm_contractapplybase", reloadSignBill);
                updateCurrentActivityProcessStatus(reloadSignBill, ProcessStatusEnum.PROCESSED);
            }
            // send notice message
            if (HRStringUtils.equals(signWay, SignWayEnum.ELECTRONIC.getCombKey())) {
                // The message is sent inside the transaction, so a send failure rolls back the
                // status and document writes above.
                ISendMessageService.getInstance().beginSignSendMessage(signBill.getLong("id"));
            }
        } catch (Exception e) {
            LOGGER.error("begin sign error", e);
            txHandle.markRollback();
            // handleException turns an exception without a message into "System error".
            return handleException(e);
        } finally {
            txHandle.close();
        }

        return null;
    }

    /**
     * Starts the employee's e-signature. IHRCSService.toSign returns a contract number, which is
     * stored on every entry of the bill, and the activity is marked processing. The browser then
     * opens the authorization URL, or the hand-sign URL when there is no authorization URL.
     */
    @Override
    public void empSign(IFormView formView, DynamicObject signBill, DynamicObject contractTemplate) {
        TXHandle txHandle = TX.required();
        LOGGER.info("===SignManageServiceImpl.empSign begin===");
        try {
            SignRespParam signRespParam = IHRCSService.getInstance().toSign(signBill, contractTemplate);
            updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSING);
            DynamicObjectCollection signTextCollection = signBill.getDynamicObjectCollection("entryentity");
            // Every entry gets the same contract number from this one sign request.
            signTextCollection.forEach(signTextDy ->
                signTextDy.set("contractno", signRespParam.getContractNo()));
            CommonRepository.updateOne("hlcm_contractapplybase", signBill);

            String authUrl = signRespParam.getAuthUrl();
            // Example: an empty authUrl sends the user straight to the hand-sign page; otherwise
            // authorization comes first.
            String jumpUrl = HRStringUtils.isEmpty(authUrl) ? signRespParam.getHandSignUrl() : authUrl;
            formView.openUrl(jumpUrl);
        } catch (Exception exp) {
            LOGGER.error("===SignManageServiceImpl.empSign error===", exp);
            txHandle.markRollback();
            // Errors are shown on the form instead of thrown, after the rollback is marked.
            formView.showErrorNotification(HLCMExceptionUtils.handleException(exp));
        } finally {
            txHandle.close();
        }
        LOGGER.info("===SignManageServiceImpl.empSign end===");
    }

    /**
     * Sends the company signing request for one bill. The current user is recorded in a
     * distributed cache, the request goes to IHRCSService with the first entry, and the activity
     * is marked processing. It returns null on success or the handled error text.
     */
    @Override
    public String companySignHandler(DynamicObject signBill) {
        try {
            // Runs under TX.notSupported. These writes are not part of a caller's required
            // transaction, and they are not undone when a later step here fails.
            try (TXHandle ignored = TX.notSupported()) {
                DistributeSessionlessCache cache =
                    CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("hlcm");
                String value = String.valueOf(RequestContext.get().getCurrUserId());
                long pkValue = signBill.getLong("id");
                // Example: bill id 1001 gives the key "COMPANY_SIGN_1001", and the value is the
                // current user's id as text.
                String key = String.format("%s_%d", "COMPANY_SIGN", pkValue);
                // The entry is written before sign is called, so it stays for one day even when
                // the sign request fails.
                cache.put(key, value, 1, TimeUnit.DAYS);
                LOGGER.info("put key|{} value|{} into cache", key, value);
                // Only the first template entry is sent to the company sign call.
                IHRCSService.getInstance().sign(signBill,
                    signBill.getDynamicObjectCollection("entryentity").get(0));
                updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSING);
            }
        } catch (Exception exp) {
            LOGGER.error("company sign error", exp);
            // No rollback exists here because no transaction is open. Work done before the failure
            // stays.
            return HLCMExceptionUtils.handleException(exp);
        }

        return null;
    }

    /**
     * Finishes a signing step that has no employee e-signature. The actual sign date defaults to
     * the expected one, and the activity is marked processed. The bill is then archived, or it
     * waits for a paper check when the next activity is P_CHECK.
     */
    @Override
    public String completeSignHandler(DynamicObject signBill, DynamicObject nextActivity) {
        // A missing next activity gives a null form id, which never equals P_CHECK, so such bills
        // are archived.
        String formId = HRObjectUtils.isEmpty(nextActivity) ? null : nextActivity.getString("activity.bizobj.number");
        TXHandle txHandle = TX.required();
        try {
            Date signDate = signBill.getDate("signeddate");
            Date actualSignDate = signBill.getDate("actualsigndate");
            // An existing actual sign date is kept; only an empty one takes the expected date.
            if (null == actualSignDate) {
                signBill.set("actualsigndate", signDate);
            }

            // This must come before archiveUpdateSignBill, which clears activityins; after that
            // the bill no longer points to the activity to update.
            updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSED);
            // Example: next form P_CHECK leaves the bill approved and complete-signed until the
            // check confirms the archive. Any other next form archives now.
            if (!HRStringUtils.equals(formId, SignTabEnum.P_CHECK.getSourceListFormId())) {
                archiveUpdateSignBill(signBill);
            } else {
                // The bill is saved directly here because archiveUpdateSignBill, which would save
                // it, is skipped on this path.
                signBill.set("signstatus", SignStatusEnum.COMPLETE_SIGN.getCombKey());
                signBill.set("billstatus", BillStatusEnum.STATUS_APPROVED.getCode());
                CommonRepository.updateOne("hlcm_contractapplybase", signBill);
            }

        } catch (Exception e) {
            LOGGER.error("complete sign error", e);
            txHandle.markRollback();
            return handleException(e);
        } finally {
            txHandle.close();
        }
        return null;
    }

    /**
     * Marks the current activity as failed, with no transaction and no bill change. It does
     * nothing when the bill has no activity instance.
     */
    @Override
    public void signFailNotifyHandler(DynamicObject signBill) {
        updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSING_FAIL);
    }

    /**
     * Cancels the e-signature for an apply bill by reloading the bill with just the sign way, the
     * entry contract numbers and the company history.
     */
    @Override
    public void cancel(DynamicObject applyBill) {
        List<String> selectProperties = Lists.newArrayList("signway",
            String.format(Locale.ROOT, "%s.%s", "entryentity",
                "contractno"), "actualsigncompanyhis");
        // The reload uses the apply bill's primary key, so the caller's object may hold other
        // fields than the ones read here.
        DynamicObject signBill =
            HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase", String.join(",", selectProperties),
                applyBill.getPkValue());
        // Paper contracts have nothing to cancel remotely, so only electronic ones go on.
        if (HRStringUtils.equals(signBill.getString("signway"), SignWayEnum.ELECTRONIC.getCombKey())) {
            // Only the first entry's contract number is used. A missing entry or a null number
            // gives an empty Optional, and no cancel call is made.
            signBill.getDynamicObjectCollection("entryentity").stream().findFirst().map(
                contract -> contract.getString("contractno")).ifPresent(
                contractNo -> IHRCSService.getInstance().cancel(signBill, contractNo));
        }
    }

    /**
     * Confirms the archive for one bill. It returns null on success or the error text after
     * rolling back.
     */
    @Override
    public String confirmArchiveHandler(DynamicObject signBill) {
        TXHandle txHandle = TX.required();
        try {
            LOGGER.info("confirmArchiveHandler start");
            // Must run before archiveUpdateSignBill, which clears activityins, the link this
            // update follows to the activity row.
            updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSED);
            this.archiveUpdateSignBill(signBill);
            LOGGER.info("confirmArchiveHandler end");
        } catch (Exception e) {
            LOGGER.error("confirm archive error", e);
            txHandle.markRollback();
            return this.handleException(e);
        } finally {
            txHandle.close();
        }

        return null;
    }

    /**
     * True only for the launch, confirm and sign statuses held in
     * ABLE_BEGIN_SIGN_ACTIVITY_STATUS_SET.
     */
    @Override
    public boolean isAbleBeginSign(ActivityStatusEnum activityStatusEnum) {
        return ABLE_BEGIN_SIGN_ACTIVITY_STATUS_SET.contains(activityStatusEnum);
    }

    /**
     * Checks the function permission and the data-rule permission for a sign operation on the
     * current form. It logs a denial and returns its localized text, or returns null when both
     * checks pass.
     */
    @Override
    public String permissionValidate(IFormView formView, String operateKey, String operateName) {
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        String formId = formShowParameter.getFormId();
        // The form id must map to a SignTabEnum; its list form id is the target of both permission
        // checks.
        SignTabEnum signTabEnum = SignTabEnum.getSignEnum(formId);
        String formName = signTabEnum.getFormName().loadKDString();

        String listFormId = signTabEnum.getListFormId();
        // The data-rule checks are evaluated against the activity row of the bill shown on the
        // form. activityId is null when the bill has no activity row.
        DynamicObject activity = CommonRepository.queryOne("hlcm_activity", "id",
            new QFilter[] {new QFilter("signapply.id", "=", formView.getModel().getDataEntity().getPkValue())});
        Object activityId = HRObjectUtils.isEmpty(activity) ? null : activity.get("id");

        boolean permissionResult = true;
        boolean dataRuleResult = true;

        // Operation keys not listed here leave both results true, so they pass without any check.
        switch (operateKey) {
            case "refresh":
                // Refresh on the E_ALL list is not checked.
                if (!SignTabEnum.E_ALL.getListFormId().equals(listFormId)) {
                    permissionResult = SignListPermissionUtils.checkRefreshPermission(listFormId);
                    dataRuleResult = SignListPermissionUtils.checkRefreshDataRulePermission(listFormId, activityId);
                }
                break;
            case "stopsign":
                permissionResult = SignListPermissionUtils.checkStopSignPermission(listFormId);
                dataRuleResult = SignListPermissionUtils.checkStopSignDataRulePermission(listFormId, activityId);
                break;
            case "beginsign":
                permissionResult = SignListPermissionUtils.checkBeginSignPermission(listFormId);
                dataRuleResult = SignListPermissionUtils.checkBeginSignDataRulePermission(listFormId, activityId);
                break;
            case "compsign":
                permissionResult = SignListPermissionUtils.checkCompSignPermission(listFormId);
                dataRuleResult = SignListPermissionUtils.checkCompSignDataRulePermission(listFormId, activityId);
                break;
            case "companysign":
                permissionResult = SignListPermissionUtils.checkCSignSignPermission(listFormId);
                dataRuleResult = SignListPermissionUtils.checkCSignSignDataRulePermission(listFormId, activityId);
                break;
            // archive and confirmarchive share the archive permission.
            case "archive":
            case "confirmarchive":
                permissionResult = SignListPermissionUtils.checkArchiveSignPermission(listFormId);
                dataRuleResult = SignListPermissionUtils.checkArchiveSignDataRulePermission(listFormId, activityId);
                break;
            // Unknown operation keys fall through with both flags still true.
            default:
                break;
        }

        String errorInfo = null;
        // A missing function permission is reported first, even when the data rule also fails.
        if (!permissionResult) {
            errorInfo = String.format(Locale.ROOT, ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。",
                "SignManageServiceImpl_14", "hr-hlcm-business"), formName, operateName);
            // errorInfo is passed as the extra argument for the %s in the "unauthorized access"
            // log text.
            OperationLogUtils.writeLog(formShowParameter, operateName, ResManager.loadKDString(
                "越权访问：%s", "SignManageServiceImpl_15", "hr-hlcm-business", errorInfo));
        } else if (!dataRuleResult) {
            // Reached only when the function permission passed and the data rule did not. The log
            // text is the message itself.
            errorInfo = String.format(Locale.ROOT, ResManager.loadKDString("很抱歉，您没有[%1$s][%2$s]的数据规则权限，请联系管理员。",
                "SignManageServiceImpl_17", "hr-hlcm-business"), operateName, formName);
            OperationLogUtils.writeLog(formShowParameter, operateName, errorInfo);
        } else {
            LOGGER.info("permissionResult is true,dataRuleResult is true");
        }
        // Null means the operation may proceed.
        return errorInfo;
    }

    /**
     * Fills an HTML control with a prompt text. It returns without change when the prompt content
     * is missing. Otherwise it picks the system text or the custom text and replaces the control's
     * metadata.
     */
    @Override
    public void initPrompt(IFormView formView, Long promptId, String htmlApKey) {
        DynamicObject promptContentDy = IHRCSService.getInstance().getPromptContent(promptId);
        // Without prompt content the control keeps its current content.
        if (HRObjectUtils.isEmpty(promptContentDy)) {
            return;
        }
        DynamicObject[] prompts =
            IHRCSService.getInstance().getPrompts(Lists.newArrayList(promptContentDy.getLong("prompt")));

        // The first prompt definition is read as returned for the single id. A select value of "1"
        // uses syscontent, and any other value uses promptcontent.
        String selectContent = prompts[0].getString("selectcontent");
        String content = HRStringUtils.equals(selectContent, "1") ? promptContentDy.getString("syscontent")
            : promptContentDy.getString("promptcontent");

        // A new HtmlAp carrying the given key is built and its control replaces the form's
        // existing metadata for that key.
        HtmlAp htmlAp = new HtmlAp();
        htmlAp.setKey(htmlApKey);
        htmlAp.setHtmlContent(content);
        htmlAp.setDirection("column");
        formView.updateControlMetadata(htmlApKey, htmlAp.createControl());
    }

    /**
     * Resolves the bill's current activity instance and delegates. A bill without one is logged
     * and left alone, with no exception.
     */
    private void updateCurrentActivityProcessStatus(DynamicObject signBill, ProcessStatusEnum processStatusEnum) {
        DynamicObject activityIns = signBill.getDynamicObject("activityins");
        if (HRObjectUtils.isEmpty(activityIns)) {
            LOGGER.info("activityIns is empty");
            return;
        }
        long activityInsId = activityIns.getLong("id");
        updateCurrentActivityProcessStatus(activityInsId, processStatusEnum);
    }

    /**
     * Finds the hlcm_activity row for the instance, sets the status value and the current time,
     * and saves the row. A missing row is only logged, so callers continue.
     */
    private void updateCurrentActivityProcessStatus(long activityInsId, ProcessStatusEnum processStatusEnum) {
        DynamicObject activity = CommonRepository.queryOne("hlcm_activity", GET_ACTIVITY_SELECT_PROPERTIES,
            new QFilter[] {new QFilter("activityins.id", "=", activityInsId),});
        // No exception is raised for a missing row, which lets a signing step go on even when its
        // activity row is gone.
        if (HRObjectUtils.isEmpty(activity)) {
            LOGGER.warn("can not find activity activityInsId|{}", activityInsId);
            return;
        }
        // processtime records when this status was set, for every status including failures.
        activity.set("processstatus", processStatusEnum.getValue());
        activity.set("processtime", new Date());
        CommonRepository.updateOne("hlcm_activity", activity);
    }

    /**
     * 更新签署申请单为归档状态
     *
     * @param signBill 签署申请单
     */
    private void archiveUpdateSignBill(DynamicObject signBill) {
        // Sets the business, handle, sign, bill and audit statuses to their archived values, then
        // clears the deadline and the activity instance, and saves. Callers that must update the
        // activity status need to do so before this call.
        signBill.set("businessstatus", BusinessStatusEnum.ARCHIVE.getCombKey());
        signBill.set("handlestatus", HandleStatusEnum.ARCHIVE.getCombKey());
        signBill.set("signstatus", SignStatusEnum.COMPLETE_SIGN.getCombKey());
        signBill.set("billstatus", BillStatusEnum.STATUS_PASS.getCode());
        signBill.set("auditstatus", AuditStatusEnum.STATUS_AUDITED.getCode());
        // Clearing activityins ends the bill's link to its workflow step, and later
        // updateCurrentActivityProcessStatus calls on this bill become no-ops.
        signBill.set("deadline", null);
        signBill.set("activityins", null);
        CommonRepository.updateOne("hlcm_contractapplybase", signBill);
    }

    /**
     * Fills one export row with the bill's base columns. Empty references and dates are left out
     * of the map instead of stored as null.
     */
    private void setSignBillBaseExcelData(Map<String, Object> exportData, DynamicObject signBill,
        String errorInfo) {
        exportData.put("id", signBill.getLong("id"));
        exportData.put("empname", signBill.getString("empname"));
        exportData.put("empnumber", signBill.getString("empnumber"));
        DynamicObject actualSignCompany = signBill.getDynamicObject("actualsigncompany");
        if (!HRObjectUtils.isEmpty(actualSignCompany)) {
            exportData.put("actualsigncompany", actualSignCompany.getString("name"));
        }
        exportData.put("contractnumber", signBill.getString("contractnumber"));
        Date signedDate = signBill.getDate("signeddate");
        if (signedDate != null) {
            exportData.put("signeddate", HRDateTimeUtils.formatDate(signedDate));
        }
        // billstatus is written as a display name even though the head lists do not include that
        // column.
        String billStatusName = BillStatusEnum.getValueByKey(signBill.getString("billstatus"));
        exportData.put("billstatus", billStatusName);

        // A non-empty error gives islegal "no" plus the reason; otherwise islegal is "yes" and
        // there is no reason key.
        if (!HRStringUtils.isEmpty(errorInfo)) {
            exportData.put("islegal", getValidateIsLegalFieldValue(false));
            exportData.put("reason", errorInfo);
        } else {
            exportData.put("islegal", getValidateIsLegalFieldValue(true));
        }
    }

    /**
     * Same as the base row, but for the cancel and end forms. It adds billno and leaves out the
     * expected sign date.
     */
    private void setExcelDataForContractCancelAndStop(Map<String, Object> exportData, DynamicObject signBill,
        String errorInfo) {
        exportData.put("id", signBill.getLong("id"));
        exportData.put("empname", signBill.getString("empname"));
        exportData.put("empnumber", signBill.getString("empnumber"));
        DynamicObject actualSignCompany = signBill.getDynamicObject("actualsigncompany");
        if (!HRObjectUtils.isEmpty(actualSignCompany)) {
            exportData.put("actualsigncompany", actualSignCompany.getString("name"));
        }
        exportData.put("billno", signBill.getString("billno"));
        exportData.put("contractnumber", signBill.getString("contractnumber"));
        String billStatusName = BillStatusEnum.getValueByKey(signBill.getString("billstatus"));
        exportData.put("billstatus", billStatusName);

        if (!HRStringUtils.isEmpty(errorInfo)) {
            exportData.put("islegal", getValidateIsLegalFieldValue(false));
            exportData.put("reason", errorInfo);
        } else {
            exportData.put("islegal", getValidateIsLegalFieldValue(true));
        }
    }

    /**
     * Gives the localized yes or no text used for the islegal column.
     */
    private String getValidateIsLegalFieldValue(boolean isLegal) {
        return isLegal ? ResManager.loadKDString("是", "SignManageServiceImpl_0", "hr-hlcm-business")
            : ResManager.loadKDString("否", "SignManageServiceImpl_1", "hr-hlcm-business");
    }

    /**
     * Copies the current person, organization, position and probation data from the employee file
     * onto the bill and saves it. It does nothing when ProxyUtils says no refresh is needed.
     */
    @Override
    public void refreshPersonInfo(DynamicObject signBill) {
        // 判断是否是发起后刷新信息
        if (!ProxyUtils.isFreshPersonInfo(signBill)) {
            // Returning here skips the save, so caller changes made to the bill before this call
            // are not stored by it.
            return;
        }
        // The bill must reference an employee file; its id drives the lookup in ContractSignUtils.
        Long erManFileId = signBill.getDynamicObject("ermanfile").getLong("id");
        Map<String, Object> personInfo = ContractSignUtils.getPersonInfoByErManFile(erManFileId);

        signBill.set("empname", personInfo.get("empname"));
        signBill.set("empnumber", personInfo.get("empnumber"));
        signBill.set("postype", personInfo.get("postype"));
        signBill.set("usestartdate", personInfo.get("startdate"));
        Long personId = (Long) personInfo.get("person_id");
        signBill.set("person", personId);
        signBill.set("baselocation", personInfo.get("location_id"));
        signBill.set("nation", personInfo.get("nationality_id"));

        // The map values are cast directly, so a value of another type throws ClassCastException.
        Integer probationPeriod = (Integer) personInfo.get("probationperiod");
        Date preRegularDate = (Date) personInfo.get("probationenddate");
        if (!Objects.isNull(probationPeriod) && probationPeriod != 0 && !Objects.isNull(preRegularDate)) {
            signBill.set("probationstartdate", personInfo.get("probationstartdate"));
            // The stored end date is the day before the end date in the person data. The probation
            // fields are set only when the period is non-zero and an end date exists; otherwise
            // the bill keeps its earlier values.
            signBill.set("probationenddate", HRDateTimeUtils.getBeforeDay(preRegularDate));
            signBill.set("probationperiod", personInfo.get("probationperiod"));
            signBill.set("probationunit", personInfo.get("probationperiodunit"));
            // Display text is the period followed by the unit label. For example, period 6 with a
            // unit key that maps to a month label gives "6" then that label.
            signBill.set("probationperiodunit", personInfo.get("probationperiod")
                + ProbationUnitEnum.getValueByKey((String) personInfo.get("probationperiodunit")));
        }

        //设置户口所在地、居住地址
        signBill.set("householdregister", personInfo.get("householdregister"));
        signBill.set("residentialaddress", personInfo.get("residentialaddress"));

        // Each organization field gets both a history version from IHbpmService and the current
        // id, so the bill pins the version valid at refresh time.
        Long companyId = (Long) personInfo.get("signedcompany");
        IHbpmService hbpmService = IHbpmService.getInstance();
        signBill.set("signedcompanyhis", hbpmService.getAdminOrgHis(companyId));
        signBill.set("curcompany", companyId);

        Long departmentId = (Long) personInfo.get("department");
        signBill.set("departmenthis", hbpmService.getAdminOrgHis(departmentId));
        signBill.set("curdept", departmentId);

        Long positionId = (Long) personInfo.get("position");
        signBill.set("postionhis", hbpmService.getPosHis(positionId));
        signBill.set("curpostion", positionId);

        Long stdPositionId = (Long) personInfo.get("stdposition");
        signBill.set("stdpostionhis", hbpmService.getStdPosHis(stdPositionId));
        signBill.set("curstdpostion", stdPositionId);

        Long jobId = (Long) personInfo.get("job");
        signBill.set("job", hbpmService.getJobHis(jobId));
        signBill.set("curjob", jobId);
        Long orgId = (Long) personInfo.get("org_id");
        signBill.set("ermanorg", orgId);

        Long affiliateAdminOrgId = (Long) personInfo.get("affiliateadminorg_id");
        signBill.set("adminororg", affiliateAdminOrgId);

        Long empGroupId = (Long) personInfo.get("empgroup_id");
        signBill.set("ermanperorg", empGroupId);

        // A single save covers every field set above.
        CommonRepository.updateOne("hlcm_contractapplybase", signBill);
    }

    /**
     * Pairs the bill's entries with the signed-file URLs by position. For each pair it downloads
     * the file, stores it in the attachment file service as a PDF and points the entry's
     * presigndocurl at it. It then saves the bill, records an attachment and deletes the previous
     * file when its real path differs.
     */
    @Override
    public void updateSignDocUrl(DynamicObject signBill, List<String> downloadUrlList, String attachmentKey) {
        LOGGER.info("downloadUrlList:{}", downloadUrlList);
        DynamicObjectCollection entryCollection = signBill.getDynamicObjectCollection("entryentity");
        // Used as a plain position counter; index n selects the n-th URL.
        AtomicInteger increment = new AtomicInteger();
        for (DynamicObject contract : entryCollection) {
            InputStream inputStream = null;
            int index = increment.getAndIncrement();

            // More entries than URLs stops the loop. Example: 2 entries and 1 URL process the
            // first entry, then log the mismatch and break. Extra URLs beyond the entries are
            // ignored.
            if (index >= downloadUrlList.size()) {
                LOGGER.error("entryCollection size|{} downloadUrlList size|{}", entryCollection.size(),
                    downloadUrlList.size());
                break;
            }
            String downloadUrl = downloadUrlList.get(index);
            try {
                // 下载文件 start
                LOGGER.info("downloadUrl:{}", downloadUrl);
                // The timeouts are in milliseconds: 3 seconds to connect and 60 seconds between
                // socket reads. The request config below sets the same values and allows
                // redirects.
                HttpClient httpClient = HttpClientUtils.wrapperHttpClient(3000, 60000);
                URL url = new URL(downloadUrl);
                HttpGet httpGet = new HttpGet(url.toURI());
                httpGet.setHeader("User-Agent", USER_AGENT);
                // The request-level config carries the same 3000 and 60000 millisecond limits for
                // this request, and follows redirects.
                final RequestConfig requestConfig = RequestConfig.custom()
                        .setConnectTimeout(3000)
                        .setConnectionRequestTimeout(3000)
                        .setSocketTimeout(60000)
                        .setRedirectsEnabled(true)
                        .build();
                httpGet.setConfig(requestConfig);
                HttpResponse response = httpClient.execute(httpGet);

                // The stream is closed in finally, after the upload has read it.
                inputStream = response.getEntity().getContent();
                LOGGER.info("SignManageServiceImpl#updateSignDocUrl#response={}", response);

                FileService fileService = FileServiceFactory.getAttachmentFileService();
                RequestContext requestContext = RequestContext.get();
                // 上传文件 start
                String fileName =
                    signBill.getString("empname") + "-" + signBill.getString("contractnumber") + "-" + contract
                        .getDynamicObject("contracttemplate")
                        .getString("name") + ".pdf";

                // The stored name is "empname-contractnumber-templatename.pdf". The path is per
                // entry id, just like the generated Word/PDF path.
                String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(),
                    requestContext.getAccountId(), "hlcm", "hlcm_contractapplybase", contract.getString("id"),
                    fileName);

                FileItem item = new FileItem(fileName, pathParam, inputStream);
                item.setAppId("hlcm");
                // The file item is tagged with the app and the bill id.
                item.setFId(signBill.getString("id"));

                // The old path is captured before it is replaced, so the old file can be removed
                // after a successful upload.
                String oldSignDocUrl = contract.getString("presigndocurl");
                String newSignDocUrl = fileService.upload(item);

                // An empty upload result is treated as a failure and becomes the generic upload
                // error below.
                if (HRStringUtils.isEmpty(newSignDocUrl)) {
                    throw new KDBizException("pdf file path is incorrect");
                }

                contract.set("presigndocurl", newSignDocUrl);
                // The bill is saved after each entry, so entries uploaded before a later failure
                // are already stored on the bill.
                CommonRepository.updateOne("hlcm_contractapplybase", signBill);
                // 回写附件
                writeAttachment(newSignDocUrl, attachmentKey, signBill.getPkValue(), fileName, new Date());

                LOGGER.info("upload pathParam:{},oldSignDocUrl:{},newSignDocUrl:{}", pathParam, oldSignDocUrl,
                    newSignDocUrl);

                FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
                // Real paths are compared because upload may return the same stored file. Deleting
                // then would remove the file just uploaded.
                String decodeOldSignDocUrl = attachFileServiceExt.getRealPath(oldSignDocUrl);
                String decodeNewSignDocUrl = attachFileServiceExt.getRealPath(newSignDocUrl);

                LOGGER.info("upload pathParam:{},decodeOldSignDocUrl:{},decodeNewSignDocUrl:{}", pathParam,
                    decodeOldSignDocUrl, decodeNewSignDocUrl);

                // The old file is deleted only when it differs from the new one.
                if (!HRStringUtils.equals(decodeOldSignDocUrl, decodeNewSignDocUrl)) {
                    // 删除之前文件
                    fileService.delete(oldSignDocUrl);
                }
                // 上传文件 end
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                // Any failure in the download, upload or save steps is logged and replaced by the
                // generic upload-failure message, and the loop stops.
                throw new KDBizException(
                    ResManager.loadKDString("上传文件失败", "SignManageServiceImpl_19", "hr-hlcm-business"));
            } finally {
                // The stream is closed even after a failure; a close error is only logged.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        LOGGER.error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Runs the follow-up steps after bills are archived. It reloads the bills by id, advances
     * history versions and copies the sign attachments to the contracts. It then syncs the
     * pre-warning handle status and hire start status, and updates the labor relation records from
     * the contracts.
     */
    @Override
    public void archiveAfterTransaction(DynamicObject... signBills) {
        // An empty argument list is a no-op, and nothing is queried.
        if (signBills.length == 0) {
            return;
        }
        LOGGER.info("archiveAfterTransaction begin");
        // The bills are reloaded, so the steps below read stored data instead of the caller's
        // objects.
        DynamicObject[] loadedSignBills =
            CommonRepository.queryByIds("hlcm_contractapplybase", null, Arrays.stream(signBills)
                .map(signBill -> signBill.getLong("id")).collect(Collectors.toList()));

        // History versions change before the contracts are loaded further down.
        IContractHisModel.getInstance().hisVersionChange(loadedSignBills);

        // Pre-warning data is synced in two passes: the bill handle status first, then the hire
        // person start status.
        AttachmentUtils.signAttachmentToContract(loadedSignBills);
        // 同步预警数据异动申请单签约状态
        SyncStartStatusService.getInstance().syncSignBillHandleStatusToPreWarn(loadedSignBills);
        // 同步预警数据入职人员开始状态
        SyncStartStatusService.getInstance().syncHirePersonStartStatus(loadedSignBills);
        // 更新劳动关系对象
        DynamicObject[] contracts = ContractRepository.getInstance().loadBySignBills(loadedSignBills,
            String.join(",", "contractstatus", "person.id", "ermanorg.id", "protocoltype",
                "actualsigncompanyhis.lawentity.id", "startdate"));
        // Only the fields listed for the contract load above feed the labor relation update.
        PersonService.getInstance().updateLaborRelRecord(contracts);
        LOGGER.info("archiveAfterTransaction end");
    }

    /**
     * Terminates the in-progress handle bills of the given persons and protocol types, passing the
     * terminate cause.
     */
    @Override
    public void abandonSignProcess(List<Long> personIds, List<String> protocolTypes, Long terminateCauseId) {
        QFilter[] filters = new QFilter[] {
            new QFilter("person", "in", personIds),
            new QFilter("protocoltype", "in", protocolTypes),
            new QFilter("handlestatus", "=", HandleStatusEnum.PROCESSIN.getCombKey())
        };
        // Only bills whose handle status is PROCESSIN are selected, so finished or archived bills
        // are left untouched.
        DynamicObject[] signBills = HLCMCommonRepository.queryDynamicObjects("hlcm_contractapplyhandle",
            String.join(",", "id", "businesstype", "person.id", "employee"), filters);

        // With nothing in progress, no terminate operation is run.
        if (signBills.length == 0) {
            return;
        }

        executeTermOperate(signBills, terminateCauseId);
    }

    /**
     * isKDCloudSign is asked with a null contract number, so the answer does not depend on a
     * specific contract.
     */
    @Override
    public boolean isSupportMulPartFileSign() {
        // 金蝶电子签时不支持多份文件签署
        return !IHRCSService.getInstance().isKDCloudSign(null);
    }

    /**
     * Cancel signing is supported only when the old contract has a non-empty contract number on
     * one of its entries and isKDCloudSign is false for that number. A bill without an old
     * contract returns false.
     */
    @Override
    public boolean isSupportCancelSign(DynamicObject signBill) {
        DynamicObject oldContractDy = signBill.getDynamicObject("oldcontract");
        if (HRObjectUtils.isEmpty(oldContractDy)) {
            return false;
        }
        oldContractDy =
            HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contract",
                "entryentity.contractno", oldContractDy.getPkValue());
        DynamicObjectCollection entryEntities = oldContractDy.getDynamicObjectCollection("entryentity");
        // The first non-empty contract number among the old contract's entries is used; empty ones
        // are skipped.
        String contractNo = entryEntities.stream()
            .map(entryEntity -> entryEntity.getString("contractno"))
            .filter(HRStringUtils::isNotEmpty)
            .findFirst().orElse(null);
        if (HRStringUtils.isEmpty(contractNo)) {
            return false;
        }
        // Example: an old contract whose only entry number is empty returns false above, before
        // IHRCSService is asked.
        return !IHRCSService.getInstance().isKDCloudSign(contractNo);
    }

    /**
     * Runs the terminate operation on the given handle bills in one call, with the cause passed as
     * the operation variable terminateReason. A null cause id passes through String.valueOf and
     * becomes the text "null".
     */
    private void executeTermOperate(DynamicObject[] signBills, Long terminateCauseId) {
        OperateOption operateOption = OperateOption.create();
        // 添加操作前传参
        operateOption.setVariableValue("terminateReason", String.valueOf(terminateCauseId));

        // All ids go in one operation call, so success is judged for the batch as a whole.
        Long[] signBillIds = Stream.of(signBills).map(signBill -> signBill.getLong("id")).toArray(Long[]::new);
        OperationResult terminateResult =
            OperationServiceHelper.executeOperate("terminate", "hlcm_contractapplyhandle", signBillIds, operateOption);
        // Hire start status is synced only when the whole operation succeeds; on failure nothing
        // is synced and no exception is raised.
        if (terminateResult.isSuccess()) {
            SyncStartStatusService.getInstance().syncHirePersonStartStatus(signBills);
        }
    }

    /**
     * Records a stored file as an attachment on the hlcm_signattachment form under the given panel
     * key, with the bill id as text and the given date.
     */
    private void writeAttachment(String signDocUrl, String attachmentKey, Object pkId, String fileName, Date signDate) {
        String pkIdString = pkId.toString();
        LOGGER.info("start writeAttachment url|{},panelAttachment|{},pkId|{}", signDocUrl, attachmentKey,
            pkIdString);
        AttachmentUtils.writeAttachment(attachmentKey, "hlcm_signattachment", pkIdString, signDocUrl, fileName,
            signDate);
        LOGGER.info("writeAttachment success");
    }

    /**
     * 获取当前活动实例id
     *
     * @param signBill 签署申请单
     * @param formId Tab 表格 Id
     * @return 活动实例 id
     */
    private long getCurActivityInsId(DynamicObject signBill, String formId) {
        // The activity row for the given tab form is tried first. If no row exists, or its
        // activityins id is 0, the bill's own activityins id is returned. That may itself be 0
        // when the bill has no current instance.
        QFilter[] filters = new QFilter[]{
            new QFilter("activity.bizobj.number", "=", formId),
            new QFilter("signapply", "=", signBill.getLong("id"))
        };
        DynamicObject activityInsDy =
            HLCMCommonRepository.queryDynamicObject("hlcm_activity", "activityins.id", filters);

        long signBillActivityInsId = signBill.getLong("activityins.id");
        // No activity row for this tab form means the bill's current instance is used instead.
        if (HRObjectUtils.isEmpty(activityInsDy)) {
            LOGGER.info("getCurActivityInsId from signBill activityInsId|{}", signBillActivityInsId);
            return signBillActivityInsId;
        }
        long activityInsId = activityInsDy.getLong("activityins.id");
        // Example: the activity row exists but its instance id is 0, so the bill's activityins id
        // is returned.
        if (0L == activityInsId) {
            LOGGER.info("getCurActivityInsId from signBill activityInsId|{}", signBillActivityInsId);
            return signBillActivityInsId;
        }
        LOGGER.info("getCurActivityInsId from Activity activityInsId|{}", activityInsId);
        return activityInsId;
    }

    /**
     * Used by the begin, complete and confirm-archive handlers. For example, an exception with no
     * message, such as a bare NullPointerException, becomes "System error".
     */
    private String handleException(Exception exp) {
        String message = exp.getMessage();
        return HRStringUtils.isEmpty(message) ? "System error" : message;
    }

}
