// Stand-in for the Kingdee Cosmic class kd.bos.bill.BillShowParameter: the show parameter of a bill (with the bill's pk).
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
