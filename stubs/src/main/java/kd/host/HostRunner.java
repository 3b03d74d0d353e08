// Part of the stand-in host (not a platform class): the host runner. It plays the platform's part and no more: it
// reads a run file (JSON), puts its rows in the store, runs its SQL, sets the current user, makes the one call the
// run file names, the way the platform would, and prints as JSON what came back and what changed.
package kd.host;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.cache.CacheFactory;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;
import kd.hr.hbp.business.init.InitInParam;
import kd.hr.hbp.business.service.message.HRMessageConsumer;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.bos.workflow.engine.rule.ext.IExtExpressionParse;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

public final class HostRunner {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private HostRunner() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: HostRunner <run file .json>");
            System.exit(2);
        }
        String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        System.out.println(JSON.toJSONString(run(text), SerializerFeature.PrettyFormat,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue));
    }

    /** Runs a run file's text and gives what is printed: the call's result, and the state the run left. */
    public static Map<String, Object> run(String runFile) {
        JSONObject run = JSON.parseObject(runFile, Feature.OrderedField);
        Store.clear();
        setUser(run.getJSONObject("user"));
        JSONObject aliases = run.getJSONObject("aliases");
        if (aliases != null) {
            aliases.forEach((entity, table) -> Store.alias(entity, String.valueOf(table)));
        }
        JSONObject meta = run.getJSONObject("meta");
        if (meta != null) {
            meta.forEach((entity, value) -> Store.meta(entity, (JSONObject) value));
        }
        loadRows(run.getJSONObject("rows"));
        loadFiles(run.getJSONObject("files"));
        JSONArray sql = run.getJSONArray("sql");
        DB.execute(DBRoute.of("hr"), "drop all objects", null);
        if (sql != null) {
            for (Object statement : sql) {
                DB.execute(DBRoute.of("hr"), String.valueOf(statement), null);
            }
        }
        Store.resetChanges();
        JSONObject call = run.getJSONObject("call");
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            out.putAll(call(call));
        } catch (Throwable e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            out.put("thrown", cause.getClass().getName() + ": " + cause.getMessage());
        }
        JSONArray after = run.getJSONArray("after");
        if (after != null) {
            List<Object> results = new ArrayList<>();
            for (Object statement : after) {
                results.add(query(String.valueOf(statement)));
            }
            out.put("after", results);
        }
        Map<String, Object> written = writtenFiles();
        if (!written.isEmpty()) {
            out.put("files", written);
        }
        out.put("calls", plain(Store.calls(), 0));
        out.put("changed", plain(Store.changedRows(), 0));
        out.put("deleted", Store.deletedIds());
        return out;
    }

    /** The run file's "files": {path: [paragraph, ...]}, each a .docx of those paragraphs in the attachment file service. */
    private static void loadFiles(JSONObject files) {
        FileService service = FileServiceFactory.getAttachmentFileService();
        service.takeUploaded(true);
        if (files != null) {
            files.forEach((path, lines) -> service.upload(new FileItem(path.substring(path.lastIndexOf('/') + 1), path,
                    new java.io.ByteArrayInputStream(docx((JSONArray) lines)))));
        }
        service.takeUploaded(false);
    }

    /** A .docx of the given paragraphs. */
    private static byte[] docx(JSONArray lines) {
        try (XWPFDocument document = new XWPFDocument();
             java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream()) {
            for (Object line : lines) {
                document.createParagraph().createRun().setText(String.valueOf(line));
            }
            document.write(bytes);
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The files the call wrote to the file service: a .docx as its paragraphs, another file as its size. */
    private static Map<String, Object> writtenFiles() {
        FileService service = FileServiceFactory.getAttachmentFileService();
        Map<String, Object> written = new LinkedHashMap<>();
        for (String path : service.takeUploaded(false)) {
            try (XWPFDocument document = new XWPFDocument(service.getInputStream(path))) {
                List<String> lines = new ArrayList<>();
                document.getParagraphs().forEach(paragraph -> lines.add(paragraph.getText()));
                written.put(path, lines);
            } catch (Exception e) {
                written.put(path, service.getFileSize(path) + " bytes");
            }
        }
        return written;
    }

    /** The rows an SQL query gives after the call, to show what the call's SQL wrote. */
    private static List<Map<String, Object>> query(String sql) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(DB.URL);
             ResultSet result = connection.createStatement().executeQuery(sql)) {
            while (result.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    row.put(result.getMetaData().getColumnLabel(i).toLowerCase(java.util.Locale.ROOT), result.getObject(i));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
        return rows;
    }

    private static void setUser(JSONObject user) {
        RequestContext context = new RequestContext();
        if (user != null) {
            context.setUserId(user.getString("id"));
            context.setUserName(user.getString("name"));
            context.setOrgId(user.getLongValue("org"));
        }
        RequestContext.set(context);
    }

    /** Rows are saved twice so references to rows given later in the file become links too. */
    private static void loadRows(JSONObject rows) {
        if (rows == null) {
            return;
        }
        List<DynamicObject> all = new ArrayList<>();
        rows.forEach((entity, list) -> {
            for (Object row : (JSONArray) list) {
                all.add(toObject(entity, (JSONObject) row));
            }
        });
        all.forEach(Store::save);
        all.forEach(Store::save);
    }

    private static Map<String, Object> call(JSONObject call) throws Exception {
        String kind = call.getString("kind");
        Class<?> type = Class.forName(call.getString("class"));
        Map<String, Object> out = new LinkedHashMap<>();
        switch (kind) {
            case "task":
                Map<String, Object> params = call.getJSONObject("params") == null ? new LinkedHashMap<>()
                        : new LinkedHashMap<>(call.getJSONObject("params"));
                ((AbstractTask) type.newInstance()).execute(RequestContext.get(), params);
                out.put("returned", null);
                break;
            case "service":
                out.put("returned", plain(service(type, call.getString("method"), call.getJSONArray("args")), 0));
                break;
            case "validator":
                out.put("errors", plain(validate(type, call), 0));
                break;
            case "mq":
                HRMessageConsumer consumer = (HRMessageConsumer) type.newInstance();
                String messageId = call.getString("messageId");
                List<String> acked = new ArrayList<>();
                consumer.onMessage(call.get("message"), messageId, false, acked::add);
                out.put("acked", acked);
                break;
            case "parse":
                Object param = convert(call.get("param"), Object.class);
                // The workflow engine hands the parser the execution it is evaluating in, but here
                // the execution argument is always null, so only `param` reaches the parser.
                out.put("returned", plain(((IExtExpressionParse) type.newInstance()).parseExpression(null, param), 0));
                break;
            case "upgrade":
                out.put("returned", plain(invoke(type.newInstance(), type, "afterExecuteSqlWithResult",
                        call.getJSONArray("args")), 0));
                break;
            case "init":
                out.putAll(init(type, call));
                break;
            case "form":
            case "mobile":
            case "list":
                out.putAll(form(kind, (AbstractFormPlugin) type.newInstance(), call));
                break;
            case "import":
                out.putAll(importRows((AbstractFormPlugin) type.newInstance(), call));
                break;
            default:
                throw new IllegalArgumentException("unknown kind: " + kind);
        }
        return out;
    }

    /** A micro-service of this app is called as another app calls it, through the dispatcher; any other class directly. */
    private static Object service(Class<?> type, String methodName, JSONArray args) throws Exception {
        Method method = find(type, methodName, args == null ? 0 : args.size());
        Object[] values = arguments(method, args);
        if (type.getName().startsWith("kd.hr.hlcm.mservice.")) {
            return HRMServiceHelper.invokeHRService("hlcm", type.getSimpleName(), methodName, values);
        }
        Object target = Modifier.isStatic(method.getModifiers()) ? null : instance(type);
        return method.invoke(target, values);
    }

    private static Object invoke(Object target, Class<?> type, String methodName, JSONArray args) throws Exception {
        Method method = find(type, methodName, args == null ? 0 : args.size());
        method.setAccessible(true);
        return method.invoke(target, arguments(method, args));
    }

    private static Object instance(Class<?> type) throws Exception {
        try {
            return type.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            return type.newInstance();
        }
    }

    private static Method find(Class<?> type, String name, int count) throws NoSuchMethodException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == count && !method.isBridge()) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + count + " arguments");
    }

    private static Object[] arguments(Method method, JSONArray args) {
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = convert(args.get(i), types[i]);
        }
        return values;
    }

    private static List<Map<String, Object>> validate(Class<?> type, JSONObject call) throws Exception {
        AbstractValidator validator = (AbstractValidator) type.newInstance();
        String entity = call.getString("entity");
        JSONArray bills = call.getJSONArray("bills");
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[bills.size()];
        for (int i = 0; i < bills.size(); i++) {
            Object bill = bills.get(i);
            DynamicObject dataEntity = bill instanceof JSONObject ? toObject(entity, (JSONObject) bill)
                    : Store.get(entity, bill);
            dataEntities[i] = new ExtendedDataEntity(dataEntity, i);
        }
        validator.setEntityKey(entity);
        validator.setDataEntities(dataEntities);
        validator.validate();
        return validator.getMessages();
    }

    private static Map<String, Object> init(Class<?> type, JSONObject call) throws Exception {
        AbstractInitDomainDataService service = (AbstractInitDomainDataService) type.newInstance();
        String entity = call.getString("entity");
        Map<Long, DynamicObject> data = new LinkedHashMap<>();
        call.getJSONObject("rows").forEach((mid, row) -> data.put(Long.valueOf(mid), toObject(entity, (JSONObject) row)));
        service.setInitInParam(new InitInParam(entity, call.getLongValue("taskId"), data));
        // the init framework's check step calls validate(); its save step calls save() alone, which validates itself
        if ("validate".equals(call.getString("step"))) {
            service.validate();
        } else {
            service.save();
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errors", plain(service.getInitOutParam().getErrors(), 0));
        out.put("successes", plain(service.getInitOutParam().getSuccesses(), 0));
        return out;
    }

    /**
     * Opens a form as the form engine does (registerListener, preOpenForm, afterCreateNewData for a new bill,
     * beforeBindData, afterBindData), then runs the steps: {"set": field, "value": v, "row": n}, {"click": key},
     * {"itemClick": key, "operation": key}, {"operation": key}, {"answer": callbackId, "result": "Yes"},
     * {"closed": actionId, "data": ...}, {"hyperlink": true, "row": n} (a list's selected row), {"package": field} (the list's cells of its selected rows), {"f7": field, "row": n},
     * {"select": [ids]} (a list's new selection), {"upload": panel, "name": ..., "text": [...]},
     * {"remove": panel, "name": ...} (the panel drops that file; its listeners hear afterRemove), {"child": {"class": ..., "steps": [...]}}
     * (the form shown last), {"close": true}. A "parent" ({"form", "billForm"}) opens first as the form's parent view.
     */
    private static Map<String, Object> form(String kind, AbstractFormPlugin plugin, JSONObject call) throws Exception {
        return steps(open(kind, plugin, call), plugin, call);
    }

    /** The run file's steps on an open form, with the events around them; then what its view recorded. */
    private static Map<String, Object> steps(FormView view, AbstractFormPlugin plugin, JSONObject call) throws Exception {
        Object source = view;
        List<Object> children = new ArrayList<>();
        Map<String, Object> packaged = new LinkedHashMap<>();
        List<Object> f7s = new ArrayList<>();
        for (Object one : call.getJSONArray("steps") == null ? new JSONArray() : call.getJSONArray("steps")) {
            JSONObject step = (JSONObject) one;
            try {
                if (step.containsKey("set")) {
                    // a date text ("yyyy-MM-dd") is set as a date, as in a row
                    Object value = step.get("value") instanceof String ? value(null, null, step.get("value"))
                            : convert(step.get("value"), Object.class);
                    if (step.containsKey("row")) {
                        view.getModel().setValue(step.getString("set"), value, step.getIntValue("row"));
                    } else {
                        view.getModel().setValue(step.getString("set"), value);
                    }
                } else if (step.containsKey("click")) {
                    Control control = view.getControl(step.getString("click"));
                    if (control == null) {
                        control = new Control();
                        control.setView(view, step.getString("click"));
                    }
                    plugin.click(new EventObject(control));
                } else if (step.containsKey("itemClick")) {
                    plugin.itemClick(new ItemClickEvent(source, step.getString("itemClick")));
                    if (step.containsKey("operation")) {
                        view.invokeOperation(step.getString("operation"));
                    }
                } else if (step.containsKey("operation")) {
                    view.invokeOperation(step.getString("operation"));
                } else if (step.containsKey("answer")) {
                    plugin.confirmCallBack(new MessageBoxClosedEvent(source, step.getString("answer"),
                            MessageBoxResult.valueOf(step.getString("result"))));
                } else if (step.containsKey("closed")) {
                    plugin.closedCallBack(new ClosedCallBackEvent(source, step.getString("closed"),
                            convert(step.get("data"), Object.class)));
                } else if (step.containsKey("hyperlink")) {
                    ListSelectedRow row = ((IListView) view).getSelectedRows().get(step.getIntValue("row"));
                    ((HRDataBaseList) plugin).billListHyperLinkClick(
                            new HyperLinkClickArgs(new BillListHyperLinkClickEvent(source, row)));
                } else if (step.containsKey("package")) {
                    List<Object> values = new ArrayList<>();
                    String field = step.getString("package");
                    for (ListSelectedRow row : ((IListView) view).getSelectedRows()) {
                        PackageDataEvent event = new PackageDataEvent(new AbstractColumnDesc(field) { },
                                Store.get(((IListView) view).getBillFormId(), row.getPrimaryKeyValue()), null);
                        ((HRDataBaseList) plugin).packageData(event);
                        values.add(plain(event.getFormatValue(), 1));
                    }
                    packaged.put(field, values);
                } else if (step.containsKey("upload")) {
                    upload(view, step);
                } else if (step.containsKey("remove")) {
                    AttachmentPanel panel = view.getControl(step.getString("remove"));
                    for (Map<String, Object> file : panel.getAttachmentData()) {
                        if (step.getString("name").equals(file.get("name"))) {
                            panel.remove(file);
                            UploadEvent event = new UploadEvent(panel, new Object[]{file});
                            panel.getUploadListeners().forEach(listener -> listener.afterRemove(event));
                        }
                    }
                } else if (step.containsKey("select")) {
                    ((IListView) view).getSelectedRows().clear();
                    for (Object pk : step.getJSONArray("select")) {
                        ((IListView) view).getSelectedRows().add(new ListSelectedRow(pk instanceof Integer ? Long.valueOf((Integer) pk) : pk));
                    }
                } else if (step.containsKey("child")) {
                    children.add(child(view, plugin, step.getJSONObject("child")));
                } else if (step.containsKey("f7")) {
                    f7s.add(f7(view, step.getString("f7"), step.containsKey("row") ? step.getIntValue("row") : -1));
                } else if (step.containsKey("close")) {
                    view.close();
                }
            } catch (KDException e) {
                // the form engine shows what a plug-in throws to the user and goes on with the next request
                view.showErrorNotification(e.getMessage());
            }
        }
        Map<String, Object> out = viewState(view);
        if (!children.isEmpty()) {
            out.put("children", children);
        }
        if (!packaged.isEmpty()) {
            out.put("packaged", packaged);
        }
        if (!f7s.isEmpty()) {
            out.put("f7", f7s);
        }
        return out;
    }

    /**
     * {"f7": field, "row": n}: the user opens a base-data field's F7 list (on row n of the entry "entryentity"): its BeforeF7Select listeners
     * run on the list's show parameter; gives the filters they set, whether they cancelled, and the ids of the rows of the
     * field's base data (metadata "entity") the filters let through.
     */
    private static Map<String, Object> f7(FormView view, String field, int row) {
        String entity = view.getEntityId();
        Map<?, ?> meta = (Map<?, ?>) ((Map<?, ?>) Store.meta(entity).getOrDefault("props", new LinkedHashMap<>())).get(field);
        if (row >= 0) {
            ((BillModel) view.getModel()).setEntryCurrentRowIndex("entryentity", row);
            entity = "entryentity";
            meta = (Map<?, ?>) ((Map<?, ?>) Store.meta(entity).getOrDefault("props", new LinkedHashMap<>())).get(field);
        }
        String baseData = meta == null || meta.get("entity") == null ? null : String.valueOf(meta.get("entity"));
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(baseData);
        BasedataEdit control = view.getControl(field);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(control == null ? view : control,
                new DynamicObjectType(entity).getProperty(field), parameter);
        for (BeforeF7SelectListener listener : control == null ? new ArrayList<BeforeF7SelectListener>()
                : control.getBeforeF7SelectListeners()) {
            listener.beforeF7Select(event);
        }
        List<QFilter> filters = parameter.getListFilterParameter().getQFilters();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("field", field);
        out.put("cancelled", event.isCancel());
        out.put("filters", filters.stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()));
        out.put("customParams", plain(parameter.getCustomParams(), 1));
        if (baseData != null && !event.isCancel()) {
            out.put("rows", Store.query(baseData, filters.toArray(new QFilter[0])).stream()
                    .map(DynamicObject::getPkValue).collect(java.util.stream.Collectors.toList()));
        }
        return out;
    }

    private static FormView open(String kind, AbstractFormPlugin plugin, JSONObject call) {
        String formId = call.getString("form");
        FormShowParameter parameter;
        FormView view;
        if ("list".equals(kind)) {
            ListShowParameter listParameter = new ListShowParameter();
            listParameter.setFormId(formId);
            listParameter.setBillFormId(call.getString("billForm"));
            parameter = listParameter;
        } else {
            BillShowParameter billParameter = new BillShowParameter();
            billParameter.setFormId(formId);
            billParameter.setPkId(call.get("bill"));
            parameter = billParameter;
        }
        parameter.setStatus(OperationStatus.valueOf(call.getString("status") == null ? "ADDNEW" : call.getString("status")));
        JSONObject params = call.getJSONObject("params");
        if (params != null) {
            params.forEach((key, value) -> parameter.setCustomParam(key, longs(convert(value, Object.class))));
        }
        if ("list".equals(kind)) {
            view = new ListView((ListShowParameter) parameter);
            JSONArray selected = call.getJSONArray("selected");
            for (Object pk : selected == null ? new JSONArray() : selected) {
                ((ListView) view).getSelectedRows().add(new ListSelectedRow(pk instanceof Integer ? Long.valueOf((Integer) pk) : pk));
            }
        } else {
            view = new BillView(parameter);
        }
        Object parent = call.get("parent");
        if (parent != null) {
            view.setParentView(parent instanceof FormView ? (FormView) parent : open(((JSONObject) parent).containsKey("billForm")
                    ? "list" : "form", new AbstractFormPlugin() { }, (JSONObject) parent));
        }
        view.addPlugin(plugin);
        plugin.registerListener(new EventObject(view));
        plugin.preOpenForm(new PreOpenFormEventArgs(parameter));
        if (!"list".equals(kind) && call.get("bill") == null) {
            defaults(view);
            plugin.afterCreateNewData(new EventObject(view));
        }
        plugin.beforeBindData(new EventObject(view));
        plugin.afterBindData(new EventObject(view));
        return view;
    }

    /**
     * A file the user uploads to an attachment panel: a .docx of the step's paragraphs ("text") put in the temporary
     * file cache; the panel's listeners hear upload (which may refuse it, its message shown as a tip), the panel
     * takes the file, then they hear afterUpload.
     */
    private static void upload(FormView view, JSONObject step) throws java.io.IOException {
        AttachmentPanel panel = view.getControl(step.getString("upload"));
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("uid", AttachmentServiceHelper.generateUid());
        file.put("name", step.getString("name"));
        file.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(step.getString("name"),
                new java.io.ByteArrayInputStream(docx(step.getJSONArray("text"))), 7200));
        UploadEvent event = new UploadEvent(panel, new Object[]{file});
        panel.getUploadListeners().forEach(listener -> listener.upload(event));
        if (event.isCancel()) {
            view.showTipNotification(event.getCancelMsg());
            return;
        }
        List<Map<String, Object>> files = panel.getAttachmentData();
        files.add(file);
        panel.bindData(files);
        UploadEvent after = new UploadEvent(panel, new Object[]{file});
        panel.getUploadListeners().forEach(listener -> listener.afterUpload(after));
    }

    /**
     * The form the view showed last, opened as the platform opens it (its show parameter, this view its parent) with
     * the step's plug-in and steps; once it is closed, the parent's plug-in hears closedCallBack with the action id of
     * the form's close call-back and the data it returned.
     */
    private static Map<String, Object> child(FormView parent, AbstractFormPlugin parentPlugin, JSONObject step) throws Exception {
        FormShowParameter shown = parent.getShownForms().get(parent.getShownForms().size() - 1);
        JSONObject call = new JSONObject(new LinkedHashMap<>(step));
        call.put("form", shown.getFormId());
        call.put("status", shown.getStatus().name());
        call.put("params", new JSONObject(shown.getCustomParams()));
        call.put("bill", shown instanceof BillShowParameter ? ((BillShowParameter) shown).getPkId() : null);
        call.put("parent", parent);
        AbstractFormPlugin plugin = (AbstractFormPlugin) instance(Class.forName(step.getString("class")));
        FormView view = open("form", plugin, call);
        Map<String, Object> out = steps(view, plugin, call);
        if (view.isClosed() && shown.getCloseCallBack() != null) {
            parentPlugin.closedCallBack(new ClosedCallBackEvent(parent, shown.getCloseCallBack().getActionId(),
                    view.getReturnData()));
        }
        return out;
    }

    /** Whole numbers in a form's params are Long, as platform ids are (in arrays too). */
    private static Object longs(Object value) {
        if (value instanceof JSONArray) {
            JSONArray array = new JSONArray();
            ((JSONArray) value).forEach(one -> array.add(longs(one)));
            return array;
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    /** A new bill's fields get the default values the metadata gives ("default"), as the engine's createNewData does. */
    private static void defaults(FormView view) {
        Object props = Store.meta(view.getEntityId()).get("props");
        if (props instanceof Map) {
            ((Map<?, ?>) props).forEach((key, meta) -> {
                if (meta instanceof Map && ((Map<?, ?>) meta).containsKey("default")) {
                    view.getModel().getDataEntity().set(String.valueOf(key), value(null, null, ((Map<?, ?>) meta).get("default")));
                }
            });
        }
    }

    /**
     * The import: initImportData on all rows, then each row put into the model (with the "override" and "overridenew"
     * import types, onto the stored row of the same number), afterImportData, and saved unless cancelled.
     */
    private static Map<String, Object> importRows(AbstractFormPlugin plugin, JSONObject call) {
        String entity = call.getString("form");
        FormView view = open("form", plugin, call);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object row : call.getJSONArray("rows")) {
            rows.add((JSONObject) row);
        }
        InitImportDataEventArgs init = new InitImportDataEventArgs(view.getModel(), rows, call.getJSONObject("option"));
        plugin.initImportData(init);
        List<Object> cancelled = new ArrayList<>(init.getCancelMessages());
        for (int i = 0; i < rows.size(); i++) {
            int index = i;
            if (init.getCancelMessages().stream().anyMatch(m -> Integer.valueOf(index).equals(m.get("index")))) {
                continue;
            }
            // a new bill of the import's form with the form's defaults, then the row's fields
            DynamicObject data = new DynamicObject(view.getModel().getDataEntity().getDataEntityType());
            ((BillModel) view.getModel()).setDataEntity(data);
            defaults(view);
            toObject(entity, (JSONObject) rows.get(i)).values().forEach(data::set);
            rows.get(i).forEach((field, value) -> {
                DynamicObject ref = importReference(entity, field, value);
                if (ref != null) {
                    data.set(field, ref);
                }
            });
            String type = call.getJSONObject("option") == null ? null : call.getJSONObject("option").getString("importtype");
            List<DynamicObject> same = ("override".equals(type) || "overridenew".equals(type)) && data.get("number") != null
                    ? Store.query(entity, new kd.bos.orm.query.QFilter("number", "=", data.get("number"))) : new ArrayList<>();
            if (!same.isEmpty()) {
                // an override import updates the row of the same number with the fields the file gives
                data.values().forEach(same.get(0)::set);
            }
            ((BillModel) view.getModel()).setDataEntity(same.isEmpty() ? data : same.get(0));
            ImportDataEventArgs event = new ImportDataEventArgs(view.getModel(), rows.get(i));
            plugin.afterImportData(event);
            if (event.isCancel()) {
                cancelled.add(event.getCancelMessages());
            } else {
                Store.save(view.getModel().getDataEntity());
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("cancelled", plain(cancelled, 0));
        return out;
    }

    /** An import row's basedata field ({"number": ..} or {"name": ..}) as the stored row it names, when the metadata gives its entity. */
    private static DynamicObject importReference(String entity, String field, Object value) {
        Object props = Store.meta(entity).get("props");
        Object meta = props instanceof Map ? ((Map<?, ?>) props).get(field) : null;
        if (!(meta instanceof Map) || !(value instanceof JSONObject) || ((Map<?, ?>) meta).get("entity") == null) {
            return null;
        }
        String key = ((JSONObject) value).containsKey("number") ? "number" : "name";
        List<DynamicObject> found = Store.query(String.valueOf(((Map<?, ?>) meta).get("entity")),
                new kd.bos.orm.query.QFilter(key, "=", ((JSONObject) value).get(key)));
        return found.isEmpty() ? null : found.get(0);
    }

    /** What a form's view recorded. */
    private static Map<String, Object> viewState(FormView view) {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("status", String.valueOf(view.getFormShowParameter().getStatus()));
        state.put("data", plain(view.getModel().getDataEntity(), 0));
        state.put("controls", plain(view.getControlStates(), 0));
        state.put("notifications", plain(view.getNotifications(), 0));
        state.put("messageBoxes", plain(view.getMessageBoxes(), 0));
        List<Object> shown = new ArrayList<>();
        for (FormShowParameter parameter : view.getShownForms()) {
            Map<String, Object> form = new LinkedHashMap<>();
            form.put("formId", parameter.getFormId());
            form.put("caption", parameter.getCaption());
            form.put("pkId", parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null);
            form.put("customParams", plain(parameter.getCustomParams(), 1));
            shown.add(form);
        }
        state.put("shownForms", shown);
        state.put("urls", plain(view.getUrls(), 0));
        state.put("operations", plain(view.getOperations(), 0));
        state.put("returnData", plain(view.getReturnData(), 1));
        state.put("closed", view.isClosed());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("view", state);
        return out;
    }

    /** A JSON value as the parameter type a method takes (objects with "@entity" become bills). */
    public static Object convert(Object value, Type type) {
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (value == null) {
            return raw.isPrimitive() ? TypeUtils.cast(0, raw, ParserConfig.getGlobalInstance()) : null;
        }
        if (value instanceof JSONObject && ((JSONObject) value).containsKey("@array")) {
            try {
                String name = ((JSONObject) value).getString("@array");
                Class<?> item = Class.forName(name.contains(".") ? name : "java.lang." + name);
                return convert(((JSONObject) value).get("items"), Array.newInstance(item, 0).getClass());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("unknown @array type in " + value, e);
            }
        }
        if (value instanceof JSONObject && !((JSONObject) value).containsKey("@entity") && Map.class.isAssignableFrom(raw)) {
            return loose(value);
        }
        if (value instanceof JSONObject && ((JSONObject) value).containsKey("@entity")) {
            JSONObject object = (JSONObject) value;
            String entity = object.getString("@entity");
            return object.size() == 2 && object.containsKey("id") ? Store.get(entity, object.get("id"))
                    : toObject(entity, object);
        }
        if (value instanceof JSONArray && (raw.isArray() || Collection.class.isAssignableFrom(raw))) {
            Type item = raw.isArray() ? raw.getComponentType() : type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> items = new ArrayList<>();
            for (Object one : (JSONArray) value) {
                items.add(convert(one, item));
            }
            if (raw.isArray()) {
                Object array = Array.newInstance(raw.getComponentType(), items.size());
                for (int i = 0; i < items.size(); i++) {
                    Array.set(array, i, items.get(i));
                }
                return array;
            }
            if (DynamicObjectCollection.class.isAssignableFrom(raw)) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                items.forEach(one -> rows.add((DynamicObject) one));
                return rows;
            }
            return items;
        }
        if (raw == Object.class || raw.isInstance(value) && !(value instanceof JSON)) {
            return value;
        }
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    /**
     * A value of a map argument as another app passes it: whole numbers Long, date texts Date, arrays lists, objects
     * maps; {"@array": "Long", "items": [...]} a typed array, {"@entity": ...} a bill.
     */
    private static Object loose(Object value) {
        if (value instanceof JSONObject && !((JSONObject) value).containsKey("@entity")
                && !((JSONObject) value).containsKey("@array")) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((JSONObject) value).forEach((key, one) -> map.put(key, loose(one)));
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) value).forEach(one -> list.add(loose(one)));
            return list;
        }
        return value instanceof Integer || value instanceof String ? value(null, null, value) : convert(value, Object.class);
    }

    /**
     * A row of the run file as a DynamicObject: an object with "@entity" is a reference to that entity's row, another
     * object of language keys (zh_CN, ...) a multi-language text, an array of objects an entry; texts that are dates
     * ("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss") become dates, whole numbers Long.
     */
    public static DynamicObject toObject(String entity, JSONObject values) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(values.getString("@entity") == null ? entity
                : values.getString("@entity")));
        values.forEach((key, value) -> {
            if (!"@entity".equals(key)) {
                row.set(key, value(row, key, value));
            }
        });
        return row;
    }

    private static Object value(DynamicObject row, String key, Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (!object.isEmpty() && object.keySet().stream().allMatch(k -> k.matches("[a-z]{2}_[A-Z]{2}"))) {
                LocaleString text = new LocaleString();
                object.forEach((lang, one) -> text.setItem(lang, String.valueOf(one)));
                return text;
            }
            DynamicObject stored = object.size() == 2 && object.containsKey("@entity") && object.containsKey("id")
                    ? Store.get(object.getString("@entity"), object.get("id")) : null;
            return stored != null ? stored : toObject(key, object);
        }
        if (value instanceof JSONArray && !((JSONArray) value).isEmpty() && ((JSONArray) value).get(0) instanceof JSONObject) {
            DynamicObjectCollection entries = new DynamicObjectCollection(new EntryType(key), row);
            for (Object one : (JSONArray) value) {
                entries.add(toObject(key, (JSONObject) one));
            }
            return entries;
        }
        if (value instanceof Integer) {
            // whole numbers are Long, but Integer in a field the metadata types "integer"
            Object meta = row == null ? null : ((Map<?, ?>) Store.meta(row.getDataEntityType().getName())
                    .getOrDefault("props", new LinkedHashMap<>())).get(key);
            return meta instanceof Map && "integer".equals(((Map<?, ?>) meta).get("type")) ? value : ((Integer) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            try {
                return Store.loaded(new SimpleDateFormat(((String) value).length() == 10 ? "yyyy-MM-dd" : DATE_TIME).parse((String) value));
            } catch (ParseException e) {
                return value;
            }
        }
        return value;
    }

    /** What is printed: maps, lists, texts and numbers; a bill as its fields, a referenced row as its id (and number, name). */
    public static Object plain(Object value, int depth) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_TIME).format((Date) value);
        }
        if (value instanceof Enum || value instanceof Character || value instanceof Class) {
            return String.valueOf(value);
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            if (depth > 0) {
                map.put("@entity", object.getDataEntityType().getName());
                for (String key : new String[]{"id", "number", "name"}) {
                    if (object.containsProperty(key)) {
                        map.put(key, plain(object.get(key), depth + 1));
                    }
                }
                return map;
            }
            object.values().forEach((key, one) -> map.put(key, plain(one, one instanceof DynamicObjectCollection ? 0 : 1)));
            return map;
        }
        if (depth > 6) {
            return String.valueOf(value);
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, one) -> map.put(String.valueOf(key), plain(one, depth + 1)));
            return map;
        }
        if (value instanceof Collection || value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object one : value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value)) {
                list.add(plain(one, one instanceof DynamicObject ? 0 : depth + 1));
            }
            return list;
        }
        if (value.getClass().isArray()) {
            return value instanceof byte[] ? ((byte[]) value).length + " bytes" : JSON.toJSON(value);
        }
        return bean(value, depth);
    }

    private static Object bean(Object value, int depth) {
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (PropertyDescriptor property : Introspector.getBeanInfo(value.getClass(), Object.class).getPropertyDescriptors()) {
                if (property.getReadMethod() != null && property.getReadMethod().getParameterCount() == 0) {
                    map.put(property.getName(), plain(property.getReadMethod().invoke(value), depth + 1));
                }
            }
            for (java.lang.reflect.Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    map.putIfAbsent(field.getName(), plain(field.get(value), depth + 1));
                }
            }
        } catch (Exception e) {
            return String.valueOf(value);
        }
        return map.isEmpty() ? String.valueOf(value) : map;
    }
}
