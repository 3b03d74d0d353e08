/*
 * Builds a new request context that takes its organization, tenant, account and language from an
 * existing one but runs as a given user.
 */
package kd.hr.hlcm.business.utils;

import kd.bos.context.RequestContext;

/**
 * 请求上下文：以指定用户的身份复制当前上下文
 */
public class RequestContextUtils {

    private RequestContextUtils() {
    }

    public static RequestContext copyRequestContext(RequestContext requestContext, String userId) {
        // Keeps the source context's user name while changing the user id.
        return copyRequestContext(requestContext, userId, requestContext.getUserName());
    }

    public static RequestContext copyRequestContext(RequestContext requestContext, String userId, String userName) {
        // Only the six fields set below are carried over; everything else in the new context keeps
        // its default.
        RequestContext copy = new RequestContext();
        copy.setOrgId(requestContext.getOrgId());
        copy.setTenantId(requestContext.getTenantId());
        copy.setAccountId(requestContext.getAccountId());
        copy.setLang(requestContext.getLang());
        // The user id is taken as the given string.
        copy.setUserId(userId);
        copy.setUserName(userName);
        return copy;
    }
}
