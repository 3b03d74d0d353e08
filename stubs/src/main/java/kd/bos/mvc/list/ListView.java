// Stand-in for the Kingdee Cosmic class kd.bos.mvc.list.ListView: a list's view holding its selected rows; its operations
// run on the selected bills.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class ListView extends FormView implements IListView {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListView(ListShowParameter parameter) {
        super(parameter, new BillModel(parameter.getBillFormId() == null ? parameter.getFormId() : parameter.getBillFormId()));
    }

    @Override
    public String getBillFormId() {
        String billFormId = ((ListShowParameter) getFormShowParameter()).getBillFormId();
        return billFormId == null ? getFormId() : billFormId;
    }

    @Override
    public String getEntityId() {
        return getBillFormId();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    protected void refresh() {
        // the list reads the store when it is shown
    }

    @Override
    protected OperationResult executeOperate(String operateKey) {
        return OperationServiceHelper.executeOperate(operateKey, getBillFormId(), selectedRows.getPrimaryKeyValues(), null);
    }
}
