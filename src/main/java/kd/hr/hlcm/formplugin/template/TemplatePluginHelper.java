/*
 * Static helpers for the contract template form. They check for template attachments on the panel
 * or in storage, and show or hide the electronic template field according to the sign way. They
 * also rebuild the variable entry from keyword mappings of a template version and check mapping
 * completeness, either in hrcs_keywordmapping or in the entry rows on the page. Mapping queries
 * are keyed by formnumber hlcm_contracttemplate and version id contempvid.
 */
package kd.hr.hlcm.formplugin.template;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSKeywordMappingService;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * @Description 合同模板表单辅助：模板附件、电子签署配置与模板变量分录
 */
public class TemplatePluginHelper {

    private static final String ATTACHMENTPANELAP = "attachmentpanelap";
    private static final String VAR_ENTRY = "varmap_entryentity";
    private static final String ECONTEMPLATE = "econtemplate";
    private static final String ENTITY_FIELD = "entityfield";
    private static final String TEMPLATE_ENTITY = "hlcm_contracttemplate";
    /**
     * One shared helper over hrcs_keywordmapping, used by hasSetTemplate and hasUnConfigKeyMap
     * with the filters from versionFilters.
     */
    private static final HRBaseServiceHelper KEYWORD_MAPPING_HELPER = new HRBaseServiceHelper("hrcs_keywordmapping");

    private TemplatePluginHelper() {
    }

    /**
     * 是否有模板附件：附件面板上的，或单据已保存的
     */
    public static boolean existAttachment(IFormView view) {
        AttachmentPanel attachmentPanel = view.getControl(ATTACHMENTPANELAP);
        // Attachments still on the panel count first, even if not yet saved. Only when the panel
        // is missing or empty are the stored attachments of the bill's entity and primary key
        // queried.
        if (attachmentPanel != null && !attachmentPanel.getAttachmentData().isEmpty()) {
            return true;
        }
        Object pkValue = view.getModel().getDataEntity().getPkValue();
        return !AttachmentServiceHelper.getAttachments(view.getEntityId(), pkValue, ATTACHMENTPANELAP).isEmpty();
    }

    /**
     * 签署方式含电子签署（1）时显示电子签署配置且必录，否则隐藏并清空
     */
    public static void setEcontemplateView(IFormView view, IDataModel model) {
        String signWay = model.getDataEntity().getString("signway");
        // The check is a substring test, so a value holding the electronic combo key alongside
        // other sign ways still counts as electronic.
        boolean isElectric = HRStringUtils.isNotEmpty(signWay) && signWay.contains(SignWayEnum.ELECTRONIC.getCombKey());
        view.setVisible(isElectric, ECONTEMPLATE);
        FieldEdit econtemplateEdit = view.getControl(ECONTEMPLATE);
        // The control may be absent from the page, so mandatory input is only set when it exists.
        if (econtemplateEdit != null) {
            econtemplateEdit.setMustInput(isElectric);
        }
        // The value is cleared only when one is set, so an already empty field is not written
        // again.
        if (!isElectric && model.getValue(ECONTEMPLATE) != null) {
            model.setValue(ECONTEMPLATE, null);
        }
    }

