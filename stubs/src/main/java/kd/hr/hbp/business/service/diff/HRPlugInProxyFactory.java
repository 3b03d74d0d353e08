// Stand-in for the Kingdee platform class kd.hr.hbp.business.service.diff.HRPlugInProxyFactory: makes the proxy over an extension point.
package kd.hr.hbp.business.service.diff;

public class HRPlugInProxyFactory {

    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> type, String extPoint, Object filter) {
        // The type, extension point and filter are ignored here, while the platform factory uses
        // them to find the plug-ins registered on that point.
        return new HRPluginProxy<>(defaultPlugin);
    }
}
