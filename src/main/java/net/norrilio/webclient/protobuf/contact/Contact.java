/*
 * Holds one contact record and serializes it with protostuff, acting as both the message and its
 * own schema, so getSchema, getDefaultInstance and cachedSchema all hand out one shared instance.
 * writeTo emits each non-null field under a fixed tag number. mergeFrom reads tags back and
 * dispatches on those same numbers until the input reports tag 0. Java serialization reuses this
 * path: writeExternal and readExternal wrap the protostuff graph format in a length-delimited
 * block. A field's tag appears in mergeFrom, writeTo, getFieldName and the name-to-number map, and
 * all four must agree for it to round-trip.
 */
package net.norrilio.webclient.protobuf.contact;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Because the class is its own Schema, the methods from newMessage down take the contact to read
 * or write as a parameter rather than using this. When called on the shared default instance they
 * act on whichever contact is passed in. Externalizable needs the public no-argument constructor,
 * which Java serialization calls before readExternal fills the fields.
 */
public final class Contact implements Externalizable, Message<Contact>, Schema<Contact>
{

    /**
     * Returns the shared instance typed as a schema. mergeFrom and writeTo call the matching
     * getSchema of PresenceState, ContactGroup, PhoneProperty, EmailProperty and ContactProperty
     * in the same way for nested values.
     */
    public static Schema<Contact> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Every call returns the same object, so any field set on it is seen by every caller that uses
     * it as a contact value.
     */
    public static Contact getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Created during class initialisation. The constructor touches no static state, so building it
     * before the __fieldMap static block runs has no effect on that map.
     */
    static final Contact DEFAULT_INSTANCE = new Contact();

    
    /**
     * Every field starts null, and null means absent: writeTo skips null fields entirely, so a
     * field that was never set does not appear in the output at all.
     */
    private String contactId;
    /**
     * Nested message. Unlike the string fields, mergeFrom merges incoming data into an existing
     * PresenceState instead of replacing it.
     */
    private PresenceState presenceState;
    private String firstName;
    private String lastName;
    private String displayName;
    private String businessPhone;
    /**
     * The Normalized fields are separate strings. Nothing in this class derives them from the raw
     * phone fields, so setting one does not change its partner.
     */
    private String businessPhoneNormalized;
    private String homePhone;
    private String homePhoneNormalized;
    private String mobilePhone;
    private String mobilePhoneNormalized;
    private String videoPhone;
    private String videoPhoneNormalized;
    private String workEmail;
    private String homeEmail;
    private String fax;
    private String imaddress;
    private String url;
    private String note;
    private String company;
    private String department;
    private String location;
    private String building;
    private String roomNumber;
    private String postalCode;
    private String comment;
    /**
     * Repeated field under tag 27. mergeFrom creates the list on the first occurrence and appends
     * one element per occurrence after that.
     */
    private List<ContactGroup> groups;
    private String presenceuid;
    private String sourceurl;
    private String businessPhone2;
    /**
     * Boxed so that null can mean not sent. writeTo writes it whenever it is non-null, so false is
     * written and read back as false rather than being dropped.
     */
    private Boolean readOnly;
    /**
     * Stored and transferred as plain text under tag 32.
     */
    private String contactType;
    /**
     * Boxed Integer written with writeInt32 whenever it is non-null, including 0, so zero reads
     * back as 0 rather than null.
     */
    private Integer mergePriority;
    private Boolean hasPicture;
    private String businessPhone2Normalized;
    private String pictureId;
    private String connectorId;
    /**
     * Tags 50 to 53 and 99 break away from the 1 to 37 run. The tag numbers, not the declaration
     * order, fix where each field sits in the serialized form.
     */
    private List<String> mergedContactId;
    /**
     * Each element is a nested PhoneProperty written with its own schema, one tag 51 entry per
     * element.
     */
    private List<PhoneProperty> mergedPhoneNumbers;
    private List<EmailProperty> mergedEmail;
    private List<String> mergedImAddresses;
    /**
     * Tag 99 list of nested ContactProperty values, filled the same way as the other repeated
     * fields.
     */
    private List<ContactProperty> properties;

