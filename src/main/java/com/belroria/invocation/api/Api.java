/*
 * Abstract base for router settings clients. It keeps a validated, trimmed base URL that
 * subclasses read through getBaseUrl, and declares the Wi-Fi and USB port fetch and update calls
 * that each concrete client must supply, all of which signal failure with ApiException.
 */
package com.belroria.invocation.api;

import com.belroria.invocation.domain.UsbPortSettingsEntity;
import com.belroria.invocation.domain.Wifi24SettingsEntity;
import com.belroria.invocation.domain.Wifi5SettingsEntity;
import com.belroria.invocation.domain.WifiSettingsEntity;
import com.belroria.utils.StringUtils;

public abstract class Api {

    private String baseUrl;

    protected Api(String baseUrl) {
        setBaseUrl(baseUrl);
    }

    protected String getBaseUrl() {
        return baseUrl;
    }

    private void setBaseUrl(String baseUrl) {
        if (StringUtils.isBlank(baseUrl)) {
            throw new IllegalArgumentException("'baseUrl' parameter must not be blank");
        }
        // No ending slash at base URL - it can be added when concatenating URL and path
        this.baseUrl = baseUrl.trim();
    }

    public abstract Wifi24SettingsEntity getWifi24Settings() throws ApiException;

    public abstract Wifi5SettingsEntity getWifi5Settings() throws ApiException;

    public abstract WifiSettingsEntity getWifiSettings(boolean getEnabledOnly) throws ApiException;

    public abstract UsbPortSettingsEntity getUsbPortSettings() throws ApiException;

    public abstract UsbPortSettingsEntity updateUsbPortSettings(UsbPortSettingsEntity usbPortSettings) throws ApiException;
}
