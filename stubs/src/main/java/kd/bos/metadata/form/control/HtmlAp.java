// Stand-in for the Kingdee Cosmic class kd.bos.metadata.form.control.HtmlAp: the metadata of an html control built at run time.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class HtmlAp extends ControlAp {

    public HtmlAp() {
        super("html");
    }

    public void setHtmlContent(String htmlContent) {
        put("htmlContent", htmlContent);
    }

    public void setDirection(String direction) {
        put("direction", direction);
    }
}
