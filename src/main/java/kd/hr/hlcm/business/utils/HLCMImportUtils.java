/*
 * Prepares contract sign bills during import by turning imported rows into employee-file lookups
 * and then into filled-in bill fields. filterRepeatDataRow reads each source row into an
 * ErManQueryParam, cancels rows that repeat a query or a contract template, and returns the
 * collected params. queryInitErManFile sends those params to the HSPM file service in one batch
 * and maps each param to the newest matching employee file. getPersonInfoByErManFileId turns file
 * ids into PersonInfo objects. It adds organisation version ids, a data-permission flag,
 * credentials, probation data and addresses, each fetched in batches. setSignBillPersonInfo then
 * copies one PersonInfo onto a bill model and finishes by loading the previous contract for the
 * bill type.
 */
package kd.hr.hlcm.business.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.service.hbpm.IHbpmService;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.utils.LogFilterUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * Only static helpers live here; the logger is the only shared state, so every method can be
 * called from any import handler without setup.
 */
public class HLCMImportUtils{

    private static final Log log = LogFactory.getLog(HLCMImportUtils.class);

    public HLCMImportUtils() {
    }

    /**
     * Copies one PersonInfo onto the bill model and stamps every entry row with the operator and
     * the current time. Fields whose names end in "his" (and job) get version ids, while the
     * matching "cur" fields get current ids. The last step picks up the old contract by bill type.
     */
    public static void setSignBillPersonInfo(IDataModel signBillModel, PersonInfo personInfo, DynamicObject opPerson) {
        signBillModel.setValue("empname", personInfo.getEmpName());
        signBillModel.setValue("empnumber", personInfo.getEmpNumber());
        signBillModel.setValue("postype", personInfo.getPosTypeId());
        signBillModel.setValue("person", personInfo.getPersonId());
        signBillModel.setValue("empphone", personInfo.getEmpPhone());
        signBillModel.setValue("baselocation", personInfo.getLocationId());
        signBillModel.setValue("nation", personInfo.getNationalityId());
        DynamicObject dataEntity = signBillModel.getDataEntity();
        // Card type and card number are filled only when the bill has none, so values already
        // present in the imported row are kept.
        if (HRObjectUtils.isEmpty(dataEntity.getDynamicObject("cardtype"))) {
            signBillModel.setValue("cardtype", personInfo.getCardTypeId());
        }

        if (HRStringUtils.isEmpty(dataEntity.getString("cardnumber"))) {
            signBillModel.setValue("cardnumber", personInfo.getCardNumber());
        }

        signBillModel.setValue("usestartdate", personInfo.getStartDate());
        int probationPeriod = personInfo.getProbationperiod();
        Date preRegularDate = personInfo.getProbationendDate();
        // Probation fields are written only when the period is non-zero and a pre-regular date
        // exists. With period 0 or no date, the bill keeps whatever probation values it already
        // had.
        if (probationPeriod != 0 && !Objects.isNull(preRegularDate)) {
            signBillModel.setValue("probationstartdate", personInfo.getProbationstartDate());
            // The stored end date is the pre-regular date passed through getBeforeDay, not the
            // pre-regular date itself.
            signBillModel.setValue("probationenddate", HRDateTimeUtils.getBeforeDay(preRegularDate));
            signBillModel.setValue("probationperiod", personInfo.getProbationperiod());
            signBillModel.setValue("probationunit", personInfo.getProbationperiodUnit());
            // The display text is the number joined directly to the label that ProbationUnitEnum
            // returns for the unit key. For example, period 6 with a unit whose label is L gives
            // "6L".
            signBillModel.setValue("probationperiodunit", personInfo.getProbationperiod() + ProbationUnitEnum.getValueByKey(personInfo.getProbationperiodUnit()));
        }

        signBillModel.setValue("householdregister", personInfo.getHouseholdregister());
        signBillModel.setValue("residentialaddress", personInfo.getResidentialaddress());
        signBillModel.setValue("signedcompanyhis", personInfo.getSignedcompanyVid());
        signBillModel.setValue("curcompany", personInfo.getSignedcompanyId());
        signBillModel.setValue("departmenthis", personInfo.getAdminOrgVid());
        signBillModel.setValue("curdept", personInfo.getAdminOrgId());
        signBillModel.setValue("postionhis", personInfo.getPositionVid());
        signBillModel.setValue("curpostion", personInfo.getPositionId());
        signBillModel.setValue("stdpostionhis", personInfo.getStdpositionVid());
        signBillModel.setValue("curstdpostion", personInfo.getStdpositionId());
        signBillModel.setValue("job", personInfo.getJobVid());
        signBillModel.setValue("curjob", personInfo.getJobId());
        signBillModel.setValue("ermanorg", personInfo.getOrgId());
        signBillModel.setValue("adminororg", personInfo.getAffiliateadminorgId());
        signBillModel.setValue("ermanperorg", personInfo.getEmpGroupId());
        signBillModel.setValue("ermanfile", personInfo.getErManFileId());
        signBillModel.setValue("employee", personInfo.getEmployeeId());
        // The version id of the actual signing company comes from the company already chosen on
        // the bill, not from PersonInfo. If none is chosen, actualsigncompanyhis is left
        // untouched.
        DynamicObject acSignComDy = dataEntity.getDynamicObject("actualsigncompany");
        if (acSignComDy != null) {
            signBillModel.setValue("actualsigncompanyhis", acSignComDy.getLong("vid"));
        }
        // A single timestamp is taken once, so every entry row gets exactly the same operation
        // date.
        Date opDate = new Date();
        DynamicObjectCollection entryEntity = signBillModel.getEntryEntity("entryentity");

        for (DynamicObject dy : entryEntity) {
            dy.set("opperson", opPerson);
            dy.set("opdate", opDate);
        }
        //设置老合同信息
        setOldContract(signBillModel);

    }

