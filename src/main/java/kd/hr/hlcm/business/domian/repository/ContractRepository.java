/*
 * Queries current-version contract records and checks sign and change requests, returning a
 * localized error text or "" from each check. Most queries go through one helper bound to
 * "hlcm_contractsource"; a few go to "hlcm_contract", "bos_attachment" or "hbss_contracttypes"
 * instead. getExpiredUnsignedContract runs in stages: it removes non-effective records whose
 * protocol type, employee and position type already have an effective or pending record. It then
 * keeps the latest record per key and drops employees who are not on the job. The eager singleton
 * holds no mutable state apart from the helper, so its methods can be called in any order.
 */
package kd.hr.hlcm.business.domian.repository;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hbpm.IHbpmService;
import kd.hr.hlcm.business.service.PermissionService;
import kd.hr.hlcm.business.service.PersonService;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.utils.ComboUtils;

/**
 * 通用的查询方法
 *
 */
public class ContractRepository {

    private static final Log logger = LogFactory.getLog(ContractRepository.class);

    /**
     * All queries on this helper target "hlcm_contractsource"; methods that need another entity
     * build their own helper or go through CommonRepository.
     */
    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcm_contractsource");
    /**
     * Eager singleton, created when the class loads. serviceHelper is an instance field, so it is
     * set up before getInstance can hand the object out.
     */
    private static final ContractRepository CONTRACT_REPOSITORY = new ContractRepository();

    /**
     * Private so that getInstance is the only way to reach the shared instance.
     */
    private ContractRepository() {
    }

    public static ContractRepository getInstance() {
        return CONTRACT_REPOSITORY;
    }

    /**
     * 获取逾期未签合同信息
     */
    public DynamicObject[] getExpiredUnsignedContract(){
        // These current-version and initstatus "2" filters match the ones in getEffectContracts,
        // so both sides of differ come from the same population.
        QFilter currentVersionFilter = new QFilter("iscurrentversion","=","1");
        QFilter initStatusFilter = new QFilter("initstatus", "=", "2");
        // 生效中或待生效的合同
        DynamicObject[] effectContracts = this.getEffectContracts();
        logger.info("effectContractPersonIds:{}", Collections.singletonList(effectContracts));

        QFilter noEffectStatusFilter = new QFilter("contractstatus","=",ContractStatusEnum.STATUS_NO_EFFECT.getCode());
        // Supplementary (FS) protocols are left out here and in getEffectContracts, so they never
        // take part in key matching.
        QFilter protocolTypeFilter = new QFilter("protocoltype","not in",ProtocolTypeEnum.FS.getCombKey());

        // The selected fields cover everything that calKeyFun and the start-date comparator read,
        // plus the fields callers need.
        DynamicObject[] tempContracts = serviceHelper.query("employee,person.id,protocoltype,empnumber,personname,ermanfile.id,postype.id,signstatus,startdate,ermanorg,adminororg,ermanperorg",
                new QFilter[]{currentVersionFilter, noEffectStatusFilter, protocolTypeFilter, initStatusFilter});
        // 分组键：协议类型_员工id_岗位类型id
        Function<DynamicObject,String> calKeyFun = contract ->String.format(  Locale.ROOT,"%s_%d_%d",
                contract.getString("protocoltype"),contract.getLong(String.format("%s_id","employee")),contract.getLong(String.format("%s_id","postype")));
        // Example: protocol type "P", employee 1001 and position type 5 give the key "P_1001_5".
        // Any record with that key on the effective side is removed from the non-effective side.
        DynamicObject[] differContract = differ(tempContracts, effectContracts, calKeyFun);

        List<DynamicObject> contracts = new ArrayList<>(100);
        // Records with the same key are grouped, so an employee with several non-effective records
        // for one protocol and position type yields one result.
        Map<String, List<DynamicObject>> groupedContracts = Arrays.stream(differContract).collect(Collectors.groupingBy(calKeyFun));
        Comparator<DynamicObject> comparingStartDate = Comparator.comparing(dy -> dy.getDate("startdate"));
        Comparator<DynamicObject> comparingId = Comparator.comparingLong(dy -> dy.getLong("id"));
        // Picks the latest start date, with the larger id breaking ties. Two records starting on
        // the same day with ids 10 and 12 keep id 12.
        groupedContracts.values().forEach(dys -> dys.stream()
                .max(comparingStartDate.thenComparing(comparingId))
                .ifPresent(contracts::add));

        // 只保留在职人员
        Long[] employeeIds = contracts.stream().map(contract -> contract.getLong("employee_id")).distinct().toArray(Long[]::new);
        logger.info("expiredAndNotsignPersonIds:{}", Arrays.asList(employeeIds));
        // Only employees that PersonService reports as on the job come back. Contracts of all
        // other employees are dropped in the final filter.
        Long[] onJobEmployeeIds = PersonService.getInstance().getOnJobEmployeeIds(Lists.newArrayList(employeeIds));
        List onJobEmployeeIdLists = Lists.newArrayList(onJobEmployeeIds);
        logger.info("expiredAndNotsignAndOnJobPersonIds:{}", onJobEmployeeIdLists);
        // The contained check compares boxed Long values with equals, so ids match by value.
        return contracts.stream().filter(contract -> onJobEmployeeIdLists.contains(contract.getLong("employee.id"))).toArray(DynamicObject[]::new);
    }

