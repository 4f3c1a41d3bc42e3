/*
 * Maps fixed English labels for IPv4 and IPv6 connection types and lease times to and from
 * positions in a caller-supplied array of localized labels. The toEnglish methods return the
 * English label at an index, and the toLocal methods find the English label's index and return the
 * entry at that same index in localArray, so each local array must list its translations in the
 * order of the matching table here.
 */
package com.belroria.utils;

public class TranslatorUtility {

    private static final String[] LEASE_TIME = {
            "Half hour",
            "One hour",
            "Two hours",
            "Half day",
            "One day",
            "Two days",
            "One week",
            "Two weeks",
            "Forever"};


    private static final String[] IPv4_CONNECTION_TYPES = {"Static IP Address", "Dynamic IP Address", "PPP over Ethernet",
            "PPTP", "L2TP", "Russia L2TP", "DS-Lite"};


    private static final String[] IPv6_CONNECTION_TYPES = {"Static IPv6 Address", "PPP over Ethernet",
            "Autoconfiguration", "6RD", "Link-Local only"};


    public static String IPv4Type_toEnglish(int index) {
        return IPv4_CONNECTION_TYPES[index];
    }

    /**
     * Returns an empty string when engType is empty or matches no label, and a null engType throws
     * on length(). Example: PPTP sits at index 3, so localArray[3] is returned.
     */
    public static String IPv4Type_toLocal(String engType, String[] localArray) {
        String localType = "";

        if (engType.length() != 0) {
            for (int i = 0; i < IPv4_CONNECTION_TYPES.length; i++) {
                if (IPv4_CONNECTION_TYPES[i].equals(engType))
                    localType = localArray[i];
            }
        }
        return localType;
    }


    public static String IPv6Type_toEnglish(int index) {
        return IPv6_CONNECTION_TYPES[index];
    }

    public static String IPv6Type_toLocal(String engType, String[] localArray) {
        String localType = "";

        if (engType.length() != 0) {
            for (int i = 0; i < IPv6_CONNECTION_TYPES.length; i++) {
                if (IPv6_CONNECTION_TYPES[i].equals(engType))
                    localType = localArray[i];
            }
        }

        return localType;
    }



    public static String leaseTime_toEnglish(int index) {
        return LEASE_TIME[index];
    }

    public static String leaseTime_toLocal(String engType, String[] localArray) {
        String localType = "";

        if (engType.length() != 0) {
            for (int i = 0; i < LEASE_TIME.length; i++) {
                if (LEASE_TIME[i].equals(engType))
                    localType = localArray[i];
            }
        }

        return localType;
    }


}
