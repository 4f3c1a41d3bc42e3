/*
 * Reads and changes settings on a device's web interface by fetching HTML pages with HTTP GET and
 * scraping values out of their inline JavaScript and markup. The two Wi-Fi getters scan each
 * response line by line with a Scanner, matching fixed text fragments and cutting values out from
 * between single quotes. Three requests per band fill one entity, and the last session key found
 * wins. The USB-port methods pass each response to parseDlnaSettings or parseSambaSettings, which
 * use Jsoup to take the fourth script element and pull values out with regular expressions into
 * the shared UsbPortSettingsEntity. Each update request sends the session key held in that entity,
 * and parsing its response replaces the key, so every request in the chain uses the newest key.
 */
package com.belroria.invocation.noapi;

import com.belroria.Log;
import com.belroria.invocation.api.ApiBadRequestException;
import com.belroria.invocation.api.ApiException;
import com.belroria.invocation.domain.SambaUserEntity;
import com.belroria.invocation.domain.UsbPortSettingsEntity;
import com.belroria.invocation.domain.Wifi24SettingsEntity;
import com.belroria.invocation.domain.Wifi5SettingsEntity;
import com.belroria.utils.StringUtils;

import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;

public class M7600NoApiService extends NoApiService {

    /**
     * Thrown by parseSambaSettings when a response carries the add-user error marker, so that a
     * rejected remove or add reaches the caller as a bad request.
     */
    private static final String INVALID_ADD_REMOVE_SAMBA_USER_PARAMS = "Unable to update Samba user, please check typed username / password / access right and try again";

    // GET
    private static final String URI_GET_WIFI_24_MAIN_GUEST_SETTINGS = "/wlswitchinterface0.wl";
    /**
     * The wlSsidIdx query value picks which SSID's security page is returned; the getters below
     * use 1 and 2 for the 2.4 main and guest pages, and 5 and 6 for the 5 GHz ones.
     */
    private static final String URI_GET_WIFI_24_MAIN_SECURITY_SETTINGS = "/wlsecrefresh.wl?wlSsidIdx=1";
    private static final String URI_GET_WIFI_24_GUEST_SECURITY_SETTINGS = "/wlsecrefresh.wl?wlSsidIdx=2";
    private static final String URI_GET_WIFI_5_MAIN_GUEST_SETTINGS = "/wlswitchinterface1.wl";
    private static final String URI_GET_WIFI_5_MAIN_SECURITY_SETTINGS = "/wlsecrefresh.wl?wlSsidIdx=5";
    private static final String URI_GET_WIFI_5_GUEST_SECURITY_SETTINGS = "/wlsecrefresh.wl?wlSsidIdx=6";
    private static final String URI_GET_USB_PORT_SETTINGS_DLNA = "/dlnacfg.html";
    private static final String URI_GET_USB_PORT_SETTINGS_SAMBA = "/storageuseraccountcfg.cmd?view";
    // UPDATE
    private static final String URI_UPDATE_USB_PORT_SETTINGS_DLNA = "/dlnacfg.cmd?action=savapply&dmsBrName=Default";
    /**
     * The update URIs already carry a query string, so every parameter built in
     * updateUsbPortSettings is appended starting with '&'.
     */
    private static final String URI_UPDATE_USB_PORT_SETTINGS_SAMBA = "/storageuseraccountcfg.cmd?action=savapply";
    /**
     * Remove and add are always sent together in updateUsbPortSettings, so that a user is replaced
     * rather than edited.
     */
    private static final String URI_DELETE_SAMBA_USER = "/storageuseraccountcfg.cmd?action=remove";
    private static final String URI_ADD_SAMBA_USER = "/storageuseraccountcfg.cmd?action=add";

    /**
     * Prepended to every log line from this class.
     */
    private static final String LOG_PREFIX = M7600NoApiService.class.getSimpleName() + " -> ";


    /**
     * Every request URL below is getBaseUrl() followed by one of the URIs above.
     */
    public M7600NoApiService(String baseUrl) {
        super(baseUrl);
    }

