// Stand-in for the Kingdee platform class kd.bos.context.RequestContext: who is calling (user, org, tenant, account, language); one current context, settable.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static RequestContext current;

    private String userId = "0";
    private String userName;
    private long orgId;
    private String tenantId;
    private String accountId;
    private Lang lang = Lang.zh_CN;

    /** The current context (an empty one is made when none was set). */
    public static synchronized RequestContext get() {
        if (current == null) {
            current = new RequestContext();
        }
        return current;
    }

    public static RequestContext getOrCreate() {
        return get();
    }

    public static synchronized void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return userId == null || userId.isEmpty() ? 0L : Long.parseLong(userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
