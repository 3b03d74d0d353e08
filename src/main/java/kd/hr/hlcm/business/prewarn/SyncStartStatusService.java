/*
 * Keeps the hired-person records and the warning records in step with the contract sign bills.
 * saveHirePerson creates a hired-person row from the person's current employment file with status
 * "0", then calls syncHirePersonStartStatus to recompute the start status. That status is "1" only
 * if the person has a qualifying new-business apply bill. syncSignBillHandleStatusToPreWarn copies
 * a bill's handle status onto the warnings for the same person and protocol type. deletePreWarn
 * removes both kinds of record for one person. All methods go through the single shared instance
 * and the static hired-person helper.
 */
package kd.hr.hlcm.business.prewarn;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.prewarn.abs.PreWarnBaseService;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 预警数据同步：入职人员（hlcm_hiredperson）的发起状态、签署单处理状态
 */
public class SyncStartStatusService {

    private static final Log LOGGER = LogFactory.getLog(SyncStartStatusService.class);

    /**
     * Eager singleton; the private constructor means callers must use getInstance.
     */
    private static final SyncStartStatusService INSTANCE = new SyncStartStatusService();

    /**
     * Shared helper for the hired-person entity, used for the existence check, save, load, update
     * and delete in this class.
     */
    private static final HRBaseServiceHelper HIRED_PERSON_HELPER = new HRBaseServiceHelper("hlcm_hiredperson");

    /** 发起状态：未发起 */
    private static final String NOT_STARTED = "0";

    /** 发起状态：已发起 */
    private static final String STARTED = "1";

    private SyncStartStatusService() {
    }

    public static SyncStartStatusService getInstance() {
        return INSTANCE;
    }

    /**
     * 保存入职人员：按人员当前的劳动者档案带出员工、组织信息，并同步发起状态
     *
     * @param personId 人员id
     */
    public void saveHirePerson(Long personId) {
        QFilter personFilter = new QFilter("person", "=", personId);
        // A null or zero id, or a person who already has a hired-person row, is skipped. Because
        // of this check each person gets at most one row through this method.
        if (personId == null || personId == 0L || HIRED_PERSON_HELPER.isExists(personFilter)) {
            LOGGER.info("personId|{} is empty or hired person exists", personId);
            return;
        }
        // Only the current version of the person's employment file is read, and only the fields
        // copied below.
        DynamicObject erManFile = new HRBaseServiceHelper("hspm_ermanfile").queryOne(
                "id,person,employee,empnumber,org,affiliateadminorg,empgroup,startdate",
                new QFilter[] {personFilter, new QFilter("iscurrentversion", "=", "1")});
        // Without an employment file there is nothing to copy from, so no row is created.
        if (erManFile == null) {
            LOGGER.info("personId|{} has no ermanfile", personId);
            return;
        }
        DynamicObject hiredPerson = HIRED_PERSON_HELPER.generateEmptyDynamicObject();
        hiredPerson.set("ermanfile", erManFile);
        hiredPerson.set("person", erManFile.get("person"));
        hiredPerson.set("employee", erManFile.get("employee"));
        hiredPerson.set("empnumber", erManFile.get("empnumber"));
        hiredPerson.set("ermanorg", erManFile.get("org"));
        hiredPerson.set("adminororg", erManFile.get("affiliateadminorg"));
        hiredPerson.set("ermanperorg", erManFile.get("empgroup"));
        hiredPerson.set("startdate", erManFile.get("startdate"));
        // The row starts as not started. The call on the next lines then recomputes the status
        // from the apply bills and updates it if needed.
        hiredPerson.set("startstatus", NOT_STARTED);
        HIRED_PERSON_HELPER.saveOne(hiredPerson);
        // Passing the new row works because only its person.id is read to build the filter.
        syncHirePersonStartStatus(hiredPerson);
    }

