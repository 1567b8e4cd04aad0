package com.midedor.track.Model;

/**
 * A contact read from the SIM card; verified marks it as chosen for import.
 */
public class SimContact {
    private String displayName;
    private String phoneNumber;
    private boolean verified;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
