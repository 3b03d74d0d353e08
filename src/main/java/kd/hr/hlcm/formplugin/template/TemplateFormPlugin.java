/*
 * Backs a contract template form and its change form. It checks the variables in an uploaded Word
 * template and builds the variable-mapping entry from them. It validates signing keywords and
 * attachments before save, and opens the change and history forms. Upload events set flags in the
 * page cache and rebuild the varmap_entryentity rows. Edits to mapping columns store those rows as
 * JSON in the page cache, so a later upload can reuse them. beforeDoOperation sends save, submit
 * and editsave to the add-new or change validation, and the change validation reads the flags the
 * upload events left behind.
 */
package kd.hr.hlcm.formplugin.template;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.econtract.HRWordUtils;
import kd.hr.hbp.common.model.econtract.CheckVariableResp;
import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSKeywordMappingService;
import kd.hr.hlcm.business.service.ContractTplService;
import kd.hr.hlcm.business.utils.SignListPermissionUtils;
import kd.hr.hlcm.business.utils.TemplateUtils;
import kd.hr.hlcm.common.enums.SignWayEnum;

import org.apache.poi.util.IOUtils;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * @Description 合同模板
 */
public class TemplateFormPlugin extends AbstractFormPlugin implements UploadListener {
    private static final Log LOGGER = LogFactory.getLog(TemplateFormPlugin.class);
    /**
     * This key names the history entry that showForm reads. It is a different entry from
     * varmap_entryentity, which holds the variable mappings.
     */
    private static final String KEY_ENTRYENTITY = "entryentity";
    /**
     * itemClick matches this toolbar item key to start downloadTemplate.
     */
    private static final String DOWNLOAD_TEMP = "downloadtemp";
    /**
     * This is the panel that holds the template Word file. The name check and the keyword check
     * read only its first attachment.
     */
    private static final String ATTACHMENTPANELAP = "attachmentpanelap";
    private static final String HRCS_KEYWORDMAPPING = "hrcs_keywordmapping";
    // 变更
    private static final String CHANGE = "change";
    // 查看详情
    private static final String VIEW_DETAIL = "viewdetail";
    // 保存
    private static final String EDIT_SAVE = "editsave";
    /**
     * upload sets this page-cache key to "1". beforeEditSaveValidate reads it to learn whether a
     * file was uploaded on this page.
     */
    public static final String TEMP_UPLOAD = "tempUpload";
    /**
     * afterRemove sets this page-cache key to "1". beforeEditSaveValidate reads it to learn
     * whether an attachment was removed.
     */
    public static final String TEMP_REMOVE = "tempRemove";
    /**
     * This callback id is attached to the variable-error message. confirmCallBack matches it to
     * clear the panel after the dialog is cancelled.
     */
    private static final String CALL_BACK_ERR_WORD = "callback_errorWords";
    /**
     * 变量映射分录实体json形式缓存
     */
    private String CACHE_VAR_MAP_ENTRY_ENTITY_JSON = "varmap_entryentity_json";

