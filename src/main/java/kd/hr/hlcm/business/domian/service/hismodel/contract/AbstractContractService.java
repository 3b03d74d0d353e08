/*
 * Turns a batch of contract rows into complete contract records and submits them to the history
 * model in one call. execute validates the rows with a validator supplied by the subclass and
 * drops the rows that fail. convert then resolves each remaining row's employment file from its
 * employee number and organisation numbers, bulk-loads file cards, history versions, credentials
 * and addresses into instance maps, and copies every row into a new contract object filled from
 * them. Any validation or lookup error fails the whole batch with an id-to-message map, and
 * nothing is submitted. In the two shown subclasses, setValue decides whether a row becomes a new
 * current version or a changed one.
 */
package kd.hr.hlcm.business.domian.service.hismodel.contract;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hbpm.IHbpmService;
import kd.hr.hlcm.business.domian.service.hismodel.contract.valid.AbstractContractValidator;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.business.utils.HLCMImportUtils;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.enums.ContractCategoryEnum;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.PostypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 合同新建、变更接口
 */
public abstract class AbstractContractService {

  private static final Log LOGGER = LogFactory.getLog(AbstractContractService.class);

  /**
   * Card data keyed by employment file id, filled by initData from one batch query and read by
   * buildErManFileRelated.
   */
  private Map<Long, Map<String, Object>> erManFileInfoMap;
  /**
   * Maps each row's lookup key to the employment file id found for it; a row with no match has no
   * entry, which buildErManFileRelated records as an error. Like the error map below it, this map
   * is created once per instance, so entries from earlier execute calls stay in it.
   */
  private Map<ErManQueryParam, Long> erManQueryParamInfoMap = Maps.newHashMap();
  /** 部门历史版本 */
  private Map<Long, Long> adminOrgHisMap;
  /** 岗位历史版本 */
  private Map<Long, Long> hisPosMap;
  /** 标准岗位历史版本 */
  private Map<Long, Long> hisStdPosMap;
  /** 职务历史版本 */
  private Map<Long, Long> jobHisMap;
  /** 公司历史版本 */
  private Map<Long, Long> companyHisMap;
  /** 人员证件 */
  private Map<Long, Map> perCreMap;
  /** 人员联系信息 */
  private Map<Long, List<Map>> perAddressMap;
  /** 入参校验出错 */
  private Map<Long, String> noErManFileMap = Maps.newHashMap();

  /**
   * Entity helper for the contract source entity: convert builds empty objects with it, and
   * ChangeContractService queries stored rows through it.
   */
  protected final HRBaseServiceHelper contractHelper =
      new HRBaseServiceHelper("hlcm_contractsource");

  /**
   * Cancelled and stopped sign statuses; for these, setActualEndDate moves an actual end date of
   * today or later into the planned end date.
   */
  private final List<String> signStatusList = Lists.newArrayList(ContractFileSignStatusEnum.CANCEL_SIGN.getCombKey(),
      ContractFileSignStatusEnum.STOP_SIGNED.getCombKey());

  /**
   * Fixed batch value written to initbatch on every converted row.
   */
  private static final int INIT_BATCH = 1000001;