    /**
     * Fills a new entity from three GET pages in a fixed order: SSIDs and on/off state, then main
     * security, then guest security. A blank response skips its step silently, and any field whose
     * line is not found keeps the entity's default value.
     */
    @Override
    public Wifi24SettingsEntity getWifi24Settings() throws ApiException {
        Wifi24SettingsEntity result = new Wifi24SettingsEntity();

        // 1. Main & Guest SSID (network ID) + ACTIVE (enabled)
        String responseString = invokeHttpGet(getBaseUrl() + URI_GET_WIFI_24_MAIN_GUEST_SETTINGS);
        // Blank response means nothing is parsed; the fields from this page stay unset.
        if (!StringUtils.isBlank(responseString)) {
            int start, end;
            Scanner scanner = new Scanner(responseString);
            String line;
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                if (Log.isDebug())
                    Log.d(LOG_PREFIX + "LINE: " + line);
                if (StringUtils.isBlank(line))
                    continue;
                // The value is cut from between the first and last single quote; for "var ssid =
                // 'Home';" the quotes sit at 11 and 16, so substring(12, 16) gives Home.
                if (line.contains("var ssid = ")) {
                    start = line.indexOf("\'");
                    end = line.lastIndexOf("\'");
                    if (start > -1 && end > -1) {
                        result.setSsid(line.substring(start + 1, end));
                        // The enabled flag is read from the line right after the ssid line; only
                        // the text '1' counts as enabled, and any other value counts as disabled.
                        line = scanner.nextLine();
                        if (Log.isDebug())
                            Log.d(LOG_PREFIX + "LINE: " + line);
                        start = line.indexOf("\'");
                        end = line.lastIndexOf("\'");
                        if (start > -1 && end > -1) {
                            result.setEnabled("1".equals(line.substring(start + 1, end)));
                        } else
                            Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 2.4 MAIN status");
                    } else
                        Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 2.4 MAIN ssid");
                } else if (line.contains("<tr><td><input type='checkbox' name='wlEnbl_wl0v1'")) {
                    // CHECKED anywhere on the guest checkbox line turns the guest network on; the
                    // guest SSID is expected on the following line.
                    result.setGuestEnabled(line.contains("CHECKED"));
                    line = scanner.nextLine();
                    if (Log.isDebug())
                        Log.d(LOG_PREFIX + "LINE: " + line);
                    // Adding 6 to the index of value=' lands on the opening quote, so start + 1 is
                    // the first character; for value='Guest' that is substring(7, 12), giving
                    // Guest. Backslashes are then stripped from the result.
                    start = line.indexOf("value=\'") + 6;
                    end = line.lastIndexOf("\'");
                    if (start > -1 && end > -1) {
                        result.setGuestSsid(line.substring(start + 1, end).replace("\\", ""));
                    } else
                        Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 2.4 GUEST ssid");
                } else if (line.contains("var enbl = \'0\';")) {
                    // This line turns off both main and guest, but later ssid or checkbox lines
                    // can set them again, so whichever comes last in the page decides.
                    result.setEnabled(false);
                    result.setGuestEnabled(false);
                }
            }
            scanner.close();
        }

