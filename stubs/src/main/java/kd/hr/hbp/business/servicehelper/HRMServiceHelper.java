// Stand-in for the Kingdee platform class kd.hr.hbp.business.servicehelper.HRMServiceHelper: calls another app's
// micro-service by app, service and method name. App "hlcm" reaches this project's kd.hr.hlcm.mservice classes; any
// other app's service is the handler class kd.host.apps.<app>.<service without its leading I>. Every call is recorded
// in the store; the licence service always refuses.
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;

import org.apache.commons.lang3.ClassUtils;

import kd.bos.exception.KDBizException;
import kd.host.Store;

public class HRMServiceHelper {

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        return invoke(app, service, method, args);
    }

    public static Object invokeHRService(String app, String service, String method, Object[] args) {
        return invoke(app, service, method, args);
    }

    /**
     * The cloud argument is ignored in this stub, which finds the service by app alone, while the
     * platform's call also routes by cloud.
     */
    public static Object invokeBizService(String cloud, String app, String service, String method, Object[] args) {
        return invoke(app, service, method, args);
    }

    private static Object invoke(String app, String service, String method, Object[] args) {
        Object[] params = args == null ? new Object[0] : args;
        // Any service whose name contains "licen" in any letter case is refused here before any
        // lookup, so a license-spelled service is refused too, where the platform would call the
        // licence service and return its answer.
        if (service.toLowerCase(Locale.ROOT).contains("licen")) {
            String refusal = "The licence service refuses: no licence is granted (" + app + "." + service + "." + method + ").";
            Store.recordCall(app, service, method, params, refusal);
            throw new KDBizException(refusal);
        }
        try {
            // The platform dispatches this call to the named app's micro-service, while this stub
            // loads a local class by reflection and makes a new instance for every call to a
            // non-static method.
            Object result = call(target(app, service), method, params);
            Store.recordCall(app, service, method, params, result);
            return result;
        } catch (RuntimeException e) {
            Store.recordCall(app, service, method, params, "error: " + e.getMessage());
            throw e;
        }
    }

    private static Class<?> target(String app, String service) {
        String pkg = "hlcm".equals(app) ? "kd.hr.hlcm.mservice." : "kd.host.apps." + app + ".";
        String plain = service.length() > 1 && service.charAt(0) == 'I' && Character.isUpperCase(service.charAt(1))
                ? service.substring(1) : service;
        for (String name : new String[] {pkg + service, pkg + plain}) {
            try {
                Class<?> cls = Class.forName(name);
                if (!cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())) {
                    return cls;
                }
            } catch (ClassNotFoundException e) {
                // try the next name
            }
        }
        throw new KDBizException("No service " + service + " in app " + app + ".");
    }

    /** Finds the public method by name and argument count (and, among overloads, argument types), then calls it. */
    private static Object call(Class<?> cls, String name, Object[] args) {
        Method found = null;
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length
                    && (found == null || !fits(found.getParameterTypes(), args) && fits(m.getParameterTypes(), args))) {
                found = m;
            }
        }
        if (found == null) {
            throw new KDBizException("No method " + name + " with " + args.length + " arguments in " + cls.getName() + ".");
        }
        try {
            Object target = Modifier.isStatic(found.getModifiers()) ? null : cls.getDeclaredConstructor().newInstance();
            return found.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new KDBizException(String.valueOf(cause));
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("Cannot call " + cls.getName() + "." + name + ": " + e);
        }
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !ClassUtils.isAssignable(args[i].getClass(), types[i], true)) {
                return false;
            }
        }
        return true;
    }
}
