/*
 * Repairs the employment-history reference (ermanfile), the employee reference and copied
 * organisation fields on sign-apply bills, contract records and hired-person records. Each repair
 * walks its entity in id order in pages of BATCH rows. For each page it resolves a history per
 * row, either by date (seekErManFile) or as the employee's newest one (setNewestErmanfile),
 * derives the employee from it (setEmployeeByErman), copies organisation and position ids from it
 * (repairRelatedFields via queryRelFields) and saves the page. The helpers share no state and pass
 * data only by changing the row objects, so each reads fields an earlier one wrote and the call
 * order inside each loop matters.
 */
package kd.hr.hlcm.business.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;

import org.apache.commons.collections.CollectionUtils;

/**
 * 修复人员与人员任职经历
 * <p>
 * 1.签约单据 hlcm_contractapplybase 2.合同单据 hlcm_contractsource 3.入职外部人员 hlcm_hiredperson
 **/
public class RepairErmanAndEmployeeService {

    private static final Log LOGGER = LogFactory.getLog(RepairErmanAndEmployeeService.class);

    /**
     * Page size for every id-ordered query; a page shorter than this marks the last page and ends
     * the loop.
     */
    private static final int BATCH = 1000;

    /**
     * 依次修复各类单据
     */
    public void executeRepair() throws KDException {
        //签约单
        repairSignBillData();
        //合同管理
        repairContractFile();
        //入职外部人员
        repairEmployeeForHiredPerson();
        //合同单据
        repairHisContractEmployee();
    }

    /**
     * 修复原有合同的人员关系
     */
    private void repairHisContractEmployee() {
        // Keyset paging: each pass fetches up to BATCH rows with id above the last id seen,
        // ordered by id, so no row is read twice and the loop stops on an empty or short page.
        boolean isLast = false;
        HRBaseServiceHelper contractServiceHelper = new HRBaseServiceHelper("hlcm_contractsource");

        long start = 0L;
        while (!isLast) {
            QFilter idFilter = new QFilter("id", ">", start);
            // Only contracts that still have no employee but do have an employment history are
            // picked up; saving fills the employee, so repaired rows no longer match this filter.
            QFilter employeeFilter = new QFilter("employee", "=", 0L);
            QFilter erManFileFilter = new QFilter("ermanfile", "!=", 0L);
            DynamicObject[] queryResult =
                contractServiceHelper.query("ermanfile.id,employee.id", new QFilter[]{employeeFilter, erManFileFilter, idFilter},
                    "id", BATCH);
            if (queryResult.length == 0) {
                return;
            }
            if (queryResult.length < BATCH) {
                isLast = true;
            }
            // Taken before the rows are changed, so the next page starts after this one whatever
            // the repair writes; rows left with employee 0 are passed over, not fetched again in
            // this run.
            start = queryResult[queryResult.length - 1].getLong("id");
            //人员任职信息
            this.setEmployeeByErman(queryResult);
            contractServiceHelper.save(queryResult);
        }
    }

    /**
     * 所有人员模型只有一个的过滤条件
     * 
     * @return 过滤条件
     */
    private QFilter hisModelQFilter() {
        // Restricts history records to the current version, data status 1 and the primary position
        // relation; seekErManFile adds the person condition on top of this.
        return new QFilter("iscurrentversion", "=", '1').and("datastatus", "=", "1")
            .and("empposrel.isprimary", "=", "1");
    }

