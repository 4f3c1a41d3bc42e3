/*
 * Reads the 2.4 GHz and 5 GHz wireless settings of an access point by fetching its HTML web pages
 * over HTTP GET and scanning them line by line for fixed script markers. getWifiSettings combines
 * the band readers. Each band reader calls invokeHttpGet twice, first for the basic page (enable
 * flag and SSID) and then for the security page (auth mode and passphrase), and fills one entity
 * from both. invokeHttpGet retries each URL with a short sleep between attempts and hands every
 * response to processInvocationResponse. That method turns HTTP status codes and a 'toomany' body
 * into the ApiException subclasses.
 */
package com.belroria.invocation.noapi;

import com.belroria.Log;
import com.belroria.invocation.api.Api;
import com.belroria.invocation.api.ApiBadRequestException;
import com.belroria.invocation.api.ApiException;
import com.belroria.invocation.api.ApiForbiddenException;
import com.belroria.invocation.api.ApiNotFoundException;
import com.belroria.invocation.api.ApiServerErrorException;
import com.belroria.invocation.api.ApiTooManyRequestsException;
import com.belroria.invocation.api.ApiUnathorizedException;
import com.belroria.invocation.api.ApiUnsupportedResponseException;
import com.belroria.invocation.domain.UsbPortSettingsEntity;
import com.belroria.invocation.domain.Wifi24SettingsEntity;
import com.belroria.invocation.domain.Wifi5SettingsEntity;
import com.belroria.invocation.domain.WifiSettingsEntity;
import com.belroria.utils.HttpSingleton;
import com.belroria.utils.StringUtils;

import java.io.IOException;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Every URL built here is Api's getBaseUrl() followed by one of the page paths below.
 */
public class NoApiService extends Api {

    /**
     * Retry pacing for invokeHttpGet: a sleep of 200 ms follows every attempt that does not break
     * out, including the last, so 35 attempts add up to about 35 × 200 ms = 7 s of waiting per
     * URL, on top of request time.
     */
    protected static final long DELAY_BETWEEN_INVOCATION_ATTEMPTS = 200l;
    protected static final String INVALID_SESSION_KEY_MESSAGE = "Access Point has detected 'Invalid Session Key', try again";
    protected static final int NUMBER_OF_INVOCATION_ATTEMPTS = 35;

    /**
     * Each band has two pages: the basic page carries the enable flag and SSID lines, and the
     * security page carries the auth mode and passphrase lines that the readers below pick out by
     * position.
     */
    private static final String URI_GET_WIFI_5_SETTINGS = "/cgi-bin/webproc?getpage=html/index.html&var:menu=5gwlan&var:page=5G_basic";
    private static final String URI_GET_WIFI_5_SECURITY_SETTINGS = "/cgi-bin/webproc?getpage=html/index.html&var:menu=5gwlan&var:page=5G_security";

    private static final String URI_GET_WIFI_24_SETTINGS = "/cgi-bin/webproc?getpage=html/index.html&var:menu=24gwlan&var:page=24G_basic";
    private static final String URI_GET_WIFI_24_SECURITY_SETTINGS = "/cgi-bin/webproc?getpage=html/index.html&var:menu=24gwlan&var:page=24G_security";

    /**
     * Resolves to "NoApiService -> ", which is put in front of every log line from this class.
     */
    private static final String LOG_PREFIX = NoApiService.class.getSimpleName() + " -> ";

    /**
     * Each path constant begins with '/', so baseUrl is joined to it directly; a baseUrl that ends
     * in '/' yields a double slash in every request.
     */
    public NoApiService(String baseUrl) {
        super(baseUrl);
    }

    /**
     * The 2.4 GHz settings are always fetched, and the 5 GHz settings only when isDualBand is
     * true; otherwise wifi5 keeps whatever WifiSettingsEntity starts with. An ApiException from
     * the 2.4 GHz fetch ends the call before any 5 GHz request is made.
     */
    @Override
    public WifiSettingsEntity getWifiSettings(boolean isDualBand) throws ApiException {
        WifiSettingsEntity result = new WifiSettingsEntity();
        result.setWifi24(getWifi24Settings());
        if (isDualBand) {
            result.setWifi5(getWifi5Settings());
        }
        return result;
    }

