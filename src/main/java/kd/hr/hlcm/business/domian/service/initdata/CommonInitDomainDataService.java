/*
 * Validates imported labour-contract rows during data initialization and writes the rows that pass
 * as history-versioned contract records, leaving record-specific rules to subclasses through the
 * abstract hooks. validate turns the import payload into targetMap, keyed by import row id (mid).
 * It then runs preHandle and businessValidate, which collect error text per mid in a shared
 * failMap, and keeps every mid without an error in filteredMap. save calls validate, fills each
 * remaining record from its personnel file, certificate and address data in
 * assembleDataByErmanInfo, then writes the records under a distributed lock through
 * IContractHisModel. validateForInherit checks a map supplied through setTargetMapForInherit and
 * keeps its errors, while saveForInherit reruns validate and reports the outcome in a map instead
 * of throwing.
 */
package kd.hr.hlcm.business.domian.service.initdata;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.business.service.ContractTplService;
import kd.hr.hlcm.business.utils.HLCMImportUtils;
import kd.hr.hlcm.business.utils.ProxyUtils;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractCategoryEnum;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * 合同业务初始化公共类
 */
public abstract class CommonInitDomainDataService extends AbstractInitDomainDataService {

  private static final Log LOGGER = LogFactory.getLog(CommonInitDomainDataService.class);

  /**
   * Resource group passed to every ResManager.loadKDString call in this class, so each translated
   * message is looked up under this module.
   */
  private static final String HRCS_HLCM_BUSINESS = "hr-hlcm-business";

  /**
   * 校验通过的数据
   */
  protected Map<Long, DynamicObject> filteredMap = new HashMap<>();

  //校验失败的数据map
  protected Map<Long, DynamicObject> failObjectMap = new HashMap<>();

  //校验失败的数据map，按合同编号
  protected Map<String, DynamicObject> failNumberMap = new HashMap<>();

  //存放待校验的map
  protected Map<Long, DynamicObject> targetMap = new HashMap<>();

  //存放校验信息用于inherit
  protected Map<Long, String> validateMsgForInheritMap = new HashMap<>();

  /**
   * Keys of the map returned by saveForInherit: a Boolean outcome, a summary text, the parsed
   * history-save response and the per-mid validation errors.
   */
  private static final String SUCCESS_KEY = "success";
  private static final String MESSAGE_KEY = "message";
  private static final String DATA_KEY = "data";
  private static final String ERR_KEY = "errInfos";

  /**
   * 人员档案相关校验
   */
  protected abstract String doCheckErManFile(final Long posTypeId, final List<Long> laborRelTypeClsId,
      final Long labrelStatusPrdId);

  /**
   * 业务唯一性校验
   */
  protected abstract void difDistinct(Map<Long, DynamicObject> targetMap, final Map<Long, String> failMap);

  /**
   * 字段预设值，不校验
   */
  protected abstract void preSetFields(Map<Long, DynamicObject> targetMap);

  /**
   * 差异化处理
   */
  protected abstract void difBusinessValid(Map<Long, ErManQueryResult> resultMap,
      Map<Long, DynamicObject> targetMap, Map<Long, String> failMap);

  /**
   * 基于人员档案的校验
   */
  protected abstract void businessValidByErman(Map<Long, DynamicObject> targetMap,
      Map<Long, String> failMap);

  /**
   * 有差异的字段组装
   */
  protected abstract void assembleDifFields(DynamicObject dy);

  /**
   * 保存前校验，默认不处理
   * @param targetMap
   */
  protected void saveValid(final Map<Long, DynamicObject> targetMap) {

  }


  /**
   * Runs the full check on the current import batch. Each checked mid ends up with an error entry
   * or a success entry in the init output, and filteredMap holds the passed records for save.
   */
  @Override
  public void validate() {
    LOGGER.info("CommonInitDomainDataService.validate.begin..");

    // The import payload carries the loaded records under "data" and, under "idmapping", each
    // record id mapped to the set of import row ids (mids) that produced it.
    Map<String, Object> dataMap = getInfoWithDynamicObject();
    Map<Long, Set<Long>> idMap = (Map<Long, Set<Long>>) dataMap.get("idmapping");
    List<DynamicObject> dataList = (List<DynamicObject>) dataMap.get("data");
    LOGGER.info("CommonInitDomainDataService.validate.object.size={}", dataList.size());
    LOGGER.info("CommonInitDomainDataService.validate.mid.size={}", idMap.size());
    // targetMap is rebuilt on every call, replacing whatever setTargetMapForInherit stored
    // earlier.
    targetMap = transferMap(dataList, idMap);
    // 校验逻辑，先将成功合法数据组装到filterdMap中
    //预校验1，字段的必要性校验
    LOGGER.info("hlcm.CommonInitDomainDataService.preValidate.begin..");

    // With no records, nothing is reported and filteredMap keeps its previous content.
    if (!CollectionUtils.isEmpty(targetMap)) {
      Map<Long, DynamicObject> successMap = new HashMap<>(targetMap.size());
      Map<Long, String> failMap = new HashMap<>(targetMap.size());

      // preHandle runs before businessValidate, so the subclass duplicate errors are recorded
      // first and the preset fields are already on the records when the business checks read them.
      preHandle(targetMap, failMap);

      //业务校验
      businessValidate(targetMap, failMap);

      //组装校验通过数据
      assembleValidateResult(failMap, successMap);

      // Each failing mid gets a single error entry carrying all of its messages, because
      // buildErrMsgMap joins new text onto an existing entry instead of replacing it.
      failMap.forEach((mid, errMsg) -> {
        getInitOutParam().addErrorMsg(mid, errMsg);
      });

      // 保存初始化结果
      successMap.keySet().forEach((mid) -> {
        // Passing mids are reported here with an empty id and empty text. save reports them again
        // with the stored record id after the write.
        getInitOutParam().addSuccessMsg(mid, "", "");
      });
    }
  }

  /**
   * Splits targetMap by failMap: a mid with no entry in failMap counts as passed. Example:
   * targetMap with mids 1, 2 and 3 and a failMap holding only 2 gives a filteredMap of {1, 3}.
   * filteredMap is replaced, not merged, so the passed records of an earlier call do not carry
   * over.
   */
  protected void assembleValidateResult(final Map<Long, String> failMap,
      final Map<Long, DynamicObject> successMap) {
    for(Map.Entry<Long, DynamicObject> entry : targetMap.entrySet()) {
      Long midId = entry.getKey();
      DynamicObject dy = entry.getValue();
      if (failMap.get(midId) == null) {
        successMap.put(midId, dy);
      }
    }
    LOGGER.info("assembleValidateResult.successMap.size = {},failMap.size={}",
        successMap.size(), failMap.size());
    this.filteredMap = successMap;
  }