    /**
     * Walks the source rows in order and builds one query param per row, keeping the row index. It
     * adds the param to the caller's set and cancels the row when the set already holds an equal
     * param. The result is a new list built from the whole set, so params the caller put in
     * beforehand are returned too, in the set's iteration order rather than row order.
     */
    public static List<ErManQueryParam> filterRepeatDataRow(InitImportDataEventArgs evt, String signBillId, Set<ErManQueryParam> erManQueryParamSet) {
        // 整表不能重复
        List<Map<String, Object>> sourceDataList = evt.getSourceDataList();
        for (int sourceDataIndex = 0; sourceDataIndex < sourceDataList.size(); sourceDataIndex++) {
            Map<String, Object> map = sourceDataList.get(sourceDataIndex);
            // person and orgmodel are dereferenced without a null check, so each row must carry
            // both. Position, standard position and job may be absent and then stay null in the
            // param.
            String empNumber = (String) ((JSONObject) map.get("person")).get("number");
            String depNumber = (String) ((JSONObject) map.get("orgmodel")).get("number");
            JSONObject js = (JSONObject) map.get("positionmodel");
            String positionNumber = null;
            if (null != js) {
                positionNumber = js.getString("number");
            }
            js = (JSONObject) map.get("stdpositionmodel");
            String stdPositionNumber = null;
            if (null != js) {
                stdPositionNumber = js.getString("number");
            }
            js = (JSONObject) map.get("job");
            String jobNumber = null;
            if (null != js) {
                jobNumber = js.getString("number");
            }
            ErManQueryParam erManQueryParam = new ErManQueryParam(empNumber, depNumber, positionNumber, stdPositionNumber, jobNumber, sourceDataIndex);
            // 其他事项类单据不进行重复性校验
            if (HRStringUtils.equals("hlcm_otheragreements", signBillId)) {
                erManQueryParamSet.add(erManQueryParam);
            } else {
                // What counts as a repeat depends on ErManQueryParam's equals and hashCode, and a
                // param placed in the set by the caller before this call also counts.
                if (erManQueryParamSet.contains(erManQueryParam)) {
                    evt.addCancelMessage(sourceDataIndex, 0, 0,
                            ResManager.loadKDString("存在重复数据，请调整。", "HLCMImportUtils_0", "hr-hlcm-business", new Object[0]));
                } else {
                    erManQueryParamSet.add(erManQueryParam);
                }
            }
            JSONArray jsonArray =  (JSONArray) map.get("entryentity");
            // Rows with no entry array or only one entry cannot repeat a template, so the template
            // check is skipped for them.
            if (null == jsonArray || jsonArray.size() <=1) {
                continue;
            }
            Set<String> templateNumber = new HashSet<>(jsonArray.size());
            List<String> tipsResult = new ArrayList<>(jsonArray.size());
            // Each entry's template number is collected. A missing contracttemplate gives null, so
            // two entries without a template count as a repeat of each other.
            for (int j = 0; j < jsonArray.size(); j++) {
                js = (JSONObject) jsonArray.get(j);
                js = js.getJSONObject("contracttemplate");
                String number = js == null ? null : js.getString("number");
                // Each occurrence after the first is recorded. For templates A, B, A, A the set
                // ends as {A, B} and the tips list as [A, A].
                if (templateNumber.contains(number)) {
                    tipsResult.add(number);
                }
                templateNumber.add(number);
            }
            // A set smaller than the entry count means at least one repeat. In the A, B, A, A
            // case, 2 differs from 4, and the message lists "A、A".
            if (templateNumber.size() != jsonArray.size()) {
                String codes = String.join("、", tipsResult);
                String showTips = String.format(Locale.ROOT, ResManager.loadKDString("该员工存在多份合同签署模板且模板编码重复，请删除或修改模板编码：%s。",
                        "HLCMImportUtils_1", "hr-hlcm-business", new Object[0]), codes);
                // A row can receive both the repeat-param message and the template message, since
                // the two checks are independent.
                evt.addCancelMessage(sourceDataIndex, 1, 0,
                        showTips);
            }
        }

        return new ArrayList<>(erManQueryParamSet);
    }