  /**
   * Loads everything convert needs in bulk before any row is processed. The employment file ids
   * must be resolved first because the card query is keyed by them. The ids gathered from the
   * cards then drive one history lookup per kind and two person-attachment calls, so no row needs
   * a remote call of its own.
   */
  private void initData(List<DynamicObject> dyList) {
    initErManFile(dyList);
    List<Long> erManFileIdList = Lists.newArrayList(erManQueryParamInfoMap.values());
    erManFileInfoMap = Maps.newHashMapWithExpectedSize(dyList.size());
    List<Map<String, Object>> erManFileInfoList =
        IHSPMFileService.getInstance().getAllCardFieldByErManFileIds(erManFileIdList);
    // Sets drop duplicates, so employees who share a department or position cause a single history
    // lookup for it.
    Set<Long> departIds = Sets.newHashSetWithExpectedSize(dyList.size());
    Set<Long> positionIds = Sets.newHashSetWithExpectedSize(dyList.size());
    Set<Long> stdPositionIds = Sets.newHashSetWithExpectedSize(dyList.size());
    Set<Long> jobIds = Sets.newHashSetWithExpectedSize(dyList.size());
    Set<Long> companyIds = Sets.newHashSetWithExpectedSize(dyList.size());
    Set<Long> personIds = Sets.newHashSetWithExpectedSize(dyList.size());
    erManFileInfoList.forEach(
        erManFileInfo -> {
          erManFileInfoMap.put((Long) erManFileInfo.get("id"), erManFileInfo);
          personIds.add((Long) erManFileInfo.get("person_id"));
          departIds.add((Long) erManFileInfo.get("adminorg_id"));
          companyIds.add((Long) erManFileInfo.get("company_id"));
          positionIds.add((Long) erManFileInfo.get("position_id"));
          stdPositionIds.add((Long) erManFileInfo.get("stdposition_id"));
          jobIds.add((Long) erManFileInfo.get("job_id"));
        });
    IHbpmService instance = IHbpmService.getInstance();
    adminOrgHisMap = instance.getAdminOrgHis(Lists.newArrayList(departIds));
    hisPosMap = instance.getPosHis(Lists.newArrayList(positionIds));
    hisStdPosMap = instance.getStdPosHis(Lists.newArrayList(stdPositionIds));
    jobHisMap = instance.getJobHis(Lists.newArrayList(jobIds));
    // Company ids are resolved through the same admin-org history lookup as departments.
    companyHisMap = instance.getAdminOrgHis(Lists.newArrayList(companyIds));

    // Both attachment calls take the same person list and differ only in the attachment entity
    // they read: credentials, then addresses.
    List<Long> personParamList = Lists.newArrayList(personIds);
    List<Map> perCreList =
        (List)
            HRMServiceHelper.invokeHRMPService(
                "hrpi",
                "IHRPIPersonService",
                "listBatchPersonAttachs",
                new Object[] {
                  personParamList, null, "hrpi_percre"
                });
    List<Map> perAddressList =
        (List)
            HRMServiceHelper.invokeHRMPService(
                "hrpi",
                "IHRPIPersonService",
                "listBatchPersonAttachs",
                new Object[] {
                  personParamList,
                  null,
                  "hrpi_peraddress"
                });

    // One credential is kept per person; if the service returns several for a person, the last one
    // read wins.
    perCreMap = Maps.newHashMapWithExpectedSize(dyList.size());
    perCreList.forEach(
        perCre -> {
          perCreMap.put((Long) perCre.get("person_id"), perCre);
        });

    // Addresses are grouped into a list per person, since one person can have several of different
    // types.
    perAddressMap =
        perAddressList.stream().collect(Collectors.groupingBy(perAddress -> (Long) perAddress.get("person_id")));
  }

  protected abstract List<Long> getErManFileIdList(List<DynamicObject> dyList);

  /**
   * Runs last for each row in convert, after all shared fields are set, so it can override any of
   * them.
   */
  protected abstract void setValue(DynamicObject newDy);

  /**
   * Supplies the validator that execute runs over the full list before any conversion.
   */
  protected abstract AbstractContractValidator getAbstractValidator(List<DynamicObject> list);

  /**
   * Builds a key per row, resolves all keys in one batch query, then keeps only the keys that
   * returned a file id. The key is built again per row rather than taken from the list, so the
   * lookup relies on equal fields producing equal keys.
   */
  private void initErManFile(List<DynamicObject> dyList) {
    List<ErManQueryParam> erManQueryParams =
        dyList.stream().map(this::buildErManQueryParam).collect(Collectors.toList());
    Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap =
        HLCMImportUtils.queryInitErManFile(erManQueryParams);
    dyList.forEach(
        dy -> {
          ErManQueryParam erManQueryParam = buildErManQueryParam(dy);
          ErManQueryResult erManQueryResult =
              erManQueryParamErManQueryResultMap.get(erManQueryParam);
          Optional.ofNullable(erManQueryResult)
              .map(ErManQueryResult::getErManFileId)
              .ifPresent(erManFileId -> erManQueryParamInfoMap.put(erManQueryParam, erManFileId));
        });
  }