    /**
     * Any field whose marker is not found keeps the entity's default value. A blank response skips
     * only that page's parsing, and the security page is still requested.
     */
    @Override
    public Wifi24SettingsEntity getWifi24Settings() throws ApiException {
        Wifi24SettingsEntity result = new Wifi24SettingsEntity();

        String responseString = invokeHttpGet(getBaseUrl() + URI_GET_WIFI_24_SETTINGS);
        if (!StringUtils.isBlank(responseString)) {
            // The page is parsed as text. Each marker line says which block follows, and the
            // values are read from fixed offsets after it.
            Scanner scanner = new Scanner(responseString);
            while(scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (Log.isDebug()) {Log.d(LOG_PREFIX + "LINE: " + line);}
                if (StringUtils.isBlank(line)) {
                    continue;
                }
                // The block for WLANConfiguration.1 (MAIN in the log messages) puts the enable
                // flag on the next line and the SSID on the line after. The value is the text
                // between the first and last single quote: "    '1'," gives start 4 and end 6, so
                // substring(5, 6) is "1". Using lastIndexOf keeps an inner quote, so 'it's' gives
                // it's.
                if (line.contains("G_Wireless[m] = ['InternetGatewayDevice.LANDevice.1.WLANConfiguration.1.'")) {
                    line = scanner.nextLine();
                    if (Log.isDebug()) {Log.d(LOG_PREFIX + "LINE: " + line);}
                    int start = line.indexOf("'");
                    int end = line.lastIndexOf("'");
                    if (start > -1 && end > -1) {
                        result.setEnabled("1".equals(line.substring(start + 1, end)));
                        line = scanner.nextLine();
                        if (Log.isDebug()) {Log.d(LOG_PREFIX + "LINE: " + line);}
                        start = line.indexOf("'");
                        end = line.lastIndexOf("'");
                        if (start > -1 && end > -1) {
                            result.setSsid(line.substring(start + 1, end));
                        } else {
                            Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 2.4 MAIN ssid");
                        }
                    } else {
                        Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 2.4 MAIN status");
                    }
                    // The two value lines have already been consumed, so the loop moves on without
                    // testing them against the later markers.
                    continue;
                }
                // WLANConfiguration.2 is the GUEST network and uses the same two-line layout.
                if (line.contains("G_Wireless[m] = ['InternetGatewayDevice.LANDevice.1.WLANConfiguration.2.'")) {
                    line = scanner.nextLine();
                    if (Log.isDebug()) {Log.d(LOG_PREFIX + "LINE: " + line);}
                    int start = line.indexOf("'");
                    int end = line.lastIndexOf("'");
                    if (start > -1 && end > -1) {
                        result.setGuestEnabled("1".equals(line.substring(start + 1, end)));
                        line = scanner.nextLine();
                        if (Log.isDebug()) {Log.d(LOG_PREFIX + "LINE: " + line);}
                        start = line.indexOf("'");
                        end = line.lastIndexOf("'");
                        if (start > -1 && end > -1) {
                            result.setGuestSsid(line.substring(start + 1, end));
                        } else {
                            Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 2.4 GUEST ssid");
                        }
                    } else {
                        Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 2.4 GUEST status");
                    }
                    continue;
                }
                // The page-wide off switch must match byte for byte, spacing included. It only
                // writes false, so it wins only when it appears after the WLAN blocks; a block
                // that follows it sets the enabled flags again.
                if (line.contains("var G_Enable                      = \"0\";")) {
                    result.setEnabled(false);
                    result.setGuestEnabled(false);
                }
            }
            scanner.close();
        }

        // The security page is parsed the same way. Each marker is followed by a fixed-length
        // block whose lines are counted from 1.
        responseString = invokeHttpGet(getBaseUrl() + URI_GET_WIFI_24_SECURITY_SETTINGS);
        if (!StringUtils.isBlank(responseString)) {
            Scanner scanner = new Scanner(responseString);
            while(scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (Log.isDebug()) {Log.d(LOG_PREFIX + "LINE: " + line);}
                if (StringUtils.isBlank(line)) {
                    continue;
                }
                if (line.contains("\":InternetGatewayDevice.LANDevice.1.WLANConfiguration.1\", //Path")) {
                    for (int i = 1; i <=18; i++) {
                        line = scanner.nextLine();
                        if (Log.isDebug()) {Log.d(LOG_PREFIX + "LINE: " + line);}
                        if (i == 2) {
                            int start = line.indexOf("'");
                            int end = line.lastIndexOf("'");
                            if (start > -1 && end > -1) {
                                if (line.substring(start + 1, end).contains("None")) {
                                    result.setAuthEnabled(false);
                                    result.setPassword("");
                                    break;
                                } else {
                                    result.setAuthEnabled(true);
                                }
                            } else {
                                Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 2.4 MAIN security status");
                            }
                        }
                        if (i == 12) {
                            int start = line.indexOf("'");
                            int end = line.lastIndexOf("'");
                            if (start > -1 && end > -1) {
                                // Backslashes are removed from the quoted value: a line holding
                                // 'pa\'ss' yields pa\'ss between the outer quotes, which becomes
                                // pa'ss.
                                result.setPassword(line.substring(start + 1, end).replace("\\", ""));
                            } else {
                                Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 2.4 MAIN security password");
                            }
                        }
                    }
                    continue;
                }
                if (line.contains("\":InternetGatewayDevice.LANDevice.1.WLANConfiguration.2\", //Path")) {
                    for (int i = 1; i <=12; i++) {
                        line = scanner.nextLine();
                        if (Log.isDebug()) {Log.d(LOG_PREFIX + "LINE: " + line);}
                        if (i == 2) {
                            int start = line.indexOf("'");
                            int end = line.lastIndexOf("'");
                            if (start > -1 && end > -1) {
                                if (line.substring(start + 1, end).contains("None")) {
                                    result.setGuestAuthEnabled(false);
                                    result.setGuestPassword("");
                                    break;
                                } else {
                                    result.setGuestAuthEnabled(true);
                                }
                            } else {
                                Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 2.4 GUEST security status");
                            }
                        }
                        if (i == 12) {
                            int start = line.indexOf("'");
                            int end = line.lastIndexOf("'");
                            if (start > -1 && end > -1) {
                                result.setGuestPassword(line.substring(start + 1, end).replace("\\", ""));
                            } else {
                                Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 2.4 GUEST security password");
                            }
                        }
                    }
                }
            }
            scanner.close();
        }

        return result;
    }

