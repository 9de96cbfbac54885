/*
 * Carries the details of a rules validation error and converts itself to and from protostuff's
 * tagged binary form, acting as its own schema. A caller sets an error type string plus whichever
 * offending values apply: dates, times, ranges, a device, an address, a contact or group, or ids
 * of conflicting rule cards. writeTo emits them as fields 1 to 10, and mergeFrom rebuilds them
 * from the same numbers. The static DEFAULT_INSTANCE is the shared schema returned by cachedSchema
 * and getSchema, and its schema methods act only on the message passed to them. Java serialization
 * goes through the same schema via GraphIOUtil, so errorType must be set before any write.
 */
package net.norrilio.webclient.protobuf.rules;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;
import io.protostuff.UninitializedMessageException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.norrilio.webclient.protobuf.contact.Contact;
import net.norrilio.webclient.protobuf.contact.ContactGroup;
import net.norrilio.webclient.protobuf.user.Device;

public final class RulesError implements Externalizable, Message<RulesError>, Schema<RulesError> {


    public static RulesError getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }
    /**
     * Shared, field-less instance used as the schema object. It is built when the class loads,
     * before __fieldMap is filled, which works because the constructor touches no static state.
     */
    static final RulesError DEFAULT_INSTANCE = new RulesError();
	
    	/**
    	 * Known values for errorType. With SOURCE retention the annotation itself is gone after
    	 * compiling and only the String constants remain usable; nothing in this class checks
    	 * errorType against them.
    	 */
    	@Retention(RetentionPolicy.SOURCE)
	public @interface ErrorType {
		public static final String RULECARD_DEACTIVATES_OTHER_RULE_CARDS_ALREADY_EXISTS = "RULECARD_DEACTIVATES_OTHER_RULE_CARDS_ALREADY_EXISTS";
		public static final String RULECARDS_OVERLAPPING_DATE_TIME_RANGE = "RULECARDS_OVERLAPPING_DATE_TIME_RANGE";
		
		public static final String INVALID_DATE= "INVALID_DATE";
		public static final String INVALID_TIME= "INVALID_TIME";
		public static final String INVALID_DATE_RANGE= "INVALID_DATE_RANGE";
		public static final String INVALID_TIME_RANGE= "INVALID_TIME_RANGE";
		
		//Exceptions
		public static final String EXCEPTIONS_CONTACT_INVALID_BUSINESS_PHONE_NORMALIZED = "EXCEPTIONS_CONTACT_INVALID_BUSINESS_PHONE_NORMALIZED";
		public static final String EXCEPTIONS_CONTACT_INVALID_HOME_PHONE_NORMALIZED = "EXCEPTIONS_CONTACT_INVALID_HOME_PHONE_NORMALIZED";
		public static final String EXCEPTIONS_CONTACT_INVALID_MOBILE_PHONE_NORMALIZED = "EXCEPTIONS_CONTACT_INVALID_MOBILE_PHONE_NORMALIZED";
		public static final String EXCEPTIONS_CONTACT_INVALID_VIDEO_PHONE_NORMALIZED= "EXCEPTIONS_CONTACT_INVALID_VIDEO_PHONE_NORMALIZED";
		public static final String EXCEPTIONS_CONTACT_INVALID_BUSINESS_PHONE = "EXCEPTIONS_CONTACT_INVALID_BUSINESS_PHONE";
		public static final String EXCEPTIONS_CONTACT_INVALID_HOME_PHONE= "EXCEPTIONS_CONTACT_INVALID_HOME_PHONE";
		public static final String EXCEPTIONS_CONTACT_INVALID_MOBILE_PHONE= "EXCEPTIONS_CONTACT_INVALID_MOBILE_PHONE";
		public static final String EXCEPTIONS_CONTACT_INVALID_VIDEO_PHONE= "EXCEPTIONS_CONTACT_INVALID_VIDEO_PHONE";
		public static final String CALL_ACTION_DEVICE_INVALID= "CALL_ACTION_DEVICE_INVALID";
		public static final String EXCEPTIONS_CALL_ACTION_DEVICE_INVALID= "EXCEPTIONS_CALL_ACTION_DEVICE_INVALID";
		public static final String EXCEPTIONS_PEOPLEADDRESS_INVALID_ADDRESS= "EXCEPTIONS_PEOPLEADDRESS_INVALID_ADDRESS";

		public static final String EXCEPTIONS_CONTACT_INVALID_BUSINESS_PHONE2 = "EXCEPTIONS_CONTACT_INVALID_BUSINESS_PHONE2";
	}
	
    // fields
    private String errorType;
    
    /**
     * Optional details of the error. Each stays null unless it is set or read from input, and a
     * null one is left out when writing.
     */
    private Date invalidDate;
    private DateRange invalidDateRange;
    private Time invalidTime;
    private TimeRange invalidTimeRange;
    /**
     * Ids of conflicting rule cards, written as repeated field 6; null until an id is read or a
     * list is set.
     */
    private List<String> conflictingRuleCardIds;
    private Device invalidDevice;
    private PeopleAddress invalidPeopleAddress;
    private Contact invalidContact;
    private ContactGroup invalidContactGroup;
    /**
     * No-argument constructor used by newMessage and by the default instance; every field starts
     * null.
     */
    public RulesError()
    {
        
    }
    
    // getters and setters
    
    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public Date getInvalidDate() {
        return invalidDate;
    }

    public void setInvalidDate(Date invalidDate) {
        this.invalidDate = invalidDate;
    }

    public DateRange getInvalidDateRange() {
        return invalidDateRange;
    }

    public void setInvalidDateRange(DateRange invalidDateRange) {
        this.invalidDateRange = invalidDateRange;
    }

    public Time getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(Time invalidTime) {
        this.invalidTime = invalidTime;
    }

    public TimeRange getInvalidTimeRange() {
        return invalidTimeRange;
    }

    public void setInvalidTimeRange(TimeRange invalidTimeRange) {
        this.invalidTimeRange = invalidTimeRange;
    }
    
    public List<String> getConflictingRuleCardIdsList()
    {
    	// Returns the stored list itself, not a copy, so a caller's changes show up in this
    	// message and in what writeTo emits.
    	return this.conflictingRuleCardIds;
    }
    
    public void setConflictingRuleCardIdsList(List<String> ids)
    {
    	// Keeps the given reference; a null list means field 6 is not written at all.
    	this.conflictingRuleCardIds = ids;
    }
    
    public Contact getInvalidContact() {
        return invalidContact;
    }
    
    public ContactGroup getInvalidContactGroup(){
    	return invalidContactGroup;
    }

    public void setInvalidContact(Contact invalidContact) {
        this.invalidContact = invalidContact;
    }
    
    public void setInvalidContactGroup(ContactGroup invalidContactGroup){
    	this.invalidContactGroup = invalidContactGroup;
    }

	public Device getInvalidDevice() {
		return invalidDevice;
	}

	public void setInvalidDevice(Device invalidDevice) {
		this.invalidDevice = invalidDevice;
	}

	public PeopleAddress getInvalidPeopleAddress() {
		return invalidPeopleAddress;
	}

	public void setInvalidPeopleAddress(PeopleAddress invalidPeopleAddress) {
		this.invalidPeopleAddress = invalidPeopleAddress;
	}
	
	// java serialization
    
    @Override
    public void readExternal(ObjectInput in) throws IOException
    {
        // Reads a length-delimited message in protostuff's graph format into this instance,
        // passing this object as the schema, so the fields are filled by mergeFrom below.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }
    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writes this instance through writeTo in graph format with a length prefix; this fails
        // with UninitializedMessageException when errorType is null.
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }
    
    // message method

    
    @Override
    public Schema<RulesError> cachedSchema()
    {
        // Every instance reports the same shared schema object.
        return DEFAULT_INSTANCE;
    }

    public static Schema<RulesError> getSchema()
    {
        return DEFAULT_INSTANCE;
    }
    
    
    // schema methods
    
    


    
    public RulesError(String errorType)
    {
        // Sets only the required field. The remaining fields stay null, which is already enough
        // for writeTo to succeed.
        this.errorType = errorType;
    }
    
    @Override
    public RulesError newMessage()
    {
        // Fresh empty message for mergeFrom to fill; it fails isInitialized until errorType is
        // read.
        return new RulesError();
    }
   
    @Override
    public Class<RulesError> typeClass()
    {
        return RulesError.class;
    }
    
    @Override
    public String messageName()
    {
        return RulesError.class.getSimpleName();
    }
    
    @Override
    public String messageFullName()
    {
        return RulesError.class.getName();
    }
    
    @Override
    public boolean isInitialized(RulesError message)
    {
      // Only errorType is required, the same single check writeTo makes before writing.
      return message.errorType != null;
    }

   
    @Override
    public void mergeFrom(Input input, RulesError message) throws IOException
    {
        // Reads tags until readFieldNumber yields 0, protostuff's end-of-message marker; apart
        // from an exception, the loop has no other exit.
        for(int number = input.readFieldNumber(this); ;number = input.readFieldNumber(this))
        {
            
            switch (number) {
            case 0:
              return;
            case 1:
              // A repeated field 1 overwrites the earlier value, so the last one read wins.
              message.errorType = String.valueOf(input.readString());
              break;

            case 2:
              // mergeObject receives the current value, so reading into a message that already has
              // a Date merges into it rather than replacing it.
              message.invalidDate = input.mergeObject(message.invalidDate, Date.getSchema());
              break;
              
            case 3:
              message.invalidDateRange = input.mergeObject(message.invalidDateRange, DateRange.getSchema());
              break;
              
            case 4:
              message.invalidTime = input.mergeObject(message.invalidTime, Time.getSchema());
              break;
              
            case 5:
              message.invalidTimeRange = input.mergeObject(message.invalidTimeRange, TimeRange.getSchema());
              break;
              
            case 6:
            	// The list is created lazily on the first id, so a message with no field-6 entries
            	// keeps a null list. An empty list that is written out therefore reads back as
            	// null.
            	if(message.conflictingRuleCardIds == null)
            		message.conflictingRuleCardIds = new ArrayList<String>();          	  
            	// Each occurrence is appended, in wire order. Merging into a message that already
            	// holds ids adds to its list instead of replacing it.
            	message.conflictingRuleCardIds.add(input.readString());
              break;
              
            case 7:
              message.invalidDevice = input.mergeObject(message.invalidDevice, Device.getSchema());
              break;
              
            case 8:
              message.invalidPeopleAddress = input.mergeObject(message.invalidPeopleAddress, PeopleAddress.getSchema());
              break;
              
            case 9:
              message.invalidContact = input.mergeObject(message.invalidContact, Contact.getSchema());
              break;
              
            case 10:
              message.invalidContactGroup = input.mergeObject(message.invalidContactGroup, ContactGroup.getSchema());  
              break;
            
              
            default:
              // Numbers other than 1 to 10 are handed to the input with this schema rather than
              // stored, and reading continues.
              input.handleUnknownField(number, this);
          }   
        }
    }
    

    @Override
    public void writeTo(Output output, RulesError message) throws IOException
    {
        // Checked first, so an error without a type fails before anything is written to the
        // output.
        if(message.errorType == null)
            throw new UninitializedMessageException(message);
        output.writeString(1, message.errorType, false);

        // Null objects are simply omitted; on reading, their fields stay null.
        if(message.invalidDate != null)
             output.writeObject(2, message.invalidDate, Date.getSchema(), false);


        if(message.invalidDateRange != null)
            output.writeObject(3, message.invalidDateRange, DateRange.getSchema(), false);
       

	if(message.invalidTime != null)
            output.writeObject(4, message.invalidTime, Time.getSchema(), false);

	if(message.invalidTimeRange != null)
            output.writeObject(5, message.invalidTimeRange, TimeRange.getSchema(), false);
        
	// Ids are written one per field-6 entry with the repeated flag set. For example, ["a", null,
	// "b"] writes two entries and reads back as ["a", "b"].
	if(message.conflictingRuleCardIds != null)	
	{
		for(String id:message.conflictingRuleCardIds)
		{
			if(id != null)
				output.writeString(6, id, true);
		}
	}
	// Fields 7 to 10 follow the same rule that null means absent; their nested encoding comes from
	// each type's getSchema.
	if(message.invalidDevice != null)
	    output.writeObject(7, message.invalidDevice, Device.getSchema(), false);
        
	if(message.invalidPeopleAddress!= null)
            output.writeObject(8, message.invalidPeopleAddress, PeopleAddress.getSchema(), false);
	

        if(message.invalidContact!= null)
            output.writeObject(9, message.invalidContact, Contact.getSchema(), false);
        if(message.invalidContactGroup!= null)
            output.writeObject(10, message.invalidContactGroup, ContactGroup.getSchema(), false);


    }
    
    @Override
    public String getFieldName(int number)
    {
        // Maps numbers back to the names used in __fieldMap; any other number gives null.
        switch(number)
        {
        case 1: return "errorType";
        case 2: return "invalidDate";
        case 3: return "invalidDateRange";
        case 4: return "invalidTime";
        case 5: return "invalidTimeRange";
        case 6: return "conflictingRuleCardIds";
        case 7: return "invalidDevice";
        case 8: return "invalidPeopleAddress";
        case 9: return "invalidContact";
        case 10: return "invalidContactGroup";
        default: 
        	return null;
        }
        
    }

    @Override
    public int getFieldNumber(String name)
    {
    	final Integer number = __fieldMap.get(name);
        // Unknown names map to 0, the same value mergeFrom treats as the end of the message.
        return number == null ? 0 : number.intValue();
    }
    
    /**
     * Name-to-number table kept in step with getFieldName. It is filled once in the static block
     * and only read afterwards.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<String, Integer>();
    static
    {
          
        __fieldMap.put("errorType", 1);
        __fieldMap.put("invalidDate", 2);
        __fieldMap.put("invalidDateRange", 3);
        __fieldMap.put("invalidTime", 4);
        __fieldMap.put("invalidTimeRange", 5);
        __fieldMap.put("conflictingRuleCardIds", 6);
        __fieldMap.put("invalidDevice", 7);
        __fieldMap.put("invalidPeopleAddress", 8);
        __fieldMap.put("invalidContact", 9);
        __fieldMap.put("invalidContactGroup", 10);
        
    }
    
    
    // equals, hashcode
    
    
    @Override
    public int hashCode() 
    {
        // Starts at 13 and XORs in the hash of each non-null field, so null fields leave the
        // result unchanged; with every field null the hash is 13.
        int result = 13;
        
        if (errorType != null)
            result ^= errorType.hashCode();
        
        if (invalidDate != null)
            result ^= invalidDate.hashCode();
        
        if (invalidDateRange != null)
            result ^= invalidDateRange.hashCode(); 
        
        if (invalidTime != null)
            result ^= invalidTime.hashCode();
        
        
        if (invalidTimeRange != null)
            result ^= invalidTimeRange.hashCode();
        
        // List.hashCode depends on order, so the same ids in another order usually hash
        // differently.
        if(conflictingRuleCardIds != null)
            result ^= conflictingRuleCardIds.hashCode();
        
        if(invalidDevice != null)
            result ^= invalidDevice.hashCode();
        
        if(invalidPeopleAddress != null)
            result ^= invalidPeopleAddress.hashCode();
        
        if(invalidContact != null)
            result ^= invalidContact.hashCode();
        
        if(invalidContactGroup != null)
            result ^= invalidContactGroup.hashCode();

        return result;
    }
    
    @Override
    public boolean equals(Object obj) 
    {
      if (obj == this)
        return true;
      // The instanceof test already rejects null; any other type is unequal.
      if (obj == null || !(obj instanceof RulesError))
        return false;

      RulesError deviceCondition = (RulesError) obj;
      
      // Each field follows the same pattern: null on both sides counts as a match, null on one
      // side is a mismatch, and otherwise the field's own equals decides.
      if (errorType == null)
      {
          if (deviceCondition.errorType != null)
              return false;
      }
      else if (deviceCondition.errorType == null || !errorType.equals(deviceCondition.errorType))
          return false;
      
      if (invalidDate == null)
      {
          if (deviceCondition.invalidDate != null)
              return false;
      }
      else if (deviceCondition.invalidDate == null || !invalidDate.equals(deviceCondition.invalidDate))
          return false;
      
      if (invalidDateRange == null)
      {
          if (deviceCondition.invalidDateRange != null)
              return false;
      }
      else if (deviceCondition.invalidDateRange == null || !invalidDateRange.equals(deviceCondition.invalidDateRange))
          return false;
      
      if (invalidTime == null)
      {
          if (deviceCondition.invalidTime != null)
              return false;
      }
      else if (deviceCondition.invalidTime == null || !invalidTime.equals(deviceCondition.invalidTime))
          return false;
      
      
      if (invalidTimeRange == null)
      {
          if (deviceCondition.invalidTimeRange != null)
              return false;
      }
      else if (deviceCondition.invalidTimeRange == null || !invalidTimeRange.equals(deviceCondition.invalidTimeRange))
          return false;
      
      
      // List equality is order-sensitive, and a null list differs from an empty one.
      if (conflictingRuleCardIds == null)
      {
          if (deviceCondition.conflictingRuleCardIds != null)
              return false;
      }
      else if (deviceCondition.conflictingRuleCardIds == null || !conflictingRuleCardIds.equals(deviceCondition.conflictingRuleCardIds))
              return false;

      if (invalidDevice == null)
      {
          if (deviceCondition.invalidDevice != null)
              return false;
      }
      else if (deviceCondition.invalidDevice == null || !invalidDevice.equals(deviceCondition.invalidDevice))
          return false;
      
      if (invalidPeopleAddress == null)
      {
          if (deviceCondition.invalidPeopleAddress != null)
              return false;
      }
      else if (deviceCondition.invalidPeopleAddress == null || !invalidPeopleAddress.equals(deviceCondition.invalidPeopleAddress))
          return false;
      
      if (invalidContact == null)
      {
          if (deviceCondition.invalidContact != null)
              return false;
      }
      else if (deviceCondition.invalidContact == null || !invalidContact.equals(deviceCondition.invalidContact))
          return false;
      
      if (invalidContactGroup == null)
      {
          if (deviceCondition.invalidContactGroup != null)
              return false;
      }
      else if (deviceCondition.invalidContactGroup == null || !invalidContactGroup.equals(deviceCondition.invalidContactGroup))
          return false;

      // Reached only when all ten fields matched.
      return true;
    }

    
}
