// Stand-in for the Kingdee Cosmic enum kd.bos.bill.OperationStatus: whether a bill opens new, for edit or to view.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
