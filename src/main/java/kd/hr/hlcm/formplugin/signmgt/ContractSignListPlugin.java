/*
 * List plugin for contract signing management that only hands the base class the localized
 * confirmation text for terminating a process.
 */
package kd.hr.hlcm.formplugin.signmgt;

import kd.bos.dataentity.resource.ResManager;

/**
 * 劳动合同签订管理列表插件：终止流程
 */
public class ContractSignListPlugin extends SignManageBaseListPlugin {

    public ContractSignListPlugin() {
        setTerminateTip(ResManager.loadKDString("终止流程后人员的流程将全部终止，且不可撤销，如果确认终止，请填写以下信息：",
            "ContractSignListPlugin_4", "hr-hlcm-formplugin"));
    }
}