    /**
     * 根据查询条件批量查询员工档案
     * 在使用此查询前，需要调用filterRepeatDataRow过滤掉重复数据
     * @param erManQueryParamList 查询条件集合
     */
    public static Map<ErManQueryParam, ErManQueryResult> queryInitErManFile(List<ErManQueryParam> erManQueryParamList) {

        // 初始化导入时查询员工档案
        log.info("getErmanFileIdByEmporgRel.queryInitErManFile={}", erManQueryParamList.size() == 0 ? "" : erManQueryParamList.get(0).toString());
        // Each param becomes a map keyed number, position, adminorg, stdposition and job, which
        // are the keys the HSPM service reads. Empty parts are passed as null.
        List<Map<String, Object>> params = new ArrayList<>(erManQueryParamList.size());
        erManQueryParamList.forEach( erManQueryParam -> {
            Map<String, Object> personParam = new HashMap<>();
            personParam.put("number", erManQueryParam.getEmpNumber());
            personParam.put("position", erManQueryParam.getPositionNumber());
            personParam.put("adminorg", erManQueryParam.getDepartmentNumber());
            personParam.put("stdposition", erManQueryParam.getStdpositionNumber());
            personParam.put("job", erManQueryParam.getJobNumber());
            params.add(personParam);
        });
        // All params go to the file service in one batch call rather than one call per row.
        List<Map<String, Object>> erManFileInfos = IHSPMFileService.getInstance().getAllErmanFileIdByEmporgRel(params);
        log.info("==getErmanFileIdByEmporgRel.queryErManFileResult={}", erManFileInfos);
        log.info("==getErmanFileIdByEmporgRel params {}, result {}",
                LogFilterUtil.getLogStrForList(params, Sets.newHashSet(new String[]{"number"})),
                LogFilterUtil.getLogStrForList(erManFileInfos));
        // A null or empty service result yields a new empty map, so callers get no entry for any
        // param.
        if (CollectionUtils.isEmpty(erManFileInfos)) {
            log.info("==getErmanFileIdByEmporgRel.queryErManFileResult is empty ==");
            return new HashMap<>();
        }

        // 按照日期降序，id降序
        erManFileInfos.sort((o1, o2) -> {
            Date startDate1 = (Date) o1.get("startdate");
            Date startDate2 = (Date) o2.get("startdate");
            // Records with no start date sort after every dated record, and two undated records
            // compare equal.
            if (startDate1 == null && startDate2 == null) {
                return 0;
            }
            if (startDate1 == null) {
                return 1;
            }
            if (startDate2 == null) {
                return -1;
            }
            int index = startDate2.compareTo(startDate1);
            if (index == 0) {
                // On equal dates the larger id comes first. For ids 5 and 9 with the same start
                // date, 9 is placed ahead of 5. Each such record must carry a Long id or the cast
                // fails.
                return -((Long) o1.get("id")).compareTo((Long) o2.get("id"));
            }
            return index;
        });
        // Maps each query param to at most one file result. Params that match no record are simply
        // absent.
        Map<ErManQueryParam, ErManQueryResult> result = new HashMap<>(erManFileInfos.size());
        for (Map<String, Object> map : erManFileInfos) {
            String number = (String) map.get("number");
            String adminOrg = (String) map.get("adminorg");
            String position = (String) map.get("position");
            String stdposition = (String) map.get("stdposition");
            String job = (String) map.get("job");

            // A record matches a param when the employee number and department number are equal.
            // In addition, at least one of standard position, position or job must be non-empty on
            // the param and equal to the record's value. A param with none of the three never
            // matches.
            erManQueryParamList.stream().filter(erManQueryParam ->
                            HRStringUtils.equals(number, erManQueryParam.getEmpNumber())
                                    && HRStringUtils.equals(adminOrg, erManQueryParam.getDepartmentNumber())
                                    && ((HRStringUtils.isNotEmpty(erManQueryParam.getStdpositionNumber())
                                    && HRStringUtils.equals(stdposition, erManQueryParam.getStdpositionNumber()))
                                    || (HRStringUtils.isNotEmpty(erManQueryParam.getPositionNumber())
                                    && HRStringUtils.equals(position, erManQueryParam.getPositionNumber()))
                                    || (HRStringUtils.isNotEmpty(erManQueryParam.getJobNumber())
                                    && HRStringUtils.equals(job, erManQueryParam.getJobNumber())))
            ).forEach(erManQueryParam -> {
                ErManQueryResult erManQueryResult = new ErManQueryResult();
                erManQueryResult.setErManFileId((Long) map.get("id"));
                erManQueryResult.setLaborRelTypeClsId((List<Long>) map.get("laborreltypecls"));
                erManQueryResult.setLabrelStatusPrdId((Long) map.get("labrelstatusprd"));
                erManQueryResult.setPosTypeId((Long) map.get("postype"));
                // putIfAbsent together with the sort above means the first match wins, which is
                // the newest file. If files started on two dates both match, the param keeps the
                // later-dated one.
                result.putIfAbsent(erManQueryParam, erManQueryResult);});
        }
        return result;
    }