  /**
   * 字段预处理：先做业务唯一性校验，再设置预设值
   *
   * @param targetMap
   * @param failMap
   */
  protected void preHandle(Map<Long, DynamicObject> targetMap, final Map<Long, String> failMap) {
    // The subclass uniqueness check runs before preSetFields. Records it rejects stay in
    // targetMap, so the presets are applied to them as well.
    difDistinct(targetMap, failMap);
    preSetFields(targetMap);
  }




  /**
   * Validates, enriches and persists the batch. A failure during the write surfaces as a
   * KDBizException, and the lock is released before it propagates.
   */
  @Override
  public void save() {
    validate();
    Map<Long, DynamicObject> dysMap = new HashMap<>();
    // assembleDataByErmanInfo removes the rows it rejects from filteredMap and returns that same
    // map. It also fills dysMap with the remaining records, keyed by their record id.
    Map<Long, DynamicObject> resultMap = assembleDataByErmanInfo(filteredMap, dysMap);
    // saveValid does nothing in this class. Subclasses may drop records from resultMap, which is
    // why dysMap is pruned against the surviving ids next.
    saveValid(resultMap);
    Set<Long> idSet = resultMap.values()
        .stream()
        .map(dy->dy.getLong("id"))
        .collect(Collectors.toSet());
    // Keeps dysMap in step with resultMap, so only records whose id still appears in resultMap are
    // written. Example: dysMap ids {10, 11} with resultMap holding only id 10 leave {10}.
    dysMap.keySet().removeIf(key -> !idSet.contains(key));
    //保存历史快照版本

    LOGGER.info("dysMap size|{}",dysMap.size());
    // When nothing is left to write, no lock is taken and no success ids are reported.
    if (dysMap.isEmpty()) {
      return;
    }
    // The lock name joins the entity number and the execution task id with an underscore. Two
    // saves of the same task cannot write at once, while saves of different tasks do not block
    // each other.
    DLock dLock = DLock.create(
        String.join("_", getInitInParam().getEntityNumber(),
            String.valueOf(getInitInParam().getExecTaskId())));
    // A failed tryLock aborts the whole save with a translated message rather than writing without
    // the lock.
    if (!dLock.tryLock()) {
      LOGGER.info("======not trylock:{} ===", getInitInParam().getEntityNumber());
      throw new KDBizException(ResManager.loadKDString("数据保存获取锁失败;",
          "CommonInitDomainDataService_24", HRCS_HLCM_BUSINESS));
    }
    try {
      DynamicObject[] dys = resultMap.values().toArray(new DynamicObject[0]);
      if (dys != null && dys.length > 0) {
        // All remaining records go to the history model in a single call. Success messages with
        // record ids are added only after that call returns, so a failure produces none of them.
        IContractHisModel.getInstance().hisVersionSave(dysMap.values().toArray(new DynamicObject[0]));
        if (!CollectionUtils.isEmpty(resultMap)) {
          for(Map.Entry<Long, DynamicObject> entry : resultMap.entrySet()) {
            Long midId = entry.getKey();
            DynamicObject tmpDy = entry.getValue();
            getInitOutParam().addSuccessMsg(midId, String.valueOf(tmpDy.getLong("id")), "");
          }
        }

      }
    } catch (Exception exp) {
      // Any failure during the write is logged with its cause and replaced by a generic translated
      // message. The finally block still releases the lock.
      LOGGER.error("==contract init save error==",exp);
      throw new KDBizException(ResManager.loadKDString("业务数据写入异常！",
          "CommonInitDomainDataService_16", HRCS_HLCM_BUSINESS));
    } finally {
      dLock.unlock();
    }
  }

  /**
   * 将list转为map
   *
   * @param keyString 特殊组装key
   * @param list      待组装的list
   * @return
   */
  private Map<Long, Map> transferListToMap(final String keyString, final List<Map> list) {
    // Indexes a list of row maps by a Long column: person_id when keyString is null or empty,
    // otherwise the column named by keyString. A later row with the same key replaces an earlier
    // one. For a person with two certificate rows, only the last one in the list is kept.
    Map<Long, Map> resultMap = new HashMap<>(list.size());
    list.forEach(map -> {
      if (HRStringUtils.isEmpty(keyString)) {
        Long personId = (Long) map.get("person_id");
        resultMap.put(personId, map);
      } else {
        Long employeeId = (Long) map.get(keyString);
        resultMap.put(employeeId, map);
      }
    });
    return resultMap;
  }