    /**
     * Leaves every field null. newMessage and Java serialization both build contacts through this
     * constructor.
     */
    public Contact()
    {
        
    }
    /**
     * Compares all 42 fields in declaration order and returns false at the first difference. A
     * null field equals only a null field. Lists use List.equals, so element order matters and
     * each element is compared with its own equals.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // The class is final, so instanceof here accepts only Contact itself, which keeps equals
        // symmetric.
        if (obj == null || !(obj instanceof Contact))
            return false;
        
        final Contact other = (Contact)obj;
        // When both values are non-null they are compared by value. Otherwise at least one is
        // null, and the reference test below is true unless both are null, so null versus ""
        // counts as different.
        if(this.contactId != null && other.contactId != null)
        {
            if(!this.contactId.equals(other.contactId))
                return false;
        }
        else if(this.contactId != other.contactId)
        {
            return false;
        }
        
        if(this.presenceState != null && other.presenceState != null)
        {
            if(!this.presenceState.equals(other.presenceState))
                return false;
        }
        else if(this.presenceState != other.presenceState)
        {
            return false;
        }
        
        if(this.firstName != null && other.firstName != null)
        {
            if(!this.firstName.equals(other.firstName))
                return false;
        }
        else if(this.firstName != other.firstName)
        {
            return false;
        }
        
        if(this.lastName != null && other.lastName != null)
        {
            if(!this.lastName.equals(other.lastName))
                return false;
        }
        else if(this.lastName != other.lastName)
        {
            return false;
        }
        
        if(this.displayName != null && other.displayName != null)
        {
            if(!this.displayName.equals(other.displayName))
                return false;
        }
        else if(this.displayName != other.displayName)
        {
            return false;
        }
        
        if(this.businessPhone != null && other.businessPhone != null)
        {
            if(!this.businessPhone.equals(other.businessPhone))
                return false;
        }
        else if(this.businessPhone != other.businessPhone)
        {
            return false;
        }
        
        if(this.businessPhoneNormalized != null && other.businessPhoneNormalized != null)
        {
            if(!this.businessPhoneNormalized.equals(other.businessPhoneNormalized))
                return false;
        }
        else if(this.businessPhoneNormalized != other.businessPhoneNormalized)
        {
            return false;
        }
        
        if(this.homePhone != null && other.homePhone != null)
        {
            if(!this.homePhone.equals(other.homePhone))
                return false;
        }
        else if(this.homePhone != other.homePhone)
        {
            return false;
        }
        
        if(this.homePhoneNormalized != null && other.homePhoneNormalized != null)
        {
            if(!this.homePhoneNormalized.equals(other.homePhoneNormalized))
                return false;
        }
        else if(this.homePhoneNormalized != other.homePhoneNormalized)
        {
            return false;
        }
        
        if(this.mobilePhone != null && other.mobilePhone != null)
        {
            if(!this.mobilePhone.equals(other.mobilePhone))
                return false;
        }
        else if(this.mobilePhone != other.mobilePhone)
        {
            return false;
        }
        
        if(this.mobilePhoneNormalized != null && other.mobilePhoneNormalized != null)
        {
            if(!this.mobilePhoneNormalized.equals(other.mobilePhoneNormalized))
                return false;
        }
        else if(this.mobilePhoneNormalized != other.mobilePhoneNormalized)
        {
            return false;
        }
        
        if(this.videoPhone != null && other.videoPhone != null)
        {
            if(!this.videoPhone.equals(other.videoPhone))
                return false;
        }
        else if(this.videoPhone != other.videoPhone)
        {
            return false;
        }
        
        if(this.videoPhoneNormalized != null && other.videoPhoneNormalized != null)
        {
            if(!this.videoPhoneNormalized.equals(other.videoPhoneNormalized))
                return false;
        }
        else if(this.videoPhoneNormalized != other.videoPhoneNormalized)
        {
            return false;
        }
        
        if(this.workEmail != null && other.workEmail != null)
        {
            if(!this.workEmail.equals(other.workEmail))
                return false;
        }
        else if(this.workEmail != other.workEmail)
        {
            return false;
        }
        
        if(this.homeEmail != null && other.homeEmail != null)
        {
            if(!this.homeEmail.equals(other.homeEmail))
                return false;
        }
        else if(this.homeEmail != other.homeEmail)
        {
            return false;
        }
        
        if(this.fax != null && other.fax != null)
        {
            if(!this.fax.equals(other.fax))
                return false;
        }
        else if(this.fax != other.fax)
        {
            return false;
        }
        
        if(this.imaddress != null && other.imaddress != null)
        {
            if(!this.imaddress.equals(other.imaddress))
                return false;
        }
        else if(this.imaddress != other.imaddress)
        {
            return false;
        }
        
        if(this.url != null && other.url != null)
        {
            if(!this.url.equals(other.url))
                return false;
        }
        else if(this.url != other.url)
        {
            return false;
        }
        
        if(this.note != null && other.note != null)
        {
            if(!this.note.equals(other.note))
                return false;
        }
        else if(this.note != other.note)
        {
            return false;
        }
        
        if(this.company != null && other.company != null)
        {
            if(!this.company.equals(other.company))
                return false;
        }
        else if(this.company != other.company)
        {
            return false;
        }
        
        if(this.department != null && other.department != null)
        {
            if(!this.department.equals(other.department))
                return false;
        }
        else if(this.department != other.department)
        {
            return false;
        }
        
        if(this.location != null && other.location != null)
        {
            if(!this.location.equals(other.location))
                return false;
        }
        else if(this.location != other.location)
        {
            return false;
        }
        
        if(this.building != null && other.building != null)
        {
            if(!this.building.equals(other.building))
                return false;
        }
        else if(this.building != other.building)
        {
            return false;
        }
        
        if(this.roomNumber != null && other.roomNumber != null)
        {
            if(!this.roomNumber.equals(other.roomNumber))
                return false;
        }
        else if(this.roomNumber != other.roomNumber)
        {
            return false;
        }
        
        if(this.postalCode != null && other.postalCode != null)
        {
            if(!this.postalCode.equals(other.postalCode))
                return false;
        }
        else if(this.postalCode != other.postalCode)
        {
            return false;
        }
        
        if(this.comment != null && other.comment != null)
        {
            if(!this.comment.equals(other.comment))
                return false;
        }
        else if(this.comment != other.comment)
        {
            return false;
        }
        
        // An empty list and null are unequal. A contact read from input with no tag 27 has groups
        // null and differs from one given setGroupsList(new ArrayList<ContactGroup>()).
        if(this.groups != null && other.groups != null)
        {
            if(!this.groups.equals(other.groups))
                return false;
        }
        else if(this.groups != other.groups)
        {
            return false;
        }
        
        if(this.presenceuid != null && other.presenceuid != null)
        {
            if(!this.presenceuid.equals(other.presenceuid))
                return false;
        }
        else if(this.presenceuid != other.presenceuid)
        {
            return false;
        }
        
        if(this.sourceurl != null && other.sourceurl != null)
        {
            if(!this.sourceurl.equals(other.sourceurl))
                return false;
        }
        else if(this.sourceurl != other.sourceurl)
        {
            return false;
        }
        
        if(this.businessPhone2 != null && other.businessPhone2 != null)
        {
            if(!this.businessPhone2.equals(other.businessPhone2))
                return false;
        }
        else if(this.businessPhone2 != other.businessPhone2)
        {
            return false;
        }
        
        // Boolean.equals compares values, so two separate Boolean objects holding true match. The
        // reference fallback runs only when at least one side is null.
        if(this.readOnly != null && other.readOnly != null)
        {
            if(!this.readOnly.equals(other.readOnly))
                return false;
        }
        else if(this.readOnly != other.readOnly)
        {
            return false;
        }
        
        if(this.contactType != null && other.contactType != null)
        {
            if(!this.contactType.equals(other.contactType))
                return false;
        }
        else if(this.contactType != other.contactType)
        {
            return false;
        }
        
        if(this.mergePriority != null && other.mergePriority != null)
        {
            if(!this.mergePriority.equals(other.mergePriority))
                return false;
        }
        else if(this.mergePriority != other.mergePriority)
        {
            return false;
        }
        
        if(this.hasPicture != null && other.hasPicture != null)
        {
            if(!this.hasPicture.equals(other.hasPicture))
                return false;
        }
        else if(this.hasPicture != other.hasPicture)
        {
            return false;
        }
        
        if(this.businessPhone2Normalized != null && other.businessPhone2Normalized != null)
        {
            if(!this.businessPhone2Normalized.equals(other.businessPhone2Normalized))
                return false;
        }
        else if(this.businessPhone2Normalized != other.businessPhone2Normalized)
        {
            return false;
        }
        
        if(this.pictureId != null && other.pictureId != null)
        {
            if(!this.pictureId.equals(other.pictureId))
                return false;
        }
        else if(this.pictureId != other.pictureId)
        {
            return false;
        }
        
        if(this.connectorId != null && other.connectorId != null)
        {
            if(!this.connectorId.equals(other.connectorId))
                return false;
        }
        else if(this.connectorId != other.connectorId)
        {
            return false;
        }
        
        // The four merged lists and properties follow the same rule as groups: element order
        // counts, and null differs from empty.
        if(this.mergedContactId != null && other.mergedContactId != null)
        {
            if(!this.mergedContactId.equals(other.mergedContactId))
                return false;
        }
        else if(this.mergedContactId != other.mergedContactId)
        {
            return false;
        }
        
        if(this.mergedPhoneNumbers != null && other.mergedPhoneNumbers != null)
        {
            if(!this.mergedPhoneNumbers.equals(other.mergedPhoneNumbers))
                return false;
        }
        else if(this.mergedPhoneNumbers != other.mergedPhoneNumbers)
        {
            return false;
        }
        
        if(this.mergedEmail != null && other.mergedEmail != null)
        {
            if(!this.mergedEmail.equals(other.mergedEmail))
                return false;
        }
        else if(this.mergedEmail != other.mergedEmail)
        {
            return false;
        }
        
        if(this.mergedImAddresses != null && other.mergedImAddresses != null)
        {
            if(!this.mergedImAddresses.equals(other.mergedImAddresses))
                return false;
        }
        else if(this.mergedImAddresses != other.mergedImAddresses)
        {
            return false;
        }
        
        if(this.properties != null && other.properties != null)
        {
            if(!this.properties.equals(other.properties))
                return false;
        }
        else if(this.properties != other.properties)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * XOR of every non-null field's hash over the same 42 fields equals uses, so equal contacts
     * always hash alike. XOR ignores order, and two equal values cancel out: with firstName and
     * lastName both "A" (hash 65), 13 ^ 65 ^ 65 = 13, the same as both null. The result changes
     * whenever any field changes.
     */
    @Override
    public int hashCode()
    {
        // Seed value, so a contact with every field null hashes to 13.
        int hashCode = 13;
        if(this.contactId != null)
            hashCode ^= this.contactId.hashCode();
        
        if(this.presenceState != null)
            hashCode ^= this.presenceState.hashCode();
        
        if(this.firstName != null)
            hashCode ^= this.firstName.hashCode();
        
        if(this.lastName != null)
            hashCode ^= this.lastName.hashCode();
        
        if(this.displayName != null)
            hashCode ^= this.displayName.hashCode();
        
        if(this.businessPhone != null)
            hashCode ^= this.businessPhone.hashCode();
        
        if(this.businessPhoneNormalized != null)
            hashCode ^= this.businessPhoneNormalized.hashCode();
        
        if(this.homePhone != null)
            hashCode ^= this.homePhone.hashCode();
        
        if(this.homePhoneNormalized != null)
            hashCode ^= this.homePhoneNormalized.hashCode();
        
        if(this.mobilePhone != null)
            hashCode ^= this.mobilePhone.hashCode();
        
        if(this.mobilePhoneNormalized != null)
            hashCode ^= this.mobilePhoneNormalized.hashCode();
        
        if(this.videoPhone != null)
            hashCode ^= this.videoPhone.hashCode();
        
        if(this.videoPhoneNormalized != null)
            hashCode ^= this.videoPhoneNormalized.hashCode();
        
        if(this.workEmail != null)
            hashCode ^= this.workEmail.hashCode();
        
        if(this.homeEmail != null)
            hashCode ^= this.homeEmail.hashCode();
        
        if(this.fax != null)
            hashCode ^= this.fax.hashCode();
        
        if(this.imaddress != null)
            hashCode ^= this.imaddress.hashCode();
        
        if(this.url != null)
            hashCode ^= this.url.hashCode();
        
        if(this.note != null)
            hashCode ^= this.note.hashCode();
        
        if(this.company != null)
            hashCode ^= this.company.hashCode();
        
        if(this.department != null)
            hashCode ^= this.department.hashCode();
        
        if(this.location != null)
            hashCode ^= this.location.hashCode();
        
        if(this.building != null)
            hashCode ^= this.building.hashCode();
        
        if(this.roomNumber != null)
            hashCode ^= this.roomNumber.hashCode();
        
        if(this.postalCode != null)
            hashCode ^= this.postalCode.hashCode();
        
        if(this.comment != null)
            hashCode ^= this.comment.hashCode();
        
        // List.hashCode depends on element order and on each element's hashCode, so reordering
        // groups changes the result.
        if(this.groups != null)
            hashCode ^= this.groups.hashCode();
        
        if(this.presenceuid != null)
            hashCode ^= this.presenceuid.hashCode();
        
        if(this.sourceurl != null)
            hashCode ^= this.sourceurl.hashCode();
        
        if(this.businessPhone2 != null)
            hashCode ^= this.businessPhone2.hashCode();
        
        if(this.readOnly != null)
            hashCode ^= this.readOnly.hashCode();
        
        if(this.contactType != null)
            hashCode ^= this.contactType.hashCode();
        
        if(this.mergePriority != null)
            hashCode ^= this.mergePriority.hashCode();
        
        if(this.hasPicture != null)
            hashCode ^= this.hasPicture.hashCode();
        
        if(this.businessPhone2Normalized != null)
            hashCode ^= this.businessPhone2Normalized.hashCode();
        
        if(this.pictureId != null)
            hashCode ^= this.pictureId.hashCode();
        
        if(this.connectorId != null)
            hashCode ^= this.connectorId.hashCode();
        
        if(this.mergedContactId != null)
            hashCode ^= this.mergedContactId.hashCode();
        
        if(this.mergedPhoneNumbers != null)
            hashCode ^= this.mergedPhoneNumbers.hashCode();
        
        if(this.mergedEmail != null)
            hashCode ^= this.mergedEmail.hashCode();
        
        if(this.mergedImAddresses != null)
            hashCode ^= this.mergedImAddresses.hashCode();
        
        if(this.properties != null)
            hashCode ^= this.properties.hashCode();
        
        // Because of the XOR, a contact whose fields all cancel pairwise gives the same 13 as an
        // empty one.
        return hashCode;
    }
    