    /**
     * Registers this plugin as the panel's upload listener, so that upload, afterUpload and
     * afterRemove are called. It also listens for clicks on toolbar advcontoolbarap1, which
     * carries the download item.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel attachmentPanel = getView().getControl(ATTACHMENTPANELAP);
        attachmentPanel.addUploadListener(this);
        this.addItemClickListeners("advcontoolbarap1");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 默认语种
        this.getModel().setValue("deflang", Lang.get().name());
        // The variable entry is shown only when the helper finds an attachment. afterRemove hides
        // it again once the file is removed.
        getView().setVisible(TemplatePluginHelper.existAttachment(getView()), "varmap_entryentity");
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        long pkId = getModel().getDataEntity().getLong("id");
        // Preset templates have their submit, delete and change buttons hidden, so none of those
        // actions can be started from this form.
        boolean isPreData = ContractTplService.checkTplIsPreData(pkId);
        if (isPreData) {
            getView().setVisible(Boolean.FALSE, "bar_submit");
            getView().setVisible(Boolean.FALSE, "bar_delete");
            getView().setVisible(Boolean.FALSE, "change");
        }

        IFormView view = this.getView();
        // 获取当前的附件面板
        getAttachmentData();

        IDataModel model = this.getModel();
        OperationStatus status = view.getFormShowParameter().getStatus();
        // 新增和变更态初始化未来版本
        if (status.equals(OperationStatus.ADDNEW) || this.isTempChangePage()) {
            long newVid = DBServiceHelper.genLongIds("hlcm_contracttemplatehis", 1)[0];
            model.setValue("futurevid", newVid);
        }

        // 设置电子合同模板
        TemplatePluginHelper.setEcontemplateView(view, model);
        // 设置不脏
        model.setDataChanged(false);
        // 编辑态读取数据
        if (this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT) {
            // In edit status, the variable entry is rendered again through the helper from the
            // stored data.
            TemplatePluginHelper.renderEntryEntity(this.getView(), false);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        if ("signway".equals(propertyName)) {
            TemplatePluginHelper.setEcontemplateView(this.getView(), this.getModel());
        }
        // Any edit in the varflag, varvalue or mulang column stores the whole varmap entry as JSON
        // in the page cache. afterUpload reads this cache to keep mappings the user already set
        // for variables that are still in the new file.
        if (Lists.newArrayList("varflag", "varvalue", "mulang").contains(propertyName)) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("varmap_entryentity");
            // 这里就以json的方式设置缓存
            List<KeyWordMappingEntryParam> keyWordMappingEntryParams = TemplateUtils.entryEntity2KeyWordMappingEntryParams(entryEntity);
            this.getView().getPageCache().put(CACHE_VAR_MAP_ENTRY_ENTITY_JSON, JSON.toJSONString(keyWordMappingEntryParams));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // Only save, submit and editsave are checked here. All other operations go through without
        // these validations.
        if ("save".equals(operateKey) || "submit".equals(operateKey) || EDIT_SAVE.equals(operateKey)) {
            // 找到新增态单独处理
            OperationStatus status = getView().getFormShowParameter().getStatus();
            // 校验附件名称 不得包含#或&
            Optional<String> checkOptional = checkAttachmentName();
            // A bad attachment name cancels the operation and skips the add-new and change
            // validations.
            if (checkOptional.isPresent()) {
                args.setCancel(true);
                getView().showTipNotification(checkOptional.get());
            } else {
                // Add-new status uses beforeSaveValidate. The change form uses
                // beforeEditSaveValidate in any status, since it is recognised by entity id. Any
                // other case, such as plain edit, only logs the status and is not cancelled.
                if (status.equals(OperationStatus.ADDNEW)) {
                    this.beforeSaveValidate(args);
                } else if (this.isTempChangePage()) {
                    this.beforeEditSaveValidate(args);
                } else {
                    LOGGER.warn("OperationStatus|{}", status);
                }
            }

        }
    }


    /**
     * Returns the localized message when the first attachment's name contains # or &, and
     * otherwise returns empty. An empty panel or a missing name also returns empty. Example:
     * "tpl#1.docx" makes the message present, so beforeDoOperation cancels and shows a tip. This
     * repeats at save time the rule that upload applies.
     */
    private Optional<String> checkAttachmentName() {
        AttachmentPanel attachmentPanel = this.getControl(ATTACHMENTPANELAP);
        List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
        if (CollectionUtils.isEmpty(attachmentData)) {
            return Optional.empty();
        }
        Map<String, Object> data = attachmentData.get(0);
        Object fileNameObj = data.get("name");
        if (null == fileNameObj) {
            return  Optional.empty();
        }
        String fileName = fileNameObj.toString();
        if (fileName.contains("&") || fileName.contains("#")) {
            return Optional.of(ResManager.loadKDString("附件名不允许包含特殊字符: #&", "TemplateFormPlugin_11", "hr-hlcm-formplugin"));
        }
        return Optional.empty();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 判断人员的操作是否成功如果,操作不成功的话直接 return掉
        OperationResult operationResult = args.getOperationResult();
        // A null or failed result stops here, so no change form, history view or entry re-render
        // follows.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }

        String operateKey = args.getOperateKey();
        // change opens the change form and copies attachments. viewdetail opens the selected
        // history row. submit re-renders the variable entry through the helper.
        switch (operateKey) {
            case CHANGE:
                clickChange();
                break;
            case VIEW_DETAIL:
                showForm();
                break;
            case "submit":
                TemplatePluginHelper.renderEntryEntity(this.getView(), false);
                break;
            default:
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if (DOWNLOAD_TEMP.equals(itemKey)) {
            this.downloadTemplate();
        }
    }

    /**
     * Opens the change form hlcm_contracttemplatech on the same primary key, in edit status, in a
     * new main tab. It then rebuilds that form's attachments. First it deletes the bos_attachment
     * rows for this id with bill type hlcm_contracttemplatech. Then it copies each
     * hlcm_contracttemplate attachment under the change bill type. Deleting first means repeated
     * clicks replace the copies rather than adding more.
     */
    private void clickChange() {
        Object pkValue = getModel().getDataEntity().getPkValue();
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId("hlcm_contracttemplatech");
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setPkId(pkValue);
        getView().showForm(formShowParameter);


        String pkId = getModel().getDataEntity().getString("id");
        HRBaseServiceHelper attachmentService = new HRBaseServiceHelper("bos_attachment");
        // 第一步 先删除变更附件中的数据
        QFilter idFilter = new QFilter("finterid", "=", pkId);
        QFilter templateTypeFilter = new QFilter("fbilltype", "=", "hlcm_contracttemplate");
        QFilter changeTypeFilter = new QFilter("fbilltype", "=", "hlcm_contracttemplatech");
        attachmentService.deleteByFilter(new QFilter[] {idFilter, changeTypeFilter});

        // 第二步 查询合同模板的附件并进行拷贝
        DynamicObject[] templateAttachments = attachmentService.loadDynamicObjectArray(new QFilter[] {idFilter, templateTypeFilter});

        ArrayList<DynamicObject> attachments = new ArrayList<>();
        for (DynamicObject att : templateAttachments) {
            DynamicObject attachmentCopy = attachmentService.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(att, attachmentCopy);
            attachmentCopy.set("fbilltype", "hlcm_contracttemplatech");
            // The number is built only from the copied finterid. Example: finterid 1001 gives
            // "rc-upload-templatech-1001", and every copy for that template gets the same number.
            String number = String.join("-", "rc-upload", "templatech", attachmentCopy.getString("finterid"));
            attachmentCopy.set("FNUMBER", number);
            attachments.add(attachmentCopy);
        }
        // Nothing is saved when the template has no attachments.
        if (attachments.size() > 0) {
            attachmentService.save(attachments.toArray(new DynamicObject[] {}));
        }

    }

    private void showForm() {
        IDataModel model = this.getModel();
        // The entry's current row index picks the history row. Its hisid opens
        // hlcm_contracttemplatehis as a modal, view-only form.
        int index = model.getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        DynamicObject entryRowEntity = model.getEntryRowEntity(KEY_ENTRYENTITY, index);
        Object id = entryRowEntity.get("hisid");
        // 第一步构建参数
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hlcm_contracttemplatehis");
        formShowParameter.setStatus(OperationStatus.VIEW);
        String caption = ResManager.loadKDString("合同模板详情", "TemplateFormPlugin_0", "hr-hlcm-formplugin");
        formShowParameter.setCaption(caption);
        formShowParameter.setPkId(id);
        getView().showForm(formShowParameter);

    }

    @Override
    public void afterRemove(UploadEvent evt) {
        // 删除附件之后存储状态到页面缓存中
        PageCache cache = (PageCache)this.getView().getService(IPageCache.class);
        // The removal flag tells beforeEditSaveValidate that the attachment changed. The variable
        // rows are cleared because they came from the removed file.
        cache.put(TEMP_REMOVE, "1");
        // 删除附件之后,清空entryEntity数据,并隐藏entryEntity
        getModel().deleteEntryData("varmap_entryentity");
        getView().setVisible(Boolean.FALSE, "varmap_entryentity");
    }

    @Override
    public void upload(UploadEvent evt) {
        // 上传状态存入页面缓存
        PageCache cache = (PageCache)this.getView().getService(IPageCache.class);
        // The flag is stored before the name check below.
        cache.put(TEMP_UPLOAD, "1");

        // 上传附件之前首先判断附件名
        Map<String, Object> map = (Map<String, Object>) evt.getUrls()[0];
        String name = (String)map.get("name");
        if (name.contains("&") || name.contains("#")) {
            String msg = ResManager.loadKDString("附件名不允许包含特殊字符: #&", "TemplateFormPlugin_11", "hr-hlcm-formplugin");
            evt.setCancel(true);
            evt.setCancelMsg(msg);
        }
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        // The keyword mapping service reads the variables in the uploaded file's url. When the
        // check fails, the upload is cancelled and the bad words are listed in a message with
        // CALL_BACK_ERR_WORD as its callback.
        Map<String, Object> map = (Map<String, Object>) evt.getUrls()[0];
        String url = (String)map.get("url");

        // 校验附件中的变量格式,格式有误时提示并取消上传
        CheckVariableResp checkVariableResp = IHRCSKeywordMappingService.getInstance().getVariable(url);
        if (!checkVariableResp.getCheckResult()) {
            List<String> errorWords = checkVariableResp.getErrorWords();
            evt.setCancel(true);
            String preMsgModel = ResManager.loadKDString("变量值的格式如:${员工姓名}", "TemplateFormPlugin_12", "hr-hlcm-formplugin");
            String preMsgTip = ResManager.loadKDString("检测到以下字段模板变量格式错误，请修改后重新上传!", "TemplateFormPlugin_13", "hr-hlcm-formplugin");
            String errorWordList = String.join("\r\n", errorWords);
            // The message holds the format example, a blank line, the tip, and then each bad word
            // on its own line.
            String msg = preMsgModel + "\r\n\r\n" + preMsgTip + "\r\n" + errorWordList;
            getView().showMessage(msg, MessageTypes.Default,
                new ConfirmCallBackListener(CALL_BACK_ERR_WORD, this));
            return;
        }

        // This merges the cached mappings with the file's valid variables. Example: the cache
        // holds A and B and the file holds B and C. A is dropped and B is kept from the cache.
        // Only C goes to matchingVariable, and the entry is rebuilt with B and C.
        List<String> successWords = checkVariableResp.getSuccessWords();
        String cacheValue = getView().getPageCache().get(CACHE_VAR_MAP_ENTRY_ENTITY_JSON);
        List<KeyWordMappingEntryParam> keyWordMappingParams = Lists.newArrayListWithCapacity(successWords.size());
        // With no cached JSON, because no mapping column was edited on this page, every valid
        // variable is matched by the service.
        if (HRStringUtils.isNotEmpty(cacheValue)) {
            // 说明是有缓存实体数据的
            List<KeyWordMappingEntryParam> cacheKeyWordMappingParams = JSON.parseArray(cacheValue, KeyWordMappingEntryParam.class);
            // 移除缓存中不在本次变量里的值
            cacheKeyWordMappingParams.removeIf(keyWordMappingEntryParam -> !successWords.contains(keyWordMappingEntryParam.getWordField()));
            // 将保留的缓存数据加入结果集
            keyWordMappingParams.addAll(cacheKeyWordMappingParams);
            List<String> cacheWordFields = cacheKeyWordMappingParams.stream().map(KeyWordMappingEntryParam::getWordField).collect(Collectors.toList());
            // 移除已从缓存中取得的变量,剩下的再去匹配
            successWords.removeIf(cacheWordFields::contains);
        }
        List<KeyWordMappingEntryParam> matchKeyWordMappingParams = IHRCSKeywordMappingService.getInstance().matchingVariable(successWords);
        keyWordMappingParams.addAll(matchKeyWordMappingParams);
        // The helper builds varmap_entryentity from the combined list: cached rows first, then the
        // newly matched rows.
        TemplatePluginHelper.createEntryEntity(getView(), keyWordMappingParams);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only the variable-error dialog closed with Cancel clears the panel. Every listed
        // attachment is removed, so the invalid file is not kept.
        if (HRStringUtils.equals(messageBoxClosedEvent.getCallBackId(),
                CALL_BACK_ERR_WORD) && messageBoxClosedEvent.getResult() == MessageBoxResult.Cancel) {
            AttachmentPanel attachmentPanel = this.getView().getControl(ATTACHMENTPANELAP);
            List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
            attachmentData.forEach(attachmentPanel::remove);
        }
    }


    private boolean isTempChangePage() {
        // The change page is recognised by entity id, not by status, so this check holds in every
        // status of hlcm_contracttemplatech.
        return HRStringUtils.equals(this.getView().getEntityId(), "hlcm_contracttemplatech");
    }

    /**
     * @Description 新增态保存的时候
     * @param args
     */
    private void beforeSaveValidate(BeforeDoOperationEventArgs args) {
        // Add-new validation depends on signway, checked with contains on combination keys, and
        // the electronic branch wins when both keys appear. Electronic needs an attachment. When
        // the helper reports an unconfigured key map for futurevid, the method returns without
        // cancelling, which skips the keyword check. Otherwise a failed keyword check cancels.
        // Paper cancels only when an attachment exists and checkPcontemplate returns true. An
        // empty signway passes.
        IFormView view = getView();
        String signWays = this.getModel().getDataEntity().getString("signway");
        if (HRStringUtils.isNotEmpty(signWays) && signWays.contains(SignWayEnum.ELECTRONIC.getCombKey())) {
            if (this.attachmentNullValidate()) {
                LOGGER.info("==beforeSaveValidate Attachment is null==");
                this.showAttNullNotify(view);
                args.setCancel(true);
                return;
            }
            Long futureVid = this.getModel().getDataEntity().getLong("futurevid");
            boolean hasUnConfigKeyMap = TemplatePluginHelper.hasUnConfigKeyMap(futureVid);
            if (hasUnConfigKeyMap) {
                LOGGER.info("==beforeSaveValidate getKeyMap is null==");
                // This return does not cancel, so the save goes on without the keyword check.
                return;
            }
            // 校验签署关键字
            if (keyWordValidate()) {
                LOGGER.info("==beforeSaveValidate keyWordValidate warn ==");
                args.setCancel(true);
            }
        } else if (HRStringUtils.isNotEmpty(signWays) && signWays.contains(SignWayEnum.PAPER.getCombKey())) {
            if (!this.attachmentNullValidate() && TemplatePluginHelper.checkPcontemplate(view)) {
                LOGGER.info("==Psignway beforeSaveValidate checkPcontemplate warn==");
                args.setCancel(true);
            }
        }
    }

    /**
     * @Description 变更态保存的校验,注意是变更态而不是编辑态
     * @param args
     */
    private void beforeEditSaveValidate(BeforeDoOperationEventArgs args) {
        IFormView view = getView();
        // The change-permission check comes first. A revoked permission cancels and asks the user
        // to reopen the page, before any flag or data check runs.
        if (!SignListPermissionUtils.checkChangePermission("hlcm_contracttemplate")) {
            LOGGER.info("==checkChangePermission warn==");
            args.setCancel(true);
            view.showConfirm(ResManager.loadKDString("对不起，您的“合同模板”变更权限已发生变更，无法继续操作，请重新打开页面。", "TemplateFormPlugin_8", "hr-hlcm-formplugin"),
                MessageBoxOptions.None);
            return;
        }

        PageCache cache = (PageCache)this.getView().getService(IPageCache.class);
        String upload = cache.get(TEMP_UPLOAD);
        String remove = cache.get(TEMP_REMOVE);
        // 是否上传附件
        boolean tempUploadBoolean = HRStringUtils.equals("1", upload);
        // 是否删除附件
        boolean tempRemoveBoolean = HRStringUtils.equals("1", remove);
        // 附件是否重命名
        boolean isRename = TemplatePluginHelper.checkAttachmentIsRename(this.getAttachmentData(), this.getModel().getDataEntity());
        // hasUnConfigKeyMap is computed once for futurevid, the version reserved in afterBindData,
        // and is used by both signway branches below.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String signWays = dataEntity.getString("signway");
        Long futureVid = dataEntity.getLong("futurevid");
        boolean hasUnConfigKeyMap = TemplatePluginHelper.hasUnConfigKeyMap(futureVid);
        // 查询旧版本数据
        DynamicObject oldDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contracttemplate",
            "name,contracttype,region,signway,econtemplate", dataEntity.getPkValue());
        // 是否copy
        boolean isCopy = false;
        // A true result means every compared header field is unchanged. The save is then rejected
        // as having no changes only when no template is set for futurevid and nothing was
        // uploaded, removed, renamed or edited in the entry. When hasSetTemplate is true, the
        // rejection is skipped.
        if (this.dataChangedValidate(dataEntity, oldDy)) {
            boolean dataChanged = false;
            if (!TemplatePluginHelper.hasSetTemplate(futureVid)) {
                dataChanged = !tempUploadBoolean && !tempRemoveBoolean && !isRename && !isEntryDataChange();
            }
            if (dataChanged) {
                LOGGER.info("==not dataChanged==");
                this.getView().showErrorNotification(ResManager.loadKDString("当前合同模板信息无变化，保存失败。", "TemplateFormChangePlugin_0", "hr-hlcm-formplugin"));
                args.setCancel(true);
                return;
            }
        }
        // The electronic checks run in this order: an attachment exists, the signing keywords
        // appear in it, and then the key-map configuration is checked. Which key map is checked
        // depends on whether a file was uploaded and whether a template is set for futurevid.
        if (HRStringUtils.isNotEmpty(signWays) && signWays.contains(SignWayEnum.ELECTRONIC.getCombKey())) {
            if (this.attachmentNullValidate()) {
                LOGGER.info("==Esignway attachment is null==");
                this.showAttNullNotify(view);
                args.setCancel(true);
                return;
            }
            // 校验签署关键字
            if (keyWordValidate()) {
                LOGGER.info("==Esignway keyWordValidate warn==");
                args.setCancel(true);
                return;
            }
            // 上传附件了,新模板没有设置关键字
            if (tempUploadBoolean) {
                // 校验变量
                if (hasUnConfigKeyMap) {
                    LOGGER.info("==Esignway tempUploadBoolean warn==");
                    this.showSetTempNotify(view);
                    args.setCancel(true);
                    return;
                }
            } else {
                // With no upload, a template already set for futurevid means new mappings were
                // made on this version, so those mappings must be configured.
                if (TemplatePluginHelper.hasSetTemplate(futureVid)) {
                    // 新拷贝的数据
                    if (hasUnConfigKeyMap) {
                        LOGGER.info("==Esignway oldKeyMap warn==");
                        this.showSetTempNotify(view);
                        args.setCancel(true);
                        return;
                    }
                } else {
                    // 获取旧关键字, 解决关键字相同的问题,
                    boolean oldKeyMap = TemplatePluginHelper.hasUnConfigKeyMap(dataEntity.getLong("vid"));
                    if (oldKeyMap) {
                        LOGGER.info("==Esignway oldKeyMap warn==");
                        this.showSetTempNotify(view);
                        args.setCancel(true);
                        return;
                    }
                    isCopy = true;
                }
            }
        } else if (HRStringUtils.isNotEmpty(signWays) && signWays.contains(SignWayEnum.PAPER.getCombKey())) {
            // The paper checks apply only when an attachment exists. Without an upload, a
            // configured old key map sets copy, and an unconfigured one cancels if
            // checkPcontemplate returns true. With an upload, the save cancels only when the new
            // key map is unconfigured and checkPcontemplate returns true.
            if (!this.attachmentNullValidate()) {
                if (!tempUploadBoolean) {
                    // 变更态解决关键字Warning
                    boolean oldKeyMap = TemplatePluginHelper.hasUnConfigKeyMap(dataEntity.getLong("vid"));
                    if (!oldKeyMap) {
                        isCopy = true;
                    } else if (TemplatePluginHelper.checkPcontemplate(view)) {
                        LOGGER.info("==Psignway checkPcontemplate warn==");
                        args.setCancel(true);
                        return;
                    }
                } else if (hasUnConfigKeyMap && TemplatePluginHelper.checkPcontemplate(view)) {
                    LOGGER.info("==Psignway attachment is not null checkPcontemplate warn==");
                    args.setCancel(true);
                    return;
                }
            }
        }

        // The copy field is written to the model before the operation continues. It stays false on
        // every path that does not set it, such as a new upload.
        this.getModel().setValue("copy", isCopy);
    }

