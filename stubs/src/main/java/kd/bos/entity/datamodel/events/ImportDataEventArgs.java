// Stand-in for the Kingdee Cosmic class kd.bos.entity.datamodel.events.ImportDataEventArgs: one imported row has been put into the model.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportDataEventArgs extends EventObject {

    private final Map<String, Object> sourceData;
    private boolean cancel;
    private final List<Map<String, Object>> cancelMessages = new ArrayList<>();

    public ImportDataEventArgs(Object source, Map<String, Object> sourceData) {
        super(source);
        this.sourceData = sourceData;
    }

    public Map<String, Object> getSourceData() {
        return sourceData;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** Cancels the row with a message, which is recorded. */
    public void addCancelMessage(int rowIndex, int columnIndex, String message) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("row", rowIndex);
        record.put("column", columnIndex);
        record.put("message", message);
        cancelMessages.add(record);
    }

    public List<Map<String, Object>> getCancelMessages() {
        return cancelMessages;
    }
}