  /**
   * Copies personnel-file data onto each validated record. Records whose file is missing or whose
   * start date fails the employment check are dropped: each such mid gets an error in the init
   * output and is removed through the iterator, so filteredMap itself shrinks and is returned.
   * After the loop, dysMap is filled with the remaining records keyed by record id.
   * ContractRepository then resolves history ids from the collected department, position, standard
   * position, job and company ids.
   */
  protected Map<Long, DynamicObject> assembleDataByErmanInfo(Map<Long, DynamicObject> filteredMap, Map<Long, DynamicObject> dysMap) {
    // ermanfile was set by checkErman during validation. All ids go to the file service in one
    // batched call.
    List<Long> ermanfiles = filteredMap.values().stream().map(dynamicObject -> dynamicObject.getLong("ermanfile")).collect(
        Collectors.toList());
    List<Map<String, Object>> erManFileInfos = IHSPMFileService.getInstance()
        .getAllCardFieldByErManFileIds(ermanfiles);
    Map<Long, Map<String, Object>> ermanidToermanInfoMap = new HashMap<>(erManFileInfos.size());
    Set<Long> personSet = new HashSet<>(erManFileInfos.size());
    Set<Long> employeeSet = new HashSet<>(erManFileInfos.size());
    // One pass builds the file-id lookup and the set of person ids. Empty person ids are skipped
    // so they are not sent to the person service.
    erManFileInfos.stream().forEach(erManFileInfo -> {
      Long ermanId = (Long) erManFileInfo.get("id");
      ermanidToermanInfoMap.put(ermanId, erManFileInfo);
      Object personIDObj = erManFileInfo.get("person_id");
      if (!HRObjectUtils.isEmpty(personIDObj)) {
        Long personIdValue = Long.valueOf(personIDObj.toString());
        personSet.add(personIdValue);
      }
      Object employeeIdObj = erManFileInfo.get("employee_id");
      Long employeeIdValue = Long.valueOf(String.valueOf(employeeIdObj));
      employeeSet.add(employeeIdValue);
    });

    //根据人员查询证件
    ArrayList<Long> personParamList = Lists.newArrayList(personSet);
    // Two batched calls to the hrpi person service fetch all certificates and all addresses for
    // the collected persons, rather than one call per record.
    List<Map> perCreList = (List) HRMServiceHelper.invokeHRMPService("hrpi",
        "IHRPIPersonService", "listBatchPersonAttachs",
        new Object[]{personParamList, null, "hrpi_percre"});
    List<Map> perAddressDyList = (List) HRMServiceHelper.invokeHRMPService("hrpi",
        "IHRPIPersonService", "listBatchPersonAttachs",new Object[]{personParamList, null, "hrpi_peraddress"});

    // Certificates are keyed by person_id. When a person has several certificates, only the last
    // one returned is used.
    Map<Long, Map> perCreMap = transferListToMap(null, perCreList);

    // An explicit iterator is needed because records are removed during the loop, both here and
    // inside checkUseStartDate. Removing through the map itself would break the iteration.
    Iterator<Map.Entry<Long, DynamicObject>> iterator = filteredMap.entrySet().iterator();
    // These lists collect organisation ids for the history-id lookup after the loop. buildIds adds
    // only ids that are non-null and non-zero.
    List<Long> departIds = new ArrayList<>(filteredMap.size());
    List<Long> positionIds = new ArrayList<>(filteredMap.size());
    List<Long> stdPositionIds = new ArrayList<>(filteredMap.size());
    List<Long> jobIds = new ArrayList<>(filteredMap.size());
    List<Long> companyIds = new ArrayList<>(filteredMap.size());

    while (iterator.hasNext()) {
      Map.Entry<Long, DynamicObject> next = iterator.next();
      Long mid = next.getKey();
      DynamicObject dy = next.getValue();
      long ermanfile = dy.getLong("ermanfile");
      Map<String, Object> erManFileInfo = ermanidToermanInfoMap.get(ermanfile);
      Date startdate = dy.getDate("startdate");
      // Missing file info means the file service returned nothing for this ermanfile id.
      if (CollectionUtils.isEmpty(erManFileInfo)) {
        // 对人员档案进行存在性校验
        String errMsg = ResManager
            .loadKDString("请检查该人员的人事业务档案是否初始化完成;",
                "CommonInitDomainDataService_25", HRCS_HLCM_BUSINESS);
        getInitOutParam().addErrorMsg(mid, errMsg);
        iterator.remove();
        continue;
      } else {
        Date useStartDate = (Date) erManFileInfo.get("startdate");
        LOGGER.info("assembleDataByErmanInfo.useStartDate={}", useStartDate);
        //若在人员档案中用工开始日期为空，不对用工日期进行校验
        if (useStartDate != null) {
          //需要配置参数
          if (!checkUseStartDate(startdate, useStartDate, mid, iterator)) {
            // checkUseStartDate has already removed the record and logged its error, so the loop
            // moves on without filling any fields.
            continue;
          }
        }
      }
      // 组装字段相关值
      dy.set("postype", erManFileInfo.get("postype_id"));
      // For labour-contract protocol records, the contract category follows the file's position
      // type: 1010 sets MAIN and 1040 sets OUTER. Any other value keeps the category already on
      // the record.
      if (ProtocolTypeEnum.CON.getCombKey().equals(dy.getString(
          "protocoltype")) && "1010".equals(String.valueOf(erManFileInfo.get("postype_id")))) {
        dy.set("contractcategory", ContractCategoryEnum.MAIN.getCombKey());
      }
      if (ProtocolTypeEnum.CON.getCombKey().equals(dy.getString(
          "protocoltype")) && "1040".equals(String.valueOf(erManFileInfo.get("postype_id")))) {
        dy.set("contractcategory", ContractCategoryEnum.OUTER.getCombKey());
      }
      // person_id and employee_id are converted through HRJSONUtils before being set. personId is
      // then used to look up certificates and addresses.
      Long personId = HRJSONUtils
          .getLongValOfCustomParam(erManFileInfo.get("person_id"));
      dy.set("person_id", personId);
      Long employeeId = HRJSONUtils
          .getLongValOfCustomParam(erManFileInfo.get("employee_id"));
      dy.set("employee_id", employeeId);

      String phone = (String) erManFileInfo.get("phone");
      dy.set("empphone", phone);
      dy.set("baselocation", erManFileInfo.get("location_id"));
      dy.set("ermanperorg", erManFileInfo.get("empgroup_id"));
      dy.set("org", erManFileInfo.get("org_id"));
      dy.set("adminororg", erManFileInfo.get("affiliateadminorg_id"));
      dy.set("signedcompany", erManFileInfo.get("company_id"));
      dy.set("ermanorg", erManFileInfo.get("org_id"));
      // When an actual signing company is set, its vid is stored as the history reference.
      DynamicObject actualDy = dy.getDynamicObject("actualsigncompany");
      if (actualDy != null) {
        dy.set("actualsigncompanyhis", actualDy.get("vid"));
      }
      // Template entries receive their history version reference before the remaining fields are
      // filled.
      setHisTemplate(dy);
      //获取人员证件
      Map creMap = perCreMap.get(personId);
      // Certificate fields are set only when the person has a certificate row. Otherwise cardtype
      // and cardnumber stay as imported.
      if (!CollectionUtils.isEmpty(creMap)) {
        dy.set("cardtype", creMap.get("credentialstype_id"));
        dy.set("cardnumber", creMap.get("number"));
      }
      //获取人员居住地址地址、户口所在地
      List<Map> perAddresses = perAddressDyList.stream().filter(perAddr -> personId.equals(perAddr.get("person_id"))).collect(Collectors.toList());
      if(!CollectionUtils.isEmpty(perAddresses)){
        perAddresses.forEach(perAddress -> {
          Long addressTypeId = (Long)perAddress.get("addresstype_id");
          // Address type 1020 fills householdregister and 1030 fills residentialaddress; other
          // types are only logged. If a person has two rows of the same type, the later one wins.
          if (1020 == addressTypeId) {
            dy.set("householdregister", perAddress.get("addressinfo"));
          } else if (1030 == addressTypeId) {
            dy.set("residentialaddress", perAddress.get("addressinfo"));
          } else {
            LOGGER.info("addressTypeId|{}", addressTypeId);
          }
        });
      }

      // Each buildIds call both records the id for the batch history lookup and sets the matching
      // id field. The cur field after it is set unconditionally, so it receives whatever the file
      // holds, even null.
      buildIds((Long) erManFileInfo.get("adminorg_id"), departIds, dy,
          "department_id");
      dy.set("curdept", erManFileInfo.get("adminorg_id"));
      buildIds((Long) erManFileInfo.get("company_id"), companyIds, dy,
          "signedcompany_id");
      dy.set("curcompany", erManFileInfo.get("company_id"));
      buildIds((Long) erManFileInfo.get("position_id"), positionIds, dy,
          "position_id");
      dy.set("curpostion", erManFileInfo.get("position_id"));
      buildIds((Long) erManFileInfo.get("stdposition_id"), stdPositionIds,
          dy, "stdposition_id");
      dy.set("curstdpostion", erManFileInfo.get("stdposition_id"));
      buildIds((Long) erManFileInfo.get("job_id"), jobIds, dy,
          "job_id");
      dy.set("curjob", erManFileInfo.get("job_id"));
      // Common defaults are set before the subclass fields, so assembleDifFields can override
      // values set by assembleCommonFields.
      assembleCommonFields(dy, erManFileInfo);
      assembleDifFields(dy);
    }
    // Runs once after the loop, over the records still in filteredMap. Rejected rows are therefore
    // never keyed into dysMap or given history ids.
    if (!CollectionUtils.isEmpty(filteredMap)) {
      DynamicObject[] dys = filteredMap.values().toArray(new DynamicObject[0]);
      if (dys != null && dys.length > 0) {
        for (DynamicObject dy : dys) {
          Long id = dy.getLong("id");
          dysMap.put(id, dy);
        }
      }
      ContractRepository.getInstance()
          .findAndSetHisId(dysMap,
              departIds, positionIds, stdPositionIds, jobIds, companyIds);
    }
    return filteredMap;
  }

