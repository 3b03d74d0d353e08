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

import kd.bos.context.RequestContext;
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
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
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
        out.put("calls", plain(Store.calls(), 0));
        out.put("changed", plain(Store.changedRows(), 0));
        out.put("deleted", Store.deletedIds());
        return out;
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
        validator.setOperateKey(call.getString("operation"));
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
        service.validate();
        if (!"validate".equals(call.getString("step"))) {
            service.save();
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errors", service.getInitOutParam().getErrors());
        out.put("successes", service.getInitOutParam().getSuccesses());
        return out;
    }

    /**
     * Opens a form as the form engine does (registerListener, preOpenForm, afterCreateNewData for a new bill,
     * beforeBindData, afterBindData), then runs the steps: {"set": field, "value": v, "row": n}, {"click": key},
     * {"itemClick": key, "operation": key}, {"operation": key}, {"answer": callbackId, "result": "Yes"},
     * {"closed": actionId, "data": ...}, {"hyperlink": true, "row": n} (a list's selected row), {"package": field} (the list's cells of its selected rows), {"close": true}.
     */
    private static Map<String, Object> form(String kind, AbstractFormPlugin plugin, JSONObject call) {
        FormView view = open(kind, plugin, call);
        Object source = view;
        Map<String, Object> packaged = new LinkedHashMap<>();
        for (Object one : call.getJSONArray("steps") == null ? new JSONArray() : call.getJSONArray("steps")) {
            JSONObject step = (JSONObject) one;
            if (step.containsKey("set")) {
                Object value = convert(step.get("value"), Object.class);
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
            } else if (step.containsKey("close")) {
                view.close();
            }
        }
        Map<String, Object> out = viewState(view);
        if (!packaged.isEmpty()) {
            out.put("packaged", packaged);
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
            params.forEach((key, value) -> parameter.setCustomParam(key, convert(value, Object.class)));
        }
        if ("list".equals(kind)) {
            view = new ListView((ListShowParameter) parameter);
            JSONArray selected = call.getJSONArray("selected");
            for (Object pk : selected == null ? new JSONArray() : selected) {
                ((ListView) view).getSelectedRows().add(new ListSelectedRow(pk));
            }
        } else {
            view = new BillView(parameter);
        }
        view.addPlugin(plugin);
        plugin.registerListener(new EventObject(view));
        plugin.preOpenForm(new PreOpenFormEventArgs(parameter));
        if (!"list".equals(kind) && call.get("bill") == null) {
            plugin.afterCreateNewData(new EventObject(view));
        }
        plugin.beforeBindData(new EventObject(view));
        plugin.afterBindData(new EventObject(view));
        return view;
    }

    /** The import: initImportData on all rows, then each row put into the model, afterImportData, and saved unless cancelled. */
    private static Map<String, Object> importRows(AbstractFormPlugin plugin, JSONObject call) {
        String entity = call.getString("form");
        FormView view = open("form", plugin, call);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object row : call.getJSONArray("rows")) {
            rows.add((JSONObject) row);
        }
        InitImportDataEventArgs init = new InitImportDataEventArgs(view, rows, call.getJSONObject("option"));
        plugin.initImportData(init);
        List<Object> cancelled = new ArrayList<>(init.getCancelMessages());
        for (int i = 0; i < rows.size(); i++) {
            int index = i;
            if (init.getCancelMessages().stream().anyMatch(m -> Integer.valueOf(index).equals(m.get("index")))) {
                continue;
            }
            ((BillModel) view.getModel()).setDataEntity(toObject(entity, (JSONObject) rows.get(i)));
            ImportDataEventArgs event = new ImportDataEventArgs(view, rows.get(i));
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

    /** What a form's view recorded. */
    private static Map<String, Object> viewState(FormView view) {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("data", plain(view.getModel().getDataEntity(), 0));
        state.put("controls", plain(view.getControlStates(), 0));
        state.put("notifications", plain(view.getNotifications(), 0));
        state.put("messageBoxes", plain(view.getMessageBoxes(), 0));
        List<Object> shown = new ArrayList<>();
        for (FormShowParameter parameter : view.getShownForms()) {
            Map<String, Object> form = new LinkedHashMap<>();
            form.put("formId", parameter.getFormId());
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
            return toObject(key, object);
        }
        if (value instanceof JSONArray && !((JSONArray) value).isEmpty() && ((JSONArray) value).get(0) instanceof JSONObject) {
            DynamicObjectCollection entries = new DynamicObjectCollection(new EntryType(key), row);
            for (Object one : (JSONArray) value) {
                entries.add(toObject(key, (JSONObject) one));
            }
            return entries;
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            try {
                return new SimpleDateFormat(((String) value).length() == 10 ? "yyyy-MM-dd" : DATE_TIME).parse((String) value);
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
        } catch (Exception e) {
            return String.valueOf(value);
        }
        return map.isEmpty() ? String.valueOf(value) : map;
    }
}