    /**
     * @Description 附件为空
     */
    private boolean attachmentNullValidate() {
        // Returns true when the panel holds no attachments.
        return this.getAttachmentData().size() < 1;
    }

    private List<Map<String, Object>> getAttachmentData() {
        AttachmentPanel attachmentPanel = this.getView().getControl(ATTACHMENTPANELAP);
        return attachmentPanel.getAttachmentData();
    }

    /**
     * @Description 配置未完成提醒
     * @param view
     */
    private void showSetTempNotify(IFormView view) {
        view.showErrorNotification(
            ResManager.loadKDString("当前合同模板将应用于电子签署，请先配置模板字段。", "TemplateFormPlugin_5", "hr-hlcm-formplugin"));
    }

    /**
     * @Description 添加附件提醒
     * @param view
     */
    private void showAttNullNotify(IFormView view) {
        view.showErrorNotification(
            ResManager.loadKDString("当前合同模板将应用于电子签署，请先上传合同模板附件。", "TemplateFormPlugin_7", "hr-hlcm-formplugin"));
    }

    /**
     * Returns true only when all compared header fields are unchanged. Reference fields count as
     * equal only when both are non-null with the same id, so both being null counts as changed.
     * Example: same name, but region null on both sides, gives false. econtemplate is compared
     * only when signway is unchanged and electronic, and is otherwise treated as equal.
     */
    private boolean dataChangedValidate(DynamicObject dataEntity, DynamicObject oldDy) {
        // 模板名称
        boolean nameBoolean = HRStringUtils.equals(dataEntity.getString("name"), oldDy.getString("name"));
        // 合同类别
        DynamicObject contractTypeDy = dataEntity.getDynamicObject("contracttype");
        DynamicObject oldContractTypeDy = oldDy.getDynamicObject("contracttype");
        boolean contractTypeBoolean = contractTypeDy != null && oldContractTypeDy != null
            && contractTypeDy.getLong("id") == oldContractTypeDy.getLong("id");
        // 适用地区
        DynamicObject region = dataEntity.getDynamicObject("region");
        DynamicObject oldRegion = oldDy.getDynamicObject("region");
        boolean regionBoolean = region != null && oldRegion != null && region.getLong("id") == oldRegion.getLong("id");
        // 签署方式
        String signWay = dataEntity.getString("signway");
        boolean signWayBoolean = HRStringUtils.equals(signWay, oldDy.getString("signway"));
        // 电子合同模板
        boolean econTemplateBoolean = true;
        if (signWayBoolean && HRStringUtils.isNotEmpty(signWay) && signWay.contains(SignWayEnum.ELECTRONIC.getCombKey())) {
            DynamicObject econtemplate = dataEntity.getDynamicObject("econtemplate");
            DynamicObject oldEcontemplate = oldDy.getDynamicObject("econtemplate");
            econTemplateBoolean = econtemplate != null && oldEcontemplate != null
                && econtemplate.getLong("id") == oldEcontemplate.getLong("id");
        }

        return nameBoolean && contractTypeBoolean && regionBoolean && signWayBoolean && econTemplateBoolean;
    }

