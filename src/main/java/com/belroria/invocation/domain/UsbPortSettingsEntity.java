/*
 * Holds USB port sharing settings: a media mode with a library path and an update interval, a
 * file-sharing mode with its user list, and the inherited session key. The path and list fall back
 * to a default when they are blank or unset, so callers can read them without checking for null.
 */
package com.belroria.invocation.domain;

import com.belroria.utils.StringUtils;

import java.util.LinkedList;

public class UsbPortSettingsEntity extends SessionKeyAwareEntity {

    /**
     * Fallback used when the path given is blank or "NULL".
     */
    private static final String DEFAULT_DLNA_MEDIA_LIBRARY_PATH = "/mnt/usb0_1";

    private boolean dlnaMode = false;
    private String dlnaMediaLibraryPath = DEFAULT_DLNA_MEDIA_LIBRARY_PATH;
    /**
     * Defaults to 1 * 60 * 60 = 3600; the setter accepts any long without a range check.
     */
    private long dlnaUpdateInterval = 1 * 60 * 60;

    private boolean sambaMode = false;
    private LinkedList<SambaUserEntity> sambaUsers;

    public boolean isDlnaMode() {
        return dlnaMode;
    }

    public void setDlnaMode(boolean dlnaMode) {
        this.dlnaMode = dlnaMode;
    }

    public String getDlnaMediaLibraryPath() {
        if (StringUtils.isBlank(dlnaMediaLibraryPath)) {
            dlnaMediaLibraryPath = DEFAULT_DLNA_MEDIA_LIBRARY_PATH;
        }
        return dlnaMediaLibraryPath;
    }

    /**
     * Unlike the other string setters, blank or "NULL" input restores the default path rather than
     * storing an empty string, e.g. " NULL " gives "/mnt/usb0_1".
     */
    public void setDlnaMediaLibraryPath(String dlnaMediaLibraryPath) {
        if (StringUtils.isBlank(dlnaMediaLibraryPath)) {
            this.dlnaMediaLibraryPath = DEFAULT_DLNA_MEDIA_LIBRARY_PATH;
        }
        else {
            dlnaMediaLibraryPath = dlnaMediaLibraryPath.trim();
            if ("NULL".equalsIgnoreCase(dlnaMediaLibraryPath)) {
                this.dlnaMediaLibraryPath = DEFAULT_DLNA_MEDIA_LIBRARY_PATH;
            }
            else {
                this.dlnaMediaLibraryPath = dlnaMediaLibraryPath;
            }
        }
    }

    public long getDlnaUpdateInterval() {
        return dlnaUpdateInterval;
    }

    public void setDlnaUpdateInterval(long dlnaUpdateInterval) {
        this.dlnaUpdateInterval = dlnaUpdateInterval;
    }

    public boolean isSambaMode() {
        return sambaMode;
    }

    public void setSambaMode(boolean sambaMode) {
        this.sambaMode = sambaMode;
    }

    public LinkedList<SambaUserEntity> getSambaUsers() {
        if (sambaUsers == null) {
            sambaUsers = new LinkedList<SambaUserEntity>();
        }
        return sambaUsers;
    }

    /**
     * Accepts null; the getter then creates a fresh empty list on its next call.
     */
    public void setSambaUsers(LinkedList<SambaUserEntity> sambaUsers) {
        this.sambaUsers = sambaUsers;
    }

    /**
     * Never returns null: when the list is empty it first appends a new default user and returns
     * that one, so this call can add an entry to the list.
     */
    public SambaUserEntity getLastSambaUser() {
        if (getSambaUsers().isEmpty()) {
            getSambaUsers().add(new SambaUserEntity());
        }
        return getSambaUsers().getLast();
    }

    @Override
    public String toString() {
        return "{ dlnaMode: " + isDlnaMode() + ", dlnaMediaLibraryPath: '" + getDlnaMediaLibraryPath() + "'" + ", dlnaUpdateInterval: "
            + getDlnaUpdateInterval() + ", sambaMode: " + isSambaMode() + ", sessionKey: '" + getSessionKey() + "' }";
    }
}
