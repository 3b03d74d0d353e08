// Stand-in for the Kingdee platform class kd.hr.hbp.business.service.diff.HRPluginProxy: no extension plug-ins are installed, so only the default one runs.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final T defaultPlugin;

    public HRPluginProxy(T defaultPlugin) {
        this.defaultPlugin = defaultPlugin;
    }

    /** Runs the call on the plug-ins in place of the default; with none installed, on the default (if any). */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        if (defaultPlugin != null) {
            results.add(call.apply(defaultPlugin));
        }
        return results;
    }
}
