/*
 * Holds up to three optional phone-number strings, toll, toll-free and other, as a protostuff
 * message on wire fields 1 to 3. The class is its own Schema: mergeFrom reads fields by number
 * from an input until field 0, and writeTo writes only the non-null ones. Java serialization
 * delegates to GraphIOUtil's length-delimited form using these same methods.
 */
package net.norrilio.webclient.protobuf.callcontrol;

import io.protostuff.GraphIOUtil;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class BridgeNumbers
  implements Externalizable, Message<BridgeNumbers>, Schema<BridgeNumbers>
{

  public static Schema<BridgeNumbers> getSchema()
  {
    return DEFAULT_INSTANCE;
  }

  public static BridgeNumbers getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Returned as the schema by getSchema and cachedSchema; schema methods act on their message
   * argument, not on this instance.
   */
  static final BridgeNumbers DEFAULT_INSTANCE = new BridgeNumbers();

  private String toll;

  private String tollfree;

  private String other;

  public BridgeNumbers()
  {

  }

  public String getToll()
  {
    return toll;
  }

  public void setToll(String toll)
  {
    this.toll = toll;
  }

  public String getTollfree()
  {
    return tollfree;
  }

  public void setTollfree(String tollfree)
  {
    this.tollfree = tollfree;
  }

  public String getOther()
  {
    return other;
  }

  public void setOther(String other)
  {
    this.other = other;
  }

  /**
   * Compares toll, tollfree and other in turn; a field is equal if both sides are null or both
   * hold equal strings.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof BridgeNumbers))
      return false;
    BridgeNumbers that = (BridgeNumbers) obj;
    if (toll != null && that.toll != null)
    {
      if (!toll.equals(that.toll))
        return false;
    }
    else if ((toll == null) ^ (that.toll == null))
      return false;
    if (tollfree != null && that.tollfree != null)
    {
      if (!tollfree.equals(that.tollfree))
        return false;
    }
    else if ((tollfree == null) ^ (that.tollfree == null))
      return false;
    if (other != null && that.other != null)
      return other.equals(that.other);
    return !((other == null) ^ (that.other == null));
  }

  @Override
  public int hashCode()
  {
    // A seed of 13 XORed with each non-null field's hash; with only toll set to "a" the result is
    // 13 ^ 97 = 108.
    int hash = 13;
    if (toll != null)
      hash ^= toll.hashCode();
    if (tollfree != null)
      hash ^= tollfree.hashCode();
    if (other != null)
      hash ^= other.hashCode();
    return hash;
  }

  // java serialization

  @Override
  public void readExternal(ObjectInput in) throws IOException
  {
    // Reads a length-prefixed message from the stream and merges it into this instance,
    // overwriting only the fields present.
    GraphIOUtil.mergeDelimitedFrom(in, this, this);
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    GraphIOUtil.writeDelimitedTo(out, this, this);
  }

  // message method

  @Override
  public Schema<BridgeNumbers> cachedSchema()
  {
    return DEFAULT_INSTANCE;
  }

  // schema methods

  @Override
  public BridgeNumbers newMessage()
  {
    return new BridgeNumbers();
  }

  @Override
  public Class<BridgeNumbers> typeClass()
  {
    return BridgeNumbers.class;
  }

  @Override
  public String messageName()
  {
    return BridgeNumbers.class.getSimpleName();
  }

  @Override
  public String messageFullName()
  {
    return BridgeNumbers.class.getName();
  }

  @Override
  public boolean isInitialized(BridgeNumbers message)
  {
    // All three fields are optional, so every instance counts as complete, even an empty one.
    return true;
  }

  @Override
  public void mergeFrom(Input input, BridgeNumbers message) throws IOException
  {
    // Repeats until readFieldNumber returns 0, which the first case treats as the end of the
    // message.
    for (int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
    {
      switch (number)
      {
        case 0:
          return;
        case 1:
          message.toll = input.readString();
          break;
        case 2:
          message.tollfree = input.readString();
          break;
        case 3:
          message.other = input.readString();
          break;
        default:
          // Numbers outside 1 to 3 go to the input's unknown-field handling, which may skip them
          // or throw.
          input.handleUnknownField(number, this);
      }
    }
  }


  /**
   * Omits null fields, so an instance with no numbers set encodes as an empty message.
   */
  public void writeTo(Output output, BridgeNumbers message) throws IOException
  {
    if (message.toll != null)
      output.writeString(1, message.toll, false);

    if (message.tollfree != null)
      output.writeString(2, message.tollfree, false);

    if (message.other != null)
      output.writeString(3, message.other, false);
  }

  @Override
  public String getFieldName(int number)
  {
    switch (number)
    {
      case 1:
        return "toll";
      case 2:
        return "tollfree";
      case 3:
        return "other";
      default:
        return null;
    }
  }

  @Override
  public int getFieldNumber(String name)
  {
    // Unknown names yield 0; the map below must stay in step with getFieldName.
    final Integer number = __fieldMap.get(name);
    return number == null ? 0 : number.intValue();
  }

  private static final java.util.HashMap<String, Integer> __fieldMap = new java.util.HashMap<String, Integer>();
  static
  {
    __fieldMap.put("toll", 1);
    __fieldMap.put("tollfree", 2);
    __fieldMap.put("other", 3);
  }

}
