// Stand-in for the Kingdee Cosmic class kd.bos.mvc.form.FormView: a form's view held in memory. It records what the
// plug-ins do to it (control states, notifications, message boxes, forms shown, urls, operations, returned data,
// close) in plain getters for the host runner to print, and runs its operations through its plug-ins' events.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageTypes;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.cache.PageCache;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.host.Store;

public class FormView implements IFormView {

    /** Open views by page id. */
    private static final Map<String, IFormView> VIEWS = new LinkedHashMap<>();
    private static int pages;

    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final PageCache pageCache = new PageCache();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> controlStates = new LinkedHashMap<>();
    private final List<Map<String, Object>> notifications = new ArrayList<>();
    private final List<Map<String, Object>> messageBoxes = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<Map<String, Object>> urls = new ArrayList<>();
    private final List<Map<String, Object>> operations = new ArrayList<>();
    private IFormView parentView;
    private Object returnData;
    private boolean closed;

    public FormView(FormShowParameter formShowParameter, IDataModel model) {
        this.formShowParameter = formShowParameter;
        this.model = model;
        if (formShowParameter.getPageId() == null) {
            formShowParameter.setPageId("page" + (++pages));
        }
        VIEWS.put(formShowParameter.getPageId(), this);
    }

    /** Binds a plug-in to this view (and to its model's value changes). */
    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
        if (model instanceof BillModel) {
            ((BillModel) model).addDataModelChangeListener(plugin);
        }
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
        formShowParameter.setParentPageId(parentView == null ? null : parentView.getPageId());
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public String getEntityId() {
        return model == null ? getFormId() : model.getDataEntityType().getName();
    }

