// Stand-in for the Kingdee Cosmic class kd.bos.metadata.form.ControlAp: the metadata of a control built at run time;
// createControl() gives it as a plain map.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {

    private final Map<String, Object> props = new LinkedHashMap<>();

    protected ControlAp(String type) {
        props.put("type", type);
    }

    protected void put(String name, Object value) {
        props.put(name, value);
    }

    public void setKey(String key) {
        put("key", key);
    }

    public void setName(LocaleString name) {
        put("name", name == null ? null : name.getLocaleValue());
    }

    public void setForeColor(String foreColor) {
        put("foreColor", foreColor);
    }

    public void setStyle(Style style) {
        put("style", style == null ? null : style.toMap());
    }

    public Map<String, Object> createControl() {
        return new LinkedHashMap<>(props);
    }
}