    // getters and setters

    // contactId
    
    public String getContactId()
    {
        // Getters return the stored value with no copying or defaulting, so null means the field
        // was never set or never present in the input.
        return contactId;
    }

    /**
     * Replaces the value. Passing null removes the field from the next writeTo output.
     */
    public void setContactId(String contactId)
    {
        this.contactId = contactId;
    }

    // presenceState
    
    public PresenceState getPresenceState()
    {
        return presenceState;
    }

    /**
     * Stores the reference itself. A later mergeFrom that sees tag 2 merges into this same
     * PresenceState object.
     */
    public void setPresenceState(PresenceState presenceState)
    {
        this.presenceState = presenceState;
    }

    // firstName
    
    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    // lastName
    
    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    // displayName
    
    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    // businessPhone
    
    public String getBusinessPhone()
    {
        return businessPhone;
    }

    public void setBusinessPhone(String businessPhone)
    {
        this.businessPhone = businessPhone;
    }

    // businessPhoneNormalized
    
    public String getBusinessPhoneNormalized()
    {
        return businessPhoneNormalized;
    }

    public void setBusinessPhoneNormalized(String businessPhoneNormalized)
    {
        this.businessPhoneNormalized = businessPhoneNormalized;
    }

    // homePhone
    
    public String getHomePhone()
    {
        return homePhone;
    }