    @Override
    public String getFormId() {
        return formShowParameter.getFormId();
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void cacheFormShowParameter() {
        // the parameter is kept in memory already
    }

    @Override
    public void setStatus(OperationStatus status) {
        formShowParameter.setStatus(status);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public <T> T getService(Class<T> type) {
        if (type.isInstance(pageCache)) {
            return type.cast(pageCache);
        }
        if (type.isInstance(model)) {
            return type.cast(model);
        }
        return type.isInstance(this) ? type.cast(this) : null;
    }

    @Override
    public IFormView getParentView() {
        return parentView != null ? parentView : VIEWS.get(formShowParameter.getParentPageId());
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    /**
     * A control of the type the run file's metadata gives: the form's "controls" {key: type}, else the type of the
     * field (of the bill or of one of its entries); null, as on the platform, when the form has no such control.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        String type = control == null ? controlType(key) : null;
        if (type != null) {
            control = newControl(type);
            control.setView(this, key);
            controls.put(key, control);
        }
        return (T) control;
    }

    private String controlType(String key) {
        Object type = map(Store.meta(getFormId()).get("controls")).get(key);
        Map<?, ?> props = map(Store.meta(getEntityId()).get("props"));
        if (type == null) {
            type = map(props.get(key)).get("type");
        }
        for (Object entry : props.keySet()) {
            if (type == null && "entry".equals(map(props.get(entry)).get("type"))) {
                type = map(map(Store.meta(String.valueOf(entry)).get("props")).get(key)).get("type");
            }
        }
        return type == null ? null : String.valueOf(type);
    }

    private static Map<?, ?> map(Object value) {
        return value instanceof Map ? (Map<?, ?>) value : new LinkedHashMap<>();
    }

    private static Control newControl(String type) {
        switch (type) {
            case "button":
                return new Button();
            case "label":
                return new Label();
            case "image":
                return new Image();
            case "vector":
                return new Vector();
            case "toolbar":
                return new Toolbar();
            case "attachmentpanel":
                return new AttachmentPanel();
            case "container":
                return new Container();
            case "basedata":
                return new BasedataEdit();
            case "combo":
                return new ComboEdit();
            case "date":
                return new DateEdit();
            case "decimal":
                return new DecimalEdit();
            default:
                return new FieldEdit();
        }
    }

    /** The recorded state of one control key (visible, enable, mustInput, text, metadata, ...). */
    public Map<String, Object> controlState(String key) {
        return controlStates.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    public Map<String, Map<String, Object>> getControlStates() {
        return controlStates;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            controlState(key).put("visible", visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            controlState(key).put("enable", enable);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        ((Map<String, Object>) controlState(key).computeIfAbsent("metadata", k -> new LinkedHashMap<>())).putAll(metadata);
    }

    @Override
    public void updateView() {
        // nothing is drawn
    }

    @Override
    public void updateView(String key) {
        // nothing is drawn
    }

    private void record(List<Map<String, Object>> list, Object... pairs) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            record.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        list.add(record);
    }

    @Override
    public void showErrorNotification(String message) {
        record(notifications, "type", "error", "message", message);
    }

    @Override
    public void showTipNotification(String message) {
        record(notifications, "type", "tip", "message", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        record(notifications, "type", "success", "message", message);
    }

    public List<Map<String, Object>> getNotifications() {
        return notifications;
    }

    @Override
    public void showMessage(String message, MessageTypes type, ConfirmCallBackListener listener) {
        record(messageBoxes, "message", message, "type", String.valueOf(type), "options", String.valueOf(MessageBoxOptions.OK),
                "callBackId", listener == null ? null : listener.getCallBackId());
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        showConfirm(message, options, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        record(messageBoxes, "message", message, "type", "confirm", "options", String.valueOf(options),
                "callBackId", listener == null ? null : listener.getCallBackId());
    }

    public List<Map<String, Object>> getMessageBoxes() {
        return messageBoxes;
    }

    /**
     * Only the parameter is recorded: no child view is built and none of its plug-ins run, whereas
     * the platform opens the form on the client.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getParentPageId() == null) {
            parameter.setParentPageId(getPageId());
        }
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public void openUrl(String url) {
        record(urls, "kind", "open", "url", url);
    }

    @Override
    public void download(String url) {
        record(urls, "kind", "download", "url", url);
    }

    public List<Map<String, Object>> getUrls() {
        return urls;
    }

    /** Runs an operation as the form engine does: beforeDoOperation (may cancel), the operation, afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey, getEntityId());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.beforeDoOperation(before);
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("operateKey", operateKey);
        operations.add(record);
        if (before.isCancel()) {
            record.put("cancelled", true);
            return null;
        }
        OperationResult result = doOperation(operateKey);
        record.put("success", result.isSuccess());
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.afterDoOperation(after);
        }
        return result;
    }

    /** The form's own operations; any other goes to the operation service. */
    protected OperationResult doOperation(String operateKey) {
        switch (operateKey) {
            case "refresh":
                refresh();
                break;
            // The platform's newentry and deleteentry act on the entry named in the operation's
            // settings; here both always use entryentity.
            case "newentry":
                model.createNewEntryRow("entryentity");
                break;
            case "deleteentry":
                model.deleteEntryRow("entryentity", model.getEntryCurrentRowIndex("entryentity"));
                break;
            case "close":
                close();
                break;
            default:
                if (!operateKey.startsWith("donothing")) {
                    return executeOperate(operateKey);
                }
        }
        return new OperationResult();
    }

    /**
     * Reloading from the store raises no beforeBindData or afterBindData here, while the
     * platform's refresh binds the data again and fires them.
     */
    protected void refresh() {
        DynamicObject data = model == null ? null : model.getDataEntity();
        if (data != null && data.getPkValue() != null && model instanceof BillModel) {
            ((BillModel) model).load(data.getPkValue());
        }
    }

    protected OperationResult executeOperate(String operateKey) {
        Object pk = model == null ? null : model.getDataEntity().getPkValue();
        return OperationServiceHelper.executeOperate(operateKey, getEntityId(),
                pk == null ? new Object[0] : new Object[]{pk}, null);
    }

    public List<Map<String, Object>> getOperations() {
        return operations;
    }

    /**
     * The data only stays on this view; on the platform it reaches the parent's closedCallBack
     * when this form closes, and close here never calls that.
     */
    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void sendFormAction(IFormView view) {
        // actions reach no client
    }

    /** Closes the form unless a plug-in cancels it in beforeClosed. */
    @Override
    public void close() {
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.beforeClosed(event);
        }
        closed = !event.isCancel();
    }

    public boolean isClosed() {
        return closed;
    }
}
