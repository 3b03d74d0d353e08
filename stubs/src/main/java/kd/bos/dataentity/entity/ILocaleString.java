// Stand-in for the Kingdee Cosmic interface kd.bos.dataentity.entity.ILocaleString: a text in several languages.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    String getItem(String lang);

    void setItem(String lang, String value);

    String getLocaleValue();

    String getLocaleValue_zh_CN();
}