    /**
     * A url already stored in the page cache under tempurl is downloaded again. Otherwise the
     * bundled standardtemplate.docx is saved to the temp file cache with a timeout argument of
     * 10000, its url is cached and downloaded. A missing resource results in no download. The
     * stream is closed in finally, and close errors are only logged.
     */
    private void downloadTemplate() {
        IPageCache pageCache = this.getView().getPageCache();
        String tempurl = pageCache.get("tempurl");
        String fileName;
        if (HRStringUtils.isNotEmpty(tempurl)) {
            this.getView().download(tempurl);
        } else {
            InputStream resourceAsStream = null;
            try {
                resourceAsStream = this.getClass().getResourceAsStream("/resources/standardtemplate.docx");
                fileName = ResManager.loadKDString("电子劳动合同模板范本.docx", "TemplateFormPlugin_6", "hr-hlcm-formplugin");
                if (resourceAsStream != null) {
                    TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
                    String url = tempFileCache.saveAsUrl(fileName, resourceAsStream, 10000);
                    pageCache.put("tempurl", url);
                    this.getView().download(url);
                }
            } finally {
                try {
                    if (resourceAsStream != null) {
                        resourceAsStream.close();
                    }
                } catch (IOException e) {
                    LOGGER.error(e.getMessage(), e);
                }

            }

        }
    }


