/*
 * Holds the member's account as the identity service sends and receives it, with a no-argument
 * constructor, a full constructor and accessors for the profile fields. UserHelper fills it from a
 * studio client record and builds a client from it, and getFullName joins the two name parts for
 * display.
 */
package com.galrelor.domain;

/**
 * The signed-in member's account on the identity service; the username is the e-mail address
 * and the birthday is text in month/day/year form.
 */
public class User {

    /**
     * id, verified and exchangeUser have no setter; of these only id and verified are set by the
     * full constructor.
     */
    private int id;
    private String username;
    private String password;
    private String firstname;
    private String lastname;
    private String address;
    private String city;
    private String state;
    private String zip;
    private String mobilePhone;
    private String country;
    private String birthday;
    private String gender;
    private boolean marketingOptIn;
    private boolean verified;
    /**
     * exchangeUser is not a constructor argument, so an object built by either constructor here
     * has it false.
     */
    private boolean exchangeUser;

    /**
     * The profile picture's URL once loaded; "" when the member has none.
     */
    public String profileImageUrl;

    /**
     * Leaves every field at its default (null, 0 or false); UserHelper.userFromClient starts from
     * such an object when it gets no user.
     */
    public User() {
    }

    /**
     * Takes the fields in declaration order except exchangeUser, with profileImageUrl last; the
     * arguments are stored as given, without checks.
     */
    public User(int id, String username, String password, String firstname, String lastname, String address,
                String city, String state, String zip, String mobilePhone, String country, String birthday,
                String gender, boolean marketingOptIn, boolean verified, String profileImageUrl) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.firstname = firstname;
        this.lastname = lastname;
        this.address = address;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.mobilePhone = mobilePhone;
        this.country = country;
        this.birthday = birthday;
        this.gender = gender;
        this.marketingOptIn = marketingOptIn;
        this.verified = verified;
        this.profileImageUrl = profileImageUrl;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    /**
     * UserHelper.userFromClient sets this from the client's e-mail.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    /**
     * First and last name separated by a space, leaving out a missing part.
     */
    public String getFullName() {
        // Builds the name so no stray space appears: "Ann" and "Lee" give "Ann Lee", null and
        // "Lee" give "Lee", an empty first name and "Lee" also give "Lee" because the space is
        // added only after text, and both null give "".
        StringBuilder fullName = new StringBuilder();
        if (firstname != null) {
            fullName.append(firstname);
        }
        if (lastname != null) {
            if (fullName.length() > 0) {
                fullName.append(' ');
            }
            fullName.append(lastname);
        }
        return fullName.toString();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * UserHelper sets this by parsing the client's e-mail opt-in text, where only "true" in any
     * letter case gives true.
     */
    public boolean isMarketingOptIn() {
        return marketingOptIn;
    }

    public void setMarketingOptIn(boolean marketingOptIn) {
        this.marketingOptIn = marketingOptIn;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isExchangeUser() {
        return exchangeUser;
    }
}