    /**
     * 同步入职人员的发起状态：已有进行中或已归档的劳动合同（用工协议）新签申请单时为已发起，否则为未发起
     *
     * @param signBills 签署单（或入职人员），为空时同步全部入职人员
     */
    public void syncHirePersonStartStatus(DynamicObject... signBills) {
        // With no arguments the filter array is empty, so every hired-person row is loaded and
        // recomputed. Otherwise only rows whose person matches a bill's person are loaded.
        QFilter[] filters = signBills.length == 0 ? new QFilter[0] : new QFilter[] {new QFilter("person", "in",
                Arrays.stream(signBills).map(bill -> bill.getLong("person.id")).collect(Collectors.toSet()))};
        DynamicObject[] hiredPersons = HIRED_PERSON_HELPER.loadDynamicObjectArray(filters);
        // No matching hired persons means there is nothing to compare, so the apply-bill query is
        // skipped.
        if (hiredPersons.length == 0) {
            return;
        }
        Set<Long> personIds = Arrays.stream(hiredPersons).map(dy -> dy.getLong("person.id")).collect(Collectors.toSet());
        // A person counts as started if there is a new-business apply bill of any protocol type
        // other than FS whose handle status is in process or archived.
        QFilter startedFilter = new QFilter("person", "in", personIds)
                .and("businesstype", "=", BusinessTypeEnum.NEW.getCombKey())
                .and("protocoltype", "!=", ProtocolTypeEnum.FS.getCombKey())
                .and("handlestatus", "in", Arrays.asList(HandleStatusEnum.PROCESSIN.getCombKey(),
                        HandleStatusEnum.ARCHIVE.getCombKey()));
        // The apply bills are only used to collect the set of started person ids.
        Set<Long> startedPersonIds = Arrays.stream(new HRBaseServiceHelper("hlcm_contractapplybase")
                .query("person.id", new QFilter[] {startedFilter})).map(dy -> dy.getLong("person.id"))
                .collect(Collectors.toSet());
        // The new status is written into every loaded row, but only rows whose status actually
        // differs are kept. For example, a row with "0" whose person has an archived bill becomes
        // "1" and is kept.
        DynamicObject[] changed = Arrays.stream(hiredPersons).filter(hiredPerson -> {
            String startStatus = startedPersonIds.contains(hiredPerson.getLong("person.id")) ? STARTED : NOT_STARTED;
            boolean isChanged = !HRStringUtils.equals(startStatus, hiredPerson.getString("startstatus"));
            hiredPerson.set("startstatus", startStatus);
            return isChanged;
        }).toArray(DynamicObject[]::new);
        // Only changed rows are written back; if nothing changed, no update is issued.
        if (changed.length > 0) {
            HIRED_PERSON_HELPER.update(changed);
        }
    }

    /**
     * 将签署单的处理状态同步到同一员工、同一协议类型的预警数据
     *
     * @param signBills 签署单
     */
    public void syncSignBillHandleStatusToPreWarn(DynamicObject... signBills) {
        // Each bill is handled separately, with one load and at most one update per bill.
        for (DynamicObject signBill : signBills) {
            // Matches warnings by the bill's person id and protocol type, across every warning
            // type.
            DynamicObject[] warns = PreWarnBaseService.PRE_WARN_HELPER.loadDynamicObjectArray(new QFilter[] {
                    new QFilter("person", "=", signBill.getLong("person.id")),
                    new QFilter("protocoltype", "=", signBill.getString("protocoltype"))});
            if (warns.length == 0) {
                continue;
            }
            // All matched warnings take the bill's current handle status, overwriting what was
            // there.
            Arrays.stream(warns).forEach(warn -> warn.set("handlestatus", signBill.getString("handlestatus")));
            PreWarnBaseService.PRE_WARN_HELPER.update(warns);
        }
    }

    /**
     * 解除劳动关系后，清理人员的预警数据及入职人员数据
     *
     * @param personId 人员id
     */
    public void deletePreWarn(Long personId) {
        // The same person filter is used to delete both the warning records and the hired-person
        // records.
        QFilter[] personFilters = {new QFilter("person", "=", personId)};
        PreWarnBaseService.PRE_WARN_HELPER.deleteByFilter(personFilters);
        HIRED_PERSON_HELPER.deleteByFilter(personFilters);
    }
}
