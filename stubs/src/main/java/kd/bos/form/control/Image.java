// Stand-in for the Kingdee Cosmic class kd.bos.form.control.Image: an image whose url is recorded.
package kd.bos.form.control;

public class Image extends Control {

    public void setUrl(String url) {
        record("url", url);
    }
}
