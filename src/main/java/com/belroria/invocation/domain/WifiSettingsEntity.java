/*
 * Groups the settings of both bands under one session key. An empty entity is created for either
 * band on first access, so the getters never return null.
 */
package com.belroria.invocation.domain;

public class WifiSettingsEntity extends SessionKeyAwareEntity {

    private Wifi24SettingsEntity wifi24;
    private Wifi5SettingsEntity wifi5;

    public Wifi24SettingsEntity getWifi24() {
        if (wifi24 == null) {
            wifi24 = new Wifi24SettingsEntity();
        }
        return wifi24;
    }

    public void setWifi24(Wifi24SettingsEntity wifi24) {
        this.wifi24 = wifi24;
    }

    public Wifi5SettingsEntity getWifi5() {
        if (wifi5 == null) {
            wifi5 = new Wifi5SettingsEntity();
        }
        return wifi5;
    }

    public void setWifi5(Wifi5SettingsEntity wifi5) {
        this.wifi5 = wifi5;
    }

    /**
     * True only when both bands have an empty main SSID.
     */
    public boolean isBlank() {
        return (getWifi24().isBlank() && getWifi5().isBlank());
    }

    @Override
    public String toString() {
        return "{ wifi24: " + wifi24 + ", wifi5: " + wifi5 + " }";
    }
}