    /**
     * 按模板已保存的关键字映射生成变量分录
     *
     * @param isFutureVersion 取未来版本（futurevid）的映射，否则取当前版本（vid）的
     */
    public static void renderEntryEntity(IFormView view, boolean isFutureVersion) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        List<KeyWordMappingEntryParam> keyWordMappings = IHRCSKeywordMappingService.getInstance()
            .getKeyWordMapping(dataEntity.getLong("id"), dataEntity.getLong(isFutureVersion ? "futurevid" : "vid"));
        createEntryEntity(view, keyWordMappings);
    }

    /**
     * 用关键字映射重建变量分录：varflag 变量、entitynumber/entityname 实体、entityfield 字段、varvalue 字段名称
     */
    public static void createEntryEntity(IFormView view, List<KeyWordMappingEntryParam> keyWordMappingParams) {
        IDataModel model = view.getModel();
        // Existing rows are removed first, so the entry holds exactly the given mappings and
        // nothing from an earlier render.
        model.deleteEntryData(VAR_ENTRY);
        if (!keyWordMappingParams.isEmpty()) {
            // The returned row indexes line up with the list, so the i-th new row gets the i-th
            // mapping.
            int[] rows = model.batchCreateNewEntryRow(VAR_ENTRY, keyWordMappingParams.size());
            for (int i = 0; i < rows.length; i++) {
                KeyWordMappingEntryParam param = keyWordMappingParams.get(i);
                model.setValue("varflag", param.getWordField(), rows[i]);
                model.setValue("entitynumber", param.getEntityNumber(), rows[i]);
                model.setValue("entityname", param.getEntityName(), rows[i]);
                model.setValue(ENTITY_FIELD, param.getEntityField(), rows[i]);
                model.setValue("varvalue", param.getEntityFieldName(), rows[i]);
            }
        }
        // The entry is hidden when there is no mapping to show.
        view.setVisible(!keyWordMappingParams.isEmpty(), VAR_ENTRY);
    }

    /**
     * 模板版本是否已配置关键字映射
     */
    public static boolean hasSetTemplate(Long vid) {
        return KEYWORD_MAPPING_HELPER.isExists(versionFilters(vid));
    }

    /**
     * 模板版本的关键字映射是否未配置完成：没有映射，或有变量未对应字段
     */
    public static boolean hasUnConfigKeyMap(Long vid) {
        // Loads one mapping object for the version.
        DynamicObject keyWordMapping = KEYWORD_MAPPING_HELPER.loadDynamicObject(versionFilters(vid));
        // Returns true when no mapping exists or when any row lacks entityfield. For example,
        // three rows with one empty entityfield gives true.
        return keyWordMapping == null || keyWordMapping.getDynamicObjectCollection("entryentity").stream()
            .anyMatch(row -> HRStringUtils.isEmpty(row.getString(ENTITY_FIELD)));
    }

    /**
     * 纸质签署模板：变量分录中有未对应字段的变量时提示
     *
     * @return 有未配置的变量
     */
    public static boolean checkPcontemplate(IFormView view) {
        // Collects varflag of every row without entityfield, in entry order.
        List<String> unConfigWords = view.getModel().getEntryEntity(VAR_ENTRY).stream()
            .filter(row -> HRStringUtils.isEmpty(row.getString(ENTITY_FIELD)))
            .map(row -> row.getString("varflag")).collect(Collectors.toList());
        if (unConfigWords.isEmpty()) {
            return false;
        }
        // Names are joined with "、"; for example, unconfigured variables A and B show as "A、B" in
        // the message.
        view.showErrorNotification(String.format(Locale.ROOT, ResManager.loadKDString(
            "检测到模板变量%s未配置对应字段，请先配置模板字段。", "TemplatePluginHelper_0", "hr-hlcm-formplugin"),
            String.join("、", unConfigWords)));
        return true;
    }

    /**
     * 当前附件是否与合同模板已保存的附件名称不同
     */
    public static boolean checkAttachmentIsRename(List<Map<String, Object>> attachmentData, DynamicObject dataEntity) {
        // No current attachment gives false without querying storage.
        if (attachmentData.isEmpty()) {
            return false;
        }
        List<Map<String, Object>> savedAttachments =
            AttachmentServiceHelper.getAttachments(TEMPLATE_ENTITY, dataEntity.getPkValue(), ATTACHMENTPANELAP);
        // Only the first saved and first current attachment names are compared. No saved
        // attachment gives false, and Objects.equals treats two null names as equal.
        return !savedAttachments.isEmpty()
            && !Objects.equals(savedAttachments.get(0).get("name"), attachmentData.get(0).get("name"));
    }

    private static QFilter[] versionFilters(Long vid) {
        return new QFilter[] {new QFilter("formnumber", "=", TEMPLATE_ENTITY), new QFilter("contempvid", "=", vid)};
    }
}
