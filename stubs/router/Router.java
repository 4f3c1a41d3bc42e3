// Part of the router stand-in that runs and tests use in place of a real router.
// The in-memory state of the one router this process plays: its model, family, password,
// firmware, start time, and the values the app reads and sets.
package router;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Router {

    /** Which set of pages or methods the router answers. */
    enum Family { WEBPROC, M7600, API }

    /**
     * Where a webproc Hom_status page puts its model facts (ConnectThread tries them in order):
     * DEFAULT: the 6th script has G_ModelName and G_SoftwareVersion, the title the description;
     * M4700: no title, the 6th script also has G_ModelDescription;
     * WLR3100: the 8th script has G_ModelName and G_ModemFirmwareVersion, the title the description.
     */
    enum Layout { DEFAULT, M4700, WLR3100 }

    static final List<String> WEBPROC_MODELS = List.of(
            "WLM-2600v1001", "WLM-2600v1002", "WLM-2601v1001", "WLM-3600v1002", "WLM-4601v1001");
    static final List<String> WEBPROC_4700_MODELS = List.of("WLM-4700v1001");
    static final List<String> WEBPROC_3100_MODELS = List.of("WLR-3100v2002", "WLR-3100v2003", "WLR-3100v3001");

    /** Descriptions of the dual-band models (the app's Config.DUALBAND): one of them in the description. */
    static final List<String> DUALBAND = List.of(
            "Belroria Wireless Modem Router X5", "Belroria Wireless Modem Router X6", "Belroria Wireless Modem Router X7",
            "Wi-Fi Modem Router X5", "Wi-Fi Modem Router X6", "Wi-Fi Modem Router X7", "VDSL2/ADSL Modem Router Wi-Fi AC750");

    /** The webproc key that Too_firmware shows as G_AutoUpg (AutoFWupgradeSetter posts it). */
    static final String IGD_AUTO_UPGRADE = "InternetGatewayDevice.X_SITCOM-COM_AUTOUPGRADE.Enable";

    /** The webproc path prefix of the wireless entries. */
    static final String WLAN_CONFIG = "InternetGatewayDevice.LANDevice.1.WLANConfiguration.";
    /** The webproc key that Too_belroria shows as G_SCSEnable (SCSSetter posts it). */
    static final String IGD_SCS = "InternetGatewayDevice.X_SITCOM-COM_CLOUD.Enable";
    /** The webproc USB keys that Adv_samba shows (USBSettingsSetter posts them), after this prefix. */
    static final String IGD_SAMBA = "InternetGatewayDevice.X_TWSZ-COM_KC_SAMBA.";

    final String model;
    final Family family;
    final Layout layout;
    final String description;
    /** A 5 GHz radio besides the 2.4 GHz one (by the description, as the app decides). */
    final boolean dualBand;
    /** Uptime counts from here; a reboot sets it again. */
    volatile long startMillis = System.currentTimeMillis();
    volatile int reboots;

    volatile String password;
    volatile String firmware;
    /** Auto firmware upgrade flag of the WLM-7600 and API families (webproc keeps it in igd). */
    volatile boolean autoUpgrade;
    /** Cloud security flag of the WLM-7600 and API families (webproc keeps it in igd). */
    volatile boolean scs;

    /**
     * USB settings of the API family ("USB1."/"USB2." + the method's field) and of the WLM-7600
     * ("dlna.*", "samba.enabled", "sambaUser.NAME" = password/access right); webproc keeps them in igd.
     */
    final Map<String, String> usb = new LinkedHashMap<>();

    /** An API router's firmware download (UpgradeFW): NONE, DOWNLOADING, FINISH or DOWNLOAD_FAIL. */
    volatile String downloadStatus = "NONE";
    /** The image it downloaded, installed by UpgradeFW Install. */
    volatile byte[] downloaded;

    /** Whether the WAN line is up (start option --wan-status Disconnected cuts it). */
    volatile boolean wanConnected = true;

    /** The WAN side, shown only (documentation addresses, never contacted). */
    static final String WAN_IP = "203.0.113.10", WAN_MASK = "255.255.255.0", WAN_GATEWAY = "203.0.113.1",
            WAN_DNS1 = "198.51.100.53", WAN_DNS2 = "198.51.100.54", WAN_MAC = "64:D1:A3:00:00:01";

    /** The LAN: the router's own address and its DHCP pool, all on this machine's loopback. */
    static final String LAN_IP = "127.0.0.1", LAN_MASK = "255.0.0.0", LAN_MAC = "64:D1:A3:00:00:02",
            DHCP_START = "127.0.0.2", DHCP_END = "127.0.0.254", DOMAIN = "home";
    static final long LEASE_SECONDS = 86400;

    /**
     * The DHCP clients: hostname, MAC, IP, seconds left of the lease (0: expired). 127.0.0.9 does
     * not answer pings (stubs/ping/ping.map).
     */
    static final List<String[]> CLIENTS = List.of(
            new String[] {"android-phone", "02:00:00:00:00:05", "127.0.0.5", "80000"},
            new String[] {"laptop-kitchen", "02:00:00:00:00:09", "127.0.0.9", "3600"},
            new String[] {"old-tablet", "02:00:00:00:00:07", "127.0.0.7", "0"});

    /**
     * The API settings that the expert tabs read and set, by the key the methods carry, as the
     * strings the app sends ("NULL" for a field the connection type does not use).
     */
    final Map<String, String> lan = new LinkedHashMap<>(), ipv4Wan = new LinkedHashMap<>(), ipv6Wan = new LinkedHashMap<>();

    /** MAC access lists ("LAN", "2.4GHZ", "5GHZ"): MAC to comment; and whether each filter is on. */
    final Map<String, Map<String, String>> acl = new LinkedHashMap<>();
    final Map<String, Boolean> aclEnabled = new LinkedHashMap<>();

    /** The admin password the router was started with, which a factory reset restores. */
    final String factoryPassword;

    /** Webproc values by InternetGatewayDevice path (without the leading ':' of the forms). */
    final Map<String, String> igd = new LinkedHashMap<>();

    /** The WLM-7600's WAN connection as its wizard stores it (webproc keeps its connections in igd). */
    final Map<String, String> wan = new LinkedHashMap<>();
    /** The PVC that the automatic search finds ("8/35"), or "none" (option --pvc). */
    volatile String scanPvc = "8/35";
    /** The status a connection that the wizard sets gets (option --new-wan Connected|Disconnected). */
    volatile String newWanStatus = "Connected";

    /**
     * The Wi-Fi networks of the API and WLM-7600 families as "ID.Field": ID 1 and 2 are the 2.4 GHz
     * main and guest networks, 3 and 4 the 5 GHz ones (dual band only), as the API's SSIDID counts.
     */
    final Map<String, String> wlan = new LinkedHashMap<>();

    /** The WLM-7600's session key, shown on its pages and required on its actions. */
    final String sessionKey = String.valueOf(100000000 + new Random().nextInt(900000000));

    Router(String model, String password, String firmware, String description) {
        this.model = model;
        this.password = password;
        this.firmware = firmware;
        if (WEBPROC_MODELS.contains(model)) {
            family = Family.WEBPROC;
            layout = Layout.DEFAULT;
        } else if (WEBPROC_4700_MODELS.contains(model)) {
            family = Family.WEBPROC;
            layout = Layout.M4700;
        } else if (WEBPROC_3100_MODELS.contains(model)) {
            family = Family.WEBPROC;
            layout = Layout.WLR3100;
        } else if (model.startsWith("WLM-7600")) {
            family = Family.M7600;
            layout = null;
        } else {
            family = Family.API;
            layout = null;
        }
        this.description = description != null ? description : defaultDescription(model);
        dualBand = DUALBAND.stream().anyMatch(this.description::contains);
        igd.put(IGD_AUTO_UPGRADE, "0");
        if (family == Family.WEBPROC) {
            igd.put(IGD_SCS, "0");
            igd.put(IGD_SAMBA + "USBMode", "Server");
            igd.put(IGD_SAMBA + "NetbiosName", "router");
            igd.put(IGD_SAMBA + "Workgroup", "WORKGROUP");
            igd.put(IGD_SAMBA + "Newpassword", "share1");
        } else if (family == Family.API) {
            for (String port : List.of("USB1.", "USB2.")) {
                usb.put(port + "Mode", "1");
                usb.put(port + "ServerName", "router");
                usb.put(port + "WorkGroup", "WORKGROUP");
                usb.put(port + "Description", "Router share");
                usb.put(port + "UserName", "admin");
                usb.put(port + "Password", "share1");
            }
        } else {
            usb.put("dlna.enabled", "0");
            usb.put("dlna.mediaPath", "/mnt/usb0_1");
            usb.put("dlna.updateInterval", "3600");
            usb.put("samba.enabled", "0");
        }
        factoryPassword = password;
        resetSettings();
    }

    /** The factory values of the Wi-Fi networks, the API settings and the access lists. */
    synchronized void resetSettings() {
        wlan.clear();
        for (int id = 1; id <= (dualBand ? 4 : 2); id++) {
            addNetwork(id);
        }
        lan.clear();
        put(lan, "IPAddress", LAN_IP, "SubnetMask", LAN_MASK, "DomainName", DOMAIN, "DHCPServerEnabled", "true",
                "DHCPStartIP", DHCP_START, "DHCPEndIP", DHCP_END, "DHCPLeaseTime", "One day");
        ipv4Wan.clear();
        for (String key : List.of("IPAddress", "SubnetMask", "Gateway", "PrimaryDNS", "SecondaryDNS", "MacAddress",
                "Username", "Password", "Service", "MTU", "ConnectionType", "IdleTime", "ConnectionId", "IsIPDynamic",
                "DefaultGateway", "L2TPGateway", "PPTPGateway", "MultiWanBridgePort", "DSLiteConfigurationManual",
                "AFTRIPv6Address", "B4IPv4Address")) {
            ipv4Wan.put(key, "NULL");
        }
        put(ipv4Wan, "Type", "Dynamic IP Address", "Hostname", "router", "CloneMac", "false");
        ipv6Wan.clear();
        for (String key : List.of("UseLinkLocal", "IPv6Address", "PrefixLength", "DefaultGateway", "PrimaryDNS",
                "SecondaryDNS", "Start", "End", "DHCPv6Lifetime", "IsIPDynamic", "Username", "Password", "Service",
                "ReconnectMode", "MTU", "6RDType", "Prefix", "MaskLength", "Relay")) {
            ipv6Wan.put(key, "NULL");
        }
        put(ipv6Wan, "Type", "Autoconfiguration", "LanIPv6Address", "2001:db8:1::1", "EnableAutoAssignment", "true",
                "AutoConfigType", "0", "RALifetime", "1440", "EnableAutoDNS", "true", "EnableDHCPPD", "true");
        acl.clear();
        aclEnabled.clear();
        for (String list : dualBand ? List.of("LAN", "2.4GHZ", "5GHZ") : List.of("LAN", "2.4GHZ")) {
            acl.put(list, new LinkedHashMap<>());
            aclEnabled.put(list, false);
        }
    }

    private static void put(Map<String, String> map, String... keysAndValues) {
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
    }

    /** RebootFactory: the password and every setting back to the factory values, then a reboot. */
    synchronized void factoryReset() {
        password = factoryPassword;
        autoUpgrade = false;
        resetSettings();
        reboot();
    }

    /** A network with made-up values: the main ones on and protected, the guest ones off and open. */
    private void addNetwork(int id) {
        boolean guest = id % 2 == 0;
        String band = id <= 2 ? "2.4G" : "5G";
        String ssid = "Belroria-" + band + (guest ? "-Guest" : "");
        String key = guest ? "" : "main-key-" + band;
        if (family == Family.WEBPROC) {
            String path = WLAN_CONFIG + webprocConfig(id) + ".";
            igd.put(path + "Enable", guest ? "0" : "1");
            igd.put(path + "SSID", ssid);
            igd.put(path + "BeaconType", guest ? "None" : "11i");
            igd.put(path + "PreSharedKey.1.KeyPassphrase", key);
            igd.put("InternetGatewayDevice.X_TWSZ-COM_Radio." + (id <= 2 ? 1 : 2) + ".Enable", "1");
            return;
        }
        String[] fields = {
                "Enabled", String.valueOf(!guest), "SSID", ssid, "SSIDBroadcast", "true",
                "Mode", id <= 2 ? "b/g/n" : "a/n/ac", "Channel", "0", "ChannelWidth", id <= 2 ? "40" : "80",
                "AuthenticationEnabled", String.valueOf(!guest), "Type", "WPA2-PSK", "Encryption", "AES", "Key", key,
                "Enable802.1x", "false", "RadiusIP", "", "RadiusPort", "1812", "RadiusPassword", ""};
        for (int i = 0; i < fields.length; i += 2) {
            wlan.put(id + "." + fields[i], fields[i + 1]);
        }
    }

    /** The webproc WLANConfiguration number of network ID 1-4: 1, 2 on 2.4 GHz, 5, 6 on 5 GHz. */
    static int webprocConfig(int id) {
        return id <= 2 ? id : id + 2;
    }

    /** Sets the cloud security flag where the router's family keeps it. */
    synchronized void setScs(boolean on) {
        scs = on;
        if (family == Family.WEBPROC) igd.put(IGD_SCS, on ? "1" : "0");
    }

    /** Made-up descriptions in the forms the app expects ("Belroria Wireless" becomes "Wi-Fi"). */
    static String defaultDescription(String model) {
        if (model.startsWith("WLM-2600") || model.startsWith("WLM-2601")) return "Belroria Wireless Modem Router X2 N300";
        if (model.startsWith("WLM-3600")) return "Belroria Wireless Modem Router X3 N300";
        if (model.startsWith("WLM-4601")) return "Belroria Wireless Modem Router X4 N300";
        if (model.startsWith("WLM-4700")) return "VDSL2/ADSL Modem Router Wi-Fi AC750";
        if (model.startsWith("WLM-7600")) return "Wi-Fi Modem Router X7 AC1600";
        if (model.startsWith("WLR-3100")) return "Belroria Wireless Router X3 N300";
        if (model.startsWith("WLR-4100")) return "Wi-Fi Router X4 N300";
        if (model.startsWith("WLM-6600")) return "Wi-Fi Modem Router X6 AC1600";
        if (model.startsWith("WLR-6100")) return "Wi-Fi Router X6 AC1200";
        if (model.startsWith("WLR-8100")) return "Wi-Fi Router X8 AC1750";
        return "Wi-Fi Router";
    }

    /** "WLM-2600v1001" gives {"WLM-2600", "v1001"}; a name without a revision gives {name, ""}. */
    String[] modelBaseAndRevision() {
        int v = model.lastIndexOf('v');
        if (v <= 0) return new String[] {model, ""};
        return new String[] {model.substring(0, v), model.substring(v)};
    }

    long uptimeSeconds() {
        return (System.currentTimeMillis() - startMillis) / 1000;
    }

    /** Restarts the uptime, as a reboot does. */
    void reboot() {
        startMillis = System.currentTimeMillis();
        reboots++;
    }

    /** Sets the admin password when the old one is right; false otherwise. */
    synchronized boolean changePassword(String oldPassword, String newPassword) {
        if (!password.equals(oldPassword) || newPassword == null || newPassword.isEmpty()) return false;
        password = newPassword;
        return true;
    }

    /** A lease's time left as h:mm:ss, or "Expired". */
    static String leaseLeft(String seconds) {
        long s = Long.parseLong(seconds);
        return s <= 0 ? "Expired" : String.format("%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    /** Every value the router holds, for the "state" command. */
    synchronized Map<String, String> state() {
        Map<String, String> state = new LinkedHashMap<>();
        state.put("model", model);
        state.put("password", password);
        state.put("firmware", firmware);
        state.put("autoUpgrade", String.valueOf(autoUpgrade));
        state.put("downloadStatus", downloadStatus);
        state.put("uptime", String.valueOf(uptimeSeconds()));
        if (family != Family.WEBPROC) state.put("scs", String.valueOf(scs));
        state.putAll(usb);
        state.put("reboots", String.valueOf(reboots));
        state.put("wanConnected", String.valueOf(wanConnected));
        lan.forEach((k, v) -> state.put("lan." + k, v));
        ipv4Wan.forEach((k, v) -> state.put("ipv4Wan." + k, v));
        ipv6Wan.forEach((k, v) -> state.put("ipv6Wan." + k, v));
        acl.forEach((list, macs) -> {
            state.put("aclEnabled." + list, String.valueOf(aclEnabled.get(list)));
            StringBuilder b = new StringBuilder();
            macs.forEach((mac, comment) -> b.append(b.length() > 0 ? ";" : "").append(mac).append(' ').append(comment));
            state.put("acl." + list, b.toString());
        });
        state.putAll(igd);
        wlan.forEach((key, value) -> state.put("wlan." + key, value));
        wan.forEach((key, value) -> state.put("wan." + key, value));
        return state;
    }

    /**
     * Installs a firmware image (UpdatePortal.image; an upload may wrap it): true, and the router
     * reports the image's version from then on, when it is an image for this model.
     */
    synchronized boolean install(byte[] data) {
        String[] image = data == null ? null : UpdatePortal.readImage(data);
        if (image == null || !image[0].equals(model)) return false;
        firmware = image[1];
        return true;
    }

    /** True when the network ID (1-4) exists on this router's bands. */
    synchronized boolean hasNetwork(int id) {
        return wlan.containsKey(id + ".SSID");
    }

    synchronized String wlan(int id, String field) {
        return wlan.getOrDefault(id + "." + field, "");
    }

    synchronized void setWlan(int id, String field, String value) {
        wlan.put(id + "." + field, value);
    }

    synchronized String igd(String path) {
        return igd.getOrDefault(path, "");
    }

    synchronized void setIgd(String path, String value) {
        igd.put(path, value);
    }

    synchronized String usb(String key) {
        return usb.getOrDefault(key, "");
    }

    /** Sets a USB value; a null value removes it. */
    synchronized void setUsb(String key, String value) {
        if (value == null) usb.remove(key);
        else usb.put(key, value);
    }

    /** Removes the object at the given path (ending in '.') with everything under it. */
    synchronized void delIgd(String prefix) {
        igd.keySet().removeIf(path -> path.startsWith(prefix));
    }

    /** The WAN connection the router has at start (option --wan Connected|Disconnected|none). */
    synchronized void presetWan(String status) {
        if ("none".equals(status)) return;
        if (family == Family.M7600) {
            wan.putAll(Map.of("isp", "Old ISP", "vpi", "0", "vci", "38", "connType", "PPPoA", "encap", "VCMUX"));
            wan.put("status", status);
        } else if (family == Family.WEBPROC) {
            String device = WebprocPages.WAN + "1.";
            igd.put(device + "WANDSLLinkConfig.DestinationAddress", "PVC:0/38");
            igd.put(device + "WANPPPConnection.1.Name", "PPPoA_0_38");
            igd.put(device + "WANPPPConnection.1.Username", "old-user");
            igd.put(device + "WANPPPConnection.1.ConnectionStatus", status);
        }
    }
}
