package com.midedor.track.Model;

/**
 * One entry of the blocked list (the blocked_contacts preference, Gson JSON). address is the number
 * that is matched, or a rule with % when favorite (begins with) or blocked (contains) is set;
 * lastName the number as shown, firstName the contact id, phoneNumber the photo URI and email the
 * display name. Two entries are equal when their addresses are equal.
 */
public class PhoneContact {
    private String address;
    private String lastName;
    private String firstName;
    private String phoneNumber;
    private String email;
    private boolean favorite;
    private boolean blocked;

    public PhoneContact() {
    }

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
        String other = ((PhoneContact) o).address;
        return address == null ? other == null : address.equals(other);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }

    @Override
    public String toString() {
        return "PhoneContact{address=" + address + ", lastName=" + lastName + ", firstName=" + firstName
                + ", email=" + email + ", favorite=" + favorite + ", blocked=" + blocked + "}";
    }
}
