// Stand-in for the Kingdee platform enum kd.bos.lang.Lang: the languages; get() is the current context's.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, en_US, zh_TW;

    public static Lang get() {
        return RequestContext.get().getLang();
    }
}