    public void setHomePhone(String homePhone)
    {
        this.homePhone = homePhone;
    }

    // homePhoneNormalized
    
    public String getHomePhoneNormalized()
    {
        return homePhoneNormalized;
    }

    public void setHomePhoneNormalized(String homePhoneNormalized)
    {
        this.homePhoneNormalized = homePhoneNormalized;
    }

    // mobilePhone
    
    public String getMobilePhone()
    {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone)
    {
        this.mobilePhone = mobilePhone;
    }

    // mobilePhoneNormalized
    
    public String getMobilePhoneNormalized()
    {
        return mobilePhoneNormalized;
    }

    public void setMobilePhoneNormalized(String mobilePhoneNormalized)
    {
        this.mobilePhoneNormalized = mobilePhoneNormalized;
    }

    // videoPhone
    
    public String getVideoPhone()
    {
        return videoPhone;
    }

    public void setVideoPhone(String videoPhone)
    {
        this.videoPhone = videoPhone;
    }

    // videoPhoneNormalized
    
    public String getVideoPhoneNormalized()
    {
        return videoPhoneNormalized;
    }

    public void setVideoPhoneNormalized(String videoPhoneNormalized)
    {
        this.videoPhoneNormalized = videoPhoneNormalized;
    }

    // workEmail
    
    public String getWorkEmail()
    {
        return workEmail;
    }

    public void setWorkEmail(String workEmail)
    {
        this.workEmail = workEmail;
    }

    // homeEmail
    
    public String getHomeEmail()
    {
        return homeEmail;
    }