  /**
   * The key is the employee number plus the department number and, when present, the position,
   * standard position and job numbers; an absent reference leaves that part null. curdept is read
   * without a null check, so every row must carry it.
   */
  private ErManQueryParam buildErManQueryParam(DynamicObject dy) {
    String empNumber = dy.getString("empnumber");
    DynamicObject deptDy = dy.getDynamicObject("curdept");
    String departmentName = deptDy.getString("number");
    DynamicObject positionDy = dy.getDynamicObject("curpostion");
    DynamicObject stdPositionDy = dy.getDynamicObject("curstdpostion");
    DynamicObject jobDy = dy.getDynamicObject("curjob");
    String position = null;
    String stdPosition = null;
    String job = null;
    if (!HRObjectUtils.isEmpty(positionDy)) {
      position = positionDy.getString("number");
    }
    if (!HRObjectUtils.isEmpty(stdPositionDy)) {
      stdPosition = stdPositionDy.getString("number");
    }
    if (!HRObjectUtils.isEmpty(jobDy)) {
      job = jobDy.getString("number");
    }
    return new ErManQueryParam(empNumber, departmentName, position, stdPosition, job);
  }

  /**
   * 组装先关人员信息
   *
   * @param dyList
   */
  private List<DynamicObject> convert(List<DynamicObject> dyList) {
    // initData must run first, because every per-row step below reads the maps it fills.
    initData(dyList);
    List<DynamicObject> newDyList = Lists.newArrayListWithCapacity(dyList.size());
    for (DynamicObject dy : dyList) {
      // Each row is copied into a fresh contract object that keeps the source id; all later
      // setters work on this copy.
      DynamicObject newDy = contractHelper.generateEmptyDynamicObject();
      HRDynamicObjectUtils.copy(dy, newDy);
      newDy.set("id", dy.get("id"));
      // Order matters. The lookup in buildErManFileRelated reads curdept, curpostion,
      // curstdpostion and curjob before it overwrites them. setCommonValue needs the copied dates
      // and entries, and setValue runs last.
      setCommonRelatedValue(newDy);
      buildErManFileRelated(newDy);
      setCommonValue(newDy);
      setValue(newDy);
      newDyList.add(newDy);
    }

    return newDyList;
  }

