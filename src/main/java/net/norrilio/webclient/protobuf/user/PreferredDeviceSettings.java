/*
 * Groups an inbound and an outbound preferred Device with a list of Devices, and serves as its own
 * protostuff schema through the shared DEFAULT_INSTANCE. Every Device is read and written through
 * Device.getSchema(), so devices travel as embedded messages. Fields 1 and 2 hold single devices,
 * and field 3 repeats once per list entry. No field is required, so any instance, even an empty
 * one, can be written.
 */
package net.norrilio.webclient.protobuf.user;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public final class PreferredDeviceSettings implements Externalizable, Message<PreferredDeviceSettings>, Schema<PreferredDeviceSettings>{


    public static Schema<PreferredDeviceSettings> getSchema()
    {
        return DEFAULT_INSTANCE;
    }

    public static PreferredDeviceSettings getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * The schema methods work on their message argument, so this shared instance's own fields are
     * not used by them.
     */
    static final PreferredDeviceSettings DEFAULT_INSTANCE = new PreferredDeviceSettings();

    
    private Device inBoundPreferredDevice;
    private Device outBoundPreferredDevice;
    private List<Device> deviceList;

    /**
     * Needed by Externalizable and used by newMessage. All three fields start null, including the
     * list.
     */
    public PreferredDeviceSettings()
    {
        
    }


    // getters and setters

    /**
     * Sets the inBoundPreferredDevice to the provided value.
     */
    public void setInBoundPreferredDevice(Device inBoundPreferredDevice) {
        this.inBoundPreferredDevice = inBoundPreferredDevice;
    }
    /**
     * Gets the inBoundPreferredDevice from the object.
     */
    public Device getInBoundPreferredDevice() {
        return this.inBoundPreferredDevice;
    }


    /**
     * Sets the outBoundPreferredDevice to the provided value.
     */
    public void setOutBoundPreferredDevice(Device outBoundPreferredDevice) {
        this.outBoundPreferredDevice = outBoundPreferredDevice;
    }
    /**
     * Gets the outBoundPreferredDevice from the object.
     */
    public Device getOutBoundPreferredDevice() {
        return this.outBoundPreferredDevice;
    }


    /**
     * Sets the deviceList to the provided value.
     */
    public void setDeviceListList(List<Device> deviceList) {
        // Keeps the caller's list reference, so later changes to that list show up here, and
        // mergeFrom appends into it.
        this.deviceList = deviceList;
    }
    /**
     * Gets the deviceList from the object.
     */
    public List<Device> getDeviceListList() {
        // Returns the stored list itself, which is null when no list was set or read.
        return this.deviceList;
    }

    // java serialization
    
    public void readExternal(ObjectInput in) throws java.io.IOException
    {
        // Merges into this object: single devices are merged into existing ones, and decoded
        // entries are appended to any list already present.
        GraphIOUtil.mergeDelimitedFrom(in, this, this);
    }
    
    public void writeExternal(ObjectOutput out) throws java.io.IOException
    {
        GraphIOUtil.writeDelimitedTo(out, this, this);
    }
    
    // message method
    
    public Schema<PreferredDeviceSettings> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }
    
    // schema methods
    
    public PreferredDeviceSettings newMessage()
    {
        return new PreferredDeviceSettings();
    }
    
    public Class<PreferredDeviceSettings> typeClass()
    {
        return PreferredDeviceSettings.class;
    }
    
    public String messageName()
    {
        return PreferredDeviceSettings.class.getSimpleName();
    }
    
    public String messageFullName()
    {
        return PreferredDeviceSettings.class.getName();
    }
    
    public boolean isInitialized(PreferredDeviceSettings message)
    {
        // Always true, so writeTo has nothing to reject for this type.
        return 
            true;
    }
    

    private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
    static
    {
        __fieldMap.put("inBoundPreferredDevice", 1);
        __fieldMap.put("outBoundPreferredDevice", 2);
        __fieldMap.put("deviceList", 3);
    }
    
    public int getFieldNumber(String name)
    {
        final Integer number = __fieldMap.get(name);
        // Unknown names give 0, the end-of-message value in mergeFrom.
        return number == null ? 0 : number.intValue();
    }
    
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "inBoundPreferredDevice";
            case 2: return "outBoundPreferredDevice";
            case 3: return "deviceList";
            default: return null;
        }
    }

    public void mergeFrom(Input input, PreferredDeviceSettings message) throws java.io.IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    // Passes the current Device, so decoded fields are merged into it when one
                    // already exists.
                    message.inBoundPreferredDevice = input.mergeObject(message.inBoundPreferredDevice, Device.getSchema());
                    break;
                case 2:
                    message.outBoundPreferredDevice = input.mergeObject(message.outBoundPreferredDevice, Device.getSchema());
                    break;
                case 3:
                    // The list is created on the first field-3 entry. A message with no entries
                    // keeps deviceList null, so an empty list that is written out reads back as
                    // null.
                    if(message.deviceList == null)
                        message.deviceList = new ArrayList<Device>();
                    // Each occurrence of field 3 adds exactly one device. Passing null keeps
                    // entries from being merged into one another.
                    message.deviceList.add(input.mergeObject(null, Device.getSchema()));
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    public void writeTo(Output output, PreferredDeviceSettings message) throws java.io.IOException
    {
        if(message.inBoundPreferredDevice != null)
            output.writeObject(1, message.inBoundPreferredDevice, Device.getSchema(), false);

        if(message.outBoundPreferredDevice != null)
            output.writeObject(2, message.outBoundPreferredDevice, Device.getSchema(), false);


        // A null list writes nothing, and so does an empty one.
        if(message.deviceList != null)
        {
            for(Device deviceList : message.deviceList)
            {
                // Null entries are skipped, so [a, null, b] reads back as [a, b]. The true flag
                // marks field 3 as repeated.
                if(deviceList != null)
                    output.writeObject(3, deviceList, Device.getSchema(), true);
            }
        }
    }

    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;
      if (obj == null || !(obj instanceof PreferredDeviceSettings)) 
        return false;
      PreferredDeviceSettings rhs = (PreferredDeviceSettings) obj;
      // A null on either side falls back to reference comparison. Two non-null lists compare with
      // List.equals, element by element in order.
      return 
      ((inBoundPreferredDevice == null || rhs.inBoundPreferredDevice == null) ? (inBoundPreferredDevice == rhs.inBoundPreferredDevice) : inBoundPreferredDevice.equals(rhs.inBoundPreferredDevice))
      && ((outBoundPreferredDevice == null || rhs.outBoundPreferredDevice == null) ? (outBoundPreferredDevice == rhs.outBoundPreferredDevice) : outBoundPreferredDevice.equals(rhs.outBoundPreferredDevice))
      && ((deviceList == null || rhs.deviceList == null) ? (deviceList == rhs.deviceList) : deviceList.equals(rhs.deviceList));
    }
    
    @Override
    public int hashCode()
    {
        // Seed 13, XORed with each non-null field hash. The list's hash comes from List.hashCode
        // over its devices, so changing a device held in the list changes this hash.
        int result = 13;
        result ^= (inBoundPreferredDevice == null) ? 0 : inBoundPreferredDevice.hashCode();
        result ^= (outBoundPreferredDevice == null) ? 0 : outBoundPreferredDevice.hashCode();
        result ^= (deviceList == null) ? 0 : deviceList.hashCode();
        return result;
    }

}
