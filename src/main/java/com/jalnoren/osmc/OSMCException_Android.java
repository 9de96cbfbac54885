/*
 * Carries an integer error code together with a message that usually ends in a "[EC<code>]"
 * suffix. getMessageString writes that suffix and createFromMessage reads it back. So a message
 * built with the code shown can be turned into an exception again with the same code and the bare
 * text. The code-only constructor takes its text from a small fixed table.
 */
package com.jalnoren.osmc;

public class OSMCException_Android extends Exception
{
	public static final long serialVersionUID = 0x2AL;

	public static class Code
	{
        public static final int Unknown = 0;
        public static final int InvalidUserNameOrPassword = 0x01;
		public static final int InvalidLicense = 0x02;
		public static final int MissingLicenseInformation = 0x03;
		public static final int LicenseExpired = 0x04;
		public static final int MissingProfileInformation = 0x05;
		public static final int InvalidUserId = 0x06;
		public static final int MissingClientInformation = 0x07;
		public static final int ChatHostNotConfigured = 0x08;
		public static final int InvalidChatParticipant = 0x09;
		public static final int InvalidConferenceId = 0x0A;
		public static final int MXServerQueryFailedForRecipient = 0x0B;
		public static final int InvalidParameter = 0x0C;
		public static final int PassphraseMustBeChanged = 0x0D;
		public static final int SessionInvalid = 0x0E;
		public static final int UserLockedOut = 0x0F;
	}

	/**
	 * Kept apart from the message, so the code stays readable when the suffix is hidden.
	 */
	int errorCode;

    /**
     * Being a code uniquely defined in the project, we can have a nice message
     * if we use just the code.
     * @param aCode
     * @return the message for the code, followed by the code itself
     */
    private static String messageForCode(int aCode)
    {
        String baseStr;
        switch (aCode)
        {
        case Code.InvalidUserNameOrPassword:
            baseStr = "InvalidUserNameOrPassword";
            break;

        case Code.InvalidUserId:
            baseStr = "InvalidUserId";
            break;

        case Code.LicenseExpired:
            baseStr = "LicenseExpired";
            break;
                        
        case Code.UserLockedOut:
            baseStr = "UserLockedOut";
            break;

        // Only four codes have names here; every other value, including the other codes in Code,
        // becomes "UnknownError".
        default:
        	baseStr = "UnknownError";
        }
        // For example, code 0x0F gives "UserLockedOut [EC15]", with the code written in decimal.
        baseStr += " [EC" + Integer.toString(aCode) + "]";
        return baseStr;
    }

    public OSMCException_Android(int aCode)
    { 
    	super(messageForCode(aCode));
    	errorCode = aCode;
    }

    /**
     * An OSMCException_Android is built passing a message simply composed in this way:
     * [message (any string)] [ [ '[EC' string_code ']' ] ]
     * @param aMessage
     * @param returnNullIfUnparseable
     * @return the parsed exception, or null if unparseable and returnNullIfUnparseable is set
     */
    public static OSMCException_Android createFromMessage(String aMessage, boolean returnNullIfUnparseable)
    {
        // For "Session gone [EC14]", msg becomes "Session gone" and the text between "[EC" and "]"
        // is read as 14.
        int idx = aMessage.indexOf("[EC");
        if (idx>=0)
        {
            String msg = aMessage.substring(0, idx).trim();
            // The search starts at "[EC", so an earlier ']' in the text is ignored. When no ']'
            // follows, the message is handled like one without a code.
            int idx2 = aMessage.indexOf(']', idx);
            if (idx2>=0)
            {
                String codeStr = aMessage.substring(idx + 3, idx2).trim();
                // Surrounding spaces are trimmed, but a non-numeric code makes parseInt throw
                // NumberFormatException.
                int ec = Integer.parseInt(codeStr);
                // The code is hidden in the new message, so it holds only the bare text and the
                // code lives in errorCode. Any text after ']' is dropped.
                return new OSMCException_Android(ec, msg, true);
            }
        }
        if (returnNullIfUnparseable) 
            return null;
        // The whole original text is kept unchanged, and no suffix is added because the code is
        // hidden.
        return new OSMCException_Android(Code.Unknown, aMessage, true);
    }

    public static String getMessageString(int anErrorCode, String anErrorMessage, boolean hideErrorCode)
    {
    	// With hideErrorCode false, code 12 and "Bad input" give "Bad input [EC12]"; with it true,
    	// only "Bad input".
    	return anErrorMessage + (hideErrorCode?"":(" [EC" + Integer.toString(anErrorCode) + "]"));
    }

    public int getErrorCode()
    {
    	return errorCode;
    }
	
    public OSMCException_Android(int anErrorCode, String anErrorMessage)
    {
    	super(getMessageString(anErrorCode, anErrorMessage, false));
    	this.errorCode = anErrorCode;
    }

    /**
     * createFromMessage uses this form with true, so the parsed code is not written into the
     * message twice.
     */
    public OSMCException_Android(int anErrorCode, String anErrorMessage, boolean hideErrorCode)
    {
    	super(getMessageString(anErrorCode, anErrorMessage, hideErrorCode));
    	this.errorCode = anErrorCode;
    }

}
