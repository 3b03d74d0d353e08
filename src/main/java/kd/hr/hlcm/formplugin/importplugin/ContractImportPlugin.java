/*
 * Applies the employee checks for contract sign application imports, built on
 * SignImportBasePlugin. It loads no extra base data and fills no virtual fields. doCheckErManFile
 * checks one employee's employment file and concatenates one message per failed check. It returns
 * an empty string when every check passes.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hlcm.common.enums.LabRelTypeEnum;
import kd.hr.hlcm.common.enums.LabrelStatusprd;
import kd.hr.hlcm.common.enums.PostypeEnum;

public class ContractImportPlugin extends SignImportBasePlugin {

    private static final Log LOGGER = LogFactory.getLog(ContractImportPlugin.class);

    /**
     * An empty map, so this import contributes no base data lookups.
     */
    @Override
    protected Map<String, Map<String, DynamicObject>> getBaseDataMaps(InitImportDataEventArgs evt, String signBillFormId) {
        return Maps.newHashMap();
    }

    /**
     * Leaves the source row unchanged.
     */
    @Override
    protected void fillVirtualFieldSignBillInfo(ImportDataEventArgs evt, Map<String, Object> sourceData, Map<String, Map<String, DynamicObject>> baseDataMaps) {

    }

    /**
     * Position type must be FULL or EXPATRIATE, and the labor relation stage must be EMPING. A
     * null id fails either check. For the five contract application forms only, the classification
     * list must hold exactly one id equal to EMPLOYMENT. For example, [EMPLOYMENT] just logs, two
     * ids add the employment-class message, and an empty list adds the type message with a blank
     * type name.
     */
    @Override
    protected String doCheckErManFile(Long posTypeId, List<Long> laborRelTypeClsId, Long labrelStatusPrdId) {
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<Long> posTypeIds = Lists.newArrayList(PostypeEnum.FULL.getCombKey(), PostypeEnum.EXPATRIATE.getCombKey());
        if (!posTypeIds.contains(posTypeId)) {
            stringBuilder.append(ResManager.loadKDString("该员工任职类型不等于主任职或外派任职；", "EmpProtocolImportPlugin_0", "hr-hlcm-formplugin", new Object[0]));
        }
        if (!LabrelStatusprd.EMPING.getCombKey().equals(labrelStatusPrdId)) {
            stringBuilder.append(ResManager.loadKDString("该员工用工关系阶段不等于用工进行中；", "EmpProtocolImportPlugin_1", "hr-hlcm-formplugin", new Object[0]));
        }
        // 合同签订申请维度校验
        Set<String> contractApplyTypeList = Sets.newHashSet("hlcm_contractapplynew",
            "hlcm_contractapplyrenew", "hlcm_contractapplychange",
            "hlcm_contractapplycancel", "hlcm_contractapplyend");
        if (contractApplyTypeList.contains(this.getView().getEntityId())) {
            // Any employee with more than one classification is rejected, even if one of them is
            // EMPLOYMENT.
            if (!CollectionUtils.isEmpty(laborRelTypeClsId) && laborRelTypeClsId.size() > 1) {
                stringBuilder.append(ResManager.loadKDString("导入员工需为{雇佣类}", "ContractImportPlugin_0",
                        "hr-hlcm-formplugin", new Object[0]));
            } else if (!CollectionUtils.isEmpty(laborRelTypeClsId)
                    && Lists.newArrayList(LabRelTypeEnum.EMPLOYMENT.getCombKey())
                            .contains(laborRelTypeClsId.get(0))) {
                LOGGER.info("laborRelTypeClsId|{}", laborRelTypeClsId);
            } else {
                stringBuilder.append(ResManager.loadKDString(
                        "该员工的用工关系类型为%s，所属用工类型分类不是雇佣类，请修改员工的所属岗位、标准岗位、职位或部门。",
                        "ContractImportPlugin_1", "hr-hlcm-formplugin",
                        new Object[]{CollectionUtils.isEmpty(laborRelTypeClsId) ? ""
                                : LabRelTypeEnum.getValueByKey(laborRelTypeClsId.get(0))}));
            }
        }
        return stringBuilder.toString();
    }
}
