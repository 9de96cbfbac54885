/*
 * Holds four strings and converts them to and from protostuff fields 1 to 4. Only token, field 1,
 * is required, and the other three are optional. The class is its own Schema through the shared
 * DEFAULT_INSTANCE, whose schema methods act on the message argument. Reading loops over field
 * numbers until 0, and writing throws when token is missing and skips each optional field that is
 * null. Java serialization goes through the same schema in GraphIOUtil's length-delimited format.
 */
package net.norrilio.webclient.protobuf.user;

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
import java.util.HashMap;

public final class LoginInitRequest implements Externalizable, Message<LoginInitRequest>, Schema<LoginInitRequest> {
    static final LoginInitRequest DEFAULT_INSTANCE = new LoginInitRequest();
    /**
     * Name-to-number lookup behind getFieldNumber; it is filled once in the static block and only
     * read afterwards.
     */
    private static final HashMap<String, Integer> __fieldMap = new HashMap<>();
    private String clientOS;
    private String clientOSVersion;
    private String clientToken;
    private String token;

    static {
        __fieldMap.put("token", 1);
        __fieldMap.put("clientToken", 2);
        __fieldMap.put("clientOS", 3);
        __fieldMap.put("clientOSVersion", 4);
    }

    public LoginInitRequest() {
    }

    /**
     * Sets only the token, which is enough for writeTo; the other three fields stay null.
     */
    public LoginInitRequest(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getClientToken() {
        return this.clientToken;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public String getClientOS() {
        return this.clientOS;
    }

    public void setClientOS(String clientOS) {
        this.clientOS = clientOS;
    }

    public String getClientOSVersion() {
        return this.clientOSVersion;
    }

    public void setClientOSVersion(String clientOSVersion) {
        this.clientOSVersion = clientOSVersion;
    }

    @Override // java.io.Externalizable
    public void readExternal(ObjectInput objectInput) throws IOException {
        // Merges into this existing instance, so fields absent from the stream keep their current
        // values.
        GraphIOUtil.mergeDelimitedFrom(objectInput, this, this);
    }

    @Override // java.io.Externalizable
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        GraphIOUtil.writeDelimitedTo(objectOutput, this, this);
    }

    public Schema<LoginInitRequest> cachedSchema() {
        return DEFAULT_INSTANCE;
    }

    public static Schema<LoginInitRequest> getSchema() {
        return DEFAULT_INSTANCE;
    }

    public static LoginInitRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public LoginInitRequest newMessage() {
        return new LoginInitRequest();
    }

    public String messageName() {
        return LoginInitRequest.class.getSimpleName();
    }

    public String messageFullName() {
        return LoginInitRequest.class.getName();
    }

    public Class<LoginInitRequest> typeClass() {
        return LoginInitRequest.class;
    }

    /**
     * Only token is required. The other three fields may be null in any combination.
     */
    public boolean isInitialized(LoginInitRequest message) {
        return message.token != null;
    }

    public void mergeFrom(Input input, LoginInitRequest message) throws IOException {
        while (true) {
            // A return of 0 ends the loop. If a field number repeats, its later string overwrites
            // the earlier one.
            int number = input.readFieldNumber(this);
            if (number == 0) {
                return;
            }
            if (number == 1) {
                message.token = input.readString();
            } else if (number == 2) {
                message.clientToken = input.readString();
            } else if (number == 3) {
                message.clientOS = input.readString();
            } else if (number != 4) {
                input.handleUnknownField(number, this);
            } else {
                message.clientOSVersion = input.readString();
            }
        }
    }

    public void writeTo(Output output, LoginInitRequest message) throws IOException {
        if (message.token == null) {
            // Thrown before anything is written, so a request without a token leaves the output
            // untouched.
            throw new UninitializedMessageException(message);
        }
        output.writeString(1, message.token, false);
        // Each optional field is written only when it is non-null, so a null field is absent from
        // the output and reads back as null.
        String str = message.clientToken;
        if (str != null) {
            output.writeString(2, str, false);
        }
        String str2 = message.clientOS;
        if (str2 != null) {
            output.writeString(3, str2, false);
        }
        String str3 = message.clientOSVersion;
        if (str3 != null) {
            output.writeString(4, str3, false);
        }
    }

    public String getFieldName(int number) {
        if (number == 1) {
            return "token";
        }
        if (number == 2) {
            return "clientToken";
        }
        if (number == 3) {
            return "clientOS";
        }
        // Numbers 1 to 3 have already returned, so only 4 gets past this check. Any other number
        // yields null.
        if (number != 4) {
            return null;
        }
        return "clientOSVersion";
    }

    /**
     * An unknown name returns 0, a number that no field of this message uses.
     */
    public int getFieldNumber(String name) {
        Integer number = __fieldMap.get(name);
        if (number != null) {
            return number.intValue();
        }
        return 0;
    }

    @Override // java.lang.Object
    public int hashCode() {
        String str = this.token;
        // Starts at 13 and XORs in each non-null field's hash. Example: token "a" (hash 97) gives
        // 13 ^ 97 = 108. If clientToken is also "a", the result becomes 108 ^ 97 = 13, the same
        // value as a request with every field null.
        int result = 13;
        if (str != null) {
            result = 13 ^ str.hashCode();
        }
        String str2 = this.clientToken;
        if (str2 != null) {
            result ^= str2.hashCode();
        }
        String str3 = this.clientOS;
        if (str3 != null) {
            result ^= str3.hashCode();
        }
        String str4 = this.clientOSVersion;
        if (str4 != null) {
            return result ^ str4.hashCode();
        }
        return result;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || !(obj instanceof LoginInitRequest)) {
            return false;
        }
        LoginInitRequest rhs = (LoginInitRequest) obj;
        String str = this.token;
        // For each field, two nulls count as equal and a null never equals a set value. The first
        // mismatch returns false, and the check on clientOSVersion decides the final result.
        if (str == null || rhs.token == null) {
            if ((str == null) != (rhs.token == null)) {
                return false;
            }
        } else if (!str.equals(rhs.token)) {
            return false;
        }
        String str2 = this.clientToken;
        if (str2 == null || rhs.clientToken == null) {
            if ((str2 == null) != (rhs.clientToken == null)) {
                return false;
            }
        } else if (!str2.equals(rhs.clientToken)) {
            return false;
        }
        String str3 = this.clientOS;
        if (str3 == null || rhs.clientOS == null) {
            if ((str3 == null) != (rhs.clientOS == null)) {
                return false;
            }
        } else if (!str3.equals(rhs.clientOS)) {
            return false;
        }
        String str4 = this.clientOSVersion;
        if (str4 == null || rhs.clientOSVersion == null) {
            if ((str4 == null) != (rhs.clientOSVersion == null)) {
                return false;
            }
            return true;
        } else if (str4.equals(rhs.clientOSVersion)) {
            return true;
        } else {
            return false;
        }
    }
}
