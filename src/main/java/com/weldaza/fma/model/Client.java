/*
 * Carries one client record between the SOAP layer and the screens, through either an Android
 * Parcel or Java serialization. For a Parcel, writeToParcel and the protected Parcel constructor
 * visit the fields in the same order, and CREATOR rebuilds instances from that constructor.
 * setClient overwrites this instance in place from another one, and isActionFailed reads the
 * action the server set after an add or update. Nested card and location objects travel inside the
 * Parcel as serialized values.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A studio client (member) as the SOAP API returns it. Parcelable for screens, serializable for
 * the stored session.
 */
public class Client implements Parcelable, Serializable {

    /**
     * A fixed serialVersionUID keeps a stored session readable while the fields stay compatible;
     * changing it makes older serialized clients fail to load.
     */
    private static final long serialVersionUID = 4470813562316213297L;

    /**
     * Action value of a client whose add or update failed; compared case-sensitively.
     */
    protected static final String ACTION_FAILED = "Failed";
    private String id;
    private String firstName;
    private String lastName;
    /**
     * action has a setter but no getter, so isActionFailed is its only reader.
     */
    private String action;
    /**
     * isProspect, inactive, username, password, addressLine2 and accountBalance also have only
     * setters; they are still carried by setClient and by the Parcel methods.
     */
    private Boolean isProspect;
    private List<String> messages;
    private String middleName;
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String state;
    private String country;
    private String postalCode;
    private String email;
    private String gender;
    private String mobilePhone;
    private String homePhone;
    private String workPhone;
    private String emailOptIn;
    private String photoURL;
    private String username;
    private String password;
    private String referredBy;
    /**
     * A Date cannot be written to a Parcel directly, so writeToParcel sends it as epoch
     * milliseconds.
     */
    private Date birthDate;
    private String emergencyContactInfoName;
    private String emergencyContactInfoPhone;
    private String emergencyContactInfoRelationship;
    /**
     * Numbers and flags are boxed, so each one can be absent (null); unboxing an absent value
     * throws NullPointerException.
     */
    private Double accountBalance;
    private ClientCreditCard clientCreditCard;
    private Boolean inactive;
    /**
     * homeLocation is written with writeSerializable and cast back from readSerializable, which
     * compiles only because Location is Serializable.
     */
    private Location homeLocation;
    private Boolean liabilityRelease;

    /**
     * Leaves every field null, since all of them are objects or boxed values, until setters or
     * setClient fill them.
     */
    public Client() {
    }

    /**
     * ACTION_FAILED is the receiver, so a null action gives false; "failed" in another case does
     * not match.
     */
    public boolean isActionFailed() {
        return ACTION_FAILED.equals(action);
    }

