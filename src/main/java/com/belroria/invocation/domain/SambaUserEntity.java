/*
 * Holds one file-sharing user's name, password and read-only flag. It normalizes strings the same
 * way as the Wi-Fi entities: blank input or a case-insensitive "NULL" becomes empty, other input
 * is trimmed, and getters turn a blank stored value into an empty string.
 */
package com.belroria.invocation.domain;

import com.belroria.utils.StringUtils;

public class SambaUserEntity extends BaseEntity {

    private String username;
    private String password;
    /**
     * A new user starts read-only until setReadOnly(false) is called.
     */
    private boolean readOnly = true;

    public String getUsername() {
        if (StringUtils.isBlank(username)) {
            username = "";
        }
        return username;
    }

    /**
     * E.g. " guest " is stored as "guest", while "NULL" or "   " is stored as "".
     */
    public void setUsername(String username) {
        if (StringUtils.isBlank(username)) {
            username = "";
        }
        else {
            username = username.trim();
            if ("NULL".equalsIgnoreCase(username)) {
                username = "";
            }
        }
        this.username = username;
    }

    public String getPassword() {
        if (StringUtils.isBlank(password)) {
            password = "";
        }
        return password;
    }

    public void setPassword(String password) {
        if (StringUtils.isBlank(password)) {
            password = "";
        }
        else {
            password = password.trim();
            if ("NULL".equalsIgnoreCase(password)) {
                password = "";
            }
        }
        this.password = password;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public String toString() {
        return "{ username: '" + getUsername() + "', password: '" + getPassword() + "', readOnly: " + isReadOnly() + " }";
    }
}
