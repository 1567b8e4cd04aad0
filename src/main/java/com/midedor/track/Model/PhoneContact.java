package com.midedor.track.Model;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * One entry of the blocked list (the blocked_contacts preference, Gson JSON). address is the number
 * that is matched, or a rule with % when favorite (begins with) or blocked (contains) is set;
 * lastName the number as shown, firstName the contact id, phoneNumber the photo URI and email the
 * display name. Two entries are equal when their addresses are equal, an exact number compared by
 * its national digits, as a call's number reaches the block check.
 */
public class PhoneContact {
    private String address;
    private String lastName;
    private String firstName;
    private String phoneNumber;
    private String email;
    private boolean favorite;
    private boolean blocked;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PhoneContact)) {
            return false;
        }
        String other = national(((PhoneContact) o).address);
        return address == null ? other == null : national(address).equals(other);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : national(address).hashCode();
    }

    /** "+1 415 555 0177" and "(415) 555-0177" give "4155550177"; a rule with % stays as typed. */
    public static String national(String address) {
        if (address == null || address.contains("%")) {
            return address;
        }
        if (address.trim().startsWith("+")) {
            try {
                return String.valueOf(PhoneNumberUtil.getInstance().parse(address.trim(), "").getNationalNumber());
            } catch (NumberParseException e) {
            }
        }
        return address.replaceAll("[^0-9]", "");
    }
}