    /**
     * Same two-page parse as getWifi24Settings, but for the 5G pages, with WLANConfiguration.5 as
     * MAIN and WLANConfiguration.6 as GUEST.
     */
    @Override
    public Wifi5SettingsEntity getWifi5Settings() throws ApiException {
        Wifi5SettingsEntity result = new Wifi5SettingsEntity();

        String responseString = invokeHttpGet(getBaseUrl() + URI_GET_WIFI_5_SETTINGS);
        if (!StringUtils.isBlank(responseString)) {
            Scanner scanner = new Scanner(responseString);
            while(scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (Log.isDebug()) {Log.d(LOG_PREFIX + "LINE: " + line);}
                if (StringUtils.isBlank(line)) {
                    continue;
                }
                if (line.contains("G_Wireless[m] = ['InternetGatewayDevice.LANDevice.1.WLANConfiguration.5.'")) {
                    line = scanner.nextLine();
                    if (Log.isDebug()) {Log.d(LOG_PREFIX + "LINE: " + line);}
                    int start = line.indexOf("'");
                    int end = line.lastIndexOf("'");
                    if (start > -1 && end > -1) {
                        result.setEnabled("1".equals(line.substring(start + 1, end)));
                        line = scanner.nextLine();
                        if (Log.isDebug()) {Log.d(LOG_PREFIX + "LINE: " + line);}
                        start = line.indexOf("'");
                        end = line.lastIndexOf("'");
                        if (start > -1 && end > -1) {
                            result.setSsid(line.substring(start + 1, end));
                        } else {
                            Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 5.0 MAIN ssid");
                        }
                    } else {
                        Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 5.0 MAIN status");
                    }
                    continue;
                }
                if (line.contains("G_Wireless[m] = ['InternetGatewayDevice.LANDevice.1.WLANConfiguration.6.'")) {
                    line = scanner.nextLine();
                    if (Log.isDebug()) {Log.d(LOG_PREFIX + "LINE: " + line);}
                    int start = line.indexOf("'");
                    int end = line.lastIndexOf("'");
                    if (start > -1 && end > -1) {
                        result.setGuestEnabled("1".equals(line.substring(start + 1, end)));
                        line = scanner.nextLine();
                        if (Log.isDebug()) {Log.d(LOG_PREFIX + "LINE: " + line);}
                        start = line.indexOf("'");
                        end = line.lastIndexOf("'");
                        if (start > -1 && end > -1) {
                            result.setGuestSsid(line.substring(start + 1, end));
                        } else {
                            Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 5.0 GUEST ssid");
                        }
                    } else {
                        Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 5.0 GUEST status");
                    }
                    continue;
                }
                if (line.contains("var G_Enable                      = \"0\";")) {
                    result.setEnabled(false);
                    result.setGuestEnabled(false);
                }
            }
            scanner.close();
        }

        responseString = invokeHttpGet(getBaseUrl() + URI_GET_WIFI_5_SECURITY_SETTINGS);
        if (!StringUtils.isBlank(responseString)) {
            Scanner scanner = new Scanner(responseString);
            while(scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (Log.isDebug()) {Log.d(LOG_PREFIX + "LINE: " + line);}
                if (StringUtils.isBlank(line)) {
                    continue;
                }
                if (line.contains("\":InternetGatewayDevice.LANDevice.1.WLANConfiguration.5\", //Path")) {
                    for (int i = 1; i <=18; i++) {
                        line = scanner.nextLine();
                        if (Log.isDebug()) {Log.d(LOG_PREFIX + "LINE: " + line);}
                        if (i == 2) {
                            int start = line.indexOf("'");
                            int end = line.lastIndexOf("'");
                            if (start > -1 && end > -1) {
                                if (line.substring(start + 1, end).contains("None")) {
                                    result.setAuthEnabled(false);
                                    result.setPassword("");
                                    break;
                                } else {
                                    result.setAuthEnabled(true);
                                }
                            } else {
                                Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 5.0 MAIN security status");
                            }
                        }
                        if (i == 12) {
                            int start = line.indexOf("'");
                            int end = line.lastIndexOf("'");
                            if (start > -1 && end > -1) {
                                result.setPassword(line.substring(start + 1, end).replace("\\", ""));
                            } else {
                                Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 5.0 MAIN security password");
                            }
                        }
                    }
                    continue;
                }
                if (line.contains("\":InternetGatewayDevice.LANDevice.1.WLANConfiguration.6\", //Path")) {
                    for (int i = 1; i <=12; i++) {
                        line = scanner.nextLine();
                        if (Log.isDebug()) {Log.d(LOG_PREFIX + "LINE: " + line);}
                        if (i == 2) {
                            int start = line.indexOf("'");
                            int end = line.lastIndexOf("'");
                            if (start > -1 && end > -1) {
                                if (line.substring(start + 1, end).contains("None")) {
                                    result.setGuestAuthEnabled(false);
                                    result.setGuestPassword("");
                                    break;
                                } else {
                                    result.setGuestAuthEnabled(true);
                                }
                            } else {
                                Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 5.0 GUEST security status");
                            }
                        }
                        if (i == 12) {
                            int start = line.indexOf("'");
                            int end = line.lastIndexOf("'");
                            if (start > -1 && end > -1) {
                                result.setGuestPassword(line.substring(start + 1, end).replace("\\", ""));
                            } else {
                                Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 5.0 GUEST security password");
                            }
                        }
                    }
                }
            }
            scanner.close();
        }

        return result;
    }