        // 2. Main MODE + SessionKey + PASSWORD
        responseString = invokeHttpGet(getBaseUrl() + URI_GET_WIFI_24_MAIN_SECURITY_SETTINGS);
        // Security page for the main SSID; sets the auth flag, the password and the session key.
        if (!StringUtils.isBlank(responseString)) {
            int start, end;
            Scanner scanner = new Scanner(responseString);
            String line;
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                // the password line is never written to the log
                if (Log.isDebug() && !line.contains("var wpaPskKey ="))
                    Log.d(LOG_PREFIX + "LINE: " + line);
                if (StringUtils.isBlank(line))
                    continue;
                // Open mode means no password, so the password is set to an empty string rather
                // than left unset.
                if (line.contains("var mode = 'open';")) {
                    result.setAuthEnabled(false);
                    result.setPassword("");
                } else if (line.contains("var mode = 'psk2';") || line.contains("var mode = 'psk';")) {
                    result.setAuthEnabled(true);
                    // the key is declared five lines below the mode
                    for (int i = 0; i < 5; i++) {
                        line = scanner.nextLine();
                        if (Log.isDebug() && !line.contains("var wpaPskKey ="))
                            Log.d(LOG_PREFIX + "LINE: " + line);
                    }
                    // The five lines read above are taken out of the outer loop, so a sessionKey
                    // line among them is never matched; if the fifth line is not the key line, the
                    // password stays unset.
                    if (line.contains("var wpaPskKey =")) {
                        start = line.indexOf("\'");
                        end = line.lastIndexOf("\'");
                        if (start > -1 && end > -1) {
                            result.setPassword(line.substring(start + 1, end).replace("\\", ""));
                        } else
                            Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 2.4 MAIN password");
                    }
                } else if (line.contains("var sessionKey='")) {
                    // The main page's key is kept only if the guest page below has no sessionKey
                    // line, because step 3 writes to the same field.
                    start = line.indexOf("\'");
                    end = line.lastIndexOf("\'");
                    if (start > -1 && end > -1) {
                        result.setSessionKey(line.substring(start + 1, end));
                    } else
                        Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 2.4 MAIN sessionKey");
                }
            }
            scanner.close();
        }

        // 3. Guest MODE + SessionKey + PASSWORD
        responseString = invokeHttpGet(getBaseUrl() + URI_GET_WIFI_24_GUEST_SECURITY_SETTINGS);
        // Same parsing as step 2, but the mode and key go into the guest fields; a sessionKey line
        // here overwrites the one from the main page.
        if (!StringUtils.isBlank(responseString)) {
            int start, end;
            Scanner scanner = new Scanner(responseString);
            String line;
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                if (Log.isDebug() && !line.contains("var wpaPskKey ="))
                    Log.d(LOG_PREFIX + "LINE: " + line);
                if (StringUtils.isBlank(line))
                    continue;
                if (line.contains("var mode = 'open';")) {
                    result.setGuestAuthEnabled(false);
                    result.setGuestPassword("");
                } else if (line.contains("var mode = 'psk2';") || line.contains("var mode = 'psk';")) {
                    result.setGuestAuthEnabled(true);
                    for (int i = 0; i < 5; i++) {
                        line = scanner.nextLine();
                        if (Log.isDebug() && !line.contains("var wpaPskKey ="))
                            Log.d(LOG_PREFIX + "LINE: " + line);
                    }
                    if (line.contains("var wpaPskKey =")) {
                        start = line.indexOf("\'");
                        end = line.lastIndexOf("\'");
                        if (start > -1 && end > -1) {
                            result.setGuestPassword(line.substring(start + 1, end).replace("\\", ""));
                        } else
                            Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 2.4 GUEST password");
                    }
                } else if (line.contains("var sessionKey='")) {
                    start = line.indexOf("\'");
                    end = line.lastIndexOf("\'");
                    if (start > -1 && end > -1) {
                        result.setSessionKey(line.substring(start + 1, end));
                    } else
                        Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 2.4 GUEST sessionKey");
                }
            }
            scanner.close();
        }
        // Returned even when every request came back blank, in which case it holds only defaults.
        return result;
    }

    /**
     * Mirrors getWifi24Settings step for step, using the interface1 page, the wl1v5 guest checkbox
     * and the security pages with index 5 and 6.
     */
    @Override
    public Wifi5SettingsEntity getWifi5Settings() throws ApiException {
        Wifi5SettingsEntity result = new Wifi5SettingsEntity();

        // 1. Main & Guest SSID (network ID) + ACTIVE (enabled)
        String responseString = invokeHttpGet(getBaseUrl() + URI_GET_WIFI_5_MAIN_GUEST_SETTINGS);
        if (!StringUtils.isBlank(responseString)) {
            int start, end;
            Scanner scanner = new Scanner(responseString);
            String line;
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                if (Log.isDebug())
                    Log.d(LOG_PREFIX + "LINE: " + line);
                if (StringUtils.isBlank(line))
                    continue;
                if (line.contains("var ssid = ")) {
                    start = line.indexOf("\'");
                    end = line.lastIndexOf("\'");
                    if (start > -1 && end > -1) {
                        result.setSsid(line.substring(start + 1, end));
                        line = scanner.nextLine();
                        if (Log.isDebug())
                            Log.d(LOG_PREFIX + "LINE: " + line);
                        start = line.indexOf("\'");
                        end = line.lastIndexOf("\'");
                        if (start > -1 && end > -1) {
                            result.setEnabled("1".equals(line.substring(start + 1, end)));
                        } else
                            Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 5.0 MAIN status");
                    } else
                        Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 5.0 MAIN ssid");
                } else if (line.contains("<tr><td><input type='checkbox' name='wlEnbl_wl1v5'")) {
                    result.setGuestEnabled(line.contains("CHECKED"));
                    line = scanner.nextLine();
                    if (Log.isDebug())
                        Log.d(LOG_PREFIX + "LINE: " + line);
                    // Same offset arithmetic as the 2.4 parser: the index of value=' plus 6 is the
                    // opening quote, and the SSID starts one character later.
                    start = line.indexOf("value=\'") + 6;
                    end = line.lastIndexOf("\'");
                    if (start > -1 && end > -1) {
                        result.setGuestSsid(line.substring(start + 1, end).replace("\\", ""));
                    } else
                        Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 5.0 GUEST ssid");
                } else if (line.contains("var enbl = \'0\';")) {
                    result.setEnabled(false);
                    result.setGuestEnabled(false);
                }
            }
            scanner.close();
        }

        // 2. Main MODE + SessionKey + PASSWORD
        responseString = invokeHttpGet(getBaseUrl() + URI_GET_WIFI_5_MAIN_SECURITY_SETTINGS);
        // Security page for the main 5 GHz SSID; the password line is kept out of the debug log,
        // as in the 2.4 parser.
        if (!StringUtils.isBlank(responseString)) {
            int start, end;
            Scanner scanner = new Scanner(responseString);
            String line;
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                if (Log.isDebug() && !line.contains("var wpaPskKey ="))
                    Log.d(LOG_PREFIX + "LINE: " + line);
                if (StringUtils.isBlank(line))
                    continue;
                if (line.contains("var mode = 'open';")) {
                    result.setAuthEnabled(false);
                    result.setPassword("");
                } else if (line.contains("var mode = 'psk2';") || line.contains("var mode = 'psk';")) {
                    result.setAuthEnabled(true);
                    for (int i = 0; i < 5; i++) {
                        line = scanner.nextLine();
                        if (Log.isDebug() && !line.contains("var wpaPskKey ="))
                            Log.d(LOG_PREFIX + "LINE: " + line);
                    }
                    // Reached only after five more lines have been consumed; if the key is not on
                    // the fifth, the password keeps its default.
                    if (line.contains("var wpaPskKey =")) {
                        start = line.indexOf("\'");
                        end = line.lastIndexOf("\'");
                        if (start > -1 && end > -1) {
                            result.setPassword(line.substring(start + 1, end).replace("\\", ""));
                        } else
                            Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 5.0 MAIN password");
                    }
                } else if (line.contains("var sessionKey='")) {
                    start = line.indexOf("\'");
                    end = line.lastIndexOf("\'");
                    if (start > -1 && end > -1) {
                        result.setSessionKey(line.substring(start + 1, end));
                    } else
                        Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 5.0 MAIN sessionKey");
                }
            }
            scanner.close();
        }

        // 3. Guest MODE + SessionKey + PASSWORD
        responseString = invokeHttpGet(getBaseUrl() + URI_GET_WIFI_5_GUEST_SECURITY_SETTINGS);
        // Guest security for 5 GHz; as in 2.4, its session key overwrites the one from the main
        // page.
        if (!StringUtils.isBlank(responseString)) {
            int start, end;
            Scanner scanner = new Scanner(responseString);
            String line;
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                if (Log.isDebug() && !line.contains("var wpaPskKey ="))
                    Log.d(LOG_PREFIX + "LINE: " + line);
                if (StringUtils.isBlank(line))
                    continue;
                if (line.contains("var mode = 'open';")) {
                    result.setGuestAuthEnabled(false);
                    result.setGuestPassword("");
                } else if (line.contains("var mode = 'psk2';") || line.contains("var mode = 'psk';")) {
                    result.setGuestAuthEnabled(true);
                    for (int i = 0; i < 5; i++) {
                        line = scanner.nextLine();
                        if (Log.isDebug() && !line.contains("var wpaPskKey ="))
                            Log.d(LOG_PREFIX + "LINE: " + line);
                    }
                    if (line.contains("var wpaPskKey =")) {
                        start = line.indexOf("\'");
                        end = line.lastIndexOf("\'");
                        if (start > -1 && end > -1) {
                            result.setGuestPassword(line.substring(start + 1, end).replace("\\", ""));
                        } else
                            Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 5.0 GUEST password");
                    }
                } else if (line.contains("var sessionKey='")) {
                    start = line.indexOf("\'");
                    end = line.lastIndexOf("\'");
                    if (start > -1 && end > -1) {
                        result.setSessionKey(line.substring(start + 1, end));
                    } else
                        Log.w(LOG_PREFIX + "ERROR: Cannot read wifi 5.0 GUEST sessionKey");
                }
            }
            scanner.close();
        }
        return result;
    }

    /**
     * Two GETs, DLNA then Samba, both parsed into one new entity; each URL also serves as the
     * Jsoup base URI, and an invalid-session-key response stops the method with
     * ApiBadRequestException.
     */
    @Override
    public UsbPortSettingsEntity getUsbPortSettings() throws ApiException {
        UsbPortSettingsEntity result = new UsbPortSettingsEntity();

        // 1. DLNA
        String invocationUrl = getBaseUrl() + URI_GET_USB_PORT_SETTINGS_DLNA;
        String responseString = invokeHttpGet(invocationUrl);
        parseDlnaSettings(responseString, invocationUrl, result);

        // 2. SAMBA
        invocationUrl = getBaseUrl() + URI_GET_USB_PORT_SETTINGS_SAMBA;
        responseString = invokeHttpGet(invocationUrl);
        parseSambaSettings(responseString, invocationUrl, result);
        return result;
    }

    /**
     * Sends the DLNA settings, then the Samba on/off flag, and, when Samba is on, removes and
     * re-adds the last Samba user. Each step sends the session key taken from the previous
     * response. A non-null argument is changed in place and returned.
     */
    @Override
    public UsbPortSettingsEntity updateUsbPortSettings(UsbPortSettingsEntity usbPortSettingsEntity) throws ApiException {
        String urlParams = "";
        UsbPortSettingsEntity result;
        String invocationUrl = null;
        String responseString = null;
        if (usbPortSettingsEntity != null)
            result = usbPortSettingsEntity;
        else
            result = new UsbPortSettingsEntity();

        // 2. DLNA Parsing & Setting DLNA values
        urlParams = "&dmsEnabled=" + (result.isDlnaMode() ? "1" : "0");
        urlParams += "&dmsMediaPath=" + result.getDlnaMediaLibraryPath();
        urlParams += "&dmsUpdateInterval=" + result.getDlnaUpdateInterval();
        urlParams += "&sessionKey=" + result.getSessionKey();
        invocationUrl = getBaseUrl() + URI_UPDATE_USB_PORT_SETTINGS_DLNA + urlParams;
        responseString = invokeHttpGet(invocationUrl);
        // Parsing the save response refreshes the DLNA fields and, above all, the session key that
        // the Samba request below sends.
        parseDlnaSettings(responseString, invocationUrl, result);


        // 3. SETTINGS due Update process
        // 3.0 save last sambaUser to re-add later
        SambaUserEntity currentlyChangedUser = result.getLastSambaUser();
        // Each parsed Samba response adds users to result's list, so the name, password and access
        // right to re-add are copied now, before those requests run.
        SambaUserEntity clonedSambaUser = new SambaUserEntity();
        clonedSambaUser.setUsername(currentlyChangedUser.getUsername());
        clonedSambaUser.setPassword(currentlyChangedUser.getPassword());
        clonedSambaUser.setReadOnly(currentlyChangedUser.isReadOnly());

        // 3.1 saveApply Samba Parsing & Setting Samba values
        urlParams = "&smbEnabled=" + (result.isSambaMode() ? "1" : "0");
        urlParams += "&sessionKey=" + result.getSessionKey();
        invocationUrl = getBaseUrl() + URI_UPDATE_USB_PORT_SETTINGS_SAMBA + urlParams;
        responseString = invokeHttpGet(invocationUrl);
        // The response resets sambaMode from what the device reports, so the branch below follows
        // the device's state as well as the requested one.
        parseSambaSettings(responseString, invocationUrl, result);

        // A user's password or access right is changed by removing the user and adding it again;
        // each of the two requests uses the session key parsed from the response just before it.
        if (result.isSambaMode()) {
            // 3.2 REMOVE Samba user, if mode {result.isSambaMode()}
            urlParams = "&rmLst=" + result.getLastSambaUser().getUsername();
            urlParams += "&sessionKey=" + result.getSessionKey();
            invocationUrl = getBaseUrl() + URI_DELETE_SAMBA_USER + urlParams;
            responseString = invokeHttpGet(invocationUrl);
            parseSambaSettings(responseString, invocationUrl, result);

            // 3.3 ADD Samba user, if mode {result.isSambaMode()}
            urlParams = "&userName=" + clonedSambaUser.getUsername();
            urlParams += "&Password=" + clonedSambaUser.getPassword();
            // 7 means read-write and 1 read-only, matching the parser, which treats any value
            // other than 7 as read-only.
            urlParams += "&AccessRight=" + (!clonedSambaUser.isReadOnly() ? "7" : "1");
            urlParams += "&sessionKey=" + result.getSessionKey();
            invocationUrl = getBaseUrl() + URI_ADD_SAMBA_USER + urlParams;
            responseString = invokeHttpGet(invocationUrl);
            parseSambaSettings(responseString, invocationUrl, result);
        }

        // Holds whatever the last parsed response reported, including every user added to the list
        // along the way.
        return result;
    }

    //###########################################################################################################
    //############################################## INNER METHODS ##############################################
    //###########################################################################################################

    private void parseDlnaSettings(String responseString, String invocationUrl, UsbPortSettingsEntity result) throws ApiBadRequestException {
        Pattern pattern;
        Matcher matcher;
        // Blank input or a null entity skips parsing silently; an invalid-session-key page throws
        // before any parsing, while other parse failures are only logged.
        if (!StringUtils.isBlank(responseString) && !StringUtils.isBlank(invocationUrl) && result != null) {
            if (responseString.contains("Invalid Session Key")) {
                throw new ApiBadRequestException("Access Point has detected 'Invalid Session Key', try again");
            }

            // The invocation URL is given as the base URI so that Jsoup can resolve relative links
            // in the page.
            Document htmlDocument = Jsoup.parse(responseString, invocationUrl);
            if (htmlDocument != null) {
                try {
                    // Takes the fourth script element; a page with fewer scripts makes get throw,
                    // which the catch below logs, leaving result unchanged.
                    String javaScript = htmlDocument.select("script").get(3).html();
                    if (!StringUtil.isBlank(javaScript)) {
                        // DLNA enabled flag
                        pattern = Pattern.compile("var\\s??enable\\s??=\\s??[\"|'](.*?)[\"|']");
                        matcher = pattern.matcher(javaScript);
                        while (matcher.find()) {
                            // Every match overwrites the flag, so the last occurrence in the
                            // script wins.
                            result.setDlnaMode("1".equals(matcher.group(1)));
                        }

                        // media library path
                        pattern = Pattern.compile("dmsMediaPath.value\\s??=\\s??[\"|'](.*?)[\"|']");
                        matcher = pattern.matcher(javaScript);
                        while (matcher.find()) {
                            result.setDlnaMediaLibraryPath(matcher.group(1));
                        }

                        // update interval
                        pattern = Pattern.compile("dmsUpdateInterval.value\\s??=\\s??[\"|'](.*?)[\"|']");
                        matcher = pattern.matcher(javaScript);
                        while (matcher.find()) {
                            try {
                                // An interval that is not a number is logged and skipped, keeping
                                // the earlier value.
                                result.setDlnaUpdateInterval(Long.valueOf(matcher.group(1)));
                            } catch (Exception e) {
                                Log.e(e);
                            }
                        }

                        // session key
                        pattern = Pattern.compile("[\"|']&sessionKey\\s??=\\s??(.*?)[\"|']");
                        matcher = pattern.matcher(javaScript);
                        while (matcher.find()) {
                            result.setSessionKey(matcher.group(1));
                        }
                    }
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        }
    }

    private void parseSambaSettings(String responseString, String invocationUrl, UsbPortSettingsEntity result) throws ApiBadRequestException {
        Pattern pattern;
        Matcher matcher;
        // Same guards as parseDlnaSettings, plus the add-user error marker, which is checked
        // before any parsing.
        if (!StringUtils.isBlank(responseString) && !StringUtils.isBlank(invocationUrl) && result != null) {
            if (responseString.contains("Invalid Session Key")) {
                throw new ApiBadRequestException("Access Point has detected 'Invalid Session Key', try again");
            }
            if (responseString.contains("id='storageusraccadderr_tips1'")) {
                throw new ApiBadRequestException(INVALID_ADD_REMOVE_SAMBA_USER_PARAMS);
            }

            Document htmlDocument = Jsoup.parse(responseString, invocationUrl);
            if (htmlDocument != null) {
                try {
                    // As with DLNA, only the fourth script element is searched; an index error is
                    // caught and logged below.
                    String javaScript = htmlDocument.select("script").get(3).html();
                    if (!StringUtil.isBlank(javaScript)) {
                        //var sambaEnable = "1"
                        pattern = Pattern.compile("var\\s??sambaEnable\\s??=\\s??[\"|'](.*?)[\"|']");
                        matcher = pattern.matcher(javaScript);
                        while (matcher.find()) {
                            result.setSambaMode("1".equals(matcher.group(1)));
                        }

                        //-{admin}-{123456}-{7}-{}-
                        pattern = Pattern.compile("-\\{(.*?)\\}-\\{(.*?)\\}-\\{(.*?)\\}-\\{\\}-");
                        matcher = pattern.matcher(javaScript);
                        while (matcher.find()) {
                            SambaUserEntity sambaUserEntity = new SambaUserEntity();
                            sambaUserEntity.setUsername(matcher.group(1));
                            sambaUserEntity.setPassword(matcher.group(2));
                            // Traced on the example above: username admin, password 123456, and
                            // access 7 gives readOnly false.
                            sambaUserEntity.setReadOnly(!"7".equals(matcher.group(3)));
                            // The list is not cleared here, so each response parsed into the same
                            // entity adds its users to those already held.
                            result.getSambaUsers().add(sambaUserEntity);
                        }

                        //var locationQuery = "sessionKey=1666399154"
                        pattern = Pattern.compile("var\\s??locationQuery\\s??=\\s??[\"|']sessionKey=(.*?)[\"|']");
                        matcher = pattern.matcher(javaScript);
                        while (matcher.find()) {
                            result.setSessionKey(matcher.group(1));
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are logged and swallowed, so the caller gets back a partly
                    // filled entity instead of an exception.
                    Log.e(e);
                }
            }
        }
    }
}
