/*
 * Refreshes the organisation, position and file links stored on sign bills, their activities,
 * labour contracts and hired-person rows so they match each employee's newest personnel file.
 * syncPersonInfoByFilter runs three passes in a fixed order: bills, then contracts, then hired
 * persons. Each pass pages through its entity by ascending id in batches of BATCH rows. For every
 * page, mapPersonInfoVO turns the page's employee ids into SyncPersonInfoVO objects read from the
 * file service, and it adds history version ids only for sign bills. setLongValue writes a field
 * only when the value differs, so the dirty flag marks exactly the changed rows; contracts use
 * that flag to create revision history, and hired persons use it to save only changed rows.
 */
package kd.hr.hlcm.business.domian.service.sync.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.hbpm.IHbpmService;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.business.domian.service.sync.ISyncPersonInfoService;
import kd.hr.hlcm.common.entity.FiveHisFieldsVO;
import kd.hr.hlcm.common.entity.SyncPersonInfoVO;
import kd.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.hr.hlcm.common.enums.PostypeEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * 劳动合同[HRMP]-同步人员信息
 */
public class SyncPersonInfoServiceImpl implements ISyncPersonInfoService {

    private static final Log LOGGER = LogFactory.getLog(SyncPersonInfoServiceImpl.class);

    /**
     * Page size for every query loop. A page shorter than this marks the last page, and a full
     * page is followed by one more query that may come back empty.
     */
    private static final int BATCH = 1000;

    /**
     * Narrows every pass to one employee by filtering on the employee field, and logs the start
     * and end around the whole sync.
     */
    @Override
    public void syncPersonInfo(Long employeeId) {
        LOGGER.info("employeeId|{} start sync", employeeId);
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        this.syncPersonInfoByFilter(employeeFilter);
        LOGGER.info("employeeId|{} end sync", employeeId);
    }

    @Override
    public void syncPersonInfoByFilter(QFilter filter) {
        // Sign bills are processed first, then contracts, then hired persons. Each pass finishes
        // its own paging before the next one begins, and the same filter is handed to all three.
        this.syncBillField(filter);
        this.syncContractField(filter);
        this.syncHiredperson(filter);
    }


    /**
     * 构建人员档案信息
     * @param employeeIds 前台人员id集合
     * @param isSignBill  是否签署单
     */
    private Map<Long, SyncPersonInfoVO> mapPersonInfoVO(List<Long> employeeIds, Boolean isSignBill) {

        // 前台人员档案ID-人员信息表ID
        Map<Long, Long> empErmanMap = IHSPMFileService.getInstance().getNewestErmanByEmployee(employeeIds, Boolean.FALSE);
        // Employees without a newest file have no entry in empErmanMap, so they drop out here and
        // get no VO; the callers log and skip them.
        List<Long> ermanIds = Lists.newArrayList(empErmanMap.values());
        // 获取员工的一整条履历（包含工作信息子集）
        List<Map<String, Object>> erManFileInfos = IHSPMFileService.getInstance().getAllCardFieldByErManFileIds(ermanIds);
        // No card info means there is nothing to build, so an empty map is returned and every
        // lookup in the caller misses.
        if (CollectionUtils.isEmpty(erManFileInfos)) {
            return Maps.newHashMap();
        }

        // 构建人员map
        Map<Long, SyncPersonInfoVO> employeeInfoMap = Maps.newLinkedHashMapWithExpectedSize(employeeIds.size());
        // 获取人员员工关联关系
        DynamicObject[] ermanDys = IHSPMFileService.getInstance().getEmpposrelByErmanId(ermanIds);
        // Relation objects are keyed by their own id, and on a duplicate id the later object wins;
        // the card-info rows below look them up through their id field.
        Map<Long, DynamicObject> erManFileMap = Arrays.stream(ermanDys).collect(
                Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (k1, k2) -> k2));
        // 封装收敛信息
        erManFileInfos.forEach(erManFileInfo -> {
            // Card info is tied back to employees through employee_id. If two rows share an
            // employee, the later put overwrites the earlier entry in employeeInfoMap.
            Long employeeId = (Long) erManFileInfo.get("employee_id");
            Long erManFileId = (Long) erManFileInfo.get("id");
            DynamicObject erManFileDy = erManFileMap.get(erManFileId);
            SyncPersonInfoVO personInfoVO = new SyncPersonInfoVO();
            // 组织信息
            personInfoVO.setCompanyId((Long) erManFileInfo.get("company_id"));
            personInfoVO.setDeptId((Long) erManFileInfo.get("adminorg_id"));
            personInfoVO.setPositionId((Long) erManFileInfo.get("position_id"));
            personInfoVO.setStdPositionId((Long) erManFileInfo.get("stdposition_id"));
            personInfoVO.setJobId((Long) erManFileInfo.get("job_id"));
            // 员工id
            personInfoVO.setEmployeeId(employeeId);
            // 当前的员工-人员信息关联关系
            personInfoVO.setEmpEntRelId(erManFileDy.getLong("empentrel.id"));
            personInfoVO.setEmpPosRelId(erManFileDy.getLong("empposrel.id"));
            // 对应人员档案ID
            personInfoVO.setErManFileId((Long) erManFileInfo.get("id"));
            // 当前的组织
            personInfoVO.setAdminOrgId((Long) erManFileInfo.get("org_id"));
            // 行政组织
            personInfoVO.setAttachmentOrgId((Long) erManFileInfo.get("affiliateadminorg_id"));
            // 人力组织
            personInfoVO.setGroupOrgId((Long) erManFileInfo.get("empgroup_id"));

            employeeInfoMap.put(employeeId, personInfoVO);
        });