    @Override
    public UsbPortSettingsEntity getUsbPortSettings() throws ApiException {
        throw new UnsupportedOperationException("NOT IMPLEMENTED YET");
    }

    @Override
    public UsbPortSettingsEntity updateUsbPortSettings(UsbPortSettingsEntity usbPortSettingsEntity) throws ApiException {
        throw new UnsupportedOperationException("NOT IMPLEMENTED YET");
    }

    /**
     * A blank URL returns "" without any request. Each attempt builds a new HttpGet and runs it on
     * the shared HttpSingleton client, and the loop stops at the first non-blank body. After all
     * attempts fail, the last result, possibly "", is returned, and the band readers then parse
     * nothing.
     */
    protected String invokeHttpGet(String invocationUrl) throws ApiNotFoundException, ApiBadRequestException, ApiUnathorizedException, ApiForbiddenException, ApiServerErrorException, ApiUnsupportedResponseException, ApiTooManyRequestsException {
        String result = "";
        if (!StringUtils.isBlank(invocationUrl)) {
            for (int i=0; i<NUMBER_OF_INVOCATION_ATTEMPTS; i++) {
                try {
                    if (Log.isDebug()) {
                        // The counter is zero-based, so the first attempt logs as "[0 / 35]" and
                        // the last as "[34 / 35]".
                        Log.d(LOG_PREFIX + String.format("Trying to invoke [%d / %d]: %s",i, NUMBER_OF_INVOCATION_ATTEMPTS, invocationUrl));
                    }
                    HttpGet request = new HttpGet(invocationUrl);
                    HttpResponse response = HttpSingleton.getInstance().execute(request);
                    try {
                        // Any ApiException other than too-many-requests propagates at once, with
                        // no retry.
                        result = processInvocationResponse(response);
                        if (!StringUtils.isBlank(result)) {
                            break;
                        }
                    } catch (ApiTooManyRequestsException e) {
                        // The too-many-requests signal is swallowed and retried until the final
                        // attempt (i = 34), where it is rethrown to the caller.
                        if (i >= (NUMBER_OF_INVOCATION_ATTEMPTS - 1)) {
                            // If all invocation attempts failed, throw exception
                            throw e;
                        }
                    }
                } catch (ClientProtocolException e) {
                    // ClientProtocolException is an IOException subclass, so it has to be caught
                    // first. It is logged and retried, while any other IOException ends the loop
                    // below.
                    Log.e(e);
                } catch (IOException e) {
                    Log.e(e);
                    break;
                }
                try {
                    Thread.sleep(DELAY_BETWEEN_INVOCATION_ATTEMPTS);
                } catch (InterruptedException e) {
                    // do nothing
                    // let's try 'again' without the wait time
                }
            }
        }
        return result;
    }