    /**
     * 修复入职外部人员
     */
    private void repairEmployeeForHiredPerson() {
        // Every hired-person row is visited, with no filter other than the id cursor.
        HRBaseServiceHelper hiredServiceHelper = new HRBaseServiceHelper("hlcm_hiredperson");
        boolean isLast = false;
        long start = 0L;
        while (!isLast) {
            QFilter idFilter = new QFilter("id", ">", start);
            DynamicObject[] queryResult = hiredServiceHelper.query(
                "employee,id, empnumber,empentrel.id, empposrel.id,ermanorg.id, adminororg.id, ermanperorg.id, ermanfile, person.id",
                new QFilter[]{idFilter}, "id", BATCH);
            if (queryResult.length == 0) {
                return;
            }
            if (queryResult.length < BATCH) {
                isLast = true;
            }
            start = queryResult[queryResult.length - 1].getLong("id");
            //修复人员Id
            this.setEmployeeByErman(queryResult);
            //修复任职经历Id
            this.setNewestErmanfile(queryResult);
            //人员信息+组织信息
            this.repairRelatedFields(queryResult, "3");
            hiredServiceHelper.save(queryResult);
        }
    }

    /**
     * @Description 修复签约单据
     */
    private void repairSignBillData() {
        boolean isLast = false;
        HRBaseServiceHelper applyServiceHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
        HRBaseServiceHelper activityServiceHelper = new HRBaseServiceHelper("hlcm_activity");

        long start = 0L;
        while (!isLast) {
            QFilter idFilter = new QFilter("id", ">", start);
            DynamicObject[] queryResult =
                applyServiceHelper.query("employee,ermanfile,modifytime,person.id,postype.id,curcompany.id,curdept.id,curpostion.id,"
                            + "curstdpostion.id,curjob.id,org.id,ermanorg.id,adminororg.id,ermanperorg.id,terminatedate,actualsigndate,createtime",
                    new QFilter[]{idFilter}, "id", BATCH);

            // 处理数据
            if (queryResult.length == 0) {
                return;
            }
            if (queryResult.length < BATCH) {
                isLast = true;
            }
            start = queryResult[queryResult.length - 1].getLong("id");
            List<Long> applyIds = Arrays.stream(queryResult).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            // Two fixed activity ids; only instances of these activities that have a handle time
            // supply a bill date.
            QFilter acitivityFilter = new QFilter("activity", "in",
                Arrays.asList(new Long[]{1374063287922229248L, 1373940938556191744L}));
            QFilter applyFilter = new QFilter("signapply", "in", applyIds);
            QFilter handleTimeFilter = QFilter.isNotNull("activityins.handletime");
            DynamicObject[] activityDys =
                activityServiceHelper.query("activityins.handletime,signapply.id", new QFilter[]{acitivityFilter, applyFilter, handleTimeFilter});
            Map<Long, Date> billDateMap =
                Arrays.stream(activityDys).collect(Collectors.toMap(dy -> dy.getLong("signapply.id"), dy -> dy.getDate("activityins.handletime"), (k1, k2) -> k2));
            // Date used to match a history: activity handle time first, then actual sign date,
            // then termination date, then creation time; e.g. a bill with no activity row and no
            // sign date but a termination date is matched on its termination date.
            this.seekErManFile(queryResult, dy -> {
                long billId = dy.getLong("id");
                Date date = billDateMap.get(billId);
                Date signDate = dy.getDate("actualsigndate");
                Date terminateDate = dy.getDate("terminatedate");
                Date createDate = dy.getDate("createtime");
                if (Objects.nonNull(date)) {
                    return date;
                }
                if (Objects.nonNull(signDate)) {
                    return signDate;
                }
                if (Objects.nonNull(terminateDate)) {
                    return terminateDate;
                }
                return createDate;
            });
            // Runs after seekErManFile so the employee is derived from the date-matched history
            // rather than the one stored before.
            this.setEmployeeByErman(queryResult);
            this.repairRelatedFields(queryResult, "1");
            applyServiceHelper.save(queryResult);
        }
    }

