// Stand-in for the Kingdee platform class kd.bos.service.ServiceFactory: gives small in-process platform services; the
// workflow and message services record each call, process instances are the store's "wf_hiprocinst" rows (by businesskey).
package kd.bos.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.lang.Lang;
import kd.bos.message.api.IMessageService;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.service.WorkflowService;
import kd.host.Store;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new LinkedHashMap<>();

    static {
        SERVICES.put(IInteService.class, (IInteService) () -> {
            List<EnabledLang> langs = new ArrayList<>();
            for (Lang lang : Lang.values()) {
                langs.add(new EnabledLang(lang.name()));
            }
            return langs;
        });
        // Records the text and phone of the message instead of sending a short message.
        SERVICES.put(IMessageService.class, (IMessageService) message -> Store.recordCall("msgservice",
                "MessageService", "sendShortMessage", new Object[] {message.getMessage(), message.getPhone()}, null));
        SERVICES.put(IWorkflowService.class, new WorkflowService() {
            @Override
            public ManagementService getManagementService() {
                // Only records the call; no process instance is abandoned, unlike the platform's
                // workflow engine.
                return id -> Store.recordCall("wf", "ManagementService", "abandonProInstance", new Object[] {id}, null);
            }

            @Override
            public Long getProcessInstanceIdByBusinessKey(String businessKey) {
                List<DynamicObject> found = Store.query("wf_hiprocinst", new QFilter("businesskey", "=", businessKey));
                Long id = found.isEmpty() ? null : found.get(0).getLong("id");
                Store.recordCall("wf", "WorkflowService", "getProcessInstanceIdByBusinessKey",
                        new Object[] {businessKey}, id);
                return id;
            }
        });
    }

    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            throw new IllegalArgumentException("the stand-in host has no service " + type.getName());
        }
        return type.cast(service);
    }
}
