/*
 * Shared base for importing contract sign bills, split into a batch phase over all source rows and
 * a per-row phase. initImportData resolves employee files, lets the subclass veto them through
 * doCheckErManFile, validates required and mutually exclusive columns, and loads person info,
 * subclass base data and the current user. These results travel to afterImportData through model
 * context variables, so initImportData must run first. afterImportData then matches each row back
 * to its person info, checks permission, and fills the bill inside an init block using
 * fillSignBillInfo and the subclass hook fillVirtualFieldSignBillInfo.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillModel;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.business.utils.HLCMImportUtils;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;

/**
 * @Description: 合同导入基类
 */
public abstract class SignImportBasePlugin extends AbstractFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(SignImportBasePlugin.class);

    private static final String PERSON_INFO = "personinfo";

    private static final String BASEDATAMAPS = "baseDataMaps";

    private static final String OP_PERSON = "op_person";

    /**
     * Contract numbers already seen, used to flag duplicates in the template; held on the
     * instance, so numbers from earlier initImportData calls on the same plugin also count.
     */
    private Set<String> contractNumberSet = new HashSet<>();

    @Override
    public void initImportData(InitImportDataEventArgs evt) {

        IDataModel signBillModel = getModel();

        BillModel billModel = (BillModel) signBillModel;
        // The main entity type's string form serves as the sign-bill form id that subclasses
        // switch on in getBaseDataMaps.
        String signBillFormId = billModel.getMainEntityType().toString();

        Set<ErManQueryParam> erManQueryParamSet = new HashSet<>();
        // Reduces the source rows to distinct employee-file query parameters; these feed the file
        // lookup below.
        List<ErManQueryParam>  erManQueryParamList = HLCMImportUtils.filterRepeatDataRow(evt,signBillFormId,erManQueryParamSet);

        Map<String, Map<String, DynamicObject>>  baseDataMaps = getBaseDataMaps(evt,signBillFormId);

        // Only files that pass doCheckErManFile end up in this map; failing rows already have
        // cancel messages.
        Map<Long, ErManQueryParam> erManFileIdMap = queryAndCheckErManFile(evt, erManQueryParamList);

        checkMustInput(evt);


        String entityId = getView().getEntityId();

        Map<ErManQueryParam, PersonInfo>  personInfoByEmpNumber = HLCMImportUtils.getPersonInfoByErManFileId(entityId, erManFileIdMap);

        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject person = CommonRepository.queryById("bos_user", "id,name", currUserId);

        // Stored on the model because afterImportData runs once per row and reads these values
        // back instead of querying again.
        this.getModel().putContextVariable(PERSON_INFO, personInfoByEmpNumber);
        this.getModel().putContextVariable(BASEDATAMAPS, baseDataMaps);
        this.getModel().putContextVariable(OP_PERSON, person);
    }

    private void checkMustInput(InitImportDataEventArgs evt) {
        List<Map<String, Object>> sourceDataList = evt.getSourceDataList();
        BillModel source = (BillModel) evt.getSource();
        String contractEntityName = ContractSignUtils.getContractNameBySignBill(source.getMainEntityType().toString());

        String entityId = getView().getEntityId();
        boolean existCodeRule = ContractSignUtils.isExistByCurrentDy(contractEntityName);
        for (int sourceDataIndex = 0; sourceDataIndex < sourceDataList.size(); sourceDataIndex++) {
            Map<String, Object> map = sourceDataList.get(sourceDataIndex);
            // Fails when none of the three position columns is present; the next check fails when
            // more than one is, so exactly one must be filled.
            if(null==map.get("stdpositionmodel")&&null==map.get("positionmodel")&&null==map.get("job")){
                evt.addCancelMessage(sourceDataIndex, 0, 0, ResManager.loadKDString("岗位编码、标准岗位编码、职位编码必须填写一个。", "SignImportBasePlugin_2", "hr-hlcm-formplugin", new Object[0]));
            }
            if(postInfoRepeat(map)){
                evt.addCancelMessage(sourceDataIndex, 0, 0, ResManager.loadKDString("岗位编码、标准岗位编码、职位编码只能填写一个。", "SignImportBasePlugin_7", "hr-hlcm-formplugin", new Object[0]));
            }

            // Card type and card number must be both filled or both empty; either alone fails.
            String cardTypeNumber = Optional.ofNullable((JSONObject) map.get("cardtype")).map(type -> type.get("number")).map(Object::toString).orElse(null);
            String cardNumber = (String) map.get("cardnumber");

            // 当证件类型编码与证件号码有且仅有一个字段为空时，请检查证据类型与证件号码是否需要填写，如需要请填写完整，不需要则均不填写。
            if ((HRStringUtils.isEmpty(cardTypeNumber) && HRStringUtils.isNotEmpty(cardNumber)) || (HRStringUtils.isNotEmpty(cardTypeNumber) && HRStringUtils.isEmpty(cardNumber))){
                evt.addCancelMessage(sourceDataIndex, 0, 0, ResManager.loadKDString("请检查证据类型与证件号码是否需要填写，如需要请填写完整，不需要则均不填写。", "SignImportBasePlugin_32", "hr-hlcm-formplugin", new Object[0]));
            }


            // Apply-end, apply-cancel and protocol-relieve pages skip both the contract-number and
            // period checks.
            Set<String> pages = Sets.newHashSet("hlcm_contractapplyend", "hlcm_contractapplycancel", "hlcm_empprotocolrelieve");
            // 以下页面不校验合同编号和合同期限
            if (!pages.contains(entityId)) {
                if (existCodeRule) {
                    // With a coding rule, every row's number is overwritten with this fixed value,
                    // and the required and duplicate checks do not run.
                    map.put("contractnumber", "LDHT-20020231-00001");
                } else {
                    if (null == map.get("contractnumber")) {
                        evt.addCancelMessage(sourceDataIndex, 0, 0, ResManager.loadKDString("系统无设置自动编码规则，合同编号为必录字段。", "SignImportBasePlugin_6", "hr-hlcm-formplugin", new Object[0]));
                    } else {
                        String contractNumber = (String) map.get("contractnumber");
                        // The first row with a number registers it; each later row with the same
                        // number gets a cancel message.
                        if (contractNumberSet.contains(contractNumber)) {
                            evt.addCancelMessage(sourceDataIndex, 0, 0, ResManager.loadKDString("合同编号“%s”模板中存在重复，请修改。", "SignImportBasePlugin_24",
                                    "hr-hlcm-formplugin", new Object[]{contractNumber}));
                        }else {
                            contractNumberSet.add(contractNumber);
                        }
                    }
                }

                Object periodField = map.get("period");
                if( null != periodField){
                    String period = (String) periodField;

                    boolean periodError = true;
                    // A non-numeric period stays in error; a numeric one must lie in 0 to 9999.9
                    // inclusive, so "12" passes and "10000" fails.
                    boolean isNumeric = StringUtils.isNumeric(period);
                    if(isNumeric){
                        BigDecimal periodBigDecimal = new BigDecimal(period);

                        if (periodBigDecimal.compareTo(BigDecimal.ZERO) >=0 && periodBigDecimal.compareTo(new BigDecimal("9999.9"))<=0 ){
                            periodError =false;
                        }
                    }

                    if(periodError ){
                        evt.addCancelMessage(sourceDataIndex, 0, 0, ResManager.loadKDString("合同期限范围输入不符合规范，请输入范围【0.0-9999.9】。", "SignImportBasePlugin_8", "hr-hlcm-formplugin", new Object[0]));
                    }


                }
            }
        }
    }


    private boolean postInfoRepeat(Map<String, Object> map) {
        // Counts the filled position columns; for example stdpositionmodel and job both set gives
        // 1 + 0 + 1 = 2, which is more than 1.
        int stdposition = null != map.get("stdpositionmodel") ? 1:0;
        int position = null !=  map.get("positionmodel") ? 1:0;
        int job = null !=  map.get("job") ? 1:0;

        return stdposition + position + job > 1;
    }

    private  Map<Long, ErManQueryParam> queryAndCheckErManFile(InitImportDataEventArgs evt, List<ErManQueryParam> erManQueryParamList) {

        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = HLCMImportUtils.queryInitErManFile(
                erManQueryParamList);
        Map<Long, ErManQueryParam> result = new HashMap<>();
        erManQueryParamErManQueryResultMap.forEach((erManQueryParam,erManQueryResult)->{
            LOGGER.info("erManQueryParam|{},erManQueryResult|{}", JSON.toJSONString(erManQueryParam), JSON.toJSONString(erManQueryResult));
            String checkResult = doCheckErManFile(erManQueryResult.getPosTypeId(), erManQueryResult.getLaborRelTypeClsId(), erManQueryResult.getLabrelStatusPrdId());
            // A non-blank result is the cancel message for that parameter's row number; blank
            // keeps the file, keyed by its file id.
            if(!StringUtils.isBlank(checkResult)){
                LOGGER.info("checkResult|{},erManQueryParam.getNum|{}",checkResult,erManQueryParam.getNum() );
                evt.addCancelMessage(erManQueryParam.getNum(), 0, 0,checkResult);
            }else {
                result.put(erManQueryResult.getErManFileId(), erManQueryParam);
            }
        });
        return result;
    }

    /**
     * Subclass rule on an employee file's position type, labour-relation type classes and status;
     * returns a message to reject it or a blank string to accept it.
     */
    protected abstract String doCheckErManFile(Long posTypeId,
        List<Long> laborRelTypeClsId, Long labrelStatusPrdId);

    @Override
    public void afterImportData(ImportDataEventArgs evt) {

        Map<ErManQueryParam,PersonInfo> mapPersonInfo = (Map<ErManQueryParam, PersonInfo>)getModel().getContextVariable(PERSON_INFO);
        Map<String, Map<String, DynamicObject>> baseDataMaps = (Map<String, Map<String, DynamicObject>>)getModel().getContextVariable(BASEDATAMAPS);

        Map<String, Object> sourceData  = evt.getSourceData();

        JSONObject orgModelJo = (JSONObject) sourceData.get("orgmodel");
        String orgNumber = null!= orgModelJo ? (String) orgModelJo.get("number") : null;

        JSONObject positionJo = (JSONObject) sourceData.get("positionmodel");
        String positionNumber = null!= positionJo ? (String) positionJo.get("number") : null;

        JSONObject stdPositionJo = (JSONObject) sourceData.get("stdpositionmodel");
        String stdPositionNumber  = null!= stdPositionJo ? (String) stdPositionJo.get("number") : null;

        JSONObject jobJo = (JSONObject) sourceData.get("job");
        String jobNumber = null!= jobJo ? (String) jobJo.get("number") : null;

        // Rebuilds a parameter from the bill's person number and the row's org and position
        // columns, with 0 as the last argument, to find the person info stored during
        // initImportData through map equality.
        ErManQueryParam erManQueryParam = new ErManQueryParam(getModel().getDataEntity().getString("person.number"),orgNumber,positionNumber,stdPositionNumber,jobNumber,0);
        PersonInfo personInfo = mapPersonInfo.get(erManQueryParam);
        if(null == personInfo){
            LOGGER.info("SignImportBasePlugin========afterImportData======erManQueryParam|{}======mapPersonInfo|{}",erManQueryParam.toString(),JSONObject.toJSONString(mapPersonInfo));
            evt.setCancel(true);
            evt.addCancelMessage(0, 0, ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0",
                    "hr-hlcm-formplugin", new Object[0]));
            return;
        }else {
            // No return follows this cancel, so the bill fields below are still filled for a row
            // without permission.
            if(!personInfo.getPermission()){
                evt.setCancel(true);
                evt.addCancelMessage(0, 0, ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5",
                        "hr-hlcm-formplugin", new Object[0]));

            }
        }

        DynamicObject opPerson = (DynamicObject)getModel().getContextVariable(OP_PERSON);

        try {
            // endInit sits in finally so the model always leaves init mode, even if a fill step
            // throws.
            getModel().beginInit();
            getModel().setValue("periodunit", sourceData.get("periodunit"));
            fillSignBillInfo(personInfo, opPerson);
            fillVirtualFieldSignBillInfo(evt, sourceData, baseDataMaps);
        } finally {
            getModel().endInit();
        }

    }

    /**
     * Default fill of the person and operator fields; subclasses may override it.
     */
    protected void fillSignBillInfo(PersonInfo personInfo, DynamicObject opPerson) {
        HLCMImportUtils.setSignBillPersonInfo(this.getModel(), personInfo, opPerson);
    }

    /**
     * Per-row subclass hook that validates and sets fields using the base data loaded in
     * getBaseDataMaps.
     */
    protected abstract void fillVirtualFieldSignBillInfo(ImportDataEventArgs evt, Map<String, Object> sourceData,
        Map<String, Map<String, DynamicObject>> baseDataMaps);

    /**
     * Batch subclass hook run once during init; the returned map is stored under BASEDATAMAPS and
     * passed back to fillVirtualFieldSignBillInfo for each row.
     */
    protected abstract Map<String, Map<String, DynamicObject>> getBaseDataMaps(InitImportDataEventArgs evt,
        String signBillFormId);
}
