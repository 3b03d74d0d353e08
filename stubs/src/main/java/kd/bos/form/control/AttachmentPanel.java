// Stand-in for the Kingdee Cosmic class kd.bos.form.control.AttachmentPanel: an attachment panel holding its bound attachments.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {

    private final List<Map<String, Object>> attachments = new ArrayList<>();
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public void setEntityId(String entityId) {
        record("entityId", entityId);
    }

    @SuppressWarnings("unchecked")
    public void bindData(List<?> data) {
        attachments.clear();
        if (data != null) {
            for (Object item : data) {
                attachments.add((Map<String, Object>) item);
            }
        }
        record("attachments", new ArrayList<>(attachments));
    }

    /** A copy of the bound attachments, as the client sends them. */
    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>(attachments);
    }

    public void remove(Map<String, Object> attachment) {
        attachments.remove(attachment);
        record("attachments", new ArrayList<>(attachments));
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public List<UploadListener> getUploadListeners() {
        return uploadListeners;
    }
}