    /**
     * 对应数据匹配任职经历
     *
     * @param queryResult  处理的数据
     * @param dateFunction 取单据匹配日期的函数
     */
    private void seekErManFile(DynamicObject[] queryResult, Function<DynamicObject, Date> dateFunction) {
        // Dates are truncated to the day and keyed by bill id, so the time of day cannot push a
        // bill outside a history's range.
        Map<Long, Date> dateMap = Maps.newHashMapWithExpectedSize(queryResult.length);
        Set<Long> personIdSet = Sets.newHashSetWithExpectedSize(queryResult.length);
        Arrays.stream(queryResult).forEach(dy -> {
            long billId = dy.getLong("id");
            Date dateDesc = HRDateTimeUtils.truncateDate(dateFunction.apply(dy));
            dateMap.put(billId, dateDesc);
            personIdSet.add(dy.getLong("person.id"));
        });

        // One query loads the histories of all persons in the page, grouped by person below,
        // instead of one query per bill.
        QFilter mergeFilter = this.hisModelQFilter().and("person", "in", personIdSet);
        DynamicObject[] erManFiles = HLCMCommonRepository.queryDynamicObjects("hspm_ermanfile", "id,person.id,startdate,enddate", mergeFilter);
        Map<Long, List<DynamicObject>> personGroupMap = Stream.of(erManFiles).collect(Collectors.groupingBy(e -> e.getLong("person.id")));
        for (DynamicObject dy : queryResult) {
            long billId = dy.getLong("id");
            long personId = dy.getLong("person.id");
            Date date = dateMap.get(billId);
            List<DynamicObject> erManFileList = personGroupMap.get(personId);
            // Bills whose person has no history or whose date is missing keep their current
            // ermanfile.
            if (CollectionUtils.isEmpty(erManFileList) || date == null) {
                continue;
            }
            for (DynamicObject erManFile : erManFileList) {
                Date startDate = erManFile.getDate("startdate");
                Date endDate = erManFile.getDate("enddate");
                // Records without a start or an end date are never matched.
                if (startDate == null || endDate == null) {
                    continue;
                }
                // Inclusive on both ends: a record from day 1 to day 31 matches a bill dated day 1
                // or day 31 but not day 32. Every matching record is written in turn, so when
                // ranges overlap the last one in the list wins; with no match the existing
                // ermanfile stays.
                if (!startDate.after(date) && !endDate.before(date)) {
                    dy.set("ermanfile_id", erManFile.getLong("id"));
                }
            }
        }
    }

    /**
     * 修复合同单据
     */
    private void repairContractFile() {
        boolean isLast = false;
        HRBaseServiceHelper contractServiceHelper = new HRBaseServiceHelper("hlcm_contractsource");

        long start = 0L;
        while (!isLast) {
            QFilter idFilter = new QFilter("id", ">", start);
            QFilter versionFilter = new QFilter("datastatus", "=", "1");
            // Ids are paged first with the status filter; full fields are then loaded for exactly
            // these ids, so the cursor comes from this ordered id list and not from the second
            // query, which has no order or limit.
            DynamicObject[] queryPKResult = contractServiceHelper.query("id", new QFilter[]{idFilter, versionFilter}, "id", BATCH);
            if (queryPKResult.length == 0) {
                return;
            }
            if (queryPKResult.length < BATCH) {
                isLast = true;
            }
            start = queryPKResult[queryPKResult.length - 1].getLong("id");
            List<Long> idList = Stream.of(queryPKResult).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            QFilter idListFilter = new QFilter("id", "in", idList);
            DynamicObject[] queryResult = contractServiceHelper.query(
                "curcompany.id,curdept.id,curpostion.id,curstdpostion.id,curjob.id,org.id,ermanorg.id,adminororg.id,ermanperorg.id,initbatch,createtime,startdate,person.id,ermanfile,employee",
                new QFilter[]{idListFilter, versionFilter});
            // Records with initbatch 0 are matched on creation time, all others on their start
            // date.
            this.seekErManFile(queryResult, dy -> {
                long initBatch = dy.getLong("initbatch");
                if (initBatch == 0) {
                    return dy.getDate("createtime");
                }
                return dy.getDate("startdate");
            });
            this.setEmployeeByErman(queryResult);
            // Must follow setEmployeeByErman because it reads employee_id; where the service
            // returns a non-zero id it overwrites the date-matched history, so the related fields
            // below come from the employee's newest history.
            this.setNewestErmanfile(queryResult);
            this.repairRelatedFields(queryResult, "2");
            contractServiceHelper.save(queryResult);
        }
    }