  /**
   * Keeps only one link: a row of the FS protocol type loses oldcontract, and a row of any other
   * type loses maincontract.
   */
  private void setCommonRelatedValue(DynamicObject newDy) {
    // 设置关联信息
    String protocolType = newDy.getString("protocoltype");
    if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.FS.getCombKey())) {
      newDy.set("oldcontract", null);
    } else {
      newDy.set("maincontract", null);
    }
  }

  /**
   * Fills employee, organisation, position and personal fields from the row's employment file
   * card. A missing or zero file id records an error and stops. A missing card stops without an
   * error and leaves the row as copied.
   */
  private void buildErManFileRelated(DynamicObject newDy) {
    // The lookup uses the row's copied cur fields, which this method replaces further down.
    Long erManFileId = erManQueryParamInfoMap.get(buildErManQueryParam(newDy));
    if (Objects.isNull(erManFileId) || erManFileId == 0) {
      String errMsg =
          ResManager.loadKDString(
              "请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。",
              "AbstractContractService_0",
              "hr-hlcm-business",
              new Object[0]);
      // The error is keyed by row id; the row still goes into the converted list, but execute then
      // fails the whole batch.
      noErManFileMap.put(newDy.getLong("id"), errMsg);
      return;
    }
    if (CollectionUtils.isEmpty(erManFileInfoMap)) {
      return;
    }
    Map<String, Object> erManFileInfo = erManFileInfoMap.get(erManFileId);
    if (CollectionUtils.isEmpty(erManFileInfo)) {
      return;
    }
    newDy.set("ermanfile", erManFileId);
    long posTypeValue =
        HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("postype_id"));
    newDy.set("postype", posTypeValue);
    // The position type picks the contract category: full-time gives the main category and
    // expatriate the outer one. Any other type only logs a warning and leaves the copied category.
    if (posTypeValue == PostypeEnum.FULL.getCombKey()) {
      newDy.set(
          "contractcategory",
          ContractCategoryEnum.MAIN.getCombKey());
    } else if (posTypeValue == PostypeEnum.EXPATRIATE.getCombKey()) {
      newDy.set(
          "contractcategory",
          ContractCategoryEnum.OUTER.getCombKey());
    } else {
      LOGGER.warn("posTypeValue |{}", posTypeValue);
    }
    Long personId = (Long) erManFileInfo.get("person_id");
    newDy.set("person_id", personId);
    newDy.set("employee_id", erManFileInfo.get("employee_id"));
    // A phone already on the row is kept; the card's phone only fills an empty one.
    if (HRStringUtils.isEmpty(newDy.getString("empphone"))) {
      newDy.set("empphone", erManFileInfo.get("phone"));
    }
    newDy.set("baselocation", erManFileInfo.get("location_id"));
    newDy.set("ermanperorg", erManFileInfo.get("empgroup_id"));
    newDy.set("org", erManFileInfo.get("org_id"));
    newDy.set(
        "adminororg", erManFileInfo.get("affiliateadminorg_id"));
    Long companyId = (Long) erManFileInfo.get("company_id");
    newDy.set("signedcompany", companyId);
    newDy.set("ermanorg", erManFileInfo.get("org_id"));
    // Each organisation-type field is stored twice: the history version id from the maps loaded in
    // initData, and the current id in the matching cur field. An id missing from a history map
    // sets null.
    Long adminOrgId = (Long) erManFileInfo.get("adminorg_id");
    newDy.set("department_id", adminOrgHisMap.get(adminOrgId));
    newDy.set("curdept", adminOrgId);
    newDy.set("signedcompany_id", companyHisMap.get(companyId));
    newDy.set("curcompany", companyId);
    Long positionId = (Long) erManFileInfo.get("position_id");
    newDy.set("position_id", hisPosMap.get(positionId));
    newDy.set("curpostion", positionId);
    Long stdPositionId = (Long) erManFileInfo.get("stdposition_id");
    newDy.set("stdposition_id", hisStdPosMap.get(stdPositionId));
    newDy.set("curstdpostion", stdPositionId);
    Long jobId = (Long) erManFileInfo.get("job_id");
    newDy.set("job_id", jobHisMap.get(jobId));
    newDy.set("curjob", jobId);
    newDy.set("name", erManFileInfo.get("name"));

    Map creMap;
    // Credentials are filled only when the row has neither a card type nor a card number, so a
    // half-filled pair is left as it is.
    if (newDy.get("cardtype") == null && HRStringUtils.isEmpty(newDy.getString("cardnumber"))
        && (creMap = perCreMap.get(personId)) != null) {
      newDy.set("cardtype", creMap.get("credentialstype_id"));
      newDy.set("cardnumber", creMap.get("number"));
    }
    // Address type 1020 fills householdregister and 1030 fills residentialaddress; other types are
    // skipped, and with several addresses of one type the last one wins.
    List<Map> perAddressList = perAddressMap.get(personId);
    if (!CollectionUtils.isEmpty(perAddressList)) {
      perAddressList.forEach(
          perAddress -> {
            Long addressTypeId = (Long) perAddress.get("addresstype_id");
            if (1020L == addressTypeId.longValue()) {
              newDy.set("householdregister", perAddress.get("addressinfo"));
            } else if (1030L == addressTypeId.longValue()) {
              newDy.set("residentialaddress", perAddress.get("addressinfo"));
            }
          });
    }
  }

  /**
   * For each entry row that references a contract template, records the template's version id in
   * texthis, the current user, and one timestamp shared by the whole call. Entry rows without a
   * template are left untouched.
   */
  private void setEntryEntity(DynamicObject dy) {
    DynamicObjectCollection templates = dy.getDynamicObjectCollection("entryentity");
    if (CollectionUtils.isEmpty(templates)) {
      return;
    }
    Date date = new Date();
    for (DynamicObject template : templates) {
      DynamicObject contractTemplate = template.getDynamicObject("contracttemplate");
      if (contractTemplate != null) {
        template.set("texthis", contractTemplate.getLong("vid"));
        template.set("opperson", RequestContext.get().getCurrUserId());
        template.set("opdate", date);
      }
    }
  }

  /**
   * Rows that fail validation are left out of conversion, but their errors are still returned. If
   * validation or the file lookup reported anything, the call fails with the id-to-message map as
   * return data, and nothing reaches the history model. Otherwise all converted rows go to the
   * history model in one call, and any response code other than "200" comes back as a failure
   * carrying the response's message.
   */
  public HRMServiceResult execute(List<DynamicObject> dyList) {
    // 参数校验
    Map<Long, String> error = valid(dyList);
    Predicate<DynamicObject> predicate = dy -> !error.containsKey(dy.getLong("id"));
    List<DynamicObject> passValid =
        dyList.stream().filter(predicate).collect(Collectors.toList());
    // 组装数据
    List<DynamicObject> list = convert(passValid); // 先补充相关信息
    // Must follow convert, because convert is where rows with no matching employment file are
    // recorded.
    error.putAll(noErManFileMap);
    if (!CollectionUtils.isEmpty(error)) {
      HRMServiceResult result = HRMServiceResult.fail(null);
      result.setReturnData(error);
      return result;
    }

    DynamicObject[] hisDys = list.stream().filter(predicate).toArray(DynamicObject[]::new);
    LOGGER.info("hisDys length|{}", hisDys.length);
    HisResponse<VersionChangeRespData> response =
        ContractHisHelper.getInstance().callHisModel(hisDys);
    if (!"200".equals(response.getCode())) {
      return HRMServiceResult.fail(response.getErrorMessage(), "fail");
    }
    return HRMServiceResult.success();
  }

  /**
   * 参数校验
   *
   * @param list
   */
  private Map<Long, String> valid(List<DynamicObject> list) {
    // Runs the subclass validator over the whole list; the result is keyed by row id, and execute
    // adds more entries to it.
    AbstractContractValidator validator = getAbstractValidator(list);
    validator.valid();
    return validator.getResult();
  }

  /**
   * Sets the status and date fields shared by both services. changedescription defaults to
   * "newData" only when empty. setActualEndDate must run before the status call, which reads the
   * adjusted actualenddate and falls back to the planned enddate when it is empty.
   */
  private void setCommonValue(DynamicObject newDy) {
    // The actual signing company's version id goes into its history field; a row without that
    // company leaves the field untouched.
    DynamicObject actualDy = newDy.getDynamicObject("actualsigncompany");
    if (actualDy != null) {
      newDy.set("actualsigncompanyhis", actualDy.get("vid"));
    }
    setEntryEntity(newDy);
    if (HRStringUtils.isEmpty(newDy.getString("changedescription"))) {
      newDy.set("changedescription", "newData");
    }
    setTemplateValue(newDy);
    setActualEndDate(newDy);

    Date actualEndDate = HRDateTimeUtils.truncateDate(newDy.getDate("actualenddate"));
    ContractHisHelper.getInstance().setContractStatus(HRDateTimeUtils.truncateDate(newDy.getDate(
        "startdate")),
        actualEndDate == null ? HRDateTimeUtils.truncateDate(newDy.getDate("enddate")) : actualEndDate, newDy);
  }

  /**
   * 设置模版数据
   *
   * @param dy
   */
  private void setTemplateValue(DynamicObject dy) {
    // Overwrites the record-state fields with fixed values on every row, whatever was copied in;
    // bsed is derived first from the start date.
    setBsed(dy);
    dy.set("status", "C");
    dy.set("enable", "1");
    dy.set("initstatus", "2");
    dy.set("initdatasource", "2");
    dy.set("initbatch", INIT_BATCH);
  }

  /**
   * 设置生效日期：大于当前日期，取当前日期，小于当前日期，取单据开始日期
   */
  private void setBsed(DynamicObject dy) {
    // Example: with a start date ten days ahead, today is earlier, so bsed is today; with a start
    // date last month, bsed is that start date. Both sides are truncated to the day, so a start
    // date of today gives today.
    Date startDate = HRDateTimeUtils.truncateDate(dy.getDate("startdate"));
    Date today = HRDateTimeUtils.truncateDate(new Date());
    dy.set("bsed", today.before(startDate) ? today : startDate);
  }

  /**
   * 设置实际终止日期
   *
   * @param dy
   */
  private void setActualEndDate(DynamicObject dy) {
    // Works in two steps on the day-truncated end date. First, a row whose enddate is already past
    // and that has no actual end date gets enddate as its actual end date, e.g. an enddate three
    // days ago. Second, for a cancelled or stopped sign status, an actual end date of today or
    // later, e.g. next week, moves to planenddate and actualenddate is cleared.
    Date endDate = HRDateTimeUtils.truncateDate(dy.getDate("enddate"));
    // Read once, before the first step, so a date set by that step is never moved by the second
    // one.
    Date actualEndDate = dy.getDate("actualenddate");
    Date today = HRDateTimeUtils.truncateDate(new Date());
    if (endDate != null && actualEndDate == null && endDate.before(today)) {
      dy.set("actualenddate", endDate);
    }

    String signStatus = dy.getString("signstatus");
    if (signStatusList.contains(signStatus) && actualEndDate != null && !actualEndDate.before(today)) {
      dy.set("planenddate", actualEndDate);
      dy.set("actualenddate", null);
    }
  }
}