  /**
   * Rejects a record when HRDateTimeUtils.dayBefore reports its contract start as earlier than the
   * employment start in the personnel file, but only when ProxyUtils says the init run must check
   * this. On rejection it logs the error for the mid and removes the current entry through the
   * caller's iterator, so that iterator must be positioned on this mid. Example: a contract
   * starting the day before the employment start fails. Returns false only in the rejection case.
   */
  protected boolean checkUseStartDate(final Date startdate, final Date useStartDate, final Long mid,
      final Iterator<Map.Entry<Long, DynamicObject>> iterator) {
    if (ProxyUtils.isInitNeedCheckUseDate()) {
      if (HRDateTimeUtils.dayBefore(startdate, useStartDate)) {
        String startDataStr = HRDateTimeUtils.format(startdate, "yyyy-MM-dd");
        String useStartDateStr = HRDateTimeUtils.format(useStartDate, "yyyy-MM-dd");
        String errMsg = String.format(Locale.ROOT, ResManager
                .loadKDString("合同开始日期“%1$s”不能早于该员工的用工开始日期“%2$s“;",
                    "CommonInitDomainDataService_14", HRCS_HLCM_BUSINESS), startDataStr,
            useStartDateStr);
        getInitOutParam().addErrorMsg(mid, errMsg);
        iterator.remove();
        return false;
      }
      return true;
    }
    return true;
  }

  /**
   * Skips null and zero ids, so neither the batch list nor the record field is touched for an
   * empty reference. Example: 0 is ignored, while 42 is added to ids and set under key.
   */
  private void buildIds(Long id,
      List<Long> ids, DynamicObject dy, String key) {
    if (id != null && id != 0) {
      ids.add(id);
      dy.set(key, id);
    }
  }

  /**
   * Applies the init defaults, fills businesstype with NEW when it is empty, and copies the
   * person's name from the file. For cancelled or stopped signing, it moves the imported
   * signreason into cancelreason and clears signreason.
   */
  protected void assembleCommonFields(DynamicObject dy, Map<String, Object> erManFileInfo) {
    setHlcmDefaultValue(dy);
    dy.set("businesstype",
        HRStringUtils.isEmpty(dy.getString("businesstype")) ? BusinessTypeEnum.NEW.getCombKey() : dy.getString("businesstype"));
    dy.set("name", erManFileInfo.get("name"));
    if (Lists.newArrayList(ContractFileSignStatusEnum.CANCEL_SIGN.getCombKey(), ContractFileSignStatusEnum.STOP_SIGNED.getCombKey()).contains(dy.getString("signstatus"))) {
      dy.set("cancelreason", dy.getString("signreason"));
      dy.set("signreason", null);
    }

  }
  /**
   * 设置默认值
   **/
  protected void setHlcmDefaultValue(DynamicObject dy) {
    // Wraps the single record in a list for the inherited default-value routine.
    setInitDefalutValue(Lists.newArrayList(dy));
  }
  /**
   * 处理合同中模板vid
   **/
  private void setHisTemplate(DynamicObject dy) {
    // For each template entry that has a template, stores the template vid as the history text
    // reference, with the current user and the current time as operator and operation date.
    // Entries without a template are left unchanged.
    DynamicObjectCollection templates = dy.getDynamicObjectCollection("entryentity");
    if (!CollectionUtils.isEmpty(templates)) {
      for (DynamicObject template : templates) {
        DynamicObject contractTemplate = template.getDynamicObject("contracttemplate");
        if (contractTemplate != null) {
          template.set("texthis", contractTemplate.getLong("vid"));
          template.set("opperson", RequestContext.get().getCurrUserId());
          template.set("opdate", new Date());
        }
      }
    }
  }