    /**
     * 修复单据上的任职组织信息
     *
     * @param dys 实体数据
     */
    private void repairRelatedFields(DynamicObject[] dys, String type) {
        // All histories of the page are fetched in one query; rows whose ermanfile_id has no entry
        // in the result are left untouched.
        List<Long> erManFileIds = Stream.of(dys).map(dy -> dy.getLong("ermanfile_id")).collect(Collectors.toList());
        Map<Long, Map<String, Object>> erManFileInfoMap = this.queryRelFields(erManFileIds);
        for (DynamicObject dy : dys) {
            long erManFileId = dy.getLong("ermanfile_id");
            Map<String, Object> erManFileInfo = erManFileInfoMap.get(erManFileId);
            if (erManFileInfo != null) {
                // Type 1 is the sign-apply bill, 2 the contract record and 3 the hired person, as
                // passed by the callers; only type 1 also overwrites org.
                if (HRStringUtils.equals(type, "1")) {
                    dy.set("org", erManFileInfo.get("org_id"));
                }
                dy.set("ermanorg", erManFileInfo.get("org_id"));
                dy.set("adminororg", erManFileInfo.get("affiliateadminorg_id"));
                dy.set("ermanperorg", erManFileInfo.get("empgroup_id"));
                // Current company, department, position, standard position and job are copied for
                // sign bills and contracts only.
                if (HRStringUtils.equals(type, "1") || HRStringUtils.equals(type, "2")) {
                    dy.set("curcompany", erManFileInfo.get("company_id"));
                    dy.set("curdept", erManFileInfo.get("adminorg_id"));
                    dy.set("curpostion", erManFileInfo.get("position_id"));
                    dy.set("curstdpostion", erManFileInfo.get("stdposition_id"));
                    dy.set("curjob", erManFileInfo.get("job_id"));
                }
                if (HRStringUtils.equals(type, "3")) {
                    dy.set("empposrel", erManFileInfo.get("empposrel_id"));
                    dy.set("empentrel", erManFileInfo.get("empentrel_id"));
                }
            }
        }
        LOGGER.info("RepairErmanAndEmployeeService.repairRelatedFields.success..");
    }

    /**
     * 获取人员最新的任职经历
     *
     * @param queryResult 处理的单据节点
     */
    private void setNewestErmanfile(DynamicObject[] queryResult) {
        // Relies on employee_id having been filled earlier in the loop; rows without an employee
        // are still sent in the list.
        List<Long> empIds = Arrays.stream(queryResult).map(dy -> dy.getLong("employee_id")).collect(Collectors.toList());
        Map<Long, Long> newErManFileMap = IHSPMFileService.getInstance().getNewestErmanByEmployee(empIds, Boolean.FALSE);
        for (DynamicObject dy : queryResult) {
            Long employeeId = dy.getLong("employee_id");
            Long newestErManFileId = newErManFileMap.get(employeeId);
            // Null or 0 means no newest history was found, and the row keeps its current
            // ermanfile.
            if (newestErManFileId == null || newestErManFileId == 0) {
                continue;
            }
            dy.set("ermanfile_id", newestErManFileId);
        }
    }

