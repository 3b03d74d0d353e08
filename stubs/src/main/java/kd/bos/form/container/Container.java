// Stand-in for the Kingdee Cosmic class kd.bos.form.container.Container: a panel whose added and deleted child controls are recorded.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {

    private final List<Map<String, Object>> added = new ArrayList<>();
    private final List<String> deleted = new ArrayList<>();

    public void addControls(List<Map<String, Object>> items) {
        added.addAll(items);
        record("addedControls", new ArrayList<>(added));
    }

    public void deleteControls(String... keys) {
        deleted.addAll(Arrays.asList(keys));
        record("deletedControls", new ArrayList<>(deleted));
    }
}
