/*
 * Holds one ISP connection profile, either an ADSL line (ISP name, VPI, VCI, encapsulation) or a
 * VDSL line (connection type, IP version, multiplexing, VLAN and two flags). The constructor is
 * private, so instances come only from the two static factories; the VDSL factory passes nulls and
 * then fills its own fields. The encapsulation predicates delegate to Utils on mEncap, which the
 * VDSL factory sets from the connection type.
 */
package com.belroria.ui.model;

import com.belroria.utils.Utils;

public class IspConfig {
	public static final String TYPE_ADSL = "adsl";
	public static final String TYPE_VDSL = "vdsl";

	public static final String IPv4 = "ipv4";
	public static final String IPv6 = "ipv6";
	public static final String IPv4_IPv6 = "ipv4/ipv6";

	/**
	 * Defaults to ADSL, and only createVdsl changes it, so a null type never arises from the
	 * factories.
	 */
	public String mDslType = TYPE_ADSL;
	public String mIsp;
	public String mVpi;
	public String mVci;
	public String mEncap;

	public String mMultiplexion;
	public String mIpVersion;
	public String mVlanId;
	public String mVlanPriority;
	public String mPrefixDelegation;
	public String mIanaOnly;

	private IspConfig(String isp, String vpi, String vci, String encap) {
		mIsp = isp;
		mVpi = vpi;
		mVci = vci;
		mEncap = encap;
	}

	/**
	 * Authentication is required only when the encapsulation is PPPoE or PPPoA.
	 */
	public boolean isAuthRequired() {
		return isPPPoE() || isPPPoA();
	}

	public boolean isPPPoE() {
		return Utils.isPPPoE(mEncap);
	}

	public boolean isPPPoA() {
		return Utils.isPPPoA(mEncap);
	}

	public boolean isDHCP() {
		return Utils.isDHCP(mEncap);
	}

	public boolean isBridge() {
		return Utils.isBridge(mEncap);
	}

	public boolean isVCMUX() {
		return Utils.isVCMUX(mEncap);
	}

	public boolean isLLC() {
		return Utils.isLLC(mEncap);
	}

	public boolean isAdsl() {
		return TYPE_ADSL.equalsIgnoreCase(mDslType);
	}

	public boolean isVdsl() {
		return TYPE_VDSL.equalsIgnoreCase(mDslType);
	}

	public static final IspConfig createAdsl(String isp, String vpi, String vci, String encap) {
		return new IspConfig(isp, vpi, vci, encap);
	}

	public static final IspConfig createVdsl(String ispConnType, String ipVer, String multiplexion, String vlanId,
			String vlanPriority, boolean prefixDelegation, boolean ianaOnly) {
		IspConfig config = new IspConfig(null, null, null, null);
		config.mDslType = TYPE_VDSL;
		config.mEncap = ispConnType;
		config.mIpVersion = ipVer;
		config.mMultiplexion = multiplexion;
		config.mVlanId = vlanId; // VlanId
		config.mVlanPriority = vlanPriority; // Vlan Priority
		// Both flags are stored as the strings "1" or "0" rather than as booleans.
		config.mPrefixDelegation = prefixDelegation ? "1" : "0"; // Use Prefix Delegation
		config.mIanaOnly = ianaOnly ? "1" : "0"; // Use IANA only
		return config;
	}
}