    public void setHomeEmail(String homeEmail)
    {
        this.homeEmail = homeEmail;
    }

    // fax
    
    public String getFax()
    {
        return fax;
    }

    public void setFax(String fax)
    {
        this.fax = fax;
    }

    // imaddress
    
    public String getImaddress()
    {
        return imaddress;
    }

    public void setImaddress(String imaddress)
    {
        this.imaddress = imaddress;
    }

    // url
    
    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    // note
    
    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    // company
    
    public String getCompany()
    {
        return company;
    }

    public void setCompany(String company)
    {
        this.company = company;
    }

    // department
    
    public String getDepartment()
    {
        return department;
    }

    public void setDepartment(String department)
    {
        this.department = department;
    }

    // location
    
    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    // building
    
    public String getBuilding()
    {
        return building;
    }

    public void setBuilding(String building)
    {
        this.building = building;
    }

    // roomNumber
    
    public String getRoomNumber()
    {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber)
    {
        this.roomNumber = roomNumber;
    }

    // postalCode
    
    public String getPostalCode()
    {
        return postalCode;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }

    // comment
    
    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    // groups
    
    public List<ContactGroup> getGroupsList()
    {
        // Returns the live list, not a copy. Adding to it changes this contact's equals, hashCode
        // and serialized output.
        return groups;
    }

    /**
     * Stores the caller's list as is, and mergeFrom later appends to it. The list must therefore
     * support add if the contact is read into after this call.
     */
    public void setGroupsList(List<ContactGroup> groups)
    {
        this.groups = groups;
    }

    // presenceuid
    
    public String getPresenceuid()
    {
        return presenceuid;
    }

    public void setPresenceuid(String presenceuid)
    {
        this.presenceuid = presenceuid;
    }

    // sourceurl
    
    public String getSourceurl()
    {
        return sourceurl;
    }

    public void setSourceurl(String sourceurl)
    {
        this.sourceurl = sourceurl;
    }

    // businessPhone2
    
    public String getBusinessPhone2()
    {
        return businessPhone2;
    }

    public void setBusinessPhone2(String businessPhone2)
    {
        this.businessPhone2 = businessPhone2;
    }

    // readOnly
    
