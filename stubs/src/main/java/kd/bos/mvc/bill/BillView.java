// Stand-in for the Kingdee Cosmic class kd.bos.mvc.bill.BillView: a bill's view; its model holds the bill (loaded from
// the store when the show parameter names a pk), and "save" (and "submit" of a new bill) saves it to the store.
package kd.bos.mvc.bill;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.host.Store;

public class BillView extends FormView {

    public BillView(FormShowParameter parameter) {
        super(parameter, new BillModel(parameter.getFormId()));
        if (parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getPkId() != null) {
            ((BillModel) getModel()).load(((BillShowParameter) parameter).getPkId());
        }
    }

    @Override
    protected OperationResult executeOperate(String operateKey) {
        DynamicObject data = getModel().getDataEntity();
        boolean isNew = data.getPkValue() == null || Store.get(getEntityId(), data.getPkValue()) == null;
        if ("save".equals(operateKey) || isNew && "submit".equals(operateKey)) {
            Store.save(data);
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
