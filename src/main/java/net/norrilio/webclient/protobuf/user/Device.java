/*
 * Holds one device record as nullable fields and converts it to and from protostuff streams,
 * acting as its own Message and its own Schema. Encoding goes through writeTo, which emits each
 * set field under a fixed number from 1 to 27. Decoding goes through mergeFrom, which reads
 * numbers until 0 and assigns or appends into the target Device. The shared DEFAULT_INSTANCE
 * serves as the schema object for cachedSchema and getSchema, and Java serialization routes
 * through the same two methods with length-delimited framing. getFieldName and the static name map
 * translate between numbers and names, while equals and hashCode compare and mix the same 27
 * fields, treating null as a value of its own.
 */
package net.norrilio.webclient.protobuf.user;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every field is a wrapper or reference type so that null can mean "not set": writeTo skips nulls,
 * and mergeFrom leaves untouched any field whose number does not arrive. A new field must be added
 * in mergeFrom, writeTo, getFieldName, the name map, equals and hashCode under the same number, or
 * encoding, lookup and comparison will disagree.
 */
public final class Device
  implements Externalizable, Message<Device>, Schema<Device>
{
  /**
   * Static fields initialize top to bottom, so this instance is built before the name map below is
   * filled; that works because construction reads nothing. The same object is handed out by
   * cachedSchema, getSchema and getDefaultInstance, so a setter call on it is seen by every
   * holder.
   */
  static final Device DEFAULT_INSTANCE = new Device();

  /**
   * Wire field 1, written and read as a string; when null it is left out of the encoded form.
   */
  private String id;

  private String address;

  /**
   * Known values of the type field.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Type {
    /**
     * These are compile-time String constants. setType, mergeFrom and writeTo accept any string,
     * not only these values.
     */
    public static final String BUSINESS_PHONE = "BUSINESS_PHONE";
    public static final String OSMO_MOBILE = "OSMO_MOBILE";
    public static final String OSMO_MOBILE_CELLULAR = "OSMO_MOBILE_CELLULAR";
    public static final String OSMO_AUTO_PILOT = "OSMO_AUTO_PILOT";
    public static final String PHONE = "PHONE";
    public static final String NAMED_DEVICE_LIST = "NAMED_DEVICE_LIST";
    public static final String VOICEMAIL = "VOICEMAIL";
  }

  /**
   * use Device.Type
   */
  private String type;

  /**
   * Wire field 4. As with the other Boolean fields, false is a set value and gets encoded, while
   * null is left out, so the two stay distinct after a round trip.
   */
  private Boolean deletable;

  private Boolean readOnly;

  private Boolean inboundOnly;

  private String name;

  /**
   * Wire field 8, carried as a 64-bit integer; it is the only Long field here.
   */
  private Long rnaTimeout;

  private Boolean allocated;

  private Boolean assigned;

  private Boolean associated;

  private Boolean ons;

  private Boolean onsable;

  private Boolean preferable;

  private Boolean preferred;

  private Boolean registered;

  /**
   * Wire field 17. subTypeNr (17), typeNr (19) and port4K (24) are the Integer fields, each
   * carried as a 32-bit integer.
   */
  private Integer subTypeNr;

  private String technicalResourceId;

  private Integer typeNr;

  /**
   * Wire field 20, the only repeated field: each element travels as its own entry under number 20.
   * A null list and an empty list differ in equals, but an empty list writes nothing, so after a
   * round trip it comes back as null.
   */
  private List<String> devices;

  private Boolean webRTC;

  private String transportProtocol;

  private String gatewayIP4K;

  private Integer port4K;


  private String mlhgBusyAddress;

  private String mlhgStopAddress;

  private String pugAddress;


  public String getId()
  {
    return id;
  }


  public void setId(String value)
  {
    this.id = value;
  }

  public String getAddress()
  {
    return address;
  }

  public void setAddress(String value)
  {
    this.address = value;
  }

  /**
   * use Device.Type
   */
  public String getType()
  {
    // Returns the stored string as is, or null when unset. Neither this getter nor setType checks
    // the value against the Type constants.
    return type == null ? null : type;
  }


  /**
   * use Device.Type
   */
  public void setType(String value)
  {
    this.type = value;
  }

  public Boolean getDeletable()
  {
    return deletable;
  }


  public void setDeletable(Boolean value)
  {
    this.deletable = value;
  }

  public Boolean getReadOnly()
  {
    return readOnly;
  }


  public void setReadOnly(Boolean value)
  {
    this.readOnly = value;
  }

  public Boolean getInboundOnly()
  {
    return inboundOnly;
  }


  public void setInboundOnly(Boolean value)
  {
    this.inboundOnly = value;
  }

  public String getName()
  {
    return name;
  }


  public void setName(String value)
  {
    this.name = value;
  }

  public Long getRnaTimeout()
  {
    return rnaTimeout;
  }


  public void setRnaTimeout(Long value)
  {
    this.rnaTimeout = value;
  }

  public Boolean getAllocated()
  {
    return allocated;
  }


  public void setAllocated(Boolean value)
  {
    this.allocated = value;
  }

  public Boolean getAssigned()
  {
    return assigned;
  }


  public void setAssigned(Boolean value)
  {
    this.assigned = value;
  }

  public Boolean getAssociated()
  {
    return associated;
  }


  public void setAssociated(Boolean value)
  {
    this.associated = value;
  }

  public Boolean getOns()
  {
    return ons;
  }


  public void setOns(Boolean value)
  {
    this.ons = value;
  }

  public Boolean getOnsable()
  {
    return onsable;
  }


  public void setOnsable(Boolean value)
  {
    this.onsable = value;
  }

  public Boolean getPreferable()
  {
    return preferable;
  }


  public void setPreferable(Boolean value)
  {
    this.preferable = value;
  }

  public Boolean getPreferred()
  {
    return preferred;
  }


  public void setPreferred(Boolean value)
  {
    this.preferred = value;
  }

  public Boolean getRegistered()
  {
    return registered;
  }


  public void setRegistered(Boolean value)
  {
    this.registered = value;
  }

  public Integer getSubTypeNr()
  {
    return subTypeNr;
  }


  public void setSubTypeNr(Integer value)
  {
    this.subTypeNr = value;
  }

  public String getTechnicalResourceId()
  {
    return technicalResourceId;
  }


  public void setTechnicalResourceId(String value)
  {
    this.technicalResourceId = value;
  }

  public Integer getTypeNr()
  {
    return typeNr;
  }


  public void setTypeNr(Integer value)
  {
    this.typeNr = value;
  }

  /**
   * Hands back the internal list itself, not a copy, or null when no entry has been set or
   * decoded. Changes made through it change this Device.
   */
  public List<String> getDevicesList()
  {
    return devices;
  }

  /**
   * Keeps the caller's list by reference. Later changes to that list therefore show in writeTo,
   * equals and hashCode, and a later mergeFrom into this Device appends to that same list.
   */
  public void setDevicesList(List<String> values)
  {
    this.devices = values;
  }

  public Boolean getWebRTC()
  {
    return webRTC;
  }


  public void setWebRTC(Boolean value)
  {
    this.webRTC = value;
  }

  public String getTransportProtocol()
  {
    return transportProtocol;
  }


  public void setTransportProtocol(String value)
  {
    this.transportProtocol = value;
  }

  public String getGatewayIP4K()
  {
    return gatewayIP4K;
  }


  public void setGatewayIP4K(String value)
  {
    this.gatewayIP4K = value;
  }

  public Integer getPort4K()
  {
    return port4K;
  }


  public void setPort4K(Integer value)
  {
    this.port4K = value;
  }


  public String getMlhgBusyAddress()
  {
    return mlhgBusyAddress;
  }


  public void setMlhgBusyAddress(String value)
  {
    this.mlhgBusyAddress = value;
  }

  public String getMlhgStopAddress()
  {
    return mlhgStopAddress;
  }


  public void setMlhgStopAddress(String value)
  {
    this.mlhgStopAddress = value;
  }

  public String getPugAddress()
  {
    return pugAddress;
  }


  public void setPugAddress(String value)
  {
    this.pugAddress = value;
  }


  // java serialization

  public void readExternal(ObjectInput in) throws IOException
  {
    // Reads a length-delimited protostuff message and merges it into this object, with this object
    // also as the schema; fields absent from the stream keep their current values. Because the
    // class declares no constructor, the implicit public no-arg one lets Java serialization create
    // the empty instance first.
    GraphIOUtil.mergeDelimitedFrom(in, this, this);
  }

  public void writeExternal(ObjectOutput out) throws IOException
  {
    // Writes this object with a length prefix, which lets readExternal find where the message ends
    // inside the ObjectOutput.
    GraphIOUtil.writeDelimitedTo(out, this, this);
  }

  // message method

  public Schema<Device> cachedSchema()
  {
    // Every Device reports the shared default instance as its schema. The schema methods act on
    // the message argument, not on their own fields, so one instance can serve all messages.
    return DEFAULT_INSTANCE;
  }

  // schema methods

  public Device newMessage()
  {
    // Gives decoders a fresh Device with every field null, ready for mergeFrom.
    return new Device();
  }

  public Class<Device> typeClass()
  {
    return Device.class;
  }

  public String messageName()
  {
    // Yields "Device"; messageFullName adds the package, giving
    // net.norrilio.webclient.protobuf.user.Device.
    return Device.class.getSimpleName();
  }

  public String messageFullName()
  {
    return Device.class.getName();
  }

  public boolean isInitialized(Device message)
  {
    // No field is required, so any mix of set and null fields counts as complete, including all
    // null.
    return true;
  }

  public void mergeFrom(Input input, Device message) throws IOException
  {
    // The loop has no condition. Returning on field number 0 is its only normal exit, and any read
    // error leaves it as an IOException.
    for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
    {
      switch(number)
      {
        case 0:
          return;
        // Scalar cases assign rather than merge, so if a number appears twice the later value
        // replaces the earlier one.
        case 1:
          message.id = input.readString();
          break;
        case 2:
          message.address = input.readString();
          break;
        case 3:
          // The decoded value is stored through String.valueOf and is not compared with the Type
          // constants, so unlisted values are kept as they arrive.
          message.type = String.valueOf(input.readString());
          break;
        case 4:
          message.deletable = input.readBool();
          break;
        case 5:
          message.readOnly = input.readBool();
          break;
        case 6:
          message.inboundOnly = input.readBool();
          break;
        case 7:
          message.name = input.readString();
          break;
        case 8:
          message.rnaTimeout = input.readInt64();
          break;
        case 9:
          message.allocated = input.readBool();
          break;
        case 10:
          message.assigned = input.readBool();
          break;
        case 11:
          message.associated = input.readBool();
          break;
        case 12:
          message.ons = input.readBool();
          break;
        case 13:
          message.onsable = input.readBool();
          break;
        case 14:
          message.preferable = input.readBool();
          break;
        case 15:
          message.preferred = input.readBool();
          break;
        case 16:
          message.registered = input.readBool();
          break;
        case 17:
          message.subTypeNr = input.readInt32();
          break;
        case 18:
          message.technicalResourceId = input.readString();
          break;
        case 19:
          message.typeNr = input.readInt32();
          break;
        case 20:
          // Each entry under number 20 appends one element. The list is created on first use, so a
          // message with no entries leaves devices null. Merging into a Device that already holds
          // a list adds to it: existing [a] plus entries b and c gives [a, b, c].
          if(message.devices == null)
            message.devices = new ArrayList<String>();
          message.devices.add(input.readString());
          break;
        case 21:
          message.webRTC = input.readBool();
          break;
        case 22:
          message.transportProtocol = input.readString();
          break;
        case 23:
          message.gatewayIP4K = input.readString();
          break;
        case 24:
          message.port4K = input.readInt32();
          break;
        case 25:
          message.mlhgBusyAddress = input.readString();
          break;
        case 26:
          message.mlhgStopAddress = input.readString();
          break;
        case 27:
          message.pugAddress = input.readString();
          break;
        default:
          // Any number outside 1 to 27 is handed to the input together with this schema, and
          // nothing is stored in the message for it.
          input.handleUnknownField(number, this);
      }
    }
  }


  public void writeTo(Output output, Device message) throws IOException
  {
    // Fields are written in ascending number order, and each null field is skipped entirely, so a
    // decoder sees only the set fields. The false argument marks each of these as a single,
    // non-repeated value.
    if(null != message.id)
      output.writeString(1, message.id, false);
    if(null != message.address)
      output.writeString(2, message.address, false);
    if(null != message.type)
      output.writeString(3, message.type, false);
    if(null != message.deletable)
      output.writeBool(4, message.deletable, false);
    if(null != message.readOnly)
      output.writeBool(5, message.readOnly, false);
    if(null != message.inboundOnly)
      output.writeBool(6, message.inboundOnly, false);
    if(null != message.name)
      output.writeString(7, message.name, false);
    if(null != message.rnaTimeout)
      output.writeInt64(8, message.rnaTimeout, false);
    if(null != message.allocated)
      output.writeBool(9, message.allocated, false);
    if(null != message.assigned)
      output.writeBool(10, message.assigned, false);
    if(null != message.associated)
      output.writeBool(11, message.associated, false);
    if(null != message.ons)
      output.writeBool(12, message.ons, false);
    if(null != message.onsable)
      output.writeBool(13, message.onsable, false);
    if(null != message.preferable)
      output.writeBool(14, message.preferable, false);
    if(null != message.preferred)
      output.writeBool(15, message.preferred, false);
    if(null != message.registered)
      output.writeBool(16, message.registered, false);
    if(null != message.subTypeNr)
      output.writeInt32(17, message.subTypeNr, false);
    if(null != message.technicalResourceId)
      output.writeString(18, message.technicalResourceId, false);
    if(null != message.typeNr)
      output.writeInt32(19, message.typeNr, false);
    // A null list writes nothing, and so does an empty one; both decode back to a null list.
    if(message.devices != null)
    {
      for(String devices : message.devices)
      {
        // Null elements are skipped, so [a, null, b] is written as two entries and decodes as [a,
        // b]. The true argument marks number 20 as repeated.
        if(devices != null)
          output.writeString(20, devices, true);
      }
    }
    if(null != message.webRTC)
      output.writeBool(21, message.webRTC, false);
    if(null != message.transportProtocol)
      output.writeString(22, message.transportProtocol, false);
    if(null != message.gatewayIP4K)
      output.writeString(23, message.gatewayIP4K, false);
    if(null != message.port4K)
      output.writeInt32(24, message.port4K, false);
    if(null != message.mlhgBusyAddress)
      output.writeString(25, message.mlhgBusyAddress, false);
    if(null != message.mlhgStopAddress)
      output.writeString(26, message.mlhgStopAddress, false);
    if(null != message.pugAddress)
      output.writeString(27, message.pugAddress, false);
  }

  public String getFieldName(int number)
  {
    // Inverse of getFieldNumber: maps each wire number to the Java field it fills. Numbers outside
    // 1 to 27 give null.
    switch(number)
    {
      case 1:
        return "id";
      case 2:
        return "address";
      case 3:
        return "type";
      case 4:
        return "deletable";
      case 5:
        return "readOnly";
      case 6:
        return "inboundOnly";
      case 7:
        return "name";
      case 8:
        return "rnaTimeout";
      case 9:
        return "allocated";
      case 10:
        return "assigned";
      case 11:
        return "associated";
      case 12:
        return "ons";
      case 13:
        return "onsable";
      case 14:
        return "preferable";
      case 15:
        return "preferred";
      case 16:
        return "registered";
      case 17:
        return "subTypeNr";
      case 18:
        return "technicalResourceId";
      case 19:
        return "typeNr";
      case 20:
        return "devices";
      case 21:
        return "webRTC";
      case 22:
        return "transportProtocol";
      case 23:
        return "gatewayIP4K";
      case 24:
        return "port4K";
      case 25:
        return "mlhgBusyAddress";
      case 26:
        return "mlhgStopAddress";
      case 27:
        return "pugAddress";
      default:
        return null;
    }
  }

  public int getFieldNumber(String name)
  {
    // Unknown names map to 0, which is also the number mergeFrom treats as the end of a message;
    // no real field uses 0.
    final Integer number = __fieldMap.get(name);
    return number == null ? 0 : number.intValue();
  }

  /**
   * Name-to-number lookup for getFieldNumber. It is filled once in the static block below and only
   * read afterwards, and its entries must match getFieldName pair for pair.
   */
  private static final HashMap<String,Integer> __fieldMap = new HashMap<String,Integer>();
  static
  {
    __fieldMap.put("id", 1);
    __fieldMap.put("address", 2);
    __fieldMap.put("type", 3);
    __fieldMap.put("deletable", 4);
    __fieldMap.put("readOnly", 5);
    __fieldMap.put("inboundOnly", 6);
    __fieldMap.put("name", 7);
    __fieldMap.put("rnaTimeout", 8);
    __fieldMap.put("allocated", 9);
    __fieldMap.put("assigned", 10);
    __fieldMap.put("associated", 11);
    __fieldMap.put("ons", 12);
    __fieldMap.put("onsable", 13);
    __fieldMap.put("preferable", 14);
    __fieldMap.put("preferred", 15);
    __fieldMap.put("registered", 16);
    __fieldMap.put("subTypeNr", 17);
    __fieldMap.put("technicalResourceId", 18);
    __fieldMap.put("typeNr", 19);
    __fieldMap.put("devices", 20);
    __fieldMap.put("webRTC", 21);
    __fieldMap.put("transportProtocol", 22);
    __fieldMap.put("gatewayIP4K", 23);
    __fieldMap.put("port4K", 24);
    __fieldMap.put("mlhgBusyAddress", 25);
    __fieldMap.put("mlhgStopAddress", 26);
    __fieldMap.put("pugAddress", 27);
  }

  /**
   * Returns the one shared instance, not a new one on each call.
   */
  public static Device getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }


  /**
   * Same object as getDefaultInstance, typed as its schema.
   */
  public static Schema<Device> getSchema()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Compares all 27 fields one by one and returns false at the first difference. For each field,
   * two nulls count as equal, two non-null values are compared with equals, and a null against a
   * non-null differs, so a Boolean false and a null Boolean also differ.
   */
  @Override
  public boolean equals(Object o) {
    if(this == o) {
      return true;
    }
    if (!(o instanceof Device)){
      return false;
    }
    Device device = (Device) o;
    // When either side is null the first test fails, and the exclusive-or below is true only when
    // exactly one side is null. For example, null against "x" gives true ^ false, so false is
    // returned; null against null gives true ^ true, so the check passes.
    if(id != null && device.id != null){
      if(!id.equals(device.id)){
        return false;
      }
    } else if(id == null ^ device.id == null){
      return false;
    }
    if(address != null && device.address != null){
      if(!address.equals(device.address)){
        return false;
      }
    } else if(address == null ^ device.address == null){
      return false;
    }
    if(type != null && device.type != null){
      if(!type.equals(device.type)){
        return false;
      }
    } else if(type == null ^ device.type == null){
      return false;
    }
    if(deletable != null && device.deletable != null){
      if(!deletable.equals(device.deletable)){
        return false;
      }
    } else if(deletable == null ^ device.deletable == null){
      return false;
    }
    if(readOnly != null && device.readOnly != null){
      if(!readOnly.equals(device.readOnly)){
        return false;
      }
    } else if(readOnly == null ^ device.readOnly == null){
      return false;
    }
    if(inboundOnly != null && device.inboundOnly != null){
      if(!inboundOnly.equals(device.inboundOnly)){
        return false;
      }
    } else if(inboundOnly == null ^ device.inboundOnly == null){
      return false;
    }
    if(name != null && device.name != null){
      if(!name.equals(device.name)){
        return false;
      }
    } else if(name == null ^ device.name == null){
      return false;
    }
    if(rnaTimeout != null && device.rnaTimeout != null){
      if(!rnaTimeout.equals(device.rnaTimeout)){
        return false;
      }
    } else if(rnaTimeout == null ^ device.rnaTimeout == null){
      return false;
    }
    if(allocated != null && device.allocated != null){
      if(!allocated.equals(device.allocated)){
        return false;
      }
    } else if(allocated == null ^ device.allocated == null){
      return false;
    }
    if(assigned != null && device.assigned != null){
      if(!assigned.equals(device.assigned)){
        return false;
      }
    } else if(assigned == null ^ device.assigned == null){
      return false;
    }
    if(associated != null && device.associated != null){
      if(!associated.equals(device.associated)){
        return false;
      }
    } else if(associated == null ^ device.associated == null){
      return false;
    }
    if(ons != null && device.ons != null){
      if(!ons.equals(device.ons)){
        return false;
      }
    } else if(ons == null ^ device.ons == null){
      return false;
    }
    if(onsable != null && device.onsable != null){
      if(!onsable.equals(device.onsable)){
        return false;
      }
    } else if(onsable == null ^ device.onsable == null){
      return false;
    }
    if(preferable != null && device.preferable != null){
      if(!preferable.equals(device.preferable)){
        return false;
      }
    } else if(preferable == null ^ device.preferable == null){
      return false;
    }
    if(preferred != null && device.preferred != null){
      if(!preferred.equals(device.preferred)){
        return false;
      }
    } else if(preferred == null ^ device.preferred == null){
      return false;
    }
    if(registered != null && device.registered != null){
      if(!registered.equals(device.registered)){
        return false;
      }
    } else if(registered == null ^ device.registered == null){
      return false;
    }
    if(subTypeNr != null && device.subTypeNr != null){
      if(!subTypeNr.equals(device.subTypeNr)){
        return false;
      }
    } else if(subTypeNr == null ^ device.subTypeNr == null){
      return false;
    }
    if(technicalResourceId != null && device.technicalResourceId != null){
      if(!technicalResourceId.equals(device.technicalResourceId)){
        return false;
      }
    } else if(technicalResourceId == null ^ device.technicalResourceId == null){
      return false;
    }
    if(typeNr != null && device.typeNr != null){
      if(!typeNr.equals(device.typeNr)){
        return false;
      }
    } else if(typeNr == null ^ device.typeNr == null){
      return false;
    }
    // List equality compares elements in order, so [a, b] and [b, a] are different devices lists.
    if(devices != null && device.devices != null){
      if(!devices.equals(device.devices)){
        return false;
      }
    } else if(devices == null ^ device.devices == null){
      return false;
    }
    if(webRTC != null && device.webRTC != null){
      if(!webRTC.equals(device.webRTC)){
        return false;
      }
    } else if(webRTC == null ^ device.webRTC == null){
      return false;
    }
    if(transportProtocol != null && device.transportProtocol != null){
      if(!transportProtocol.equals(device.transportProtocol)){
        return false;
      }
    } else if(transportProtocol == null ^ device.transportProtocol == null){
      return false;
    }
    if(gatewayIP4K != null && device.gatewayIP4K != null){
      if(!gatewayIP4K.equals(device.gatewayIP4K)){
        return false;
      }
    } else if(gatewayIP4K == null ^ device.gatewayIP4K == null){
      return false;
    }
    if(port4K != null && device.port4K != null){
      if(!port4K.equals(device.port4K)){
        return false;
      }
    } else if(port4K == null ^ device.port4K == null){
      return false;
    }
    if(mlhgBusyAddress != null && device.mlhgBusyAddress != null){
      if(!mlhgBusyAddress.equals(device.mlhgBusyAddress)){
        return false;
      }
    } else if(mlhgBusyAddress == null ^ device.mlhgBusyAddress == null){
      return false;
    }
    if(mlhgStopAddress != null && device.mlhgStopAddress != null){
      if(!mlhgStopAddress.equals(device.mlhgStopAddress)){
        return false;
      }
    } else if(mlhgStopAddress == null ^ device.mlhgStopAddress == null){
      return false;
    }
    if(pugAddress != null && device.pugAddress != null){
      if(!pugAddress.equals(device.pugAddress)){
        return false;
      }
    } else if(pugAddress == null ^ device.pugAddress == null){
      return false;
    }
    return true;
  }

  /**
   * Starts from 13, mixed with id when id is set, then folds in each non-null field with
   * exclusive-or; null fields leave the value unchanged. Because equals compares the same fields
   * and treats null as its own value, equal Devices give equal hashes. Exclusive-or is order-free,
   * so the order of these steps does not change the result.
   */
  @Override
  public int hashCode(){
    int result;
    if(id != null){
      result = 13 ^ id.hashCode();
    } else {
      result = 13;
    }
    if(address != null){
      result = result ^ address.hashCode();
    }
    if(type != null){
      result = result ^ type.hashCode();
    }
    // Worked example: with only deletable set to true, the result is 13 ^ Boolean.TRUE.hashCode(),
    // that is 13 ^ 1231 = 1218.
    if(deletable != null){
      result = result ^ deletable.hashCode();
    }
    if(readOnly != null){
      result = result ^ readOnly.hashCode();
    }
    if(inboundOnly != null){
      result = result ^ inboundOnly.hashCode();
    }
    if(name != null){
      result = result ^ name.hashCode();
    }
    if(rnaTimeout != null){
      result = result ^ rnaTimeout.hashCode();
    }
    if(allocated != null){
      result = result ^ allocated.hashCode();
    }
    if(assigned != null){
      result = result ^ assigned.hashCode();
    }
    if(associated != null){
      result = result ^ associated.hashCode();
    }
    if(ons != null){
      result = result ^ ons.hashCode();
    }
    if(onsable != null){
      result = result ^ onsable.hashCode();
    }
    if(preferable != null){
      result = result ^ preferable.hashCode();
    }
    if(preferred != null){
      result = result ^ preferred.hashCode();
    }
    if(registered != null){
      result = result ^ registered.hashCode();
    }
    if(subTypeNr != null){
      result = result ^ subTypeNr.hashCode();
    }
    if(technicalResourceId != null){
      result = result ^ technicalResourceId.hashCode();
    }
    if(typeNr != null){
      result = result ^ typeNr.hashCode();
    }
    if(devices != null){
      // The list hash depends on its elements and their order. Changing the held list after this
      // Device is placed in a hash-based set or map changes its hash, and the entry can then no
      // longer be found there.
      result = result ^ devices.hashCode();
    }
    if(webRTC != null){
      result = result ^ webRTC.hashCode();
    }
    if(transportProtocol != null){
      result = result ^ transportProtocol.hashCode();
    }
    if(gatewayIP4K != null){
      result = result ^ gatewayIP4K.hashCode();
    }
    if(port4K != null){
      result = result ^ port4K.hashCode();
    }
    if(mlhgBusyAddress != null){
      result = result ^ mlhgBusyAddress.hashCode();
    }
    if(mlhgStopAddress != null){
      result = result ^ mlhgStopAddress.hashCode();
    }
    if(pugAddress != null){
      result = result ^ pugAddress.hashCode();
    }
    return result;
  }

}
