/*
 * Applies the employee checks for employment protocol imports, built on SignImportBasePlugin. It
 * loads no extra base data and fills no virtual fields. doCheckErManFile requires the labor
 * relation stage EMPING. For the new and relieve protocol forms it also requires exactly one
 * classification among internship, labor service, re-employment and outer. Messages are
 * concatenated, and an empty result means every check passed.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hlcm.common.enums.LabRelTypeEnum;
import kd.hr.hlcm.common.enums.LabrelStatusprd;

public class EmpProtocolImportPlugin extends SignImportBasePlugin {

    /**
     * The logger is created for SignImportBasePlugin, so its entries carry that class name.
     */
    private static final Log LOGGER = LogFactory.getLog(SignImportBasePlugin.class);

    @Override
    protected Map<String, Map<String, DynamicObject>> getBaseDataMaps(InitImportDataEventArgs evt,
        String signBillFormId) {
        return Maps.newHashMap();
    }

    @Override
    protected void fillVirtualFieldSignBillInfo(ImportDataEventArgs evt, Map<String, Object> sourceData,
        Map<String, Map<String, DynamicObject>> baseDataMaps) {
    }

    /**
     * Unlike the contract import, the position type is not checked here, and posTypeId is only
     * logged.
     */
    @Override
    protected String doCheckErManFile(Long posTypeId, List<Long> laborRelTypeClsId,
        Long labrelStatusPrdId) {
        StringBuilder stringBuilder = new StringBuilder();

        LOGGER.info("EmpProtocolImportPlugin_doCheckErManFile_param#posTypeId:{},labrelStatusPrdId{},laborRelTypeClsId:{}",
            posTypeId, labrelStatusPrdId, laborRelTypeClsId);

        if (!LabrelStatusprd.EMPING.getCombKey().equals(labrelStatusPrdId)) {
            stringBuilder
                .append(ResManager.loadKDString("该员工用工关系阶段不等于用工进行中；", "EmpProtocolImportPlugin_1", "hr-hlcm-formplugin", new Object[0]));
        }

        ArrayList<Long> empProtocolLabRelTypes = Lists.newArrayList(LabRelTypeEnum.INTERNSHIP.getCombKey(),
            LabRelTypeEnum.LABORSERVICE.getCombKey(), LabRelTypeEnum.REEMPLOYMENT.getCombKey(),
            LabRelTypeEnum.OUTERCLASS.getCombKey());
        // 当用工关系类型非以上 4 类时需要拦截，否则不拦截
        String entityId = this.getView().getEntityId();
        if ("hlcm_empprotocolnew".equals(entityId)
            || "hlcm_empprotocolrelieve".equals(entityId)) {
            // With several classification ids, their names are joined with a full-width comma, for
            // example "nameA，nameB", and inserted into the message.
            if (!CollectionUtils.isEmpty(laborRelTypeClsId) && laborRelTypeClsId.size() > 1) {
                String labRelTypeNames = laborRelTypeClsId.stream().map((id) -> {
                    return LabRelTypeEnum.getValueByKey(id);
                }).collect(Collectors.joining("，"));
                stringBuilder.append(ResManager.loadKDString("导入员工需为{实习类/劳务类/返聘类/外部类}，该员工属于{%s}，不符合数据规范，请修改。",
                    "EmpProtocolImportPlugin_3", "hr-hlcm-formplugin", new Object[] {labRelTypeNames}));
            } else if (CollectionUtils.isEmpty(laborRelTypeClsId) || !empProtocolLabRelTypes.contains(laborRelTypeClsId.get(0))) {
                stringBuilder.append(String.format(Locale.ROOT,
                    ResManager.loadKDString("该员工的用工关系类型为%s，所属用工类型分类不是实习类/劳务类/返聘类/外部类，请修改员工的所属岗位、标准岗位、职位或部门。",
                        "EmpProtocolImportPlugin_2", "hr-hlcm-formplugin", new Object[0]),
                    CollectionUtils.isEmpty(laborRelTypeClsId) ? ""
                        : LabRelTypeEnum.getValueByKey(laborRelTypeClsId.get(0))));
            } else {
                // A single allowed classification passes and is only logged.
                LOGGER.warn("laborRelTypeClsId|{}", laborRelTypeClsId);
            }
        }

        return stringBuilder.toString();
    }

}
