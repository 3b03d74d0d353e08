// Stand-in for the Kingdee Cosmic class kd.bos.mvc.bill.BillView: a bill's view; its model holds the bill (loaded from
// the store when the show parameter names a pk, its attachments bound into their panels), and "save" (and "submit" of a
// new bill) saves it to the store, with the files of its attachment panels (and without those removed from them).
package kd.bos.mvc.bill;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.host.Store;

public class BillView extends FormView {

    public BillView(FormShowParameter parameter) {
        super(parameter, new BillModel(parameter.getFormId()));
        if (parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getPkId() != null) {
            Object pk = ((BillShowParameter) parameter).getPkId();
            ((BillModel) getModel()).load(pk);
            Set<String> panelKeys = new LinkedHashSet<>();
            for (DynamicObject row : Store.query("bos_attachment",
                    new QFilter("fbilltype", "=", getFormId()).and("finterid", "=", String.valueOf(pk)))) {
                panelKeys.add(row.getString("fattachmentpanel"));
            }
            for (String key : panelKeys) {
                AttachmentPanel panel = getControl(key);
                if (panel != null) {
                    panel.bindData(AttachmentServiceHelper.getAttachments(getFormId(), pk, key));
                }
            }
        }
    }

    /**
     * The files of the form's attachment panels are kept as the bill's bos_attachment rows; a row whose file is no
     * longer on its panel is deleted with its file.
     */
    private void saveAttachments(Object pk) {
        Map<String, Object> panels = new LinkedHashMap<>();
        Object controls = Store.meta(getFormId()).get("controls");
        if (controls instanceof Map) {
            ((Map<?, ?>) controls).forEach((key, type) -> {
                if ("attachmentpanel".equals(type)) {
                    List<Map<String, Object>> files = ((AttachmentPanel) getControl(String.valueOf(key))).getAttachmentData();
                    panels.put(String.valueOf(key), files);
                    for (Map<String, Object> saved : AttachmentServiceHelper.getAttachments(getFormId(), pk, String.valueOf(key))) {
                        if (files.stream().noneMatch(file -> saved.get("uid").equals(file.get("uid")))) {
                            FileServiceFactory.getAttachmentFileService().delete((String) saved.get("url"));
                            Store.delete("bos_attachment", saved.get("pkid"));
                        }
                    }
                }
            });
        }
        AttachmentServiceHelper.saveTempAttachments(getFormId(), pk, getFormShowParameter().getAppId(), panels);
    }

    @Override
    protected OperationResult executeOperate(String operateKey) {
        DynamicObject data = getModel().getDataEntity();
        boolean isNew = data.getPkValue() == null || Store.get(getEntityId(), data.getPkValue()) == null;
        if ("save".equals(operateKey) || isNew && "submit".equals(operateKey)) {
            Store.save(data);
            saveAttachments(data.getPkValue());
            getModel().setDataChanged(false);
        }
        if ("save".equals(operateKey)) {
            OperationResult result = new OperationResult();
            result.getSuccessPkIds().add(data.getPkValue());
            return result;
        }
        OperationResult result = super.executeOperate(operateKey);
        refresh();
        return result;
    }
}
