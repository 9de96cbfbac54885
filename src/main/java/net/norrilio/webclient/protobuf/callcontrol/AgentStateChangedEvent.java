/*
 * Carries an agent state change as a protostuff message: a required event-type string (field 1)
 * and any number of nested busy-status records (field 2), each holding two strings and a boolean.
 * Each class acts as its own Schema, and its shared default instance is what getSchema and
 * cachedSchema return. mergeFrom fills the message argument field by field until the input reports
 * field 0, and writeTo emits only the fields that are non-null. Java serialization goes through
 * GraphIOUtil's length-delimited form, using the same schema methods.
 */
package net.norrilio.webclient.protobuf.callcontrol;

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
import java.util.ArrayList;
import java.util.List;

public final class AgentStateChangedEvent
  implements Externalizable, Message<AgentStateChangedEvent>, Schema<AgentStateChangedEvent>
{

  public static Schema<AgentStateChangedEvent> getSchema()
  {
    return DEFAULT_INSTANCE;
  }

  public static AgentStateChangedEvent getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Used only as the schema object; the schema methods read and write the message passed to them,
   * not this instance's fields.
   */
  static final AgentStateChangedEvent DEFAULT_INSTANCE = new AgentStateChangedEvent();

  /**
   * Nested record read and written as field 2 of the outer event; all three fields are optional,
   * so any of them may be null after decoding.
   */
  static public final class AgentMakeBusyStatus
      implements Externalizable, Message<AgentMakeBusyStatus>, Schema<AgentMakeBusyStatus>
  {

    public static Schema<AgentMakeBusyStatus> getSchema()
    {
      return DEFAULT_INSTANCE;
    }

    public static AgentMakeBusyStatus getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    static final AgentMakeBusyStatus DEFAULT_INSTANCE = new AgentMakeBusyStatus();

    private String groupDn;
    private String groupName;
    private Boolean makeBusy;

    public AgentMakeBusyStatus()
    {

    }

    /**
     * Returns the value stored in groupDn, which is wire field 1; the setter below writes the same
     * field.
     */
    public String getHgPilotDn()
    {
      return groupDn;
    }

    public void setHgPilotDn(String groupDn)
    {
      this.groupDn = groupDn;
    }

    public String getHgName()
    {
      return groupName;
    }

    public void setHgName(String groupName)
    {
      this.groupName = groupName;
    }
    
    public Boolean getAgentStatus()
    {
      return makeBusy;
    }

    public void setAgentStatus(Boolean makeBusy)
    {
      this.makeBusy = makeBusy;
    }

    /**
     * Compares all three fields in order; two nulls count as equal, while one null against a
     * non-null value is unequal.
     */
    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;
      if (!(obj instanceof AgentMakeBusyStatus))
        return false;
      AgentMakeBusyStatus that = (AgentMakeBusyStatus) obj;
      if (groupDn != null && that.groupDn != null)
      {
        if (!groupDn.equals(that.groupDn))
          return false;
      }
      else if ((groupDn == null) ^ (that.groupDn == null))
        return false;
      if (groupName != null && that.groupName != null)
      {
        if (!groupName.equals(that.groupName))
          return false;
      }
      else if ((groupName == null) ^ (that.groupName == null))
        return false;
      if (makeBusy != null && that.makeBusy != null)
        return makeBusy.equals(that.makeBusy);
      return !((makeBusy == null) ^ (that.makeBusy == null));
    }

    /**
     * XORs each non-null field's hash into a seed of 13, so an all-null record hashes to 13, and
     * one whose only set field is "a" gives 13 ^ 97 = 108.
     */
    @Override
    public int hashCode()
    {
      int hash = 13;
      if (groupDn != null)
        hash ^= groupDn.hashCode();
      if (groupName != null)
        hash ^= groupName.hashCode();
      if (makeBusy != null)
        hash ^= makeBusy.hashCode();
      return hash;
    }

    // java serialization

    public void readExternal(ObjectInput in) throws IOException
    {
      // Merges into this instance, so fields already set here are overwritten only where the
      // stream carries them.
      GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
      GraphIOUtil.writeDelimitedTo(out, this, this);
    }

    // message method

    public Schema<AgentMakeBusyStatus> cachedSchema()
    {
      return DEFAULT_INSTANCE;
    }

    // schema methods

    public AgentMakeBusyStatus newMessage()
    {
      return new AgentMakeBusyStatus();
    }

    public Class<AgentMakeBusyStatus> typeClass()
    {
      return AgentMakeBusyStatus.class;
    }

    public String messageName()
    {
      return AgentMakeBusyStatus.class.getSimpleName();
    }

    public String messageFullName()
    {
      return AgentMakeBusyStatus.class.getName();
    }

    /**
     * No field is required, so any record, even an empty one, may be written.
     */
    public boolean isInitialized(AgentMakeBusyStatus message)
    {
      return true;
    }

    public void mergeFrom(Input input, AgentMakeBusyStatus message) throws IOException
    {
      // The loop ends only through the case for field 0, which the input returns once the
      // message's fields are used up.
      for (int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
      {
        switch (number)
        {
          case 0:
            return;
          case 1:
            message.groupDn = input.readString();
            break;
          case 2:
            message.groupName = input.readString();
            break;
          case 3:
            // The primitive read is autoboxed, so a decoded flag is never null once field 3 is
            // present.
            message.makeBusy = input.readBool();
            break;
          default:
            // Field numbers other than 1 to 3 are handed back to the input, which decides whether
            // to skip them or fail.
            input.handleUnknownField(number, this);
        }
      }
    }


    /**
     * Null fields are left out entirely, and each string or bool is written with the repeated flag
     * false.
     */
    public void writeTo(Output output, AgentMakeBusyStatus message) throws IOException
    {
      if (message.groupDn != null)
        output.writeString(1, message.groupDn, false);

      if (message.groupName != null)
        output.writeString(2, message.groupName, false);

      if (message.makeBusy != null)
        output.writeBool(3, message.makeBusy, false);
    }

    public String getFieldName(int number)
    {
      switch (number)
      {
        case 1:
          return "groupDn";
        case 2:
          return "groupName";
        case 3:
          return "makeBusy";
        default:
          return null;
      }
    }

    /**
     * Unknown names map to 0, which is not a valid field number here.
     */
    public int getFieldNumber(String name)
    {
      final Integer number = __fieldMap.get(name);
      return number == null ? 0 : number.intValue();
    }

    /**
     * Filled once in the static block below; its names must match getFieldName so the two lookups
     * stay inverse.
     */
    private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
    static
    {
      __fieldMap.put("groupDn", 1);
      __fieldMap.put("groupName", 2);
      __fieldMap.put("makeBusy", 3);
    }

  }

  /**
   * agentEventType must be set before writeTo runs; the list stays null until a setter or a
   * decoded field 2 creates it.
   */
  private String agentEventType;
  private List<AgentMakeBusyStatus> agentMakeBusyStatusList;

  public AgentStateChangedEvent()
  {

  }

  public AgentStateChangedEvent(String agentEventType)
  {
    this.agentEventType = agentEventType;
  }

  public String getAgentEventType()
  {
    return agentEventType;
  }

  public void setAgentEventType(String agentEventType)
  {
    this.agentEventType = agentEventType;
  }

  /**
   * Returns the list object itself, so changes made by the caller change this message.
   */
  public List<AgentMakeBusyStatus> getAgentMakeBusyStatusListList()
  {
    return agentMakeBusyStatusList;
  }

  public void setAgentMakeBusyStatusListList(List<AgentMakeBusyStatus> agentMakeBusyStatusListList)
  {
    this.agentMakeBusyStatusList = agentMakeBusyStatusListList;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof AgentStateChangedEvent))
      return false;
    AgentStateChangedEvent that = (AgentStateChangedEvent) obj;
    if (agentEventType != null && that.agentEventType != null)
    {
      if (!agentEventType.equals(that.agentEventType))
        return false;
    }
    else if ((agentEventType == null) ^ (that.agentEventType == null))
      return false;
    // Delegates to List.equals, which compares element by element in order using the nested
    // record's equals.
    if (agentMakeBusyStatusList != null && that.agentMakeBusyStatusList != null)
      return agentMakeBusyStatusList.equals(that.agentMakeBusyStatusList);
    return !((agentMakeBusyStatusList == null) ^ (that.agentMakeBusyStatusList == null));
  }

  @Override
  public int hashCode()
  {
    // Same XOR scheme as the nested record, with 13 as the seed when both fields are null.
    int hash = 13;
    if (agentEventType != null)
      hash ^= agentEventType.hashCode();
    if (agentMakeBusyStatusList != null)
      hash ^= agentMakeBusyStatusList.hashCode();
    return hash;
  }

  // java serialization

  public void readExternal(ObjectInput in) throws IOException
  {
    GraphIOUtil.mergeDelimitedFrom(in, this, this);
  }

  public void writeExternal(ObjectOutput out) throws IOException
  {
    GraphIOUtil.writeDelimitedTo(out, this, this);
  }

  // message method

  public Schema<AgentStateChangedEvent> cachedSchema()
  {
    return DEFAULT_INSTANCE;
  }

  // schema methods

  public AgentStateChangedEvent newMessage()
  {
    return new AgentStateChangedEvent();
  }

  public Class<AgentStateChangedEvent> typeClass()
  {
    return AgentStateChangedEvent.class;
  }

  public String messageName()
  {
    return AgentStateChangedEvent.class.getSimpleName();
  }

  public String messageFullName()
  {
    return AgentStateChangedEvent.class.getName();
  }

  public boolean isInitialized(AgentStateChangedEvent message)
  {
    // Checks only the required event type; the list may be null or empty.
    return message.agentEventType != null;
  }

  public void mergeFrom(Input input, AgentStateChangedEvent message) throws IOException
  {
    for (int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
    {
      switch (number)
      {
        case 0:
          return;
        case 1:
          message.agentEventType = input.readString();
          break;
        case 2:
          // Creates the list on the first field-2 occurrence, so a decoded message with no records
          // keeps a null list.
          if (message.agentMakeBusyStatusList == null)
            message.agentMakeBusyStatusList = new ArrayList<AgentMakeBusyStatus>();
          // Passing null makes the input build a fresh nested record through the schema, and each
          // occurrence appends one element, so three field-2 entries yield a list of size three.
          message.agentMakeBusyStatusList.add(input.mergeObject(null, AgentMakeBusyStatus.getSchema()));
          break;
        default:
          input.handleUnknownField(number, this);
      }
    }
  }


  public void writeTo(Output output, AgentStateChangedEvent message) throws IOException
  {

    // Refuses to encode a message whose required field is missing, rather than writing a message
    // without field 1.
    if (message.agentEventType == null)
      throw new UninitializedMessageException(message);
    output.writeString(1, message.agentEventType, false);

    if (message.agentMakeBusyStatusList != null)
    {
      for (AgentMakeBusyStatus agentMakeBusyStatusList : message.agentMakeBusyStatusList)
      {
        // Null elements are skipped, so a list of [a, null, b] encodes as two records and decodes
        // back as a list of size two.
        if (agentMakeBusyStatusList != null)
          output.writeObject(2, agentMakeBusyStatusList, AgentMakeBusyStatus.getSchema(), true);

      }
    }
  }

  public String getFieldName(int number)
  {
    switch (number)
    {
      case 1:
        return "agentEventType";
      case 2:
        return "agentMakeBusyStatusList";
      default:
        return null;
    }
  }

  /**
   * Returns 0 for any name not in the map, including names of fields that exist only in the nested
   * record.
   */
  public int getFieldNumber(String name)
  {
    final Integer number = __fieldMap.get(name);
    return number == null ? 0 : number.intValue();
  }

  private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
  static
  {
    __fieldMap.put("agentEventType", 1);
    __fieldMap.put("agentMakeBusyStatusList", 2);
  }

}