    /**
     * Builds a key set from the effective contracts once, then keeps each temp contract whose key
     * is absent. This is linear in the two array sizes. With no effective contracts, every temp
     * contract is returned.
     */
    private DynamicObject[] differ(DynamicObject[] tempContracts, DynamicObject[] effectContracts, Function<DynamicObject,String> calKeyFun) {
        // 去掉已有生效或待生效合同的记录
        Set<String> existSet = Stream.of(effectContracts).map(calKeyFun).collect(Collectors.toSet());
        return Stream.of(tempContracts).filter(contract -> !existSet.contains(calKeyFun.apply(contract))).toArray(DynamicObject[]::new);
    }

    /**
     * 查询生效中或待生效的合同
     *
     * @return 生效中或待生效的合同
     */
    private DynamicObject[] getEffectContracts() {

        // Returns in-effect or pending current-version records. Only the fields that the grouping
        // key reads are selected, since the caller uses the result just to build the exclusion
        // set.
        QFilter initStatusFilter = new QFilter("initstatus", "=", "2");


        // 当前版本
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        // 生效中或待生效合同
        List<String> contractEffectStatusList = Lists.newArrayList(ContractStatusEnum.STATUS_PENDING.getCode(),ContractStatusEnum.STATUS_IN_EFFECT.getCode());
        QFilter effectStatusFilter = new QFilter("contractstatus","in",contractEffectStatusList);
        QFilter protocolTypeFilter = new QFilter("protocoltype","not in",ProtocolTypeEnum.FS.getCombKey());
        String selectProperties = String.join(",", "employee.id", "postype", "protocoltype");
        return serviceHelper.query(selectProperties, new QFilter[]{currentVersionFilter, effectStatusFilter, initStatusFilter, protocolTypeFilter});
    }



