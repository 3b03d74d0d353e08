/*
 * Forwards contract-template keyword-mapping work to the remote hrcs IHRCSKeywordMappingService
 * through HRMServiceHelper.invokeHRMPService. Each method builds a positional Object[] that
 * matches the remote method, logs the request, and casts any returned object to the expected type.
 * The queries also log their response as JSON. No state is kept between calls. Template-scoped
 * calls pass hlcm_contracttemplate as the entity number, and matchingVariable passes
 * hlcm_contractapplybase.
 */
package kd.hr.hlcm.business.domian.service.hrcs.impl;

import com.alibaba.fastjson.JSON;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.econtract.CheckVariableResp;
import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;
import kd.hr.hbp.common.model.econtract.KeyWordMappingParam;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSKeywordMappingService;
import kd.hr.hlcm.business.utils.TemplateUtils;

/**
 * @Description 关键字映射服务接口,ehr调用ecms，把关键字数据抽取后进行保存给到ecms
 */
public class HRCSKeywordMappingServiceImpl implements IHRCSKeywordMappingService {

    /**
     * The logger is keyed on the interface class, so log lines show under the interface's name
     * rather than this class's.
     */
    private static final Log LOGGER = LogFactory.getLog(IHRCSKeywordMappingService.class);


    @Override
    public CheckVariableResp getVariable(String url) {
        LOGGER.info("IHRCSKeywordMappingService keyWordCheck param url|{}", url);
        // The url and the flag true are passed in that order to the remote keyWordCheck. The
        // result is cast directly to CheckVariableResp.
        CheckVariableResp checkVariableResp = (CheckVariableResp) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService", "keyWordCheck",
                new Object[]{url, true});
        LOGGER.info("IHRCSKeywordMappingService keyWordCheck CheckVariableResp|{}", JSON.toJSONString(checkVariableResp));
        return checkVariableResp;
    }

    @Override
    public List<KeyWordMappingEntryParam> getKeyWordMapping(Long id, Long vid) {
        LOGGER.info("IHRCSKeywordMappingService getKeyWordMapping param id|{},vid|{}", id, vid);
        // The entity number goes first, then the template's main id and version id; only the entry
        // list of the response is returned.
        KeyWordMappingParam keyWordMappingParam = (KeyWordMappingParam) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService", "getKeyWordMapping",
                new Object[]{"hlcm_contracttemplate", id, vid});
        LOGGER.info("IHRCSKeywordMappingService getKeyWordMapping response keyWordMappingParam|{}", JSON.toJSONString(keyWordMappingParam));
        return keyWordMappingParam.getEntryParam();
    }

    @Override
    public List<KeyWordMappingEntryParam> matchingVariable(List<String> keywords){
        LOGGER.info("IHRCSKeywordMappingService matchingVariable param keywords|{}", keywords);
        // The argument order differs from getKeyWordMapping here: the keyword list comes first,
        // then the entity number.
        KeyWordMappingParam keyWordMappingParam = (KeyWordMappingParam) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService", "matchingVariable",
                new Object[]{keywords, "hlcm_contractapplybase"});
        LOGGER.info("IHRCSKeywordMappingService matchingVariable response keyWordMappingParam|{}", JSON.toJSONString(keyWordMappingParam));

        return keyWordMappingParam.getEntryParam();
    }

    @Override
    public void saveKeyMapping(DynamicObjectCollection entryEntity, long vid, long id) {
        // The entry rows are first turned into parameter objects, then wrapped with the version
        // id, main id and template entity number in one request object.
        List<KeyWordMappingEntryParam> entryParam = TemplateUtils.entryEntity2KeyWordMappingEntryParams(entryEntity);
        KeyWordMappingParam keyWordMappingParam = new KeyWordMappingParam();
        keyWordMappingParam.setContempVid(vid);
        keyWordMappingParam.setMainContempId(id);
        keyWordMappingParam.setEntryParam(entryParam);
        keyWordMappingParam.setMainEntityNumber("hlcm_contracttemplate");
        LOGGER.info("IHRCSKeywordMappingService saveContempMapping param keyWordMappingParam|{}", JSON.toJSONString(keyWordMappingParam));
        // No result is read back, so the success log below only means that the call returned
        // without throwing.
        HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService", "saveContempMapping",
                new Object[]{keyWordMappingParam});
        LOGGER.info("IHRCSKeywordMappingService saveContempMapping success");
    }

    @Override
    public void deleteKeyMapping(long id) {
        LOGGER.info("IHRCSKeywordMappingService deleteKeyMapping param id|{}", id);
        // The third positional argument is null, so only the entity number and the main template
        // id pick the mappings to delete.
        HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService", "deleteContempMapping",
                new Object[]{"hlcm_contracttemplate", id, null});
        LOGGER.info("IHRCSKeywordMappingService deleteKeyMapping success");
    }
}
