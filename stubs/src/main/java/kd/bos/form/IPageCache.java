// Stand-in for the Kingdee Cosmic interface kd.bos.form.IPageCache: a page's text cache.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