    /**
     * A null response gives "". The body is read before the status is examined, and a read failure
     * is only logged, leaving result as "".
     */
    protected String processInvocationResponse(HttpResponse response) throws ApiNotFoundException, ApiBadRequestException, ApiUnathorizedException, ApiForbiddenException, ApiServerErrorException, ApiUnsupportedResponseException, ApiTooManyRequestsException {
        String result = "";
        if (response != null) {
            int responseStatusCode = response.getStatusLine().getStatusCode();
            try {
                result = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                Log.e(e);
            }
            if (Log.isDebug()) {Log.d(LOG_PREFIX + "Response HTTP status code: " + responseStatusCode);}
            // Only 2xx counts as success. 404, 401, 403, 400 and 500 map to their own exceptions;
            // any other code, such as 302 or 503, becomes ApiUnsupportedResponseException.
            if (responseStatusCode < 200 || responseStatusCode >= 300) {
                if (responseStatusCode == 404) {
                    throw new ApiNotFoundException();
                } else if (responseStatusCode == 401) {
                    throw new ApiUnathorizedException();
                } else if (responseStatusCode == 403) {
                    throw new ApiForbiddenException();
                } else if (responseStatusCode == 400) {
                    throw new ApiBadRequestException();
                } else if (responseStatusCode == 500) {
                    throw new ApiServerErrorException();
                }
                throw new ApiUnsupportedResponseException();
            } else {
                if (!StringUtils.isBlank(result)) {
                    // A 2xx body that contains "toomany" is treated as too many requests, and this
                    // drives the retry in invokeHttpGet.
                    if (result.contains("toomany")) {
                        throw new ApiTooManyRequestsException();
                    }
                } else {
                    // A whitespace-only body is normalised to "", so callers only ever see "" or
                    // real content.
                    result = "";
                }
            }
        }
        return result;
    }

}