    /**
     * 设置人员与任职经历
     *
     * @param queryResult 业务单据
     */
    private void setEmployeeByErman(DynamicObject[] queryResult) {
        LOGGER.info("RepairErmanAndEmployeeService.setEmployeeByErman.queryResult.count={}", queryResult.length);
        // Rows with no history contribute 0 to the in filter and simply find no match.
        List<Long> ermanIds = Arrays.stream(queryResult).map(dynamicObject -> dynamicObject.getLong("ermanfile_id")).collect(Collectors.toList());
        HRBaseServiceHelper ermanServiceHelper = new HRBaseServiceHelper("hspm_ermanfile");
        QFilter ermanIdFilter = new QFilter("id", "in", ermanIds);
        DynamicObject[] employeeDys = ermanServiceHelper.query("id,employee.id", new QFilter[]{ermanIdFilter});
        // Should a history id appear twice, the first employee is kept through the (k1, k2) -> k1
        // merge.
        Map<Long, Long> employeeMap = Arrays.stream(employeeDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("employee.id"), (k1, k2) -> k1));
        for (DynamicObject dy : queryResult) {
            long erManFileId = dy.getLong("ermanfile_id");
            Long employeeId = employeeMap.get(erManFileId);
            // A missing or 0 employee leaves the row's employee as it was instead of clearing it.
            if (employeeId == null || employeeId == 0) {
                continue;
            }
            dy.set("employee_id", employeeId);
        }
    }

    /**
     * 判断人员模型开关是否开启
     *
     * @return true或false
     */
    private boolean isOneToNOpen() {
        String flag = (String) HRMServiceHelper.invokeHRService("hpfs", "IHPFSDevParamConfigService", "queryBusinessValueByBusinessKey",
            new Object[]{"person_model_switch"});
        // Any value other than exactly "true" or "false", including null, is treated as switched
        // off.
        if (!Lists.newArrayList("true", "false").contains(flag)) {
            return false;
        }
        return Boolean.parseBoolean(flag);
    }

    /**
     * 根据任职经历id获取组织信息
     *
     * @return 返回任职经历的组织
     */
    private Map<Long, Map<String, Object>> queryRelFields(List<Long> erManFileIds) {
        // Nulls and 0 are dropped so rows without a history add nothing to the in filter.
        Set<Long> erManFileIdSet = erManFileIds.stream().filter(Objects::nonNull).filter(erManFileId -> erManFileId != 0).collect(Collectors.toSet());
        HRBaseServiceHelper erManFileServiceHelper = new HRBaseServiceHelper("hspm_ermanfile");
        QFilter idFilter = new QFilter("id", "in", erManFileIdSet);
        DynamicObject[] queryResult = erManFileServiceHelper.query(
            "empposrel.id,empentrel.id,org.id,empgroup.id,affiliateadminorg.id,empposrel.company.id,empposrel.adminorg.id,empposrel.position.id,"
                + "empposrel.stdposition.id,empposrel.job.id", new QFilter[]{idFilter});
        Map<Long, Map<String, Object>> result = Maps.newHashMapWithExpectedSize(queryResult.length);
        for (DynamicObject dy : queryResult) {
            // Keys use the _id names that repairRelatedFields reads back, with the history id
            // itself stored as well.
            Map<String, Object> erManFileInfo = new HashMap<>();
            erManFileInfo.put("org_id", dy.getLong("org.id"));
            erManFileInfo.put("affiliateadminorg_id", dy.getLong("affiliateadminorg.id"));
            erManFileInfo.put("empgroup_id", dy.getLong("empgroup.id"));
            erManFileInfo.put("company_id", dy.getLong("empposrel.company.id"));
            erManFileInfo.put("adminorg_id", dy.getLong("empposrel.adminorg.id"));
            erManFileInfo.put("position_id", dy.getLong("empposrel.position.id"));
            erManFileInfo.put("stdposition_id", dy.getLong("empposrel.stdposition.id"));
            erManFileInfo.put("job_id", dy.getLong("empposrel.job.id"));
            erManFileInfo.put("empposrel_id", dy.getLong("empposrel.id"));
            erManFileInfo.put("empentrel_id", dy.getLong("empentrel.id"));
            long id = dy.getLong("id");
            erManFileInfo.put("id", id);
            // Keyed by history id, matching the ermanfile_id lookups in repairRelatedFields.
            result.put(id, erManFileInfo);
        }
        return result;
    }

}
