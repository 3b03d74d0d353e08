// Stand-in for the Kingdee Cosmic interface kd.bos.form.control.events.UploadListener: hears an attachment panel's uploads and removals.
package kd.bos.form.control.events;

public interface UploadListener {

    default void upload(UploadEvent evt) {
    }

    default void afterUpload(UploadEvent evt) {
    }

    default void afterRemove(UploadEvent evt) {
    }
}
