/*
 * Handles callbacks from electronic contract signing. Each callback finds the contract apply bill
 * by contract number and then delegates to ISignManageService. The two success callbacks first
 * install a RequestContext for the acting user on the current thread, so the delegate runs under
 * that user. For employee signing, the user comes from the bill's employee number. For company
 * signing, it is the user id cached under "COMPANY_SIGN_<bill id>" in the "hlcm" distributed
 * cache, or the bill's modifier if that entry is missing. Both failure callbacks share failSign
 * and rethrow any error as KDBizException. authNotify does nothing.
 */
package kd.hr.hlcm.mservice;

import java.util.Locale;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.Assert;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.BosUserRepository;
import kd.hr.hlcm.business.domian.repository.ContractApplyRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.utils.RequestContextUtils;
import kd.hr.hlcm.mservice.api.IHLCMEContractNotifyService;

/**
 * description:电子合同服务回调接口实现
 *
 */
public class HLCMEContractNotifyService implements IHLCMEContractNotifyService {
    private static final Log LOGGER = LogFactory.getLog(HLCMEContractNotifyService.class);

    @Override
    public void authNotify(Long naturalId, Long candidateId) {

    }

    /**
     * 员工签署回调
     *
     * @param contractNo 合同号
     */
    @Override
    public void signNotify(String contractNo) {
        LOGGER.info("{} sign notify begin", contractNo);

        //根据合同号获取签署单据
        DynamicObject signBill = ContractApplyRepository.getInstance().queryByContractNo(contractNo);

        // A missing bill is only logged and the method returns normally, so the caller sees no
        // error. failSign throws in the same situation.
        if (HRObjectUtils.isEmpty(signBill)) {
            LOGGER.info("HLCMEContractNotifyService.signNotify.signbill.is.empty..");
            return;
        }

        //处理请求上下文
        handleRequestContext(signBill);

        //员工签署完成回调
        ISignManageService.getInstance().empSignComplete(signBill);

        LOGGER.info("{} sign notify end", contractNo);
    }

    /**
     * 公司签署回调
     *
     * @param contractNo 合同号
     */
    @Override
    public void companySignNotify(String contractNo) {
        LOGGER.info("{} company sign notify begin", contractNo);

        //根据合同号获取签署单据
        DynamicObject signBill = ContractApplyRepository.getInstance().queryByContractNo(contractNo);

        if (HRObjectUtils.isEmpty(signBill)) {
            LOGGER.info("HLCMEContractNotifyService.companySignNotify.signbili.is.empty..");
            return;
        }

        //处理请求上下文
        handleCompanySignRequestContext(signBill);

        // This call takes the contract number, not the bill. A non-empty returned string is
        // treated as an error message and thrown; a null or empty string means success.
        String result = ISignManageService.getInstance().companySignNotify(contractNo);
        if (!HRStringUtils.isEmpty(result)) {
            throw new KDBizException(result);
        }

        LOGGER.info("{} company sign notify end", contractNo);
    }

    /**
     * 员工签署失败回调
     *
     * @param failInfo 签署失败时信息
     */
    @Override
    public void signFailNotify(Map<String, Object> failInfo) {
        LOGGER.info("emp sign fail notify begin failInfo|{}", failInfo);
        try {
            failSign(failInfo);
            LOGGER.info("emp sign fail notify end");
        } catch (Exception exp) {
            LOGGER.error("emp sign fail notify error.", exp);
            // The original exception is logged just above; only its message travels on in the
            // KDBizException.
            throw new KDBizException(exp.getMessage());
        }
    }

    /**
     * 公司签署失败回调
     *
     * @param failInfo 失败信息
     */
    @Override
    public void companySignFailNotify(Map<String, Object> failInfo) {
        LOGGER.info("company sign fail notify begin failInfo|{}", failInfo);
        try {
            // This uses the same failSign path as the employee failure callback; the two differ
            // only in their log text.
            failSign(failInfo);
            LOGGER.info("company sign fail notify end");
        } catch (Exception exp) {
            LOGGER.error("company sign fail notify error.", exp);
            throw new KDBizException(exp.getMessage());
        }
    }


    private void handleCompanySignRequestContext(DynamicObject signBill) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("hlcm");

        long pkValue = signBill.getLong("id");
        // For example, bill id 123 gives the key "COMPANY_SIGN_123". Locale.ROOT keeps the
        // number's formatting independent of the server locale.
        String key = String.format(Locale.ROOT, "%s_%d", "COMPANY_SIGN", pkValue);
        String userId = (String) cache.get(key);
        LOGGER.info("get userId|{} from cache", userId);

        //缓存丢失情况， 使用修改人当前用户
        if (HRStringUtils.isEmpty(userId)) {
            // This reads the "modifier.id" property of the bill as a string and uses it as the
            // acting user.
            userId = signBill.getString(String.format(Locale.ROOT, "%s.%s", "modifier", "id"));
        }

        //获取请求上下文
        RequestContext requestContext = RequestContext.getOrCreate();
        //操作人
        requestContext = RequestContextUtils.copyRequestContext(requestContext, userId);

        // RequestContext.set replaces the current thread's context, and nothing here restores the
        // previous one afterwards.
        RequestContext.set(requestContext);
    }

    /**
     * 处理请求上下文
     *
     * @param signBill 合同申请单据
     */
    private static void handleRequestContext(DynamicObject signBill) {
        //获取请求上下文
        RequestContext requestContext = RequestContext.getOrCreate();
        //获取中台用户id
        Long userId = BosUserRepository.getBosUserId(signBill.getString("empnumber"));
        //获取用户名称
        String userName = signBill.getString("empname");

        //操作人
        requestContext = RequestContextUtils.copyRequestContext(requestContext,
                userId.toString(),
                userName);

        // This replaces the thread's context with a copy that carries the employee's user id and
        // name.
        RequestContext.set(requestContext);
    }

    /**
     * 签署失败操作
     *
     * @param failInfo 失败信息
     */
    private void failSign(Map<String, Object> failInfo) {
        Object contractNo = failInfo.get("contractNo");
        // contractNo must be present and non-blank. The Assert calls throw otherwise, and both
        // callers rethrow that as KDBizException.
        Assert.notNull(contractNo, "contractNo is null");

        String contractNoText = contractNo.toString();
        Assert.hasText(contractNoText, "contractNo is empty");
        DynamicObject signBill = ContractApplyRepository.getInstance().queryByContractNo(contractNoText);
        if (HRObjectUtils.isEmpty(signBill)) {
            // Unlike the success callbacks, a missing bill here is an error rather than a silent
            // return.
            throw new KDBizException("signBill not exists");
        }

        ISignManageService.getInstance().signFailNotifyHandler(signBill);
    }

}