    /**
     * Copies every field of the given client into this one, so references held elsewhere see the
     * new values. Lists and nested objects are shared, not copied.
     */
    public void setClient(Client client) {
        // client must be non-null, because the first field read throws NullPointerException
        // otherwise. A field added to the class must also be added here, in writeToParcel and in
        // the Parcel constructor, or it keeps its old value here and is dropped when parcelled.
        this.id = client.id;
        this.firstName = client.firstName;
        this.lastName = client.lastName;
        this.action = client.action;
        this.isProspect = client.isProspect;
        this.messages = client.messages;
        this.middleName = client.middleName;
        this.addressLine1 = client.addressLine1;
        this.addressLine2 = client.addressLine2;
        this.city = client.city;
        this.state = client.state;
        this.country = client.country;
        this.postalCode = client.postalCode;
        this.email = client.email;
        this.gender = client.gender;
        this.mobilePhone = client.mobilePhone;
        this.homePhone = client.homePhone;
        this.workPhone = client.workPhone;
        this.emailOptIn = client.emailOptIn;
        this.photoURL = client.photoURL;
        this.username = client.username;
        this.password = client.password;
        this.referredBy = client.referredBy;
        // birthDate is a mutable Date shared with the source client, so a change made to it
        // through either client shows in both.
        this.birthDate = client.birthDate;
        this.emergencyContactInfoName = client.emergencyContactInfoName;
        this.emergencyContactInfoPhone = client.emergencyContactInfoPhone;
        this.emergencyContactInfoRelationship = client.emergencyContactInfoRelationship;
        this.accountBalance = client.accountBalance;
        this.clientCreditCard = client.clientCreditCard;
        this.inactive = client.inactive;
        this.homeLocation = client.homeLocation;
        this.liabilityRelease = client.liabilityRelease;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setIsProspect(Boolean isProspect) {
        this.isProspect = isProspect;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getEmailOptIn() {
        return emailOptIn;
    }

    public void setEmailOptIn(String emailOptIn) {
        this.emailOptIn = emailOptIn;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReferredBy() {
        return referredBy;
    }

    public void setReferredBy(String referredBy) {
        this.referredBy = referredBy;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getEmergencyContactInfoName() {
        return emergencyContactInfoName;
    }

    public void setEmergencyContactInfoName(String emergencyContactInfoName) {
        this.emergencyContactInfoName = emergencyContactInfoName;
    }

    public String getEmergencyContactInfoPhone() {
        return emergencyContactInfoPhone;
    }

    public void setEmergencyContactInfoPhone(String emergencyContactInfoPhone) {
        this.emergencyContactInfoPhone = emergencyContactInfoPhone;
    }

    public String getEmergencyContactInfoRelationship() {
        return emergencyContactInfoRelationship;
    }

    public void setEmergencyContactInfoRelationship(String emergencyContactInfoRelationship) {
        this.emergencyContactInfoRelationship = emergencyContactInfoRelationship;
    }

    public void setAccountBalance(Double accountBalance) {
        this.accountBalance = accountBalance;
    }

    public ClientCreditCard getClientCreditCard() {
        return clientCreditCard;
    }

    public void setClientCreditCard(ClientCreditCard clientCreditCard) {
        this.clientCreditCard = clientCreditCard;
    }

    public void setInactive(Boolean inactive) {
        this.inactive = inactive;
    }

    public Location getHomeLocation() {
        return homeLocation;
    }

    public void setHomeLocation(Location homeLocation) {
        this.homeLocation = homeLocation;
    }

    public Boolean getLiabilityRelease() {
        return liabilityRelease;
    }

    public void setLiabilityRelease(Boolean liabilityRelease) {
        this.liabilityRelease = liabilityRelease;
    }

    @Override
    public String toString() {
        // Prints only id, names, action and messages, so contact, address and card fields never
        // appear in this text.
        return "Client [id=" + id + ", firstName=" + firstName + ", lastName=" + lastName + ", action=" + action
                + ", messages=" + messages + "]";
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.action);
        // writeValue records a type tag before the value, so a null Boolean is read back as null
        // rather than false.
        dest.writeValue(this.isProspect);
        // A null list is written so that createStringArrayList reads it back as null, not as an
        // empty list.
        dest.writeStringList(this.messages);
        dest.writeString(this.middleName);
        dest.writeString(this.addressLine1);
        dest.writeString(this.addressLine2);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.country);
        dest.writeString(this.postalCode);
        dest.writeString(this.email);
        dest.writeString(this.gender);
        dest.writeString(this.mobilePhone);
        dest.writeString(this.homePhone);
        dest.writeString(this.workPhone);
        dest.writeString(this.emailOptIn);
        dest.writeString(this.photoURL);
        dest.writeString(this.username);
        dest.writeString(this.password);
        dest.writeString(this.referredBy);
        // -1 marks a missing date, so the reader can tell it apart from a real time.
        dest.writeLong(this.birthDate != null ? this.birthDate.getTime() : -1);
        dest.writeString(this.emergencyContactInfoName);
        dest.writeString(this.emergencyContactInfoPhone);
        dest.writeString(this.emergencyContactInfoRelationship);
        // accountBalance goes through writeValue so that a null balance survives the round trip.
        dest.writeValue(this.accountBalance);
        // The card travels as a Java-serialized object inside the parcel; writeSerializable also
        // accepts null.
        dest.writeSerializable(this.clientCreditCard);
        dest.writeValue(this.inactive);
        dest.writeSerializable(this.homeLocation);
        dest.writeValue(this.liabilityRelease);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a single mismatch shifts every later field
     * and gives wrong values or a cast failure.
     */
    protected Client(Parcel in) {
        this.id = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.action = in.readString();
        // readValue with Boolean's class loader rebuilds the boxed flag, or null where null was
        // written.
        this.isProspect = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // createStringArrayList returns a new ArrayList, so the list read back is not the sender's
        // list object.
        this.messages = in.createStringArrayList();
        this.middleName = in.readString();
        this.addressLine1 = in.readString();
        this.addressLine2 = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.country = in.readString();
        this.postalCode = in.readString();
        this.email = in.readString();
        this.gender = in.readString();
        this.mobilePhone = in.readString();
        this.homePhone = in.readString();
        this.workPhone = in.readString();
        this.emailOptIn = in.readString();
        this.photoURL = in.readString();
        this.username = in.readString();
        this.password = in.readString();
        this.referredBy = in.readString();
        // For example, a birth date 1000 ms after the epoch is written as 1000 and read back as
        // new Date(1000), while a null date is written as -1 and read back as null.
        long tmpBirthDate = in.readLong();
        this.birthDate = tmpBirthDate == -1 ? null : new Date(tmpBirthDate);
        this.emergencyContactInfoName = in.readString();
        this.emergencyContactInfoPhone = in.readString();
        this.emergencyContactInfoRelationship = in.readString();
        this.accountBalance = (Double) in.readValue(Double.class.getClassLoader());
        // readSerializable returns null where null was written; otherwise the cast expects the
        // ClientCreditCard that writeToParcel put here.
        this.clientCreditCard = (ClientCreditCard) in.readSerializable();
        this.inactive = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.homeLocation = (Location) in.readSerializable();
        this.liabilityRelease = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android looks up the public static field named CREATOR to rebuild Client instances from a
     * Parcel, so its name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel source) {
            // Every Client built from a Parcel comes through the protected constructor, which
            // keeps the read order in one place.
            return new Client(source);
        }

        @Override
        public Client[] newArray(int size) {
            // Gives an array of the requested size with every slot null, for reading Client arrays
            // out of a parcel.
            return new Client[size];
        }
    };
}
