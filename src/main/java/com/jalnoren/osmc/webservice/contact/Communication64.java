package com.jalnoren.osmc.webservice.contact;

import com.jalnoren.ILocalization;
import com.jalnoren.Resources;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.ui.Image;

/**
 * <p>Abstract base class providing common properties and methods to represent a communication service such as a phone, email or fax.</p>
 */
public abstract class Communication64 extends SoapSerializable
{
    /**
     * <p>The name for a business e-mail communication.</p>
     */
    public final static String BusinessEMailName = "BusinessEMail";

    /**
     * <p>The name for a business phone communication.</p>
     */
    public final static String BusinessPhoneName = "BusinessPhone";

    /**
     * <p>The name for a cell phone communication.</p>
     */
    public final static String CellPhoneName = "CellPhone";

    /**
     * <p>The name for a home phone communication.</p>
     */
    public final static String HomePhoneName = "HomePhone";

    /**
     * Communication type codes 0 to 3.
     */
    static public class Type
    {
        public final static int Unknown = 0;
        public final static int Phone = 1;
        public final static int EMail = 2;
        public final static int Presence = 3;

        /**
         * The localization key is the getString name, so Phone (1) is looked up as "Phone".
         */
        static public String getFriendlyString(ILocalization theLocalization, int type)
        {
            String dotNetAutoKey = getString(type);

            String result = theLocalization.getLocalized(dotNetAutoKey);

            return result;
        }

        static public Image getIcon(int type)
        {
            Resources resources = Resources.getInstance();
            String fileName = getIconFileName(type);

            Image image = resources.getImage(fileName);

            return image;
        }

        /**
         * For example, EMail (2) gives "Images/CommunicationType/EMail". Codes outside 0 to 3 give
         * the bare folder path "Images/CommunicationType/".
         */
        static public String getIconFileName(int type)
        {
            String result = "Images/CommunicationType/" + getString(type);

            return result;
        }

        /**
         * Unlisted codes return the empty string.
         */
        static public String getString(int type)
        {
            String result = "";

            switch(type)
            {
                case Unknown:
                {
                    result = "Unknown";
                    break;
                }
                case Phone:
                {
                    result = "Phone";
                    break;
                }
                case EMail:
                {
                    result = "EMail";
                    break;
                }
                case Presence:
                {
                    result =  "Presence";
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Package-private, so only classes in this package can call it.
     */
    Communication64()
    {
        
    }

    public Communication64(String binary64, int binary64Version)
    {
        super.setBinary64(binary64, binary64Version);
    }

    /**
     * Shows "name(value)" with no space, so name "Mobile" and value "123" give "Mobile(123)". If
     * either is missing it shows the other alone, and it falls back to toString() when both are
     * null.
     */
    public String getDisplayName()
    {
        String value = getValue();
        String name = getName();

        String result;

        if ((value != null) && (name != null))
        {
            result = name + "(" + value + ")";        
        }
        else if (value != null)
        {
            result = value;        
        }
        else if (name != null)
        {
            result = name;        
        }
        else
        {
            result = this.toString();        
        }

        return result;
    }

    /**
     * Subclasses may override this. The base class returns null.
     */
    public Image getIcon()
    {
        // no icon by default
        Image result = null;
        return result;
    }

    /**
     * @return the name of the communication service/address.
     */
    public String getName()
    {
        return getStringPropertyByName("name");
    }

    /**
    * @return the value of the communication service or address in the normalized format.
    */
    public String getNormalizedValue()
    {
        return getStringPropertyByName("normalizedValue");
    }

    /**
     * @return the value of the communication service or address.
     */
    public String getValue()
    {
        return getStringPropertyByName("value");
    }

    public void setName(String newName)
    {
        setPropertyByName("name", newName);
    }

    public void setNormalizedValue(String newNormalizedValue)
    {
        setPropertyByName("normalizedValue", newNormalizedValue);
    }

    public void setValue(String newValue)
    {
        setPropertyByName("value", newValue);
    }
}
