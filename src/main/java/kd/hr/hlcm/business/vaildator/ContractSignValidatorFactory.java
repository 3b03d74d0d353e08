/*
 * Assembles ValidatorHolder chains for the contract-sign apply bill. getManualValidatorHolder
 * hands employment and other agreements to ContractProtocolValidatorFactory. Otherwise it builds a
 * labor-contract chain whose steps depend on the business type and on whether a labor file is
 * chosen, and it fetches the employee data once for the validators that need it.
 * getValidatorHolderWeakConfirm walks an ordered list of cross-business checks and returns only
 * the first one whose page-cache key is still empty, writing that check's cross type into the
 * bill's crossaction. Repeated calls therefore step through the checks as the keys are filled.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.CrossTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 签约申请单（劳动合同、用工协议、其他附属协议）手工录入的校验器工厂
 */
public class ContractSignValidatorFactory {

    private ContractSignValidatorFactory() {
    }

    /**
     * 手工录入选择员工后的强校验：不通过时不可继续
     *
     * @param bill 签约申请单
     * @return 校验器容器
     */
    @SuppressWarnings("unchecked")
    public static ValidatorHolder getManualValidatorHolder(DynamicObject bill) {
        // Employment (YG) and other (FS) agreements return early with the protocol factory's
        // chains. Any other protocol type falls through to the labor-contract chain built below.
        String protocolType = bill.getString("protocoltype");
        if (HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), protocolType)) {
            return ContractProtocolValidatorFactory.getEmpProtocolManualValidatorHolder(bill, false);
        } else if (HRStringUtils.equals(ProtocolTypeEnum.FS.getCombKey(), protocolType)) {
            return ContractProtocolValidatorFactory.getOtherProtocolManualValidatorHolder(bill, false);
        }
        // Validators run in the order they are added, so for a new signing the license check runs
        // before everything else.
        ValidatorHolder holder = new ValidatorHolder(bill);
        String businessType = bill.getString("businesstype");
        // 新签：先校验许可
        if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
            holder.addValidator(new LicenseCheckForPersonF7Validator());
        }
        holder.addValidator(new IsBasedataBanForBillValidator());
        // The employee query and the validators that depend on it are added only when a labor file
        // is chosen. Without a file, only the license check (for new), the basedata check and the
        // closing date and task checks run.
        if (!HRObjectUtils.isEmpty(bill.getDynamicObject("ermanfile"))) {
            // getInfoByEmp returns a positional list holding the apply bills, the current
            // contracts, the labor file and the file card info, in that order. The casts below
            // depend on that order.
            List<Object> results = ContractSignApplyRepository.getInstance().getInfoByEmp(bill);
            List<DynamicObject> applyObjects = (List<DynamicObject>) results.get(0);
            List<DynamicObject> contractObjects = (List<DynamicObject>) results.get(1);
            DynamicObject erManFile = (DynamicObject) results.get(2);
            Map<String, Object> erManFileInfo = (Map<String, Object>) results.get(3);
            // The in-progress apply check is added for every business type once a file is chosen.
            // The four employee values are passed unchanged to each validator that takes them.
            holder.addValidator(new IsContractInValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo));
            // 新签：不可已有生效中、待生效的劳动合同
            if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
                // These calls chain because addValidator returns the holder. The number check
                // skips itself when no contract number is filled in.
                holder.addValidator(new IsContractValuingValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                        .addValidator(new IsContractToBeValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                        .addValidator(new IsExistsContractNumberValidator())
                        .addValidator(new IsEmpContractUseStartValidator());
                // 解除、终止：原合同须为生效中，日期在原合同期间内
            } else if (isCancelOrStop(businessType)) {
                // Both cancel and stop reach this branch through isCancelOrStop. Only
                // IsContractCanCancel here receives the shared employee data.
                holder.addValidator(new ProtocolCancelDateValidator())
                        .addValidator(new checkOldContractSignStatusValidator())
                        .addValidator(new IsContractCanCancel(applyObjects, contractObjects, erManFile, erManFileInfo));
            }
        }
        // These date and task checks close every labor-contract chain, whatever the business type
        // and whether or not a file is chosen.
        return holder.addValidator(new IsDateStartEndValidator()).addValidator(new IsDateEndSignValidator())
                .addValidator(new IsComptaskValidator());
    }

    /**
     * 跨业务的弱校验（提示后由用户确认是否继续）：每次只返回第一项未确认的校验，
     * 并将其跨业务类型写入单据的crossaction；用户确认后以该类型对应的页面缓存键标记
     *
     * @param bill 签约申请单
     * @param pageCache 页面缓存，存放已确认的跨业务标记
     * @return 校验器容器，全部已确认时不含校验器
     */
    public static ValidatorHolder getValidatorHolderWeakConfirm(DynamicObject bill, IPageCache pageCache) {
        ValidatorHolder holder = new ValidatorHolder(bill);
        for (CrossCheck crossCheck : getCrossChecks(bill.getString("businesstype"))) {
            // A check counts as unconfirmed while its cached value is empty or absent. For
            // example, for STOP with crossquiteactionId set and crosstransferactionId empty, the
            // transfer check is returned and crossaction becomes the transfer code.
            if (HRStringUtils.isEmpty(pageCache.get(crossCheck.cacheKey))) {
                // crossaction is written before the validator runs, so it names the pending check
                // even if that check then passes.
                bill.set("crossaction", crossCheck.crossType);
                return holder.addValidator(crossCheck.validator);
            }
        }
        return holder;
    }

    /**
     * New CrossCheck and validator instances are built on every call, so nothing is shared between
     * bills or calls.
     */
    private static List<CrossCheck> getCrossChecks(String businessType) {
        CrossCheck transfer = new CrossCheck(CrossTypeEnum.TRANSFER.getCode(), "crosstransferactionId",
                new IsCrossBillTransfersValidator());
        CrossCheck future = new CrossCheck(CrossTypeEnum.EXIST_FUTURE.getCode(), "existfutureactionid",
                new FutureContractValidator());
        // CANCEL gets the retire, transfer and future checks, in that order, and no quit check.
        if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
            return Arrays.asList(new CrossCheck(CrossTypeEnum.RETIRE.getCode(), "crossretireactionId",
                    new IsCrossBillsRetireValidator()), transfer, future);
        }
        CrossCheck quit = new CrossCheck(CrossTypeEnum.QUITE.getCode(), "crossquiteactionId",
                new IsCrossBillsQuitValidator());
        // STOP gets quit, transfer and future. Any other type, NEW included, gets only quit and
        // transfer.
        return isCancelOrStop(businessType) ? Arrays.asList(quit, transfer, future) : Arrays.asList(quit, transfer);
    }

    /**
     * Both the strong chain and the cross-check list call this helper, so they treat cancel and
     * stop alike.
     */
    private static boolean isCancelOrStop(String businessType) {
        return HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)
                || HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType);
    }

    /**
     * 跨业务确认项：跨业务类型、确认标记的页面缓存键及其校验器
     */
    private static final class CrossCheck {
        /**
         * crossType is written to crossaction, and cacheKey is the page-cache key whose non-empty
         * value marks the check as confirmed. The key strings differ in case style, so whatever
         * records a confirmation must use exactly the same spelling.
         */
        private final String crossType;
        private final String cacheKey;
        private final IBillValidator validator;

        private CrossCheck(String crossType, String cacheKey, IBillValidator validator) {
            this.crossType = crossType;
            this.cacheKey = cacheKey;
            this.validator = validator;
        }
    }
}
