// Stand-in for the Kingdee Cosmic class kd.bos.entity.datamodel.events.InitImportDataEventArgs: the rows about to be imported;
// a plug-in cancels rows with a message, which is recorded.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InitImportDataEventArgs extends EventObject {

    private final List<Map<String, Object>> sourceDataList;
    private final Map<String, Object> option;
    private final List<Map<String, Object>> cancelMessages = new ArrayList<>();

    public InitImportDataEventArgs(Object source, List<Map<String, Object>> sourceDataList, Map<String, Object> option) {
        super(source);
        this.sourceDataList = sourceDataList;
        this.option = option == null ? new LinkedHashMap<>() : option;
    }

    public List<Map<String, Object>> getSourceDataList() {
        return sourceDataList;
    }

    public Map<String, Object> getOption() {
        return option;
    }

    public void addCancelMessage(int index, int rowIndex, int columnIndex, String message) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("index", index);
        record.put("row", rowIndex);
        record.put("column", columnIndex);
        record.put("message", message);
        cancelMessages.add(record);
    }

    public List<Map<String, Object>> getCancelMessages() {
        return cancelMessages;
    }
}