    /**
     * Returns true when the check fails, after showing a notification, and also when there is no
     * attachment. A url containing tempfile/download.do is a fresh upload and is read directly.
     * Otherwise the stored hlcm_contracttemplate attachment's first url is used. The document text
     * must contain keyword for signtype 1, keyworddouble for 2, or both for 3. Any other signtype,
     * or no econtemplate, passes.
     */
    private boolean keyWordValidate() {
        List<Map<String, Object>> attachmentData = this.getAttachmentData();
        if (attachmentData.isEmpty()) {
            return true;
        } else {
            String url = (String)attachmentData.get(0).get("url");
            boolean isTempFile = url.contains("tempfile/download.do");
            if (!isTempFile) {
                Object pkValue = this.getModel().getDataEntity().getPkValue();
                List<Map<String, Object>> list = AttachmentServiceHelper.getAttachments("hlcm_contracttemplate", pkValue, ATTACHMENTPANELAP);
                Map<String, Object> map = list.get(0);
                url = (String) map.get("url");
            }

            XWPFDocument document;
            try {
                document = HRWordUtils.getXWPFDocumentFromUrl(url, isTempFile);
            } catch (IOException e) {
                this.getView().showErrorNotification(ResManager.loadKDString("解析附件失败，请稍后再试或者联系系统管理员。", "TemplateFormPlugin_2", "hr-hlcm-formplugin"));
                LOGGER.error(e);
                return true;
            }

            StringBuffer strFormWord = HRWordUtils.getStringFormWord(document);
            // The document is closed right after its text is extracted, before any keyword
            // comparison.
            IOUtils.closeQuietly(document);
            if (strFormWord == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("解析附件失败，请稍后再试或者联系系统管理员。", "TemplateFormPlugin_2", "hr-hlcm-formplugin"));
                return true;
            } else {
                String wordData = strFormWord.toString();
                DynamicObject econtemplate = this.getModel().getDataEntity().getDynamicObject("econtemplate");
                if (econtemplate != null) {
                    String signType = econtemplate.getString("signtype");
                    String keyWordDouble = econtemplate.getString("keyworddouble");
                    String keyword = econtemplate.getString("keyword");
                    switch (signType) {
                        case "1":
                            if (!wordData.contains(keyword)) {
                                this.getView().showErrorNotification(String.format(Locale.ROOT, ResManager.loadKDString("检测到附件合同模板中未包含电子签署配置中的签署关键字：%s，请修改后重新上传。", "TemplateFormPlugin_9", "hr-hlcm-formplugin"), keyword));
                                return true;
                            }
                            break;
                        case "2":
                            if (!wordData.contains(keyWordDouble)) {
                                this.getView().showErrorNotification(String.format(Locale.ROOT, ResManager.loadKDString("检测到附件合同模板中未包含电子签署配置中的签署关键字：%s，请修改后重新上传。", "TemplateFormPlugin_9", "hr-hlcm-formplugin"), keyWordDouble));
                                return true;
                            }
                            break;
                        case "3":
                            if (!wordData.contains(keyword) || !wordData.contains(keyWordDouble)) {
                                this.getView().showErrorNotification(String.format(Locale.ROOT, ResManager.loadKDString("检测到附件合同模板中未包含电子签署配置中的签署关键字：%1$s、%2$s，请修改后重新上传。", "TemplateFormPlugin_10", "hr-hlcm-formplugin"), keyword, keyWordDouble));
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                }

                return false;
            }
        }
    }

    /**
     * 判断变量分录是否数据发生变更
     */
    private boolean isEntryDataChange() {
        // Compares the stored mapping for this id and vid with the current entry, both turned into
        // JSON strings. Any difference in values or row order counts as a change.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long id = dataEntity.getLong("id");
        long vid = dataEntity.getLong("vid");
        // 获取模板变量数据库中原始数据
        List<KeyWordMappingEntryParam> initEntryParam = IHRCSKeywordMappingService.getInstance().getKeyWordMapping(id, vid);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("varmap_entryentity");
        List<KeyWordMappingEntryParam> keyWordMappingEntryParams = TemplateUtils.entryEntity2KeyWordMappingEntryParams(entryEntity);
        // 以json字符串比较原始数据与当前分录数据
        return !HRStringUtils.equals(JSON.toJSONString(initEntryParam), JSON.toJSONString(keyWordMappingEntryParams));
    }


}