    public Boolean getReadOnly()
    {
        // Returns the boxed value. Unboxing a null result into a boolean throws
        // NullPointerException.
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    // contactType
    
    public String getContactType()
    {
        // The null check is needed because String.valueOf(Object) turns null into the text "null".
        // For a non-null String, valueOf returns that same string.
        if(null==contactType) return null; 
        return String.valueOf(contactType);
    }

    public void setContactType(String contactType)
    {
        this.contactType = contactType;
    }

    // mergePriority
    
    public Integer getMergePriority()
    {
        // Null when absent, so callers unboxing to int must check first.
        return mergePriority;
    }

    public void setMergePriority(Integer mergePriority)
    {
        this.mergePriority = mergePriority;
    }

    // hasPicture
    
    public Boolean getHasPicture()
    {
        // Same boxed contract as readOnly: null when tag 34 was never seen.
        return hasPicture;
    }

    public void setHasPicture(Boolean hasPicture)
    {
        this.hasPicture = hasPicture;
    }

    // businessPhone2Normalized
    
    public String getBusinessPhone2Normalized()
    {
        return businessPhone2Normalized;
    }

    public void setBusinessPhone2Normalized(String businessPhone2Normalized)
    {
        this.businessPhone2Normalized = businessPhone2Normalized;
    }

    // pictureId
    
    public String getPictureId()
    {
        return pictureId;
    }

    public void setPictureId(String pictureId)
    {
        this.pictureId = pictureId;
    }

    // connectorId
    
    public String getConnectorId()
    {
        return connectorId;
    }

    public void setConnectorId(String connectorId)
    {
        this.connectorId = connectorId;
    }

    // mergedContactId
    
    public List<String> getMergedContactIdList()
    {
        // Live list, appended to once per tag 50 during mergeFrom, in input order.
        return mergedContactId;
    }

    /**
     * The given list is kept as is. writeTo writes each non-null entry under tag 50 and skips
     * nulls.
     */
    public void setMergedContactIdList(List<String> mergedContactId)
    {
        this.mergedContactId = mergedContactId;
    }

    // mergedPhoneNumbers
    
    public List<PhoneProperty> getMergedPhoneNumbersList()
    {
        // Live list of nested PhoneProperty values. Changes made through it show up in equals,
        // hashCode and output.
        return mergedPhoneNumbers;
    }

    public void setMergedPhoneNumbersList(List<PhoneProperty> mergedPhoneNumbers)
    {
        this.mergedPhoneNumbers = mergedPhoneNumbers;
    }

    // mergedEmail
    
    public List<EmailProperty> getMergedEmailList()
    {
        // Live list, appended to per tag 52 occurrence, each element a fresh EmailProperty.
        return mergedEmail;
    }

    public void setMergedEmailList(List<EmailProperty> mergedEmail)
    {
        this.mergedEmail = mergedEmail;
    }

    // mergedImAddresses
    
    public List<String> getMergedImAddressesList()
    {
        // Live list of plain strings under tag 53.
        return mergedImAddresses;
    }

    public void setMergedImAddressesList(List<String> mergedImAddresses)
    {
        this.mergedImAddresses = mergedImAddresses;
    }

    // properties
    
    public List<ContactProperty> getPropertiesList()
    {
        // Live list of ContactProperty values under tag 99.
        return properties;
    }

    /**
     * Stored as given. writeTo skips null entries, so any nulls in this list are gone after a
     * write and read.
     */
    public void setPropertiesList(List<ContactProperty> properties)
    {
        this.properties = properties;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
        // Passes this as both the message and its schema, so decoding runs through mergeFrom. It
        // merges rather than resets, so on a fresh instance built by Java serialization the fields
        // start null, while on a populated one existing values stay and lists grow.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes a length-delimited graph of this contact through writeTo. readExternal must read
        // it back with the matching delimited call, so the two must change together.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<Contact> cachedSchema()
    {
        // Required by Message. Every contact reports the shared default instance as its schema.
        return DEFAULT_INSTANCE;
    }

    // schema methods

    public Contact newMessage()
    {
        // Produces a new, all-null contact whenever the library needs a fresh target for this
        // schema.
        return new Contact();
    }

    public Class<Contact> typeClass()
    {
        return Contact.class;
    }

    public String messageName()
    {
        // This gives "Contact". messageFullName adds the package, giving
        // net.norrilio.webclient.protobuf.contact.Contact.
        return Contact.class.getSimpleName();
    }

    public String messageFullName()
    {
        // Fully qualified class name, so moving or renaming the class changes what this returns.
        return Contact.class.getName();
    }

    public boolean isInitialized(Contact message)
    {
        // No field is required, so any contact counts as initialized, even one with every field
        // null.
        return true;
    }

    /**
     * Reads tags until the input reports 0. For a single-valued tag, a later occurrence overwrites
     * the earlier one. Repeated tags append, and tag 2 merges. For example, input 3 "Ann", 27 g1,
     * 3 "Bo", 27 g2 on an empty contact ends with firstName "Bo" and two groups. Nothing is
     * cleared first, so fields missing from the input keep their old values.
     */
    public void mergeFrom(Input input, Contact message) throws IOException
    {
        // The schema is passed to the input on every call so it can resolve each next tag. The
        // loop has no condition and ends only through case 0.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                // Zero means no more fields and is the only exit from the loop.
                case 0:
                    return;
                case 1:
                    message.contactId = input.readString();
                    break;
                case 2:
                    // Passing the current value lets the nested message merge into an existing
                    // PresenceState. When the field is null, a new one is created through
                    // PresenceState's schema.
                    message.presenceState = input.mergeObject(message.presenceState, PresenceState.getSchema());
                    break;
                case 3:
                    message.firstName = input.readString();
                    break;
                case 4:
                    message.lastName = input.readString();
                    break;
                case 5:
                    message.displayName = input.readString();
                    break;
                case 6:
                    message.businessPhone = input.readString();
                    break;
                case 7:
                    message.businessPhoneNormalized = input.readString();
                    break;
                case 8:
                    message.homePhone = input.readString();
                    break;
                case 9:
                    message.homePhoneNormalized = input.readString();
                    break;
                case 10:
                    message.mobilePhone = input.readString();
                    break;
                case 11:
                    message.mobilePhoneNormalized = input.readString();
                    break;
                case 12:
                    message.videoPhone = input.readString();
                    break;
                case 13:
                    message.videoPhoneNormalized = input.readString();
                    break;
                case 14:
                    message.workEmail = input.readString();
                    break;
                case 15:
                    message.homeEmail = input.readString();
                    break;
                case 16:
                    message.fax = input.readString();
                    break;
                case 17:
                    message.imaddress = input.readString();
                    break;
                case 18:
                    message.url = input.readString();
                    break;
                case 19:
                    message.note = input.readString();
                    break;
                case 20:
                    message.company = input.readString();
                    break;
                case 21:
                    message.department = input.readString();
                    break;
                case 22:
                    message.location = input.readString();
                    break;
                case 23:
                    message.building = input.readString();
                    break;
                case 24:
                    message.roomNumber = input.readString();
                    break;
                case 25:
                    message.postalCode = input.readString();
                    break;
                case 26:
                    message.comment = input.readString();
                    break;
                case 27:
                    if(message.groups == null)
                        message.groups = new ArrayList<ContactGroup>();
                    // Each tag 27 occurrence carries exactly one group. Passing null makes a fresh
                    // ContactGroup per element instead of merging into the previous one.
                    message.groups.add(input.mergeObject(null, ContactGroup.getSchema()));
                    break;
                case 28:
                    message.presenceuid = input.readString();
                    break;
                case 29:
                    message.sourceurl = input.readString();
                    break;
                case 30:
                    message.businessPhone2 = input.readString();
                    break;
                case 31:
                    // readBool returns a primitive that is autoboxed, so once tag 31 appears the
                    // field is never null.
                    message.readOnly = input.readBool();
                    break;
                case 32:
                    // valueOf hands the string back unchanged, so the field holds the same text
                    // later returned by getContactType.
                    message.contactType = String.valueOf(input.readString());
                    break;
                case 33:
                    // Overwrites any earlier value, so the last tag 33 in the input wins.
                    message.mergePriority = input.readInt32();
                    break;
                case 34:
                    message.hasPicture = input.readBool();
                    break;
                case 35:
                    message.businessPhone2Normalized = input.readString();
                    break;
                case 36:
                    message.pictureId = input.readString();
                    break;
                case 37:
                    message.connectorId = input.readString();
                    break;
                case 50:
                    if(message.mergedContactId == null)
                        message.mergedContactId = new ArrayList<String>();
                    // Each tag 50 adds one id, and list order follows the order of the tags in the
                    // input.
                    message.mergedContactId.add(input.readString());
                    break;
                case 51:
                    if(message.mergedPhoneNumbers == null)
                        message.mergedPhoneNumbers = new ArrayList<PhoneProperty>();
                    // A fresh PhoneProperty per occurrence, appended after any entries already in
                    // the list.
                    message.mergedPhoneNumbers.add(input.mergeObject(null, PhoneProperty.getSchema()));
                    break;
                case 52:
                    if(message.mergedEmail == null)
                        message.mergedEmail = new ArrayList<EmailProperty>();
                    message.mergedEmail.add(input.mergeObject(null, EmailProperty.getSchema()));
                    break;
                case 53:
                    if(message.mergedImAddresses == null)
                        message.mergedImAddresses = new ArrayList<String>();
                    // Strings appended one per tag 53, with no check for duplicates.
                    message.mergedImAddresses.add(input.readString());
                    break;
                case 99:
                    if(message.properties == null)
                        message.properties = new ArrayList<ContactProperty>();
                    // Tag 99 entries are appended like the others, so reading the same input twice
                    // into one contact doubles the list.
                    message.properties.add(input.mergeObject(null, ContactProperty.getSchema()));
                    break;
                default:
                    // Tags this schema does not know are handed to the input to skip or keep. The
                    // contact has no field for them, so they are not written out again by writeTo.
                    input.handleUnknownField(number, this);
                    break;
            }
        }
    }