    /**
     * 根据查询条件批量查询员工档案
     * @param erManQueryParamList 查询条件集合
     */
    @Deprecated
    public static Map<ErManQueryParam, ErManQueryResult> queryErManFile(List<ErManQueryParam> erManQueryParamList) {
        // Builds the same request and the same matching rule as queryInitErManFile, but calls the
        // HSPM service by name and does not sort the result.
        log.info("getErmanFileIdByEmporgRel.queryErManFile={}", erManQueryParamList.size() == 0 ? "" : erManQueryParamList.get(0).toString());
        List<Map<String, Object>> params = new ArrayList<>(erManQueryParamList.size());
        erManQueryParamList.stream().forEach( erManQueryParam -> {
            Map<String, Object> map = new HashMap<>();
            map.put("number", erManQueryParam.getEmpNumber());
            map.put("position", erManQueryParam.getPositionNumber());
            map.put("adminorg", erManQueryParam.getDepartmentNumber());
            map.put("stdposition", erManQueryParam.getStdpositionNumber());
            map.put("job", erManQueryParam.getJobNumber());
            params.add(map);
        });
        // The service is reached through a generic invoke, and the untyped result is cast to a
        // list of maps.
        List<Map<String, Object>> erManFileInfos = (List<Map<String, Object>>) HRMServiceHelper.invokeHRService("hspm",
                "IHSPMService", "getErmanFileIdByEmporgRel", new Object[] { params });

        log.info("getErmanFileIdByEmporgRel.queryErManFileResult={}", String.valueOf(erManFileInfos));
        log.info("getErmanFileIdByEmporgRel params {}, result {}",
                LogFilterUtil.getLogStrForList(params, Sets.newHashSet(new String[]{"number"})),
                LogFilterUtil.getLogStrForList(erManFileInfos));
        if (CollectionUtils.isEmpty(erManFileInfos)) {
            return new HashMap<>();
        }
        Map<ErManQueryParam, ErManQueryResult> result = new HashMap<>(erManFileInfos.size());
        // Records are walked in the order the service returned them, not sorted by date.
        erManFileInfos.forEach(map -> {
            String number = (String) map.get("number");
            String adminOrg = (String) map.get("adminorg");
            String position = (String) map.get("position");
            String stdposition = (String) map.get("stdposition");
            String job = (String) map.get("job");

            erManQueryParamList.stream().filter(erManQueryParam ->
                    HRStringUtils.equals(number, erManQueryParam.getEmpNumber())
                    && HRStringUtils.equals(adminOrg, erManQueryParam.getDepartmentNumber())
                    && ((HRStringUtils.isNotEmpty(erManQueryParam.getStdpositionNumber())
                    && HRStringUtils.equals(stdposition, erManQueryParam.getStdpositionNumber()))
                    || (HRStringUtils.isNotEmpty(erManQueryParam.getPositionNumber())
                    && HRStringUtils.equals(position, erManQueryParam.getPositionNumber()))
                    || (HRStringUtils.isNotEmpty(erManQueryParam.getJobNumber())
                    && HRStringUtils.equals(job, erManQueryParam.getJobNumber())))
            ).forEach(erManQueryParam -> {
                ErManQueryResult erManQueryResult = new ErManQueryResult();
                erManQueryResult.setErManFileId((Long) map.get("id"));
                erManQueryResult.setLaborRelTypeClsId((List<Long>) map.get("laborreltypecls"));
                erManQueryResult.setLabrelStatusPrdId((Long) map.get("labrelstatusprd"));
                erManQueryResult.setPosTypeId((Long) map.get("postype"));
                // Without sorting, when several records match one param, the one the service
                // listed first is kept.
                result.putIfAbsent(erManQueryParam, erManQueryResult);
            });
        });
        return result;
    }


