/*
 * Holds one Wi-Fi band's main and guest network settings plus the inherited session key. Every
 * string setter normalizes its input the same way: blank becomes empty, otherwise the value is
 * trimmed, and a case-insensitive "NULL" also becomes empty. Getters repeat the blank-to-empty
 * step on the stored field. Booleans start false. isBlank and toString read through the getters,
 * so they see normalized values.
 */
package com.belroria.invocation.domain;

import com.belroria.utils.StringUtils;

public abstract class BaseWifiSettingsEntity extends SessionKeyAwareEntity {

    private boolean enabled = false;
    private String ssid;
    private boolean authEnabled = false;
    private String password;
    private boolean guestEnabled = false;
    private String guestSsid;
    private boolean guestAuthEnabled = false;
    private String guestPassword;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A blank stored value is replaced with an empty string on read, which also changes the field
     * itself.
     */
    public String getSsid() {
        if (StringUtils.isBlank(ssid)) {
            ssid = "";
        }
        return ssid;
    }

    /**
     * Example: "  Home  " is stored as "Home", while " null " is trimmed to "null" and then stored
     * as "".
     */
    public void setSsid(String ssid) {
        if (StringUtils.isBlank(ssid)) {
            ssid = "";
        }
        else {
            ssid = ssid.trim();
            if ("NULL".equalsIgnoreCase(ssid)) {
                ssid = "";
            }
        }
        this.ssid = ssid;
    }

    public boolean isAuthEnabled() {
        return authEnabled;
    }

    public void setAuthEnabled(boolean authEnabled) {
        this.authEnabled = authEnabled;
    }

    public String getPassword() {
        if (StringUtils.isBlank(password)) {
            password = "";
        }
        return password;
    }

    /**
     * Follows the same rules as the SSID, so a password spelled NULL in any letter case is stored
     * as an empty string.
     */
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

    public boolean isGuestEnabled() {
        return guestEnabled;
    }

    public void setGuestEnabled(boolean guestEnabled) {
        this.guestEnabled = guestEnabled;
    }

    public String getGuestSsid() {
        if (StringUtils.isBlank(guestSsid)) {
            guestSsid = "";
        }
        return guestSsid;
    }

    public void setGuestSsid(String guestSsid) {
        if (StringUtils.isBlank(guestSsid)) {
            guestSsid = "";
        }
        else {
            guestSsid = guestSsid.trim();
            if ("NULL".equalsIgnoreCase(guestSsid)) {
                guestSsid = "";
            }
        }
        this.guestSsid = guestSsid;
    }

    public boolean isGuestAuthEnabled() {
        return guestAuthEnabled;
    }

    public void setGuestAuthEnabled(boolean guestAuthEnabled) {
        this.guestAuthEnabled = guestAuthEnabled;
    }

    public String getGuestPassword() {
        if (StringUtils.isBlank(guestPassword)) {
            guestPassword = "";
        }
        return guestPassword;
    }

    public void setGuestPassword(String guestPassword) {
        if (StringUtils.isBlank(guestPassword)) {
            guestPassword = "";
        }
        else {
            guestPassword = guestPassword.trim();
            if ("NULL".equalsIgnoreCase(guestPassword)) {
                guestPassword = "";
            }
        }
        this.guestPassword = guestPassword;
    }

    /**
     * True when the main SSID is empty after normalization; the guest fields and the enabled flags
     * are not considered.
     */
    public boolean isBlank() {
        return StringUtils.isBlank(getSsid());
    }

    @Override
    public String toString() {
        return "{ enabled: " + isEnabled() + ", ssid: '" + getSsid() + "', authEnabled: " + isAuthEnabled() + ", password: '" + getPassword() + "'"
            + ", guestEnabled: " + isGuestEnabled() + ", guestSsid: '" + getGuestSsid() + "', guestAuthEnabled: " + isGuestAuthEnabled()
            + ", guestPassword: '" + getGuestPassword() + "', sessionKey: '" + getSessionKey() + "' }";
    }
}
