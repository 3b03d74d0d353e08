// Stand-in for the Kingdee Cosmic class kd.bos.metadata.form.Margin: the margins of a control's style.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Margin {

    private final Map<String, Object> sides = new LinkedHashMap<>();

    public void setBottom(String bottom) {
        sides.put("bottom", bottom);
    }

    Map<String, Object> toMap() {
        return new LinkedHashMap<>(sides);
    }
}
