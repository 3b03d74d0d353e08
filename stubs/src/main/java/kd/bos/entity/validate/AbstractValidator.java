// Stand-in for the Kingdee Cosmic class kd.bos.entity.validate.AbstractValidator: an operation validator; the operation
// framework (the host runner) gives it the bills, calls validate(), then reads the messages it added.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    private String entityKey;
    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private final List<Map<String, Object>> messages = new ArrayList<>();

    public abstract void validate();

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities == null ? new ExtendedDataEntity[0] : dataEntities;
    }

    /** The messages added, in order: {pkValue, index, level, message}. */
    public List<Map<String, Object>> getMessages() {
        return messages;
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, "FatalError");
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, "Error");
    }

    private void addMessage(ExtendedDataEntity dataEntity, String message, String level) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("pkValue", dataEntity == null ? null : dataEntity.getBillPkId());
        record.put("index", dataEntity == null ? -1 : dataEntity.getDataEntityIndex());
        record.put("level", level);
        record.put("message", message);
        messages.add(record);
    }
}