  /**
   * 对人员档案存在性校验
   *
   * @param targetMap 待校验的数据
   * @param failMap   校验失败的数据MID以及错误信息
   * @return 可用的人员档案信息
   */
  protected Map<Long, ErManQueryResult> checkErman(
      final Map<Long, DynamicObject> targetMap, final Map<Long, String> failMap) {

    // Builds one personnel-file query per mid from the employee number, the department number and
    // the numbers of whichever of position, standard position and job are set. All queries go out
    // in one batch, and the answers are mapped back to mids. Records without a match get an error
    // appended; matched records get their ermanfile id set, which assembleDataByErmanInfo relies
    // on later. Records that already failed earlier checks are still queried and stay in
    // targetMap.
    List<ErManQueryParam> erManQueryParamList = new ArrayList<>();
    targetMap.forEach((mid, dyOb) -> {
      String empNumber = dyOb.getString("empnumber");
      String departmentNumber = dyOb.getString("department.number");
      DynamicObject positionObject = dyOb.getDynamicObject("position");
      DynamicObject stdpositionObject = dyOb.getDynamicObject("stdposition");
      DynamicObject jobObject = dyOb.getDynamicObject("job");
      String position = null;
      String stdPosition = null;
      String job = null;
      if (!HRObjectUtils.isEmpty(positionObject)) {
        position = positionObject.getString("number");
      }
      if (!HRObjectUtils.isEmpty(stdpositionObject)) {
        stdPosition = stdpositionObject.getString("number");
      }
      if (!HRObjectUtils.isEmpty(jobObject)) {
        job = jobObject.getString("number");
      }

      // Unset position references are passed as null, and the last argument is 0 for every query
      // here.
      ErManQueryParam erManQueryParam = new ErManQueryParam(empNumber, departmentNumber,
          position, stdPosition, job, 0);
      erManQueryParam.setMid(mid);
      erManQueryParamList.add(erManQueryParam);

    });

    Map<ErManQueryParam, ErManQueryResult> erManQueryResultMap = HLCMImportUtils.queryInitErManFile(erManQueryParamList);
    LOGGER.info("CommonInitDomainDataService.checkErman.ErManQueryParam={}", erManQueryResultMap.keySet().toString());
    // Results come back keyed by query param. The mid stored on each param restores the import-row
    // key.
    Map<Long, ErManQueryResult> midResultMap = changeKeyToLong(erManQueryResultMap);
    LOGGER.info("CommonInitDomainDataService.checkErman.afterTransfer={}",midResultMap.keySet());
    //对数据进行修正并对人员档案相关信息进行放入
    Iterator<Map.Entry<Long, DynamicObject>> iterator = targetMap.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<Long, DynamicObject> next = iterator.next();
      ErManQueryResult erManQueryResult = midResultMap.get(next.getKey());
      StringBuilder msg = new StringBuilder();
      // No result for a mid means that no file matched the given combination of numbers.
      if (HRObjectUtils.isEmpty(erManQueryResult)) {
        LOGGER.info("CommonInitDomainDataService.checkErman.mid={}.erManQueryResult={}",
            next.getKey(), erManQueryResult);
        msg.append(ResManager
            .loadKDString(
                "请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确;",
                "CommonInitDomainDataService_11", HRCS_HLCM_BUSINESS));
        buildErrMsgMap(failMap, msg, next.getKey());
      } else {
        next.getValue().set("ermanfile", erManQueryResult.getErManFileId());
      }
    }
    return midResultMap;
  }

  /**
   * 初始化数据校验
   */
  protected void businessValidate(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {
    // Order matters. The common checks run first; checkErman then sets ermanfile and returns the
    // per-mid results that difBusinessValid needs. businessValidByErman runs last, when the file
    // ids are already on the records.
    commonBusinessValidate(targetMap, failMap);
    //校验人员档案是否存在
    Map<Long, ErManQueryResult> resultMap = checkErman(targetMap, failMap);
    //校验合同的特殊业务信息
    difBusinessValid(resultMap, targetMap, failMap);
    //校验基于人员档案的信息
    businessValidByErman(targetMap, failMap);
  }

  /**
   * 合同初始化通用校验
   */
  private void commonBusinessValidate(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {
    // Checks each record separately and gathers all of its messages into one text. At the end, all
    // non-empty contract numbers are checked against stored contracts in a single query.
    Set<String> nums = new HashSet<>(targetMap.size());
    for (Map.Entry<Long, DynamicObject> entry : targetMap.entrySet()) {
      StringBuilder msg = new StringBuilder();
      DynamicObject value = entry.getValue();
      Long key = entry.getKey();

      //合同编号：不能为空
      String contractNumber = value.getString("number");
      // Empty numbers are reported and kept out of nums, so the existence query only receives real
      // numbers.
      if (HRStringUtils.isEmpty(contractNumber)) {
        msg.append(ResManager
            .loadKDString("合同编号不能为空;",
                "CommonInitDomainDataService_1", HRCS_HLCM_BUSINESS));
      } else {
        nums.add(contractNumber);
      }

      //岗位、标准岗位、职位信息岗位头：必填一项，同时只能填一个
      DynamicObject position = value.getDynamicObject("position");
      DynamicObject stdposition = value.getDynamicObject("stdposition");
      DynamicObject job = value.getDynamicObject("job");
      // At least one of position, standard position and job must be set, and the branches below
      // reject more than one.
      if (HRObjectUtils.isEmpty(position) && HRObjectUtils.isEmpty(stdposition) && HRObjectUtils
          .isEmpty(job)) {
        msg.append(ResManager
            .loadKDString("岗位、标准岗位、职位必须填写一个;",
                "CommonInitDomainDataService_2", HRCS_HLCM_BUSINESS));
      }

      // The first branch covers position together with either of the others; the second covers
      // standard position together with job. Either way, a single message is added. Example:
      // position and job both set hit the first branch, while standard position and job hit the
      // second.
      if (!HRObjectUtils.isEmpty(position) && (!HRObjectUtils.isEmpty(stdposition) ||
          !HRObjectUtils.isEmpty(job))) {
        msg.append(
            ResManager
                .loadKDString("岗位、标准岗位、职位只能填写一个;",
                    "CommonInitDomainDataService_3", HRCS_HLCM_BUSINESS));
      } else if (!HRObjectUtils.isEmpty(stdposition) && (!HRObjectUtils.isEmpty(position)
          || !HRObjectUtils.isEmpty(job))){
        msg.append(
            ResManager
                .loadKDString("岗位、标准岗位、职位只能填写一个;",
                    "CommonInitDomainDataService_3", HRCS_HLCM_BUSINESS));
      } else {
        LOGGER.info("stdposition|{},position|{},job|{}", stdposition, position, job);
      }
      // periodunit and signway are checked only when filled, so an empty value passes here.
      if(HRStringUtils.isNotEmpty(value.getString("periodunit")) && !Lists.newArrayList(PeriodUnitEnum.YEAR.getCombKey(),PeriodUnitEnum.MONTH.getCombKey(),PeriodUnitEnum.WEEK.getCombKey(),PeriodUnitEnum.DAY.getCombKey()).contains(value.getString("periodunit"))){
        msg.append(
            ResManager
                .loadKDString("合同期限单位只能输入：年、个月、周、天，请修改;",
                    "CommonInitDomainDataService_19", HRCS_HLCM_BUSINESS));
      }
      if(HRStringUtils.isNotEmpty(value.getString("signway")) && !Lists.newArrayList(SignWayEnum.ELECTRONIC.getCombKey(),SignWayEnum.PAPER.getCombKey()).contains(value.getString("signway"))){
        msg.append(
            ResManager
                .loadKDString("签署方式只能填写纸质签署或者电子签署，请修改;",
                    "CommonInitDomainDataService_20", HRCS_HLCM_BUSINESS));
      }
      // Contract-type and template messages go into the same text, so the record gets one combined
      // error.
      msg.append(checkContractAndTemplateType(value).trim());

      // Adds the text only when at least one check failed.
      buildErrMsgMap(failMap, msg, key);
    }
    // The number check runs once for the whole batch, after the loop.
    checkNumberIsExist(nums, targetMap, failMap);
  }

  /**
   * Appends date-consistency errors for one record to msg. Dates are truncated to the day first,
   * so the time of day does not affect the comparisons. The checks, in order: the plan end date is
   * required for the fixed period type and must be empty for the non-fixed type; the plan end and
   * actual end must not precede the start; the actual end must not follow the plan end; the
   * signing date must not follow the plan end.
   */
  protected void checkEndDate(StringBuilder msg, DynamicObject value) {
    //合同期限类型为固定期限时，合同计划结束日期必填
    DynamicObject periodTypeDy = value.getDynamicObject("periodtype");
    Date endDate = HRDateTimeUtils.truncateDate(value.getDate("enddate"));
    Date actualEndDate = HRDateTimeUtils.truncateDate(value.getDate("actualenddate"));
    if (!HRObjectUtils.isEmpty(periodTypeDy)) {
      Object periodTypeId = periodTypeDy.getPkValue();
      // The period type is matched by its primary key against the enum ids.
      if (endDate == null && Objects.equals(ContractPeriodTypeEnum.FIXED.getPkId(), periodTypeId)) {
        msg.append(ResManager
            .loadKDString("合同期限类型为固定期限时，合同计划结束日期不能为空，请填写;",
                "CommonInitDomainDataService_4", HRCS_HLCM_BUSINESS));
      }

      if (endDate != null && Objects.equals(ContractPeriodTypeEnum.NONFIXED.getPkId(), periodTypeId)) {
        msg.append(ResManager
            .loadKDString("合同期限类型为无固定期限，合同计划结束日期应该为空;",
                "CommonInitDomainDataService_5", HRCS_HLCM_BUSINESS));
      }
    }

    Date startDate = HRDateTimeUtils.truncateDate(value.getDate("startdate"));
    //合同计划结束日期不能早于合同开始日期
    if (endDate != null && startDate.after(endDate)) {
      msg.append(String.format(Locale.ROOT, ResManager
              .loadKDString("合同计划结束日期“%1$s”不能早于合同开始日期“%2$s”，请修改;",
                  "CommonInitDomainDataService_21", HRCS_HLCM_BUSINESS),
          HRDateTimeUtils.formatDate(endDate),HRDateTimeUtils.formatDate(startDate)));
    }

    //合同实际结束日期不能早于合同开始日期
    if (actualEndDate != null && startDate.after(actualEndDate)) {
      msg.append(String.format(Locale.ROOT, ResManager
              .loadKDString("合同实际结束日期“%1$s”不能早于合同开始日期“%2$s”，请修改;",
                  "CommonInitDomainDataService_22", HRCS_HLCM_BUSINESS),
          HRDateTimeUtils.formatDate(actualEndDate),HRDateTimeUtils.formatDate(startDate)));
    }

    //合同实际结束日期不能晚于合同计划结束日期
    if (endDate != null && actualEndDate != null && actualEndDate.after(endDate)) {
      msg.append(String.format(Locale.ROOT, ResManager
              .loadKDString("合同实际结束日期“%1$s”不能晚于合同计划结束日期“%2$s”，请修改;",
                  "CommonInitDomainDataService_23", HRCS_HLCM_BUSINESS), HRDateTimeUtils.formatDate(actualEndDate),
          HRDateTimeUtils.formatDate(endDate)));
    }

    // The signing date falls back to signeddatetmp when signeddate is empty. Unlike the other
    // dates, it is not truncated before the comparison.
    Date signedDate = value.getDate("signeddate") != null?value.getDate("signeddate"): value.getDate("signeddatetmp");
    // 合同签订日期不能晚于合同计划结束日期
    if (signedDate != null && endDate != null && signedDate.after(endDate)) {
      msg.append(String.format(Locale.ROOT, ResManager
              .loadKDString("合同签订日期\"%1$s\"不能晚于合同计划结束日期\"%2$s\"，请修改;",
                  "CommonInitDomainDataService_18", HRCS_HLCM_BUSINESS), HRDateTimeUtils.formatDate(signedDate),
          HRDateTimeUtils.formatDate(endDate)));
    }
  }

  /**
   * 校验导入的number是否存在
   *
   * @param nums
   * @param targetMap
   * @param failMap
   */
  protected void checkNumberIsExist(Set<String> nums, final Map<Long, DynamicObject> targetMap,
      final Map<Long, String> failMap) {
    //查询number是否存在---查询批量根据number是否存在
    DynamicObject[] dys = ContractRepository.getInstance().findContractsByField(nums, "number");

    // When the repository returns matches, they are indexed by number and rows with an empty
    // number are dropped. For a duplicate number the later id is kept, so toMap does not throw.
    if (dys != null && dys.length > 0) {
      Map<String, Long> numMap = Arrays.stream(dys)
          .filter(dy -> !HRStringUtils.isEmpty(dy.getString("number")))
          .collect(Collectors.toMap(dy -> dy.getString("number"),
              dy -> dy.getLong("id"), (oldValue, newValue) -> newValue));
      // mid 和 errormsg
      if (!CollectionUtils.isEmpty(numMap)) {
        validNumIsExist(targetMap, failMap, numMap);
      }
    }
  }

  //合同编号已存在不能导入
  private void validNumIsExist(Map<Long, DynamicObject> targetMap,
      Map<Long, String> failMap, Map<String, Long> numMap) {
    // Each record whose number matches a stored contract gets an error naming that number.
    // buildErrMsgMap puts this message in front of any earlier messages for the mid.
    for (Map.Entry<Long, DynamicObject> entry : targetMap.entrySet()) {
      StringBuilder msg = new StringBuilder();
      DynamicObject value = entry.getValue();
      Long key = entry.getKey();
      String contractNumber = value.getString("number");
      if (!HRStringUtils.isEmpty(contractNumber) && numMap.get(contractNumber) != null) {
        msg.append(String.format(Locale.ROOT, ResManager
            .loadKDString("合同编号“%1$s”已存在，请修改;",
                "CommonInitDomainDataService_13", HRCS_HLCM_BUSINESS), contractNumber));
        buildErrMsgMap(failMap, msg, key);
      }
    }
  }

  /**
   * Adds msg under key only when it is non-empty. An existing entry is kept by appending it after
   * the new text. Example: failMap holding "B;" and msg "A;" leave "A;B;". The builder passed in
   * is itself extended by this append.
   */
  protected void buildErrMsgMap(Map<Long, String> failMap,
      StringBuilder msg, Long key) {
    if (!HRStringUtils.isEmpty(msg.toString())) {
      if (failMap.get(key) == null) {
        failMap.put(key, msg.toString());
      } else {
        String tmpMsg = failMap.get(key);
        failMap.put(key, msg.append(tmpMsg).toString());
      }
    }
  }
  //校验合同类型及合同模板的合同大类是否与协议类型匹配
  protected String checkContractAndTemplateType(DynamicObject dynamicObject){
    // Checks that the contract type's group matches the protocol type: CON needs
    // ContractTypeCatEnum.CON, YG needs EMP and FS needs OTHER. Other protocol types are not
    // checked against a group. A missing contract type gives its own message and skips the group
    // checks.
    StringBuilder msg = new StringBuilder();

    DynamicObject contractTypeObject = dynamicObject.getDynamicObject("contracttype");
    if (HRObjectUtils.isEmpty(contractTypeObject)) {
      msg.append(ResManager
          .loadKDString("合同类型不存在;",
              "CommonInitDomainDataService_10", HRCS_HLCM_BUSINESS));
    } else {
      String contractTypeNumber = dynamicObject.getDynamicObject("contracttype").getString("number");
      // group.id is read as a long so it can be compared with the enum primary keys through
      // Objects.equals.
      Object groupId = contractTypeObject.getLong("group.id");
      if(
          HRStringUtils.equals(dynamicObject.getString("protocoltype"),ProtocolTypeEnum.CON.getCombKey())
          && !Objects.equals(ContractTypeCatEnum.CON.getPkId(),groupId)
      ){
        msg.append(String.format(Locale.ROOT, ResManager
                .loadKDString("合同类型“%1$s”所属合同大类不是劳动合同，请修改;",
                    "CommonInitDomainDataService_26", HRCS_HLCM_BUSINESS)
            , contractTypeNumber));
      }
      if(
          HRStringUtils.equals(dynamicObject.getString("protocoltype"),ProtocolTypeEnum.YG.getCombKey())
              && !Objects.equals(ContractTypeCatEnum.EMP.getPkId(),groupId)
      ){
        msg.append(String.format(Locale.ROOT, ResManager
                .loadKDString("合同类型“%1$s”所属合同大类不是用工协议,请修改;",
                    "CommonInitDomainDataService_27", HRCS_HLCM_BUSINESS)
            , contractTypeNumber));
      }
      if(
          HRStringUtils.equals(dynamicObject.getString("protocoltype"),ProtocolTypeEnum.FS.getCombKey())
              && !Objects.equals(ContractTypeCatEnum.OTHER.getPkId(),groupId)
      ){
        msg.append(String.format(Locale.ROOT, ResManager
                .loadKDString("合同类型“%1$s”所属合同大类不是其他附属协议，请修改;",
                    "CommonInitDomainDataService_28", HRCS_HLCM_BUSINESS)
            , contractTypeNumber));
      }
    }
    // Each template entry is checked against the protocol type in the same way, and a preset
    // template is refused.
    DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
    entryentity.forEach(entity -> {
      //模版编码
      String templateNumber = entity.getString("contracttemplate.number");
      // The template, its contract type and that type's group must all resolve. If any of them is
      // missing, the entry is reported as an unknown template code.
      if (entity.getDynamicObject("contracttemplate") != null && entity.getDynamicObject("contracttemplate").getDynamicObject("contracttype") != null && entity.getDynamicObject("contracttemplate").getDynamicObject("contracttype").getDynamicObject("group") != null) {
        Object templateGroupId = entity.getDynamicObject("contracttemplate").getDynamicObject("contracttype").getDynamicObject("group").getPkValue();
        long templateId = entity.getLong("contracttemplate.id");
        // ContractTplService decides whether the template counts as preset data.
        if (ContractTplService.checkTplIsPreData(templateId)) {
          msg
              .append(String.format(Locale.ROOT,
                      ResManager.loadKDString("合同模板“%1$s”为预置数据，不允许使用，请修改;",
                          "BeginSignTemplate_18", HRCS_HLCM_BUSINESS),
                  templateNumber));
        }

        if (HRStringUtils.equals(dynamicObject.getString("protocoltype"), ProtocolTypeEnum.CON.getCombKey())
            && !Objects.equals(ContractTypeCatEnum.CON.getPkId(), templateGroupId)) {
          msg
              .append(String.format(Locale.ROOT,
                  ResManager.loadKDString("合同模板“%1$s”中的合同类型所属合同大类不是劳动合同，请修改;",
                      "SignImportBasePlugin_21", HRCS_HLCM_BUSINESS),
                  templateNumber));
        }
        if (HRStringUtils.equals(dynamicObject.getString("protocoltype"), ProtocolTypeEnum.YG.getCombKey())
            && !Objects.equals(ContractTypeCatEnum.EMP.getPkId(), templateGroupId)) {
          msg
              .append(String.format(Locale.ROOT,
                  ResManager.loadKDString("合同模板“%1$s”中的合同类型所属合同大类不是用工协议，请修改;",
                      "SignImportBasePlugin_22", HRCS_HLCM_BUSINESS),
                  templateNumber));
        }
        if (HRStringUtils.equals(dynamicObject.getString("protocoltype"), ProtocolTypeEnum.FS.getCombKey())
            && !Objects.equals(ContractTypeCatEnum.OTHER.getPkId(), templateGroupId)) {
          msg
              .append(String.format(Locale.ROOT,
                  ResManager
                      .loadKDString("合同模板“%1$s”中的合同类型所属合同大类不是其他附属协议，请修改;",
                          "SignImportBasePlugin_23", HRCS_HLCM_BUSINESS), templateNumber));
        }
      } else {
        msg
            .append(
                ResManager.loadKDString("合同模版编码系统中不存在，请修改;",
                    "SignImportBasePlugin_24", HRCS_HLCM_BUSINESS));
      }
    });
    // An empty text means the record passed these checks. The caller trims the text and appends it
    // to its own message.
    return msg.toString();
  }
  /**
   * 基于map<Long, Set<Long>>
   * transfer成map<Long, Dy>
   *
   * @param dataList
   * @param idMap
   * @return
   */
  private Map<Long, DynamicObject> transferMap(List<DynamicObject> dataList,
      Map<Long, Set<Long>> idMap) {
    // Expands the id-to-mids mapping so that each mid points to its record. Several mids can share
    // one record instance, so a field set for one mid is seen by all of them. Example: record 7
    // with mids {100, 101} yields entries 100 and 101 holding the same object.
    Map<Long, DynamicObject> resultMap = new HashMap<>();
    dataList.forEach(dynamicObject -> {
      Long id = dynamicObject.getLong("id");
      Set<Long> mids = idMap.get(id);
      mids.forEach(mid -> {
        resultMap.put(mid, dynamicObject);
      });
    });
    return resultMap;
  }

  private Map<Long, ErManQueryResult> changeKeyToLong(final Map<ErManQueryParam, ErManQueryResult> erManQueryResultMap) {
    // Re-keys the query results by the mid stored in each param. If two params carry the same mid,
    // only one result is kept.
    Map<Long, ErManQueryResult> resultMap = new HashMap<>(erManQueryResultMap.size());
    erManQueryResultMap.forEach((erParam, erResult) -> {
      resultMap.put(erParam.getMid(), erResult);
    });
    return resultMap;
  }

  /**
   * 删除包含错误信息的校验不通过数据
   *
   * @param targetMap 源数据
   * @param failMap   待删除的错误map
   */
  protected void removeCheckedBadData(final Map<Long, DynamicObject> targetMap,
      final Map<Long, String> failMap) {
    // Moves records with a non-empty error out of targetMap, into failObjectMap by mid and into
    // failNumberMap by contract number, so later checks see only the records that pass. Two
    // failing records with the same number leave only the later one in failNumberMap.
    Iterator<Map.Entry<Long, DynamicObject>> targetIterator = targetMap.entrySet().iterator();
    while (targetIterator.hasNext()) {
      Map.Entry<Long, DynamicObject> next = targetIterator.next();
      DynamicObject value = next.getValue();
      Long midId = next.getKey();
      if (HRStringUtils.isNotEmpty(failMap.get(midId))) {
        failObjectMap.put(midId, value);
        failNumberMap.put(value.getString("number"), value);
        targetIterator.remove();
      }
    }
  }

  /**
   * Supplies the records checked by validateForInherit. validate, and therefore saveForInherit,
   * rebuild targetMap from the import payload and overwrite this map.
   */
  public void setTargetMapForInherit(Map<Long, DynamicObject> dynamicMap) {
    targetMap = dynamicMap;
  }

  //将一些字段的默认值改为inherit特有值
  protected void defaultValueForInherit(final DynamicObject dy) {
    //初始化状态：2已初始化
    dy.set("initstatus", "2");
    //来源数据id清空
    dy.set("initdatasource", null);
    //初始化批次清空
    dy.set("initbatch", 0L);
  }

  /**
   * Runs the same pre-handling, checks and split as validate on the supplied targetMap, but
   * reports nothing to the init output. The errors are kept per mid in validateMsgForInheritMap,
   * which saveForInherit returns.
   */
  public void validateForInherit() {
    Map<Long, String> failMap = new HashMap<>(targetMap.size());
    Map<Long, DynamicObject> successMap = new HashMap<>(targetMap.size());
    preHandle(targetMap, failMap);
    businessValidate(targetMap, failMap);
    assembleValidateResult(failMap, successMap);
    validateMsgForInheritMap = failMap;
  }

  /**
   * 用于外部合同存储
   *
   * @return
   */
  public Map<String, Object> saveForInherit() {
    // Validates and enriches the batch like save, but writes through the history model without a
    // lock or saveValid, and reports the outcome as a map instead of throwing. errInfos carries
    // the errors stored by validateForInherit. Any exception yields success false with empty data
    // and empty errors.
    validate();
    Map<Long, DynamicObject> dysMap = new HashMap<>();
    Map<Long, DynamicObject> resultMap = assembleDataByErmanInfo(filteredMap, dysMap);
    Map<String, Object> returnMap = new HashMap<>();
    try {
      DynamicObject[] dys = resultMap.values().toArray(new DynamicObject[0]);
      if (dys != null && dys.length > 0) {
        HisResponse<VersionChangeRespData> hisResponse = IContractHisModel.getInstance()
            .hisVersionSave(dysMap.values().toArray(new DynamicObject[0]));
        // success is true only when every record in targetMap survived validation and enrichment.
        // Example: five records in targetMap with four written give success false and the
        // partial-failure message.
        returnMap.put(SUCCESS_KEY, targetMap.size() == resultMap.size());
        returnMap.put(MESSAGE_KEY,
            targetMap.size() == resultMap.size() ? " all data inherit success"
                : "some data inherit fail,please focus on the errInfos of return map");
        returnMap.put(DATA_KEY, parseResponse(hisResponse));
        returnMap.put(ERR_KEY, validateMsgForInheritMap);
        return returnMap;
      } else {
        // Reached when no record survived validation and enrichment.
        returnMap.put(SUCCESS_KEY, Boolean.FALSE);
        returnMap.put(MESSAGE_KEY, "all data can not pass business check");
        returnMap.put(DATA_KEY, Maps.newHashMap());
        returnMap.put(ERR_KEY, validateMsgForInheritMap);
        return returnMap;
      }
    } catch (Exception exp) {
      LOGGER.error("saveForInherit.error",exp);
      returnMap.put(SUCCESS_KEY, Boolean.FALSE);
      returnMap.put(MESSAGE_KEY, "data inherit error");
      returnMap.put(DATA_KEY, Maps.newHashMap());
      returnMap.put(ERR_KEY, Maps.newHashMap());
      return returnMap;
    }
  }

  /**
   * 解析历史版本保存结果
   *
   * @param hisResponse
   * @return
   */
  private Map<String, Object> parseResponse(final HisResponse<VersionChangeRespData> hisResponse) {
    // Flattens the history response into plain maps for the caller. A missing response gives an
    // empty map.
    Map<String, Object> resultMap = new HashMap<>();
    if (!HRObjectUtils.isEmpty(hisResponse)) {
      resultMap.put("code", hisResponse.getCode());
      resultMap.put("errorMessage", hisResponse.getErrorMessage());
      resultMap.put("data", parseData(hisResponse.getData()));
    }
    return resultMap;
  }


  /**
   * 解析返回结果数据
   *
   * @param versionChangeRespData
   * @return
   */
  private Map<String, Object> parseData(final VersionChangeRespData versionChangeRespData) {
    // Copies the event id, entity number and new records into a plain map. Missing data gives an
    // empty map.
    Map<String, Object> resultMap = new HashMap<>();
    if (!HRObjectUtils.isEmpty(versionChangeRespData)) {
      resultMap.put("eventId", versionChangeRespData.getEventId());
      resultMap.put("entityNumber", versionChangeRespData.getEntityNumber());
      resultMap.put("newDynamicObjects", versionChangeRespData.getNewDynamicObjects());
    }
    return resultMap;
  }
}