    /**
     * True when at least one current-version pending record exists for this person, position type
     * (matched via contract.postype) and protocol type.
     */
    public boolean existWaitEffect(long personId, long posTypeId, String protocolType) {
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter posTypeFilter = new QFilter("contract.postype", "=", posTypeId);
        QFilter protocolTypeFilter = new QFilter("protocoltype", "=", protocolType);
        QFilter statusFilter = new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_PENDING.getCode());
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.isExists(new QFilter[]{personFilter, posTypeFilter, protocolTypeFilter, statusFilter, versionFilter});
    }

    /**
     * Negates an existence check, so it returns true when no current-version record for the
     * person, position type and protocol type is in effect or pending. That includes a person with
     * no records at all.
     */
    public boolean isAllInvalid(long personId, long posTypeId, String protocolType) {
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter posTypeFilter = new QFilter("postype", "=", posTypeId);
        QFilter protocolTypeFilter = new QFilter("protocoltype", "=", protocolType);
        QFilter statusFilter = new QFilter("contractstatus", "in", new String[]{ContractStatusEnum.STATUS_IN_EFFECT.getCode(), ContractStatusEnum.STATUS_PENDING.getCode()});
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        return !serviceHelper.isExists(new QFilter[]{personFilter, posTypeFilter, protocolTypeFilter, statusFilter, versionFilter});
    }

    /**
     * A zero person or position type id means the reference is unset. An empty array is returned
     * without querying.
     */
    public DynamicObject[] getEmploymentAgreementToBeCancel(long personId, long posTypeId) {
        if(personId == 0 || posTypeId == 0){
            return new DynamicObject[0];
        }
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        // 用工协议
        QFilter protocolTypeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.YG.getCombKey());
        QFilter posTypeFilter = new QFilter("postype", "=", posTypeId);
        QFilter contractStatusFilter = new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_IN_EFFECT.getCode());
        // Queries hlcm_contract rather than the helper's entity. The "id desc" order with a limit
        // of 1 returns at most the in-effect current-version employment agreement (YG) with the
        // highest id.
        QFilter personFilter = new QFilter("person_id", "=", personId);
        // 查询最新的一条生效中用工协议
        return CommonRepository.queryDynamicObjectByFilters("hlcm_contract",
                SELECTFIELDS_CONTRACTFILE
                , new QFilter[]{protocolTypeFilter, posTypeFilter, contractStatusFilter, personFilter, isCurrentVersionFilter},
                "id desc", 1);
    }

    /**
     * Reads person and position type from the form's data entity. If an in-effect employment
     * agreement exists, its party A/B details are copied onto the model through ContractSignUtils.
     * Otherwise the model is left untouched.
     */
    public void setEmploymentAgreementToBeTerminatedValue(IDataModel model) {
        DynamicObject dataEntity = model.getDataEntity();
        long personId = dataEntity.getLong(String.format(Locale.ROOT, "%s_id", "person"));
        long posTypeId = dataEntity.getLong(String.format(Locale.ROOT, "%s_id", "postype"));
        DynamicObject[] dynamicObjects = getInstance().getEmploymentAgreementToBeCancel(personId, posTypeId);
        if (!HRObjectUtils.isEmpty(dynamicObjects) && dynamicObjects.length > 0) {
            DynamicObject oldContract = dynamicObjects[0];
            ContractSignUtils.setCancelPartyABInfo(oldContract,model);
        }
    }

    /**
     * key is a field name chosen by the caller, and fieldSet holds the values to match with "in".
     * Only current-version records are returned.
     */
    public DynamicObject[] findContractsByField(Set<String> fieldSet, String key) {
        StringBuilder selProp = new StringBuilder();
        selProp.append("ermanfile").append(',').append("startdate").append(',')
                .append("enddate").append(',').append("actualenddate")
                .append(',').append("person").append(',').append("signstatus")
                .append(',').append("oldcontract.number");
        QFilter filter = new QFilter(key, "in", fieldSet);
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.query(selProp.toString(), new QFilter[]{filter, versionFilter});
    }

    /**
     * Matches ids on the caller-given key, limited to the given protocol types and current
     * versions. The result is ordered by startdate.
     */
    public DynamicObject[] findContractsByErmanId(Set<Long> fieldSet, String key, Set<String> type) {
        StringBuilder selProp = new StringBuilder();
        selProp.append("ermanfile").append(',').append("startdate").append(',')
                .append("actualenddate").append(',')
                .append("enddate");
        QFilter filter = new QFilter(key, "in", fieldSet).and("protocoltype","in",type);
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.query(selProp.toString(), new QFilter[]{filter, versionFilter},"startdate");
    }

    /**
     * With type "othertype", matching is narrowed to employment agreements (YG) and labour
     * contracts (CON). Any other type value matches the numbers regardless of protocol type.
     */
    public DynamicObject[] findOriContractsByField(Set<String> orgNumSet,String type) {
        QFilter filter = new QFilter("number","in",orgNumSet);
        if(HRStringUtils.equals("othertype",type)){
            Set<String> proType = new HashSet<>(2);
            proType.add(ProtocolTypeEnum.YG.getCombKey());
            proType.add(ProtocolTypeEnum.CON.getCombKey());
            filter.and("protocoltype","in",proType);
        }
        String selProp = "number" + "," + "maincontract" + ","
                + "ermanfile";
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.query(selProp,new QFilter[]{filter,versionFilter});
    }

    /**
     * Fetches each id-to-history-id map in one batch call per kind rather than once per record. It
     * then rewrites five reference fields in place on every record in filterMap. Company ids go
     * through the same admin-org history lookup as departments.
     */
    public void findAndSetHisId(Map<Long, DynamicObject> filterMap, List<Long> departIds, List<Long> positionIds, List<Long> stdPositionIds, List<Long> jobIds, List<Long> companyIds) {
        Map<Long, Long> adminOrgHisMap  = IHbpmService.getInstance().getAdminOrgHis(departIds);
        Map<Long, Long> hisPosMap       = IHbpmService.getInstance().getPosHis(positionIds);
        Map<Long, Long> hisStdPosMap    = IHbpmService.getInstance().getStdPosHis(stdPositionIds);
        Map<Long, Long> jobHisMap       = IHbpmService.getInstance().getJobHis(jobIds);
        Map<Long, Long> companyHisMap   = IHbpmService.getInstance().getAdminOrgHis(companyIds);
        for (Map.Entry<Long, DynamicObject> entry : filterMap.entrySet()) {
            DynamicObject value = entry.getValue();
            setHisId(adminOrgHisMap,value,"department_id");
            setHisId(hisPosMap,value,"position_id");
            setHisId(hisStdPosMap,value,"stdposition_id");
            setHisId(jobHisMap,value,"job_id");
            setHisId(companyHisMap,value,"signedcompany_id");
        }
    }

    /**
     * Skips zero ids and an empty map. Otherwise it writes hisMap.get(id) into the field, which is
     * null when the id has no entry.
     */
    public void setHisId(Map<Long, Long> hisMap,DynamicObject value,String key){
        Long id = value.getLong(key);
        if (id != 0 && !CollectionUtils.isEmpty(hisMap)) {
            value.set(key, hisMap.get(id));
        }
    }


    /**
     * Same as setHisId, except that an id with no entry in the map leaves the field unchanged.
     */
    public void setRepartHisId(Map<Long, Long> hisMap,DynamicObject value,String key){
        Long id = value.getLong(key);
        if (id != 0 && !CollectionUtils.isEmpty(hisMap) && hisMap.get(id) != null) {
            value.set(key, hisMap.get(id));
        }
    }

    public DynamicObject[] loadBySignBills(final DynamicObject[] signBills, String selectProperties) {
        // Sign bills are matched to contracts by their contractnumber against the contract number,
        // current versions only.
        QFilter[] filters = {new QFilter("number", "in", Arrays.stream(signBills).map(dataEntity -> dataEntity.getString("contractnumber")).collect(Collectors.toList())), new QFilter("iscurrentversion", "=", "1")};
        // A blank selectProperties loads full objects. Otherwise only the listed fields are
        // queried.
        return HRStringUtils.isEmpty(selectProperties) ? serviceHelper.loadDynamicObjectArray(filters) : serviceHelper.query(selectProperties, filters);
    }

    /**
    * @Description 判断是否存在初始化未完成的劳动合同
    * @return java.lang.String
    */
    public String hasInitingContract(DynamicObject dynamicObject, List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo){
        // Filters the caller's in-memory list, without querying. A record counts when it is a
        // labour contract (CON) and the current version. Its position type must equal postype_id
        // from erManFileInfo, compared as strings, and its initstatus must be "0" or "1".
        List<DynamicObject> contractList = contractObjects.stream().filter(contract -> {
            boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), contract.getString("protocoltype"));
            boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")), contract.getString("postype.id"));
            boolean initstatus = Lists.newArrayList("0", "1").contains(contract.getString("initstatus"));
            return protocoltype && iscurrentversion && postypeequals && initstatus;
        }).collect(Collectors.toList());

        // Any match blocks the new-sign request. The message names the person and lists the
        // matching contract numbers. No match returns "".
        if(!CollectionUtils.isEmpty(contractList)){
            String msg = assembleNumber(contractList);
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s有初始化未完成的劳动合同，合同编码为%2$s，不可发起劳动合同新签申请。","ContractRepository_3","hr-hlcm-business")
                    ,erManFile.getString("name"),msg);
        }

        return "";
    }


    /**
    * @Description 判断是否存在初始化未完成的用工协议
    */
    public String hasInitingEmpProtocol(DynamicObject dynamicObject, List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo){
        // Same rules as hasInitingContract, but for employment agreements (YG), with its own
        // message.
        List<DynamicObject> empProtocolList = contractObjects.stream().filter(contract -> {
            boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), contract.getString("protocoltype"));
            boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")), contract.getString("postype.id"));
            boolean initstatus = Lists.newArrayList("0", "1").contains(contract.getString("initstatus"));
            return protocoltype && iscurrentversion && postypeequals && initstatus;
        }).collect(Collectors.toList());

        if(!CollectionUtils.isEmpty(empProtocolList)){
            String msg = assembleNumber(empProtocolList);
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s有初始化未完成的用工协议，合同编码为%2$s，不可发起用工协议新签申请。","ContractRepository_4","hr-hlcm-business")
                    ,erManFile.getString("name"),msg);
        }
        return "";
    }

    /**
     * A HashSet drops duplicate numbers, so the joined order is unspecified. Numbers A, B, A give
     * "A、B" or "B、A".
     */
    private String assembleNumber(List<DynamicObject> fileList) {
        Set<String> numberSet = new HashSet<>();
        fileList.forEach(file -> numberSet.add(file.getString("number")));
        ArrayList<String> numberList = Lists.newArrayList(numberSet);
        return String.join("、",numberList);
    }

    /**
     * Copies every attachment bound to the open record (entityId, form pk id) onto the record
     * preDy, giving each copy a new FNUMBER derived from the old one.
     */
    public void reviseAttach(IFormView view, String entityId, DynamicObject preDy){
        String preId = preDy.getString("id");
        String pkId = view.getModel().getDataEntity().getString("id");
        HRBaseServiceHelper attachmentService = new HRBaseServiceHelper("bos_attachment");
        QFilter[] paperFilters = new QFilter[] { new QFilter("fbilltype", "=", entityId),
                new QFilter("finterid", "=", pkId)};
        DynamicObject[] queryAtt = attachmentService.loadDynamicObjectArray(paperFilters);
        ArrayList<DynamicObject> paperAttachments = new ArrayList<>();
        for (DynamicObject att : queryAtt){
            DynamicObject newAtt = attachmentService.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(att,newAtt,new HashSet());
            newAtt.set("finterid",preId);
            newAtt.set("FNUMBER",BosAttachmentRepository.getInstance().getAttUid(att.getString("FNUMBER")));
            paperAttachments.add(newAtt);
        }
        // Runs only when something was copied, so preDy keeps its attachments if the open record
        // has none. The old ones are deleted before saving so both sets never stay attached. The
        // delete is keyed by the view's entity id, not by the entityId argument.
        if (paperAttachments.size() > 0) {
            QFilter idFilter = new QFilter("finterid", "=", preId);
            QFilter typeFilter = new QFilter("fbilltype", "=", view.getEntityId());
            attachmentService.deleteByFilter(new QFilter[]{idFilter,
                    typeFilter});
            attachmentService.save(paperAttachments.toArray(new DynamicObject[0]));
        }

    }

    /**
     * Carries the change description, modifier and modify time from the open form onto preDy. It
     * then persists the record under the view's entity id.
     */
    public void reviseData(IFormView view, DynamicObject preDy){
         preDy.set("changedescription",view.getModel().getDataEntity().getString("changedescription"));
         preDy.set("modifier",view.getModel().getDataEntity().get("modifier"));
         preDy.set("modifytime",view.getModel().getDataEntity().get("modifytime"));
         CommonRepository.updateOne(view.getEntityId(),preDy);
    }

    /**
     * Each entry row's template is checked against the category (group) of its contract type,
     * which is read from hbss_contracttypes. Rows without a template are skipped. Each offending
     * template number is added in quotes followed by a space. Example: a CON protocol with
     * template T1 whose group is the employment-agreement category yields "\"T1\" " in the
     * message.
     */
    public String tplConTypeValid(DynamicObject dynamicObject){
        DynamicObjectCollection dys = dynamicObject.getDynamicObjectCollection("entryentity");
        if(!CollectionUtils.isEmpty(dys)){
            StringBuilder errMsg = new StringBuilder();
            String protocolType = dynamicObject.getString("protocoltype");
            ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);
            for (DynamicObject dy : dys){
                DynamicObject templateDy = dy.getDynamicObject("contracttemplate");
                if(templateDy == null){
                    continue;
                }
                String num = templateDy.getString("number");
                Long id = templateDy.getLong("contracttype.id");
                DynamicObject groupObject = CommonRepository.queryById("hbss_contracttypes","group.number", id);
                long contractTypeId = groupObject.getLong("group_id");
                if(checkContractType(protocolTypeEnum, contractTypeId)
                        || checkOtherContract(protocolTypeEnum, contractTypeId)){
                    errMsg.append('"').append(num).append('"').append(' ');
                }
            }
            // A protocol type outside CON, YG and FS flags nothing and has no message, so the
            // result is "".
            if(HRStringUtils.isNotEmpty(errMsg.toString())){
                String protocolMsg = getProtocolMsg(protocolTypeEnum);
                if(HRStringUtils.isNotEmpty(protocolMsg)){
                    return String.format(protocolMsg,errMsg.toString());
                }
            }
        }
        return "";
    }

    /**
     * A supplementary protocol (FS) may only use templates of the OTHER category.
     */
    private boolean checkOtherContract(ProtocolTypeEnum protocolTypeEnum, long contractTypeId) {
        return ProtocolTypeEnum.FS == protocolTypeEnum && !Objects.equals(ContractTypeCatEnum.OTHER.getPkId(), contractTypeId) ;
    }

    /**
     * && binds tighter than ||, so each protocol type is checked against its own set. CON accepts
     * CON or OTHER, YG accepts EMP or OTHER, and any other type returns false.
     */
    private boolean checkContractType(ProtocolTypeEnum protocolTypeEnum, long contractTypeId) {
        Set<Long> conSets = Sets.newHashSet(ContractTypeCatEnum.CON.getPkId(),ContractTypeCatEnum.OTHER.getPkId());
        Set<Long> ygSets = Sets.newHashSet(ContractTypeCatEnum.EMP.getPkId(),ContractTypeCatEnum.OTHER.getPkId());
        return ProtocolTypeEnum.CON == protocolTypeEnum && !conSets.contains(contractTypeId)
                        ||  ProtocolTypeEnum.YG == protocolTypeEnum && !ygSets.contains(contractTypeId);
    }

    /**
     * Each message has one %s, which tplConTypeValid fills with the quoted template numbers.
     * Unknown types get "".
     */
    public String getProtocolMsg(ProtocolTypeEnum protocolTypeEnum){
        if(ProtocolTypeEnum.CON == protocolTypeEnum){
            return ResManager.loadKDString("合同模板“%s”中的合同类型所属合同大类不是劳动合同或者其他附属协议，请修改。",
                    "ContractRepository_0", "hr-hlcm-business");
        }else if(ProtocolTypeEnum.YG == protocolTypeEnum){
            return ResManager.loadKDString("合同模板“%s”中的合同类型所属合同大类不是用工协议或者其他附属协议，请修改。",
                    "ContractRepository_1", "hr-hlcm-business");

        }else if(ProtocolTypeEnum.FS == protocolTypeEnum){
            return ResManager.loadKDString("合同模板“%s”中的合同类型所属合同大类不是其他附属协议，请修改。",
                    "ContractRepository_2", "hr-hlcm-business");
        }
        return "";
    }

    /**
    * @Description 合同期限校验
    * @return java.lang.String
    */
    public String checkCompTaskValid(DynamicObject signDy){
        DynamicObject periodTypeDy = signDy.getDynamicObject("periodtype");
        String periodUnit = signDy.getString("periodunit");
        BigDecimal period = signDy.getBigDecimal("period");
        Date endDate = signDy.getDate("enddate");
        if(HRObjectUtils.isEmpty(periodTypeDy)){
            return "";
        }
        long pkId = periodTypeDy.getLong("id");
        Set<String> types = Sets.newHashSet(BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.RENEW.getCombKey(), BusinessTypeEnum.CHANGE.getCombKey());
        if(ContractPeriodTypeEnum.COMPTASK.getPkId() == pkId){
            String businessType = signDy.getString("businesstype");
            if(types.contains(businessType)){
                // A zero period counts as no period. Checks run in order, so period 2 with unit
                // "0" and no end date reports the unit error first.
                if(!HRObjectUtils.isEmpty(period) && period.compareTo(BigDecimal.ZERO) != 0 && (HRStringUtils.isEmpty(periodUnit) || periodUnit.equals("0"))){
                    return ResManager.loadKDString("合同期限单位不能为空。","ContractRepository_5", "hr-hlcm-business");
                }
                // Example: period 0 with an end date fails here. Period 3 with no end date fails
                // on the next check. Period and end date must both be set or both be absent.
                if ((HRObjectUtils.isEmpty(period) || period.compareTo(BigDecimal.ZERO) == 0) && endDate != null){
                    return ResManager.loadKDString("合同期限与合同结束日期需同时有值或无值，请检查。","ContractRepository_6", "hr-hlcm-business");
                }
                if((!HRObjectUtils.isEmpty(period) && period.compareTo(BigDecimal.ZERO) != 0 && endDate == null)){
                    return ResManager.loadKDString("合同期限与合同结束日期需同时有值或无值，请检查。","ContractRepository_6", "hr-hlcm-business");
                }

            }
        }
        return "";
    }

    /**
     * Only the two signing-company fields and the cancel-reason field get extra filters; other F7
     * fields pass through unchanged.
     */
    public void signCompanyAndReasonFilter(BeforeFilterF7SelectEvent args,IFormView view) {
        String fieldName = args.getFieldName();
        Set<String> fieldNames = Sets.newHashSet("actualsigncompany.name", "cancelreasontype.name", "oldcontract.actualsigncompany.name");

        if (fieldNames.contains(fieldName)) {
            QFilter filter = null;
            // The cancel-reason branch puts the bill form id into the custom params. That cast
            // requires the view to be a ListView, or a ClassCastException is thrown.
            if (!"actualsigncompany.name".equals(fieldName) && !"oldcontract.actualsigncompany.name".equals(fieldName)) {
                Map<String, Object> customParams = args.getCustomParams();
                customParams.put("islistfilter", ((ListView)view).getBillFormId());
                args.setCustomParams(customParams);
                filter = PermissionService.getBaseDataFilterByOrg("hlcm_contractreason", true);
            } else {
                filter = PermissionService.getBaseDataFilterByOrg("hbss_signcompany", true);
            }

            // Both branches add the org-permission base-data filter together with status "C" to
            // the event's existing filters.
            if (filter != null) {
                List<QFilter> qFilterList = args.getQfilters();
                QFilter enableFilter = new QFilter("status", "=", "C");
                qFilterList.add(filter);
                qFilterList.add(enableFilter);
                args.setQfilters(qFilterList);
            }
        }
    }

    /**
    * @Description 判断老合同状态,必须是生效中
    */
    public String checkOldContractStatus(DynamicObject applyBill, List<DynamicObject> contractObjects, DynamicObject erManFile){
        // Passes when any record in the caller's list is in effect and the current version.
        // Otherwise the message depends on the bill's protocol type.
        Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
            boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_IN_EFFECT.getCode(), contract.getString("contractstatus"));
            boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            return contractstatus && iscurrentversion;
        }).findAny();

        if(!any.isPresent()){
            String personName = erManFile.getString("name");
            String businessTypeLocaleName = ComboUtils.getComboOptionLocaleName(applyBill, "businesstype");

            // Only CON and YG produce a message. Any other protocol type returns "" even when no
            // in-effect record exists.
            if(HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), applyBill.getString("protocoltype"))){
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s无生效中的劳动合同档案，不可发起劳动合同%2$s申请。","ContractRepository_7","hr-hlcm-business")
                        ,personName, businessTypeLocaleName);
            }else if(HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), applyBill.getString("protocoltype"))){
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s无生效中的用工协议记录，不可发起用工协议%2$s申请。","ContractRepository_8","hr-hlcm-business")
                        ,personName, businessTypeLocaleName);
            }

        }
        return "";
    }

    public DynamicObject queryById(long oldcontractId) {
        // Only id and the employee phone are read, through queryOriginalOne on the helper's
        // entity.
        String properties = "id, empphone";
        return serviceHelper.queryOriginalOne(properties, new QFilter("id", "=", oldcontractId));
    }

    /**
     * Field list used when getEmploymentAgreementToBeCancel queries hlcm_contract for the latest
     * in-effect employment agreement.
     */
    private static final String SELECTFIELDS_CONTRACTFILE = "id," +
            "number," +
            "employee," +
            "iscurrentversion," +
            "actualsigncompany," +
            "actualsigncompanyhis," +
            "cancelreason," +
            "contracttype," +
            "startdate," +
            "enddate," +
            "signeddate," +
            "period," +
            "periodtype," +
            "periodunit," +
            "cardtype," +
            "cardnumber," +
            "householdregister," +
            "residentialaddress," +
            "empphone";

}