    /**
     * Emits fields in ascending tag order and skips nulls. The false flag marks a single-valued
     * field, and true marks one element of a repeated field. A list that is empty or holds only
     * nulls writes nothing, so it reads back as null, not as an empty list.
     */
    public void writeTo(Output output, Contact message) throws IOException
    {
        if(message.contactId != null)
            output.writeString(1, message.contactId, false);
        
        // The nested value is written with PresenceState's own schema under tag 2.
        if(message.presenceState != null)
             output.writeObject(2, message.presenceState, PresenceState.getSchema(), false);
        

        if(message.firstName != null)
            output.writeString(3, message.firstName, false);
        
        if(message.lastName != null)
            output.writeString(4, message.lastName, false);
        
        if(message.displayName != null)
            output.writeString(5, message.displayName, false);
        
        if(message.businessPhone != null)
            output.writeString(6, message.businessPhone, false);
        
        if(message.businessPhoneNormalized != null)
            output.writeString(7, message.businessPhoneNormalized, false);
        
        if(message.homePhone != null)
            output.writeString(8, message.homePhone, false);
        
        if(message.homePhoneNormalized != null)
            output.writeString(9, message.homePhoneNormalized, false);
        
        if(message.mobilePhone != null)
            output.writeString(10, message.mobilePhone, false);
        
        if(message.mobilePhoneNormalized != null)
            output.writeString(11, message.mobilePhoneNormalized, false);
        
        if(message.videoPhone != null)
            output.writeString(12, message.videoPhone, false);
        
        if(message.videoPhoneNormalized != null)
            output.writeString(13, message.videoPhoneNormalized, false);
        
        if(message.workEmail != null)
            output.writeString(14, message.workEmail, false);
        
        if(message.homeEmail != null)
            output.writeString(15, message.homeEmail, false);
        
        if(message.fax != null)
            output.writeString(16, message.fax, false);
        
        if(message.imaddress != null)
            output.writeString(17, message.imaddress, false);
        
        if(message.url != null)
            output.writeString(18, message.url, false);
        
        if(message.note != null)
            output.writeString(19, message.note, false);
        
        if(message.company != null)
            output.writeString(20, message.company, false);
        
        if(message.department != null)
            output.writeString(21, message.department, false);
        
        if(message.location != null)
            output.writeString(22, message.location, false);
        
        if(message.building != null)
            output.writeString(23, message.building, false);
        
        if(message.roomNumber != null)
            output.writeString(24, message.roomNumber, false);
        
        if(message.postalCode != null)
            output.writeString(25, message.postalCode, false);
        
        if(message.comment != null)
            output.writeString(26, message.comment, false);
        
        if(message.groups != null)
        {
            for(ContactGroup groups : message.groups)
            {
                // Null elements are skipped, so [g1, null, g2] is written as two tag 27 entries
                // and reads back with size 2.
                if(groups != null)
                    output.writeObject(27, groups, ContactGroup.getSchema(), true);
            }
        }

        if(message.presenceuid != null)
            output.writeString(28, message.presenceuid, false);
        
        if(message.sourceurl != null)
            output.writeString(29, message.sourceurl, false);
        
        if(message.businessPhone2 != null)
            output.writeString(30, message.businessPhone2, false);
        
        // The Boolean is unboxed here, which is reached only after the null check above.
        if(message.readOnly != null)
            output.writeBool(31, message.readOnly, false);
        
        // Written as text under the same tag 32 that mergeFrom reads.
        if(message.contactType != null)
            output.writeString(32, message.contactType, false);
        
        // Written even when the value is 0, since only null skips it.
        if(message.mergePriority != null)
            output.writeInt32(33, message.mergePriority, false);
        
        if(message.hasPicture != null)
            output.writeBool(34, message.hasPicture, false);
        
        if(message.businessPhone2Normalized != null)
            output.writeString(35, message.businessPhone2Normalized, false);
        
        if(message.pictureId != null)
            output.writeString(36, message.pictureId, false);
        
        if(message.connectorId != null)
            output.writeString(37, message.connectorId, false);
        
        if(message.mergedContactId != null)
        {
            // Each non-null id becomes its own tag 50 entry, in list order.
            for(String mergedContactId : message.mergedContactId)
            {
                if(mergedContactId != null)
                    output.writeString(50, mergedContactId, true);
            }
        }

        if(message.mergedPhoneNumbers != null)
        {
            for(PhoneProperty mergedPhoneNumbers : message.mergedPhoneNumbers)
            {
                if(mergedPhoneNumbers != null)
                    output.writeObject(51, mergedPhoneNumbers, PhoneProperty.getSchema(), true);
            }
        }

        if(message.mergedEmail != null)
        {
            for(EmailProperty mergedEmail : message.mergedEmail)
            {
                if(mergedEmail != null)
                    output.writeObject(52, mergedEmail, EmailProperty.getSchema(), true);
            }
        }

        if(message.mergedImAddresses != null)
        {
            for(String mergedImAddresses : message.mergedImAddresses)
            {
                if(mergedImAddresses != null)
                    output.writeString(53, mergedImAddresses, true);
            }
        }

        // Tag 99 comes last, after 50 to 53. mergeFrom accepts tags in any order, but the output
        // always follows this sequence.
        if(message.properties != null)
        {
            for(ContactProperty properties : message.properties)
            {
                if(properties != null)
                    output.writeObject(99, properties, ContactProperty.getSchema(), true);
            }
        }

    }

