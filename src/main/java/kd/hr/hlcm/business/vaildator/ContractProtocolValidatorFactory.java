/*
 * Builds validator chains for contract protocol apply bills, choosing the validators from the
 * bill's "protocoltype" and "businesstype" fields (new, cancel or stop). Employee-protocol chains
 * take lookup data from ContractSignApplyRepository as a four-element list of apply bills,
 * contracts, a file object and a file info map. That list is unpacked by position and handed to
 * the validators that need it. The employee tip path runs its holder at once and turns the joined
 * message into notice entries. The manual and batch methods return holders that start with the
 * basedata ban check and are not yet started, so the caller runs them.
 */
package kd.hr.hlcm.business.vaildator;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.common.entity.NoticeEntity;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

public class ContractProtocolValidatorFactory {
    /**
     * Written to only by the employee tip path, to record a business type it has no tip chain for.
     */
    private static final Log LOGGER = LogFactory.getLog(ContractProtocolValidatorFactory.class);

    /**
     * Returns tip notices for one bill, with YG protocols going to the employee path and FS
     * protocols going to the other-agreement path. Any other result of the enum lookup yields an
     * empty mutable list, so callers never get null here.
     */
    public static List<NoticeEntity> getManualTipNoticeEntities(DynamicObject dynamicObject){
        String protocolType = dynamicObject.getString("protocoltype");
        ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);
        if(ProtocolTypeEnum.YG == protocolTypeEnum){
            return getEmpProtocolTipManualValidatorHolder(dynamicObject);
        }else if(ProtocolTypeEnum.FS == protocolTypeEnum){
            return getOtherProtocolTipManualValidatorHolder(dynamicObject);
        }
        return Lists.newArrayList();
    }

    /**
     * Only a new-protocol bill produces tips, and these come from the OtherAgreementValidator
     * singleton rather than a ValidatorHolder. Every other business type gives an empty list.
     */
    private static List<NoticeEntity> getOtherProtocolTipManualValidatorHolder(DynamicObject dynamicObject){
        String businessType = dynamicObject.getString("businesstype");
        if(HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)){
            return OtherAgreementValidator.getInstance().checkPersonInfoTip(dynamicObject);
        }
        return Lists.newArrayList();
    }

    /**
     * Builds a tip-only chain for the business type, runs it immediately and splits its single
     * result into separate notice-level entries.
     */
    private static List<NoticeEntity> getEmpProtocolTipManualValidatorHolder(DynamicObject applyBill){
        String businessType = applyBill.getString("businesstype");
        ValidatorHolder tipValidatorHolder = null;
        ArrayList<NoticeEntity> noticeEntities = Lists.newArrayList();
        // The holder is always built in import mode and gets neither the basedata ban check nor
        // repository data, so the tip validators see only the bill itself.
        ValidatorHolder holder = new ValidatorHolder(applyBill, true);
        // 业务类型为新增协议时
        if(HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)){
            tipValidatorHolder = getEmpProtocolValidatorHolderNewTip(holder);
            // 业务类型为作废协议时
        }else if(HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)){
            tipValidatorHolder = getEmpProtocolValidatorHolderCancelTip(holder);
            // 业务类型为内部终止时
        }else if(HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType)){
            tipValidatorHolder = getEmpProtocolValidatorHolderStopTip(holder);
        }else{
            // An unmatched type leaves tipValidatorHolder null, so the method falls through and
            // returns the empty list.
            LOGGER.info("businessType|{}", businessType);
        }
        if (tipValidatorHolder != null) {
            // startValidate returns an Object, which is treated as one string of messages joined
            // by ValidatorHolder.SEPARATOR. For example, a result of "A", the separator, then "B"
            // becomes two NOTICE entries, "A" and "B".
            Object errorNotice = tipValidatorHolder.startValidate();
            if (!HRObjectUtils.isEmpty(errorNotice)) {
                // String.split reads SEPARATOR as a regular expression and drops trailing empty
                // pieces.
                String[] split = errorNotice.toString().split(ValidatorHolder.SEPARATOR);
                for (String str:split){
                    noticeEntities.add(new NoticeEntity(NoticeEntity.NoticeLevel.NOTICE.getVal(),str));
                }
            }
            return noticeEntities.stream().filter(Objects::nonNull).collect(Collectors.toList());
        }
        return noticeEntities;
    }

    /**
     * Builds the holder for a single bill, with the repository lookup done before the business
     * type is checked, so even the fallback path pays for it. Unlike the batch method, no
     * import-only validators are added here; isImportType reaches only the holder.
     */
    public static ValidatorHolder getEmpProtocolManualValidatorHolder(DynamicObject dynamicObject, boolean isImportType){
        ValidatorHolder holder = new ValidatorHolder(dynamicObject, isImportType);
        holder.addValidator(new IsBasedataBanForBillValidator());
        List<Object> results = ContractSignApplyRepository.getInstance().getInfoByEmp(dynamicObject);
        // The result list is read by position: index 0 apply bills, 1 contracts, 2 the file
        // object, 3 the file info map. The casts are unchecked, so a different order in the
        // repository fails with ClassCastException, at the latest when the values are used.
        List<DynamicObject> applyObjects = (List<DynamicObject>)results.get(0);
        List<DynamicObject> contractObjects = (List<DynamicObject>)results.get(1);
        DynamicObject erManFile = (DynamicObject)results.get(2);
        Map<String,Object> erManFileInfo = (Map<String, Object>) results.get(3);
        String businessType = dynamicObject.getString("businesstype");
        // 业务类型为新增协议时
        if(HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)){
            return getEmpProtocolValidatorHolderNew(holder,applyObjects, contractObjects, erManFile, erManFileInfo);
            // 业务类型为作废协议时
        }else if(HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)){
            return getEmpProtocolValidatorHolderCancel(holder,applyObjects, contractObjects, erManFile, erManFileInfo);
            // 业务类型为内部终止时
        }else if(HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType)){
            return getEmpProtocolValidatorHolderStop(holder,applyObjects, contractObjects, erManFile, erManFileInfo);
        }
        return getCommonValidatorHolder(holder);
    }

    /**
     * Batch form of the employee path, using one repository call for all bills instead of one per
     * bill. It loops over the repository's map, not the input list, so a bill absent from that map
     * gets no holder in the result.
     */
    public static Map<DynamicObject,ValidatorHolder> getEmpProtocolBatchValidatorHolder(List<DynamicObject> dynamicObjects, boolean isImportType){
        // ConcurrentHashMap rejects null keys and values, and the keys rely on DynamicObject's
        // equals and hashCode.
        Map<DynamicObject,ValidatorHolder> resultMap = new ConcurrentHashMap<>();
        Map<DynamicObject, List<Object>> infoListMap = ContractSignApplyRepository.getInstance().getInfoListByEmp(dynamicObjects);
        infoListMap.entrySet().forEach(entry->{
            DynamicObject dynamicObject = entry.getKey();
            List<Object> results = entry.getValue();
            ValidatorHolder holder = new ValidatorHolder(dynamicObject,isImportType);
            holder.addValidator(new IsBasedataBanForBillValidator());
            List<DynamicObject> applyObjects = (List<DynamicObject>)results.get(0);
            List<DynamicObject> contractObjects = (List<DynamicObject>)results.get(1);
            DynamicObject erManFile = (DynamicObject)results.get(2);
            Map<String,Object> erManFileInfo = (Map<String, Object>) results.get(3);
            String businessType = dynamicObject.getString("businesstype");
            // Import mode adds contract-state checks before the type-specific chain. The protocol
            // to-be-valued check is left out for cancel bills only.
            if(isImportType){
                if(!HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
                    holder.addValidator(new IsProtocolToBeValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo));
                }
                holder.addValidator(new IsContractValuingValidator(applyObjects, contractObjects, erManFile, erManFileInfo));
                holder.addValidator(new IsContractToBeValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo));
            }
            // 业务类型为新增协议时
            if(HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)){
                resultMap.put(dynamicObject,getEmpProtocolValidatorHolderNew(holder,applyObjects, contractObjects, erManFile, erManFileInfo));
                // This return leaves only the lambda for the current entry, acting like continue,
                // so the fallback put below is skipped.
                return;
                // 业务类型为作废协议时
            }else if(HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)){
                resultMap.put(dynamicObject,getEmpProtocolValidatorHolderCancel(holder,applyObjects, contractObjects, erManFile, erManFileInfo));
                return;
                // 业务类型为内部终止时
            }else if(HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType)){
                resultMap.put(dynamicObject,getEmpProtocolValidatorHolderStop(holder,applyObjects, contractObjects, erManFile, erManFileInfo));
                return;
            }
            // Business types other than new, cancel and stop get only the date range check on top
            // of the ban check.
            resultMap.put(dynamicObject,getCommonValidatorHolder(holder));
        });
        return resultMap;
    }

    /**
     * Stop chain: the cancel date check, then checks against the looked-up apply bills, contracts
     * and file data. Chaining works because addValidator returns the holder, as the return in the
     * other-new method shows.
     */
    private static ValidatorHolder getEmpProtocolValidatorHolderStop(ValidatorHolder holder,List<DynamicObject> applyObjects,
                                                                     List<DynamicObject> contractObjects,DynamicObject erManFile,
                                                                     Map<String,Object> erManFileInfo) {
        holder.addValidator(new ProtocolCancelDateValidator()).
                addValidator(new IsEmpProtocolOnValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo)).
                addValidator(new IsEmpProtocolExistValidator(applyObjects, contractObjects, erManFile, erManFileInfo)).
                addValidator(new IsProtocolToBeValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo)).
                addValidator(new IsProtocolNewestValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo)).
                addValidator(new IsContractCanCancel(applyObjects, contractObjects, erManFile, erManFileInfo));
        return holder;
    }

    /**
     * Shared fallback that adds just the start/end date check to whatever the holder already
     * holds.
     */
    private static ValidatorHolder getCommonValidatorHolder(ValidatorHolder holder){
        holder.addValidator(new IsDateStartEndValidator());
        return holder;
    }

    /**
     * New-protocol chain, which first runs the validators that read only the bill (license,
     * contract number, dates, contract use start, end versus sign date). It then adds the ones
     * that use the looked-up apply bills, contracts and file data, and ends with the comp task
     * check.
     */
    private static ValidatorHolder getEmpProtocolValidatorHolderNew(ValidatorHolder holder,List<DynamicObject> applyObjects,
                                                                    List<DynamicObject> contractObjects,DynamicObject erManFile,
                                                                    Map<String,Object> erManFileInfo) {
        holder.addValidator(new LicenseCheckForPersonF7Validator()).
                addValidator(new IsExistsContractNumberValidator()).
                addValidator(new IsDateStartEndValidator()).
                addValidator(new IsEmpContractUseStartValidator()).
                addValidator(new IsDateEndSignValidator()).
                addValidator(new IsEmpProtocolOnValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo)).
                addValidator(new IsContractInValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo)).
                addValidator(new IsProtocolCrossValidator(applyObjects, contractObjects, erManFile, erManFileInfo)).
                addValidator(new HasInitingEmpProtocolValidator(applyObjects, contractObjects, erManFile, erManFileInfo)).
                addValidator(new IsComptaskValidator());
        return holder;
    }

    /**
     * New-protocol tips check for quit bills and transfer bills that overlap.
     */
    private static ValidatorHolder getEmpProtocolValidatorHolderNewTip(ValidatorHolder holder) {
        holder.addValidator(new IsCrossBillsQuitValidator()).addValidator(new IsCrossBillTransfersValidator());
        return holder;
    }

    /**
     * Cancel tips use the retire-bill check instead of the quit check and add the future contract
     * check.
     */
    private static ValidatorHolder getEmpProtocolValidatorHolderCancelTip(ValidatorHolder holder) {
        holder.addValidator(new IsCrossBillsRetireValidator()).addValidator(new IsCrossBillTransfersValidator()).addValidator(new FutureContractValidator());
        return holder;
    }

    /**
     * Stop tips match the cancel tips except that they check quit bills instead of retire bills.
     */
    private static ValidatorHolder getEmpProtocolValidatorHolderStopTip(ValidatorHolder holder) {
        holder.addValidator(new IsCrossBillsQuitValidator()).addValidator(new IsCrossBillTransfersValidator()).addValidator(new FutureContractValidator());
        return holder;
    }

    /**
     * Cancel chain, starting with template expiry. Unlike the stop chain, it does not include the
     * to-be-valued protocol check and adds the old contract sign status check.
     */
    private static ValidatorHolder getEmpProtocolValidatorHolderCancel(ValidatorHolder holder,List<DynamicObject> applyObjects,
                                                                       List<DynamicObject> contractObjects,DynamicObject erManFile,
                                                                       Map<String,Object> erManFileInfo) {
        holder.addValidator(new IsTemplateExpiredValidator()).
                addValidator(new ProtocolCancelDateValidator()).
                addValidator(new IsEmpProtocolOnValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo)).
                addValidator(new IsEmpProtocolExistValidator(applyObjects, contractObjects, erManFile, erManFileInfo)).
                addValidator(new IsProtocolNewestValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo)).
                addValidator(new checkOldContractSignStatusValidator()).
                addValidator(new IsContractCanCancel(applyObjects, contractObjects, erManFile, erManFileInfo));
        return holder;
    }

    /**
     * Other-protocol holders need no repository lookup, because none of their validators take
     * looked-up data.
     */
    public static ValidatorHolder getOtherProtocolManualValidatorHolder(DynamicObject dynamicObject,boolean isImportType){
        ValidatorHolder holder = new ValidatorHolder(dynamicObject, isImportType);
        holder.addValidator(new IsBasedataBanForBillValidator());
        String businessType = dynamicObject.getString("businesstype");
        if(HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)){
            return getOtherValidatorErrorHolderNew(holder);
        }
        return getCommonValidatorHolder(holder);
    }

    public static Map<DynamicObject,ValidatorHolder> getOtherProtocolBatchValidatorHolder(List<DynamicObject> dynamicObjects, boolean isImportType){
        Map<DynamicObject,ValidatorHolder> resultMap = new ConcurrentHashMap<>();
        // Walks the input list directly, so every bill gets a holder. Two bills that are equal as
        // keys share one entry, and the later one wins.
        dynamicObjects.stream().forEach(dynamicObject -> {
            ValidatorHolder holder = new ValidatorHolder(dynamicObject, isImportType);
            holder.addValidator(new IsBasedataBanForBillValidator());
            String businessType = dynamicObject.getString("businesstype");
            // 业务类型为新增协议时
            if(HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)){
                resultMap.put(dynamicObject,getOtherValidatorErrorHolderNew(holder));
                return;
            }
            resultMap.put(dynamicObject,getCommonValidatorHolder(holder));
        });
        return resultMap;
    }

    /**
     * Uses the same bill-only validators as the employee new chain, without the license check, and
     * starts with the contract use start check.
     */
    private static ValidatorHolder getOtherValidatorErrorHolderNew(ValidatorHolder holder) {
        return holder.addValidator(new IsEmpContractUseStartValidator()).addValidator(new IsExistsContractNumberValidator()).addValidator(new IsDateStartEndValidator()).addValidator(new IsDateEndSignValidator()).addValidator(new IsComptaskValidator());
    }
}