        // 若是申请单,设置取历史中的数据
        if (isSignBill) {
            // Only sign bills need history version ids, so contracts and hired persons skip the
            // extra history lookups.
            setHisFieldsForBill(erManFileInfos, employeeInfoMap);
        }

        // The full map is logged as JSON only when the page held exactly one employee id entry.
        if (employeeIds.size() == 1) {
            LOGGER.info("employeeInfoMap|{}", JSON.toJSONString(employeeInfoMap));
        }

        return employeeInfoMap;
    }

    /**
     * 为申请单设置历史字段
     * @param erManFileInfos 花名册收敛信息
     * @param employeeInfoMap 员工id-人员信息
     */
    private void setHisFieldsForBill(List<Map<String, Object>> erManFileInfos,
                                     Map<Long, SyncPersonInfoVO> employeeInfoMap) {

        // Distinct ids of each kind are gathered first, so each history lookup is a single batched
        // call per page rather than one call per row.
        int size = erManFileInfos.size();
        Set<Long> companyIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> adminOrgIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> stdPositionIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> positionIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> jobIdSet = Sets.newHashSetWithExpectedSize(size);
        for (Map<String, Object> erManFileInfo : erManFileInfos) {
            companyIdSet.add((Long) erManFileInfo.get("company_id"));
            adminOrgIdSet.add((Long) erManFileInfo.get("adminorg_id"));
            positionIdSet.add((Long) erManFileInfo.get("position_id"));
            stdPositionIdSet.add((Long) erManFileInfo.get("stdposition_id"));
            jobIdSet.add((Long) erManFileInfo.get("job_id"));
        }

        IHbpmService instance = IHbpmService.getInstance();
        // Company ids are resolved through getAdminOrgHis, the same lookup used for departments.
        // Each map goes from a current id to the history version id that is stored on the bill.
        Map<Long, Long> companyIdMap = instance.getAdminOrgHis(Lists.newArrayList(companyIdSet));
        Map<Long, Long> adminOrgIdMap = instance.getAdminOrgHis(Lists.newArrayList(adminOrgIdSet));
        Map<Long, Long> stdPositionIdMap = instance.getStdPosHis(Lists.newArrayList(stdPositionIdSet));
        Map<Long, Long> positionIdMap = instance.getPosHis(Lists.newArrayList(positionIdSet));
        Map<Long, Long> jobIdMap = instance.getJobHis(Lists.newArrayList(jobIdSet));

        // The second pass fills each employee's FiveHisFieldsVO. An id with no entry in its map
        // leaves that version id null.
        for (Map<String, Object> erManFileInfo : erManFileInfos) {
            Long employeeId = (Long) erManFileInfo.get("employee_id");
            SyncPersonInfoVO syncPersonInfoVO = employeeInfoMap.get(employeeId);
            // Rows whose employee did not make it into employeeInfoMap are skipped, so they get no
            // history fields.
            if (HRObjectUtils.isEmpty(syncPersonInfoVO)) {
                continue;
            }
            FiveHisFieldsVO fiveHisFieldsVO = new FiveHisFieldsVO();

            // 归属公司历史ID
            Long companyId = (Long) erManFileInfo.get("company_id");
            fiveHisFieldsVO.setCompanyVid(companyIdMap.get(companyId));

            // 归属部门历史大版本ID
            Long adminOrgId = (Long) erManFileInfo.get("adminorg_id");
            fiveHisFieldsVO.setDeptVid(adminOrgIdMap.get(adminOrgId));

            // 岗位历史大版本ID
            Long positionId = (Long) erManFileInfo.get("position_id");
            fiveHisFieldsVO.setPositionVid(positionIdMap.get(positionId));

            // 标准岗位历史大版本ID
            Long stdPositionId = (Long) erManFileInfo.get("stdposition_id");
            fiveHisFieldsVO.setStdPositionVid(stdPositionIdMap.get(stdPositionId));

            // 职务信息历史大版本ID
            Long jobId = (Long) erManFileInfo.get("job_id");
            fiveHisFieldsVO.setJobVid(jobIdMap.get(jobId));

            syncPersonInfoVO.setHisFieldsVO(fiveHisFieldsVO);

        }

    }

    /**
     * 同步人员信息-签署单
     * @param filter 过滤 外层调用
     */
    private void syncBillField(QFilter filter) {
        // 初始化
        boolean isLast = false;
        // Bills are paged by keyset: each query asks for ids greater than the last id of the
        // previous page, sorted by id. For example, a page of 1000 rows ending at id 5123 makes
        // the next query id > 5123, while a page of 400 rows sets isLast.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
        long start = 0L;
        // 循环更新字段
        while (!isLast) {
            QFilter idFilter = new QFilter("id", ">", start);
            // With a filter, the page is also limited to postype FULL and to a businessstatus that
            // is either blank or BEGIN. With a null filter, neither condition is added and every
            // bill is paged through.
            if (Objects.nonNull(filter)) {
                // id> & filter & personType & businessStatus
                idFilter.and(filter);
                idFilter.and(new QFilter("postype", "=", PostypeEnum.FULL.getCombKey()));
                // 业务状态-仅有草稿&进行中的申请更新
                idFilter.and(new QFilter("businessstatus", "in", new String[]{" ", BusinessStatusEnum.BEGIN.getCombKey()}));
            }
            // 获取每批数据
            DynamicObject[] queryResult = serviceHelper.query(
                    "signedcompanyhis.id,departmenthis.id,postionhis.id,stdpostionhis,job.id,employee.id,person.id,postype.id,curcompany.id,curdept.id,curpostion.id,curstdpostion.id,curjob.id,ermanfile.id,org.id,ermanorg.id,adminororg.id,ermanperorg.id",
                    new QFilter[]{idFilter}, "id", BATCH);
            // An empty page ends the pass at once; this also covers the case where the previous
            // page held exactly BATCH rows.
            if (queryResult.length == 0) {
                return;
            }
            if (queryResult.length < BATCH) {
                isLast = true;
            }
            // 批次更新
            start = queryResult[queryResult.length - 1].getLong("id");
            // Employee ids are not deduplicated here, so several bills for one employee share a
            // single VO from the map.
            List<Long> employeeIds = Stream.of(queryResult)
                    .map(dy -> dy.getLong("employee.id"))
                    .collect(Collectors.toList());
            // TRUE requests the history version ids that are written to the his fields below.
            Map<Long, SyncPersonInfoVO> personInfoMap = this.mapPersonInfoVO(employeeIds, Boolean.TRUE);

            // map<signBillId,SyncPersonInfoVO>-更新签署单信息传递任务中使用
            Map<Long, SyncPersonInfoVO> signBillIdMap = Maps.newHashMapWithExpectedSize(queryResult.length);
            for (DynamicObject dy : queryResult) {
                Long empId = dy.getLong("employee.id");
                SyncPersonInfoVO personInfoVO = personInfoMap.get(empId);
                // Bills without a VO keep their old values and get no entry in signBillIdMap, so
                // their activities are not touched.
                if (null == personInfoVO) {
                    LOGGER.warn("can not find personInfoVO employeeId:{}", empId);
                    continue;
                }

                // 赋值
                dy.set("org", personInfoVO.getAdminOrgId());
                // Both org and ermanorg take the same admin org id from the file.
                dy.set("ermanorg", personInfoVO.getAdminOrgId());
                dy.set("adminororg", personInfoVO.getAttachmentOrgId());
                dy.set("ermanperorg", personInfoVO.getGroupOrgId());
                dy.set("ermanfile", personInfoVO.getErManFileId());
                dy.set("curcompany", personInfoVO.getCompanyId());
                dy.set("curdept", personInfoVO.getDeptId());
                dy.set("curpostion", personInfoVO.getPositionId());
                dy.set("curstdpostion", personInfoVO.getStdPositionId());
                dy.set("curjob", personInfoVO.getJobId());

                // 将历史更新到字段上
                FiveHisFieldsVO hisFieldsVO = personInfoVO.getHisFieldsVO();
                // History fields are written only when setHisFieldsForBill built a VO for this
                // employee.
                if (!HRObjectUtils.isEmpty(hisFieldsVO)) {
                    dy.set("signedcompanyhis", hisFieldsVO.getCompanyVid());
                    dy.set("departmenthis", hisFieldsVO.getDeptVid());
                    dy.set("postionhis", hisFieldsVO.getPositionVid());
                    dy.set("stdpostionhis", hisFieldsVO.getStdPositionVid());
                    // The job field receives the job history version id, unlike curjob, which
                    // holds the current id.
                    dy.set("job", hisFieldsVO.getJobVid());
                }

                // signBillId - personInfo 存储到map映射中
                signBillIdMap.put(dy.getLong("id"), personInfoVO);
            }

            // 更新签署单信息
            serviceHelper.save(queryResult);

            // 更新签署单对于的活动信息
            Set<Long> signBillIdSet = signBillIdMap.keySet();
            // Activities are updated after the bills are saved, and only for bills that got a VO.
            // Each activity copies the same three org fields as its bill.
            DynamicObject[] activityDys = HLCMCommonRepository.queryDynamicObjects("hlcm_activity", "org.id,adminororg.id,ermanperorg.id,signapply.id",
                    new QFilter("signapply", "in", signBillIdSet));
            for (DynamicObject activityDy : activityDys) {
                long signBillId = activityDy.getLong("signapply.id");
                SyncPersonInfoVO syncPersonInfoVO = signBillIdMap.get(signBillId);
                activityDy.set("org", syncPersonInfoVO.getAdminOrgId());
                activityDy.set("adminororg", syncPersonInfoVO.getAttachmentOrgId());
                activityDy.set("ermanperorg", syncPersonInfoVO.getGroupOrgId());
            }
            // Every loaded activity is written back, whether or not its values changed.
            HLCMCommonRepository.updateDynamicObjects("hlcm_activity", activityDys);

        }

    }

    /**
     * 同步人员信息-劳动合同
     * @param filter 过滤 外层调用
     */
    private void syncContractField(QFilter filter) {
        // 初始化
        boolean isLast = false;
        // Contracts use the same id paging, but each page is first read as ids only. The full
        // objects for those ids are then loaded with the version and data-status conditions
        // applied again.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcm_contractsource");
        long start = 0L;
        // 循环更新字段
        while (!isLast) {
            QFilter idFilter = new QFilter("id", ">", start);

            if (Objects.nonNull(filter)) {
                // id> & filter & postype
                idFilter.and(filter);
                // With a filter, only postype FULL contracts are included; no business-status
                // condition applies in this pass.
                idFilter.and(new QFilter("postype", "=", PostypeEnum.FULL.getCombKey()));
            }

            // iscurrentversion != 1
            QFilter versionFilter = new QFilter("iscurrentversion", "!=", "1");
            // 数据状态为0或1
            QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[]{"0", "1"});

            // 仅需id值
            DynamicObject[] queryIDResult = serviceHelper.query("id",
                    new QFilter[]{idFilter, versionFilter, dataStatusFilter}, "id", BATCH);
            // These ids drive the full load, but paging advances from queryIDResult, so the loop
            // position does not depend on how many objects the load returns.
            List<Long> idList = Stream.of(queryIDResult)
                    .map(dy -> dy.getLong("id"))
                    .collect(Collectors.toList());
            QFilter idListFilter = new QFilter("id", "in", idList);
            // 加载每批数据
            DynamicObject[] queryResult = serviceHelper.loadDynamicObjectArray(
                    new QFilter[]{idListFilter, versionFilter, dataStatusFilter});
            // An empty id page ends the pass.
            if (queryIDResult.length == 0) {
                return;
            }
            if (queryIDResult.length < BATCH) {
                isLast = true;
            }
            // 批次更新
            start = queryIDResult[queryIDResult.length - 1].getLong("id");
            List<Long> employeeIds = Stream.of(queryResult)
                    .map(dy -> dy.getLong("employee.id"))
                    .collect(Collectors.toList());
            // FALSE skips the history version ids, so contracts get current ids only.
            Map<Long, SyncPersonInfoVO> personInfoMap = this.mapPersonInfoVO(employeeIds, Boolean.FALSE);
            // 具体数据的更新-另一个作用:为稍后生成修订历史提供对比
            for (DynamicObject dy : queryResult) {
                Long empId = dy.getLong("employee.id");
                SyncPersonInfoVO personInfoVO = personInfoMap.get(empId);
                // Contracts without a VO are logged and left unchanged, so they stay clean and get
                // no revision.
                if (null == personInfoVO) {
                    LOGGER.warn("can not find personInfoVO employee:{}", empId);
                } else {
                    // setLongValue writes only differing values, so a contract becomes dirty only
                    // when one of these nine fields really changes.
                    this.setLongValue(personInfoVO.getAdminOrgId(), "ermanorg", dy);
                    this.setLongValue(personInfoVO.getAttachmentOrgId(), "adminororg", dy);
                    this.setLongValue(personInfoVO.getGroupOrgId(), "ermanperorg", dy);
                    this.setLongValue(personInfoVO.getErManFileId(), "ermanfile", dy);
                    // 当前归属公司
                    this.setLongValue(personInfoVO.getCompanyId(), "curcompany", dy);
                    // 当前归属部门
                    this.setLongValue(personInfoVO.getDeptId(), "curdept", dy);
                    // 当前归属岗位
                    this.setLongValue(personInfoVO.getPositionId(), "curpostion", dy);
                    // 当前归属标准岗位
                    this.setLongValue(personInfoVO.getStdPositionId(), "curstdpostion", dy);
                    // 当前归属职务
                    this.setLongValue(personInfoVO.getJobId(), "curjob", dy);
                }
            }

            // 订正值存在变更-重点对比：组织、归属公司、归属部门，岗位，标准岗位，职务）
            DynamicObject[] reviseDirties = Stream.of(queryResult)
                    .filter(dy -> dy.getDataEntityState().getDataEntityDirty())
                    .toArray(DynamicObject[]::new);
            // 生成修订历史
            if (reviseDirties.length != 0) {
                // Changed contracts go to reviseVersion on hlcm_contractsource, and this method
                // does no plain save; clean contracts are not written at all.
                ContractHisHelper.getInstance().reviseVersion("hlcm_contractsource", reviseDirties);
            }

        }

    }

    /**
     * 设置人员信息到雇佣信息中
     * @param filter filter
     */
    private void syncHiredperson(QFilter filter) {
        // Hired persons are paged the same way. Any filter is added as it is, with no postype or
        // status condition.
        boolean isLast = false;
        long start = 0L;
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcm_hiredperson");
        while (!isLast) {
            QFilter idFilter = new QFilter("id", ">", start);
            if (Objects.nonNull(filter)) {
                idFilter.and(filter);
            }
            DynamicObject[] queryResult = serviceHelper.query("employee.id, empnumber, empentrel.id, empposrel.id,"
                    + "ermanorg.id, adminororg.id, ermanperorg.id, ermanfile.id, person.id", new QFilter[]{idFilter}, "id", BATCH);
            if (queryResult.length == 0) {
                return;
            }
            if (queryResult.length < BATCH) {
                isLast = true;
            }
            start = queryResult[queryResult.length - 1].getLong("id");
            // Unlike the other passes, employee ids are deduplicated before the file lookup.
            List<Long> employeeIds = Stream.of(queryResult)
                    .map(dy -> dy.getLong("employee.id"))
                    .distinct()
                    .collect(Collectors.toList());
            // 获取人员信息map
            Map<Long, SyncPersonInfoVO> employeeInfoMap = this.mapPersonInfoVO(employeeIds, Boolean.FALSE);

            // 设置组织信息
            for (DynamicObject dy : queryResult) {
                long employeeId = dy.getLong("employee.id");
                SyncPersonInfoVO personInfoVO = employeeInfoMap.get(employeeId);
                // A missing VO is logged with the employee number for tracing, and the row is
                // skipped.
                if (null == personInfoVO) {
                    LOGGER.warn("can not find person number|{},employeeId|{}", dy.getString("empnumber"), employeeId);
                    continue;
                }

                // 设置五字段&关联字段&当前用工关系
                this.setLongValue(personInfoVO.getAdminOrgId(), "ermanorg", dy);
                // Besides the org fields and the file id, hired persons also get the position and
                // entity relation ids, which the other passes do not store.
                this.setLongValue(personInfoVO.getAttachmentOrgId(), "adminororg", dy);
                this.setLongValue(personInfoVO.getGroupOrgId(), "ermanperorg", dy);
                this.setLongValue(personInfoVO.getErManFileId(), "ermanfile", dy);
                this.setLongValue(personInfoVO.getEmpPosRelId(), "empposrel", dy);
                this.setLongValue(personInfoVO.getEmpEntRelId(), "empentrel", dy);

            }

            // 获取变更的数据
            DynamicObject[] reviseDirties = Stream.of(queryResult)
                    .filter(dy -> dy.getDataEntityState().getDataEntityDirty())
                    .toArray(DynamicObject[]::new);
            // Only rows that setLongValue actually changed are saved; a page with no changes
            // passes an empty array.
            serviceHelper.save(reviseDirties);
        }
    }


    /**
     * 设置基础字段值，仅在值变化时赋值
     * @param value        新值
     * @param propertyName 字段编码
     * @param dy           数据对象
     */
    private void setLongValue(Long value, String propertyName, DynamicObject dy) {
        // A null value becomes 0. For example, a stored 0 with a null value compares 0 with 0 and
        // skips the set, while a stored 12 with a value of 15 sets 15 and marks the object dirty.
        Long longValue = Optional.ofNullable(value).orElse(0L);
        // The current value is read through propertyName plus _id and compared with
        // Objects.equals, so equal numbers never trigger a write or a dirty flag.
        if (!Objects.equals(dy.getLong(propertyName + "_id"), longValue)) {
            dy.set(propertyName, longValue);
        }
    }

}