    /**
     * Reverse of __fieldMap, giving the name for each tag. Numbers with no field, such as 38 or
     * 54, return null.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "contactId";
            case 2: return "presenceState";
            case 3: return "firstName";
            case 4: return "lastName";
            case 5: return "displayName";
            case 6: return "businessPhone";
            case 7: return "businessPhoneNormalized";
            case 8: return "homePhone";
            case 9: return "homePhoneNormalized";
            case 10: return "mobilePhone";
            case 11: return "mobilePhoneNormalized";
            case 12: return "videoPhone";
            case 13: return "videoPhoneNormalized";
            case 14: return "workEmail";
            case 15: return "homeEmail";
            case 16: return "fax";
            case 17: return "imaddress";
            case 18: return "url";
            case 19: return "note";
            case 20: return "company";
            case 21: return "department";
            case 22: return "location";
            case 23: return "building";
            case 24: return "roomNumber";
            case 25: return "postalCode";
            case 26: return "comment";
            case 27: return "groups";
            case 28: return "presenceuid";
            case 29: return "sourceurl";
            case 30: return "businessPhone2";
            case 31: return "readOnly";
            case 32: return "contactType";
            case 33: return "mergePriority";
            case 34: return "hasPicture";
            case 35: return "businessPhone2Normalized";
            case 36: return "pictureId";
            case 37: return "connectorId";
            case 50: return "mergedContactId";
            case 51: return "mergedPhoneNumbers";
            case 52: return "mergedEmail";
            case 53: return "mergedImAddresses";
            // The name here must match the key mapped to 99 below and the case in mergeFrom.
            case 99: return "properties";
            default: return null;
        }
    }

    /**
     * Looks the name up in __fieldMap. Unknown names, including case variants such as "ContactId",
     * give 0, which is no tag of this contact.
     */
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Filled once in the static block below and not modified afterward. Class initialisation
     * completes it before any other class can call getFieldNumber.
     */
    private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
    static
    {
        // Each entry must match the case label in getFieldName and the tag used in mergeFrom and
        // writeTo. A field added in only some of these places would be known by number but not by
        // name, or the reverse.
        __fieldMap.put("contactId", 1);
        __fieldMap.put("presenceState", 2);
        __fieldMap.put("firstName", 3);
        __fieldMap.put("lastName", 4);
        __fieldMap.put("displayName", 5);
        __fieldMap.put("businessPhone", 6);
        __fieldMap.put("businessPhoneNormalized", 7);
        __fieldMap.put("homePhone", 8);
        __fieldMap.put("homePhoneNormalized", 9);
        __fieldMap.put("mobilePhone", 10);
        __fieldMap.put("mobilePhoneNormalized", 11);
        __fieldMap.put("videoPhone", 12);
        __fieldMap.put("videoPhoneNormalized", 13);
        __fieldMap.put("workEmail", 14);
        __fieldMap.put("homeEmail", 15);
        __fieldMap.put("fax", 16);
        __fieldMap.put("imaddress", 17);
        __fieldMap.put("url", 18);
        __fieldMap.put("note", 19);
        __fieldMap.put("company", 20);
        __fieldMap.put("department", 21);
        __fieldMap.put("location", 22);
        __fieldMap.put("building", 23);
        __fieldMap.put("roomNumber", 24);
        __fieldMap.put("postalCode", 25);
        __fieldMap.put("comment", 26);
        __fieldMap.put("groups", 27);
        __fieldMap.put("presenceuid", 28);
        __fieldMap.put("sourceurl", 29);
        __fieldMap.put("businessPhone2", 30);
        __fieldMap.put("readOnly", 31);
        __fieldMap.put("contactType", 32);
        __fieldMap.put("mergePriority", 33);
        __fieldMap.put("hasPicture", 34);
        __fieldMap.put("businessPhone2Normalized", 35);
        __fieldMap.put("pictureId", 36);
        __fieldMap.put("connectorId", 37);
        // Numbers jump from 37 to 50 and then to 99, and only these 42 names are present.
        __fieldMap.put("mergedContactId", 50);
        __fieldMap.put("mergedPhoneNumbers", 51);
        __fieldMap.put("mergedEmail", 52);
        __fieldMap.put("mergedImAddresses", 53);
        __fieldMap.put("properties", 99);
    }
    
}
