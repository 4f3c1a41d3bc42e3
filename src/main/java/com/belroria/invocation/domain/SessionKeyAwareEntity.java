/*
 * Adds a session key to entities exchanged with the API. The key is normalized on write like other
 * strings: blank input or a case-insensitive "NULL" becomes empty, and anything else is trimmed.
 * The getter likewise replaces a blank stored key with an empty string.
 */
package com.belroria.invocation.domain;

import com.belroria.utils.StringUtils;

public abstract class SessionKeyAwareEntity extends BaseEntity {

    private String sessionKey;

    public String getSessionKey() {
        if (StringUtils.isBlank(sessionKey)) {
            sessionKey = "";
        }
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        if (StringUtils.isBlank(sessionKey)) {
            sessionKey = "";
        }
        else {
            sessionKey = sessionKey.trim();
            if ("NULL".equalsIgnoreCase(sessionKey)) {
                sessionKey = "";
            }
        }
        this.sessionKey = sessionKey;
    }

}