    /**
     * 根据批量员工档案查询人员档案信息，组装PersonInfo
     * @param erManFileIdMap 查询条件集合
     */
    public static Map<ErManQueryParam,
            PersonInfo> getPersonInfoByErManFileId(String entityId, Map<Long, ErManQueryParam> erManFileIdMap) {
        // The result is keyed by the query param that erManFileIdMap pairs with each file id, so
        // callers can look up a PersonInfo by the same param they queried with.
        Map<ErManQueryParam, PersonInfo> map = new HashMap<>(erManFileIdMap.size());

        // Multimaps are used because several files can share one person or employee, and each
        // later batch result must reach all of their PersonInfo objects.
        HashMultimap<Long, PersonInfo> personIdToInfo = HashMultimap.create();
        HashMultimap<Long, PersonInfo> employeeIdToInfo = HashMultimap.create();
        ArrayList<Long> erManFileIdList = Lists.newArrayList(erManFileIdMap.keySet().iterator());
        // If no card fields come back for the given file ids, an empty map is returned and none of
        // the later services are called.
        List<Map<String, Object>> erManFileInfos = IHSPMFileService.getInstance().getAllCardFieldByErManFileIds(erManFileIdList);
        if (CollectionUtils.isEmpty(erManFileInfos)) {
            return map;
        }
        int size = erManFileInfos.size();
        // 收集公司、部门、岗位、标准岗位、职位id，批量查询vid
        Set<Long> companyIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> adminOrgIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> stdPositionIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> positionIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> jobIdSet = Sets.newHashSetWithExpectedSize(size);
        for (Map<String, Object> erManFileInfo : erManFileInfos) {
            companyIdSet.add((Long)erManFileInfo.get("company_id"));
            adminOrgIdSet.add((Long)erManFileInfo.get("adminorg_id"));
            positionIdSet.add((Long)erManFileInfo.get("position_id"));
            stdPositionIdSet.add((Long)erManFileInfo.get("stdposition_id"));
            jobIdSet.add((Long)erManFileInfo.get("job_id"));
        }
        IHbpmService hbpmService = IHbpmService.getInstance();
        // Each returned map goes from current id to version id. Company ids are resolved through
        // the same admin-org history call as department ids.
        Map<Long, Long> companyIdMap = hbpmService.getAdminOrgHis(Lists.newArrayList(companyIdSet));
        Map<Long, Long> adminOrgIdMap = hbpmService.getAdminOrgHis(Lists.newArrayList(adminOrgIdSet));
        Map<Long, Long> stdPositionIdMap = hbpmService.getStdPosHis(Lists.newArrayList(stdPositionIdSet));
        Map<Long, Long> positionIdMap = hbpmService.getPosHis(Lists.newArrayList(positionIdSet));
        Map<Long, Long> jobIdMap = hbpmService.getJobHis(Lists.newArrayList(jobIdSet));
        // 获取数据权限
        Set<Long> erManFileIDSet = erManFileIdMap.keySet();
        // The data rule check runs per file id against the given entity. A file id missing from
        // the answer is later treated as no permission.
        Map<Long, Boolean> erManFileIsPermissionMap = IHRCSService.getInstance()
                .matchDataRuleForBdProp(entityId, "ermanfile", erManFileIDSet);
        log.info("getImportAuthority params erManFileIDSet={}, erManFileIsPermissionMap={}",erManFileIDSet, JSONObject.toJSONString(erManFileIsPermissionMap));
        // 人员id
        Set<Long> personIdSet = new HashSet<>(erManFileIdMap.size());
        Set<Long> employeeIdSet = new HashSet<>(erManFileIdMap.size());
        erManFileInfos.forEach(erManFileInfo -> {
            PersonInfo personInfo = new PersonInfo();
            personInfo.setEmpName((String) erManFileInfo.get("name"));
            personInfo.setEmpNumber((String) erManFileInfo.get("number"));
            personInfo.setPosTypeId((Long) erManFileInfo.get("postype_id"));
            personInfo.setStartDate((Date) erManFileInfo.get("startdate"));
            personInfo.setPersonId((Long) erManFileInfo.get("person_id"));
            personInfo.setEmpPhone((String) erManFileInfo.get("phone"));
            personInfo.setLocationId((Long) erManFileInfo.get("location_id"));
            personInfo.setAffiliateadminorgId((Long) erManFileInfo.get("affiliateadminorg_id"));
            personInfo.setOrgId((Long) erManFileInfo.get("org_id"));
            personInfo.setEmpGroupId((Long) erManFileInfo.get("empgroup_id"));
            personInfo.setEmployeeId((Long) erManFileInfo.get("employee_id"));
            //人员信息签署公司为本身
            Long companyId = (Long)erManFileInfo.get("company_id");
            personInfo.setSignedcompanyId(companyId);
            // The version id is null when the history lookup returned nothing for this company;
            // the same applies to the department, position, standard position and job below.
            personInfo.setSignedcompanyVid(companyIdMap.get(companyId));

            Long adminOrgId = (Long)erManFileInfo.get("adminorg_id");
            personInfo.setAdminOrgId(adminOrgId);
            personInfo.setAdminOrgVid(adminOrgIdMap.get(adminOrgId));
            Long positionId = (Long)erManFileInfo.get("position_id");
            personInfo.setPositionId(positionId);
            personInfo.setPositionVid(positionIdMap.get(positionId));
            Long stdPositionId = (Long)erManFileInfo.get("stdposition_id");
            personInfo.setStdpositionId(stdPositionId);
            personInfo.setStdpositionVid(stdPositionIdMap.get(stdPositionId));
            Long jobId = (Long)erManFileInfo.get("job_id");
            personInfo.setJobId(jobId);
            personInfo.setJobVid(jobIdMap.get(jobId));

            personInfo.setErManFileId((Long) erManFileInfo.get("id"));
            personInfo.setSignedcompanyId((Long)erManFileInfo.get("company_id"));

            // 是否有权限
            personInfo.setPermission(erManFileIsPermissionMap.getOrDefault(personInfo.getErManFileId(),Boolean.FALSE));

            personIdSet.add(personInfo.getPersonId());
            // Each file overwrites any earlier entry under the same query param, so if two files
            // map to one param, the later one in the service list stays.
            map.put(erManFileIdMap.get(personInfo.getErManFileId()), personInfo);
            personIdToInfo.put(personInfo.getPersonId(), personInfo);

            employeeIdSet.add(personInfo.getEmployeeId());
            employeeIdToInfo.put(personInfo.getEmployeeId(), personInfo);
        });

        // Three batch calls fetch credentials and addresses by person id and trial periods by
        // employee id. Their results are merged into the PersonInfo objects below.
        List<Map<String, Object>> perCreMap = (List)HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService", "listBatchPersonAttachs",new Object[] { Lists.newArrayList(personIdSet), null, "hrpi_percre" });
        List<Map<String, Object>> trialPeriodMap = (List)HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIEmployeeService", "listBatchEmployeeAttachs",new Object[] { Lists.newArrayList(employeeIdSet), null, "hrpi_trialperiod" });
        List<Map<String, Object>> perAddressDyList = (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService", "listBatchPersonAttachs",new Object[] { Lists.newArrayList(personIdSet), null, "hrpi_peraddress" });
        log.info("listBatchPersonAttachs params {}, result {}", personIdSet,
                LogFilterUtil.getLogStrForList(perCreMap));
        // Each credential row is applied to every PersonInfo for that person. If a person has
        // several rows, the last row processed sets the card and nationality values.
        if (!CollectionUtils.isEmpty(perCreMap)) {
            perCreMap.forEach(mapData -> {
                Long personId = (Long)mapData.get("person_id");
                Set<PersonInfo> personInfos = personIdToInfo.get(personId);
                if (null == personInfos) {
                    return;
                }
                personInfos.forEach(personInfo -> {
                    personInfo.setCardTypeId((Long)mapData.get("credentialstype_id"));
                    personInfo.setCardTypeName((String)mapData.get("credentialstype"));
                    personInfo.setCardNumber((String)mapData.get("number"));
                    personInfo.setNationalityId((Long)mapData.get("nationality_id"));
                });
            });
        }

        log.info("listBatchEmployeeAttachs params {}, result {}", employeeIdSet,
                LogFilterUtil.getLogStrForList(trialPeriodMap));
        // Probation start, pre-regular date, period and unit come from the employee's trial-period
        // row, and they feed the probation branch in setSignBillPersonInfo.
        if (!CollectionUtils.isEmpty(trialPeriodMap)) {
            trialPeriodMap.forEach(mapData -> {
                Long employeeId = (Long)mapData.get("employee_id");
                Set<PersonInfo> personInfos = employeeIdToInfo.get(employeeId);
                if (null == personInfos) {
                    return;
                }
                personInfos.forEach(personInfo -> {
                    personInfo.setProbationstartDate((Date) mapData.get("startdate"));
                    personInfo.setProbationendDate((Date) mapData.get("preregulardate"));
                    personInfo.setProbationperiod((Integer) mapData.get("probation"));
                    personInfo.setProbationperiodUnit((String) mapData.get("probationunit"));
                });
            });
        }
        log.info("listBatchPersonAttachs params {}, result {}", personIdSet,
                LogFilterUtil.getLogStrForList(perAddressDyList));
        if (!CollectionUtils.isEmpty(perAddressDyList)) {
            perAddressDyList.forEach(perAddress -> {
                Long addressTypeId = (Long) perAddress.get("addresstype_id");
                Long personId = (Long) perAddress.get("person_id");
                Set<PersonInfo> personInfos = personIdToInfo.get(personId);
                if (null == personInfos) {
                    return;
                }
                personInfos.forEach(personInfo -> {
                    // Address type 1020 fills the household register and 1030 fills the
                    // residential address. Any other type is only logged and leaves both fields
                    // unchanged.
                    if (1020L == addressTypeId) {
                        personInfo.setHouseholdregister((String) perAddress.get("addressinfo"));
                    } else if (1030L == addressTypeId) {
                        personInfo.setResidentialaddress((String) perAddress.get("addressinfo"));
                    } else {
                        log.info("addressTypeId|{}", addressTypeId);
                    }
                });
            });
        }
        return map;
    }

    //按单据类型带入原合同信息
    private static void setOldContract(IDataModel signBillModel){
        // The bill's entity type name alone picks which previous-contract lookup runs.
        DynamicObject dataEntity = signBillModel.getDataEntity();
        String mainEntityType = dataEntity.getDataEntityType().getName();

       switch (mainEntityType){
            // Renewal and change bills share the old-contract lookup, but only renewals also get a
            // renewal count.
            case "hlcm_contractapplyrenew":
            case "hlcm_contractapplychange":
                DynamicObject oldContract =  ContractSignApplyRepository.getInstance().getOldContract(dataEntity);
               signBillModel.setValue("oldcontract", oldContract);
               if (HRStringUtils.equals("hlcm_contractapplyrenew", mainEntityType)) {
                  int renewCount =  ContractSignApplyRepository.getInstance().getRenewCount(dataEntity);
                  signBillModel.setValue("renewcount", renewCount);
               }
               break;
           // Cancellation and ending bills load the contract to cancel through the repository,
           // which is given the whole bill entity.
           case "hlcm_contractapplycancel":
           case "hlcm_contractapplyend":
               DynamicObject cancelContract = ContractSignApplyRepository.getInstance().getCancelContractByErManFile(dataEntity);
               signBillModel.setValue("oldcontract", cancelContract);
               break;
            // Here the repository writes the agreement to be terminated onto the model itself, so
            // nothing is set in this method.
            case "hlcm_empprotocolrelieve":
                ContractRepository.getInstance().setEmploymentAgreementToBeTerminatedValue(signBillModel);
                break;
           // Any other bill type leaves the old-contract fields untouched.
           default:
               break;
       }
    }

}
