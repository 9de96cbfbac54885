/*
 * Builds the REST request URLs, log labels and subscription query strings for the server API, and
 * turns server error codes and device names into things the app can show or act on. A request URL
 * is made in three steps: constructUrl takes the server base URL, getRequestUrlForMethod appends
 * the path template chosen by getUrlPathForMethodId, and formatUrl replaces each "<name>"
 * placeholder with the percent-encoded value from a parameter map. The MethodId ids drive the URL,
 * label and authentication switches, so one id must be kept in step across all three. Several
 * helpers read shared app state: the SIP service, the login state of RestService, the user's chat
 * flag, MDM policy and the stored SIP number.
 */
package com.fennora.osmo.restservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fennora.osmo.Constants;
import com.fennora.osmo.mdm.MDMManager;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.eventing.InstantMessagingHandler;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.fennora.osmo.settings.SecurePrefs;
import com.fennora.osmo.ui.OsmoService;
import com.torrovo.osmo.R;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Contains Rest Services constants and related methods.
 */
public class RestConstants {
    public static final int ChatHistoryPageSize = 10;
    public static boolean EVENT_LOGGING = true;
    public static boolean RESPONSE_LOGGING = true;
    /**
     * Topics subscribed to, in the order they appear in the query string built by
     * getTopicQueryString; only ten of the Topic values are listed. Arrays.asList gives a
     * fixed-size list, so entries can be replaced but add or remove throws
     * UnsupportedOperationException; the field itself is not final and can be reassigned.
     */
    public static List<String> SUBSCRIBED_TOPICS = Arrays.asList(
            Topic.CallControl,
            Topic.CallControlMsg,
            Topic.InstantMessaging,
            Topic.Conferences,
            Topic.Contacts,
            Topic.Journal,
            Topic.User,
            Topic.Rules,
            Topic.ScreenSharing,
            Topic.DeviceControl
    );

    /**
     * Strips parentheses and hyphens, and also drops every '+' unless the stored SIP number
     * contains one, so both sides of a comparison use the same '+' form. Spaces are kept. Example:
     * "+1(555)123-4567" becomes "+15551234567", or "15551234567" if the stored number has no '+'.
     * A null number throws NullPointerException.
     */
    private static String normalizePhoneNumber(Context context, String number) {
        number = number.replace("(", "");
        number = number.replace(")", "");
        number = number.replace("-", "");
        return SecurePrefs.getDecryptedSipDN(context).contains("+") ? number : number.replace("+", "");
    }

    @Nullable
    private static String getActiveCallNumber() {
        // Each link is null-checked in order, and the SIP service must also be registered, so a
        // number is returned only for a live call on a registered connection; any missing link
        // gives null.
        if (OsmoService.sip != null && OsmoService.sip.isRegistered() && OsmoService.sip.call != null && OsmoService.sip.call.contactData != null) {
            return OsmoService.sip.call.contactData.phoneNumber;
        }
        return null;
    }

    /**
     * Returns a path template for the id. Placeholders in angle brackets are filled in later by
     * formatUrl, whose map keys must match the text inside the brackets exactly, such as
     * "chat-session-id". Ids that share one path can't be told apart from the path alone. An
     * unknown id gives "", so the request URL is just the base URL.
     */
    private static String getUrlPathForMethodId(int methodId) {
        switch (methodId) {
            case MethodId.UC_MethodId_ScreenSharing_CreateWebRTCAccount:
                return "/callcontrol/webrtc/account";
            case MethodId.UC_MethodId_ScreenSharing_GetActiveScreenShare:
                return "/callcontrol/screenshare/basicCall";
            case MethodId.UC_MethodId_GeneralInformation:
                return "/";
            case MethodId.UC_MethodId_Client_GetHandyContactsConfigFile:
                return "/client/config";
            case MethodId.UC_MethodId_Logoff:
                return "/logoff";
            case MethodId.UC_MethodId_Login:
                return "/login";
            case MethodId.UC_MethodId_Login_Initialize:
                return "/login/initialize";
            case MethodId.UC_MethodId_JournalEntries_GetAllEntries:
            case MethodId.UC_MethodId_JournalEntries_DeleteAll:
                return "/journal";
            case MethodId.UC_MethodId_JournalEntries_DeleteEntries:
                return "/journal/ids";
            case MethodId.UC_MethodId_InstantMessaging_ResetCounter:
                return "/imchat/counter";
            case MethodId.UC_MethodId_InstantMessaging_CreateChat:
                return "/imchat";
            case MethodId.UC_MethodId_InstantMessaging_BasicChat:
                return "/imchat/id/";
            case MethodId.UC_MethodId_InstantMessaging_BasicChatWithId:
                return "/imchat/id/<chat-session-id>";
            case MethodId.UC_MethodId_InstantMessaging_SendChat:
                return "/imchat/id/<chat-session-id>/msg";
            case MethodId.UC_MethodId_InstantMessaging_AddParticipant:
                return "/imchat/id/<chat-session-id>/add";
            case MethodId.UC_MethodId_InstantMessaging_GetChatHistory:
                return "/imchat/chatList";
            case MethodId.UC_MethodId_InstantMessaging_GetChatHistoryContents:
                return "/imchat/chatContents";
            case MethodId.UC_MethodId_InstantMessaging_DeleteMessage:
                return "/imchat/id/<chat-session-id>/msg/<message-id>";
            case MethodId.UC_MethodId_InstantMessaging_LeaveChatPermanently:
                return "/imchat/leaveChatPermanently/<chat-session-id>";
            case MethodId.UC_MethodId_InstantMessaging_RequestUploadSlot:
                return "/imchat/file/";
            case MethodId.UC_MethodId_InstantMessaging_UploadFile:
                // This template already carries a query string, and the value put into <URL> is
                // percent-encoded, so any '/' or '?' in it becomes %2F or %3F and does not split
                // the path.
                return "/imchat/file/<URL>?chatId=<chatId>";
            case MethodId.UC_MethodId_CallControl_Control:
                return "/callcontrol/control";
            case MethodId.UC_MethodId_Contacts_GetContactsByModSince:
            case MethodId.UC_MethodId_Contacts_GetContacts:
                return "/contacts";
            case MethodId.UC_MethodId_Contacts_FindHandyContact:
            case MethodId.UC_MethodId_Contacts_FindContact_ByNumber:
            case MethodId.UC_MethodId_Contacts_FindContact_ByIM:
            case MethodId.UC_MethodId_Contacts_FindContact:
                return "/contacts/search";
            case MethodId.UC_MethodId_Contacts_GetMultipleContactById:
            case MethodId.UC_MethodId_Contacts_EditContact:
            case MethodId.UC_MethodId_Contacts_DeleteContact:
            case MethodId.UC_MethodId_Contacts_GetRefreshContactById:
                return "/contacts/id/<contact-id>";
            case MethodId.UC_MethodId_Contacts_AddContact:
                return "/contacts/id/";
            case MethodId.UC_MethodId_Contacts_SetContactImage:
                return "/contacts/img/<contact-id>";
            case MethodId.UC_MethodId_Contacts_GetGroups:
            case MethodId.UC_MethodId_Contacts_CreateGroup:
                return "/contacts/groups/";
            case MethodId.UC_MethodId_Contacts_DeleteGroup:
            case MethodId.UC_MethodId_Contacts_UpdateGroup:
                return "/contacts/groups/<group-id>";
            case MethodId.UC_MethodId_Conference_GetConferences:
                return "/callcontrol/conf/";
            case MethodId.UC_MethodId_Conference_GetConferenceById:
            case MethodId.UC_MethodId_Conference_UpdateConference:
            case MethodId.UC_MethodId_Conference_DeleteConference:
                return "/callcontrol/conf/<conf-id>";
            case MethodId.UC_MethodId_User:
                return "/user";
            case MethodId.UC_MethodId_User_Device:
                return "/user/device";
            case MethodId.UC_MethodId_User_Device_Update:
            case MethodId.UC_MethodId_User_Device_Delete:
                return "/user/device/<device-id>";
            case MethodId.UC_MethodId_User_Device_Set_Preferred:
            case MethodId.UC_MethodId_User_Device_Get_Preferred:
                return "/user/<user-id>/device/";
            case MethodId.UC_MethodId_User_OSMOData:
                return "/user/osmo";
            // Gives the same path as UC_MethodId_User.
            case MethodId.UC_MethodId_User_Presence_Get_Status:
                return "/user";
            case MethodId.UC_MethodId_User_Presence_Set_Message:
                return "/user/presence/statustext";
            case MethodId.UC_MethodId_User_Presence_Set_State:
                return "/user/presence";
            case MethodId.UC_MethodId_User_HuntGroup_Get_AgentState:
                return "/user/getAgentState";
            case MethodId.UC_MethodId_User_HuntGroup_Set_State:
                return "/user/setAgentState";
            case MethodId.UC_MethodId_Rules_GetProfiles:
                return "/rules";
            case MethodId.UC_MethodId_Rules_EnableProfile:
                return "/rules/ruleprofile";
            case MethodId.UC_MethodId_Rules_GetForwardingSettings:
            case MethodId.UC_MethodId_Rules_UpdateForwardingSetting:
                return "/rules/forwarding";
            default:
                return "";
        }
    }

    /**
     * Joins the server base URL from RestService with the method path, then fills the placeholders
     * from params. Example: id 53 with {"contact-id": "42"} gives base + "/contacts/id/42".
     */
    @NonNull
    public static String constructUrl(Context context, int methodId, Map<String, Object> params) {
        String baseUrlUC = RestService.serverBaseUrl(context);
        String requestUrl = getRequestUrlForMethod(methodId, baseUrlUC);
        return formatUrl(requestUrl, params);
    }

    /**
     * Classifies a device name; the checks run in order, so the fixed mobile names win over the
     * cellular label, which wins over the number match. The deskphone check normalizes the name
     * and compares it, ignoring case, to the decrypted SIP number: with a stored "+4912345", the
     * name "+49(123)45" becomes "+4912345" and gives DESKPHONE. Any other name gives RECENT.
     * deviceName must be non-null, since equalsIgnoreCase is called on it.
     */
    public static Constants.Position devicePositionFacade(Context context, String deviceName) {
        if (deviceName.equalsIgnoreCase("NorriLio Mobile") ||
                deviceName.equalsIgnoreCase("NorriLio Mobile Wi-Fi")) {
            return Constants.Position.MOBILE;
        } else if (deviceName.equalsIgnoreCase(context.getString(R.string.cellular))) {
            return Constants.Position.CELL;
        } else if (normalizePhoneNumber(context, deviceName).
                equalsIgnoreCase(SecurePrefs.getDecryptedSipDN(context))) {
            return Constants.Position.DESKPHONE;
        } else {
            return Constants.Position.RECENT;
        }
    }

    /**
     * Percent-encodes a value as UTF-8, which Java always supports, so the catch leaves "" only in
     * theory. URLEncoder writes spaces as '+' and a literal '+' as %2B, so the later swap touches
     * only spaces: "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc". A null name throws
     * NullPointerException, which formatUrl avoids by passing the text "null".
     */
    public static String encodeParameter(String name) {
        String result = "";
        try {
            result = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Turns the form-style '+' for a space into %20, which is correct in a URL path.
        result = result.replaceAll("\\+", "%20");
        return result;
    }

    /**
     * Returns "" for a null or empty path. A null or empty map returns the path unchanged, and
     * placeholders with no matching key stay in the result as "<name>".
     */
    @NonNull
    public static String formatUrl(String urlPath, Map<String, Object> params) {
        if (TextUtils.isEmpty(urlPath)) {
            return "";
        }

        StringBuilder result = new StringBuilder(urlPath);

        // Each entry's key is wrapped as "<key>", and every occurrence of it in the URL is
        // replaced, not just the first.
        if (params != null && params.size() > 0) {
            String key;
            String preParsedValue;
            String parsedValue;
            for (Map.Entry<String, Object> param : params.entrySet()) {
                key = "<" + param.getKey() + ">";

                // A null value is written as the text "null" and not skipped, so the placeholder
                // is still removed.
                if (param.getValue() == null) {
                    preParsedValue = "null";
                } else {
                    preParsedValue = param.getValue().toString();
                }

                // Encoding turns '<' and '>' into %3C and %3E, so an inserted value can never
                // contain the placeholder again and the search loop ends. Example:
                // "/imchat/id/<chat-session-id>/msg" with value "a b" gives
                // "/imchat/id/a%20b/msg".
                parsedValue = encodeParameter(preParsedValue);
                int index = 0;
                while (index != -1) {
                    // The search starts from the beginning each time, and the loop stops once
                    // indexOf returns -1 because no placeholder is left.
                    index = result.indexOf(key);
                    if (index != -1) {
                        result.replace(index, index + key.length(), parsedValue);
                    }
                }
            }
        }

        return result.toString();
    }

    /**
     * Plain concatenation: baseUrlUC should not end with '/', or the path's leading '/' gives a
     * double slash.
     */
    @NonNull
    public static String getRequestUrlForMethod(int methodId, @NonNull String baseUrlUC) {
        return baseUrlUC + getUrlPathForMethodId(methodId);
    }

    /**
     * Turns a server error code into display text. Codes that start with the IM prefix go to the
     * chat handler. Known codes become localized strings. Any other code comes back unchanged, and
     * null comes back as null.
     */
    @Nullable
    public static String getErrorDescription(Context context, @Nullable String errorCode) {
        if (errorCode == null) {
            return null;
        }

        // The prefix match runs before the exact match, so any code with the IM prefix never
        // reaches the switch.
        if (errorCode.startsWith(ErrorCodes.IM_ERROR_PREFIX)) {
            return InstantMessagingHandler.getErrorMessage(context, errorCode, null, null);
        }

        // Each case is an exact, case-sensitive match on the whole code. The last case needs no
        // break, as nothing follows it.
        switch (errorCode) {
            case (ErrorCodes.WRONG_CREDENTIALS):
                errorCode = context.getString(R.string.wrong_password);
                break;
            case (ErrorCodes.ACCOUNT_DISABLED):
                errorCode = context.getString(R.string.account_disabled);
                break;
            case (ErrorCodes.LICENCE_EXPIRED):
                errorCode = context.getString(R.string.licence_expired);
                break;
            case (ErrorCodes.GENERAL):
                errorCode = context.getString(R.string.general_error);
                break;
            case (ErrorCodes.UNSUPPORTED_FILE_FORMAT):
                errorCode = context.getString(R.string.unsupported_file_format);
                break;
            case (ErrorCodes.FILE_TOO_LARGE):
                errorCode = context.getString(R.string.too_large_file);
                break;
            case (ErrorCodes.CHANGE_PASSWORD):
                errorCode = context.getString(R.string.password_change_title);
        }
        return errorCode;
    }

    /**
     * Gives a short readable label for a method id. Unlike the path mapping, each id has its own
     * label, even where ids share a path. Unknown ids give a fallback such as "Method with id
     * [999]", so the result is never null.
     */
    @NonNull
    public static String getMethodTextForMethodID(int method) {
        switch (method) {
            case MethodId.UC_MethodId_ScreenSharing_CreateWebRTCAccount:
                return "create-webrtc-account";
            case MethodId.UC_MethodId_ScreenSharing_GetActiveScreenShare:
                return "check-active-screen-share";
            case MethodId.UC_MethodId_GeneralInformation:
                return "api-version";
            case MethodId.UC_MethodId_Client_GetHandyContactsConfigFile:
                return "client-config";
            case MethodId.UC_MethodId_Logoff:
                return "logoff";
            case MethodId.UC_MethodId_Login:
                return "login";
            case MethodId.UC_MethodId_Login_Initialize:
                return "login-initialize";
            case MethodId.UC_MethodId_JournalEntries_GetAllEntries:
                return "get-call-history-entries";
            case MethodId.UC_MethodId_JournalEntries_DeleteEntries:
                return "delete-call-history-entries";
            case MethodId.UC_MethodId_JournalEntries_DeleteAll:
                return "delete-all-call-history";
            case MethodId.UC_MethodId_InstantMessaging_ResetCounter:
                return "chat-reset-counter";
            case MethodId.UC_MethodId_InstantMessaging_CreateChat:
                return "chat-create";
            case MethodId.UC_MethodId_InstantMessaging_BasicChat:
                return "chat-basic";
            case MethodId.UC_MethodId_InstantMessaging_SendChat:
                return "chat-send-message";
            case MethodId.UC_MethodId_InstantMessaging_BasicChatWithId:
                return "chat-basic-id";
            case MethodId.UC_MethodId_InstantMessaging_AddParticipant:
                return "chat-add-participant";
            case MethodId.UC_MethodId_InstantMessaging_GetChatHistory:
                return "chat-history";
            case MethodId.UC_MethodId_InstantMessaging_GetChatHistoryContents:
                return "chat-history-contents";
            case MethodId.UC_MethodId_InstantMessaging_DeleteMessage:
                return "delete-message";
            case MethodId.UC_MethodId_InstantMessaging_RequestUploadSlot:
                return "chat-request-upload-slot";
            case MethodId.UC_MethodId_InstantMessaging_LeaveChatPermanently:
                return "chat-leave-permanent";
            case MethodId.UC_MethodId_InstantMessaging_UploadFile:
                return "chat-upload-file";
            case MethodId.UC_MethodId_CallControl_Control:
                return "call-control";
            case MethodId.UC_MethodId_Contacts_GetContacts:
                return "contacts";
            case MethodId.UC_MethodId_Contacts_FindContact:
                return "contact-find";
            case MethodId.UC_MethodId_Contacts_FindContact_ByIM:
                return "contact-find-by-chat-address";
            case MethodId.UC_MethodId_Contacts_FindContact_ByNumber:
                return "find-contact-by-number";
            case MethodId.UC_MethodId_Contacts_GetContactsByModSince:
                return "contact-by-modSince";
            case MethodId.UC_MethodId_Contacts_FindHandyContact:
                return "contact-find-handys";
            case MethodId.UC_MethodId_Contacts_GetMultipleContactById:
                return "get-multiple-contact-by-id";
            case MethodId.UC_MethodId_Contacts_GetRefreshContactById:
                return "get-contact-by-id";
            case MethodId.UC_MethodId_Contacts_EditContact:
                return "edit-contact";
            case MethodId.UC_MethodId_Contacts_AddContact:
                return "add-contact";
            case MethodId.UC_MethodId_Contacts_SetContactImage:
                return "set-contact-image";
            case MethodId.UC_MethodId_Contacts_DeleteContact:
                return "delete-contact";
            case MethodId.UC_MethodId_Contacts_GetGroups:
                return "get-contact-group";
            case MethodId.UC_MethodId_Contacts_CreateGroup:
                return "create-contact-group";
            case MethodId.UC_MethodId_Contacts_DeleteGroup:
                return "delete-contact-groups";
            case MethodId.UC_MethodId_Contacts_UpdateGroup:
                return "update-contact-group";
            case MethodId.UC_MethodId_Conference_GetConferences:
                return "get-conferences";
            case MethodId.UC_MethodId_Conference_GetConferenceById:
                return "get-conference-by-id";
            case MethodId.UC_MethodId_Conference_UpdateConference:
                return "update-conference";
            case MethodId.UC_MethodId_Conference_DeleteConference:
                return "delete-conference";
            case MethodId.UC_MethodId_User:
                return "user";
            case MethodId.UC_MethodId_User_Device:
                return "user-device";
            case MethodId.UC_MethodId_User_OSMOData:
                return "user-osmo-data";
            case MethodId.UC_MethodId_User_Device_Update:
                return "user-device-update";
            case MethodId.UC_MethodId_User_Device_Delete:
                return "user-device-delete";
            case MethodId.UC_MethodId_User_Device_Set_Preferred:
                return "user-device-set-preferred";
            case MethodId.UC_MethodId_User_Device_Get_Preferred:
                return "user-device-get-preferred";
            case MethodId.UC_MethodId_User_Presence_Get_Status:
                return "user-status";
            case MethodId.UC_MethodId_User_Presence_Set_Message:
                return "presence-set-status-text";
            case MethodId.UC_MethodId_User_Presence_Set_State:
                return "presence-set-state";
            case MethodId.UC_MethodId_User_HuntGroup_Get_AgentState:
                return "user-huntGroup-get-agentState";
            case MethodId.UC_MethodId_User_HuntGroup_Set_State:
                return "huntgroup-set-state";
            case MethodId.UC_MethodId_Rules_GetProfiles:
                return "rules";
            case MethodId.UC_MethodId_Rules_EnableProfile:
                return "enable-rules-profile";
            case MethodId.UC_MethodId_Rules_GetForwardingSettings:
                return "get-forwarding-settings";
            case MethodId.UC_MethodId_Rules_UpdateForwardingSetting:
                return "update-forwarding-settings";
            default:
                return "Method with id [" + method + "]";
        }
    }

    /**
     * Builds one topic parameter per subscribed topic: the first starts with '?' and the rest with
     * '&', e.g. "?topic=CallControl&topic=CallControlMsg&..." in list order. An empty list gives
     * "".
     */
    public static String getTopicQueryString() {
        StringBuilder result = new StringBuilder();
        for (String topic : SUBSCRIBED_TOPICS) {
            if (result.length() > 0) {
                result.append("&topic=");
            } else {
                result.append("?topic=");
            }
            result.append(topic);
        }
        return result.toString();
    }

    /**
     * True only when both numbers are non-empty and callerId ends with the active call's number.
     * Example: callerId "+4930123456" with an active number "123456" gives true; with no active
     * call the result is false.
     */
    public static boolean isLocalOsmoCall(String callerId) {
        String currentNumber = getActiveCallNumber();
        return !TextUtils.isEmpty(callerId) && !TextUtils.isEmpty(currentNumber)
                && callerId.endsWith(currentNumber);
    }

    /**
     * Joins the entries with ", ": ["a", "b"] gives "a, b" and an empty list gives "". A null list
     * gives the text "null", not null. A null entry is added as "null".
     */
    public static String permittedServiceString(List<String> serviceControls) {
        if (serviceControls == null) {
            return "null";
        }

        StringBuilder result = new StringBuilder();
        for (String service : serviceControls) {
            result.append(service).append(", ");
        }

        // The last ", " is always the trailing separator just added, so only that one is removed
        // even if an entry itself contains ", ".
        if (result.lastIndexOf(", ") != -1) {
            result.delete(result.lastIndexOf(", "), result.length());
        }
        return result.toString();
    }

    /**
     * Needs login, a supported server version and an open socket. The checks short-circuit, so
     * getInstance() is reached only once the first two checks pass.
     */
    public static boolean isEventingEnabled() {
        return RestService.isLoggedIn() && RestService.isUcVersionSupported() && RestService.getInstance().isSocketConnected();
    }

    /**
     * Chat counts as enabled only when the user is logged in, the server reports chat as
     * available, the server version is supported, and MDM policy has not turned chat off.
     */
    public static boolean isIMEnabled(Context context) {
        boolean isChatAvailableOnUC = (RestService.isLoggedIn() && RestUser.getInstance().isChatAvailable());
        boolean isUCInstantMessageSupport = RestService.isUcVersionSupported();
        return isChatAvailableOnUC && isUCInstantMessageSupport && !MDMManager.disableChatFeature(context);
    }

    /**
     * Only general information (0), login (10) and login-initialize (110) skip authentication. Any
     * other int, including one that is not a known id, needs authentication. The lint suppression
     * allows the switch to leave out the other MethodId values.
     */
    @SuppressLint("SwitchIntDef")
    public static boolean isAuthRequiredForMethodID(int methodID) {
        switch (methodID) {
            case MethodId.UC_MethodId_GeneralInformation://0
                return false;
            case MethodId.UC_MethodId_Login://10
                return false;
            case MethodId.UC_MethodId_Login_Initialize://110
                return false;
        }
        return true;
    }

    /**
     * Int id constants for the API methods, grouped by area. The numbers are not contiguous and
     * must stay unique, because the switches above use them as case labels and a duplicate label
     * is a compile error. SOURCE retention keeps the annotation out of the compiled class; the
     * constants remain usable.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MethodId {

        int UC_MethodId_GeneralInformation = 0;
        int UC_MethodId_Login = 10;
        int UC_MethodId_Logoff = 11;

        int UC_MethodId_Login_Initialize = 110;

        int UC_MethodId_Client_GetHandyContactsConfigFile = 900;

        int UC_MethodId_JournalEntries_GetAllEntries = 40;
        int UC_MethodId_JournalEntries_DeleteEntries = 41;
        int UC_MethodId_JournalEntries_DeleteAll = 42;

        int UC_MethodId_InstantMessaging_ResetCounter = 29;
        int UC_MethodId_InstantMessaging_CreateChat = 30;
        int UC_MethodId_InstantMessaging_BasicChat = 31;
        int UC_MethodId_InstantMessaging_BasicChatWithId = 32;
        int UC_MethodId_InstantMessaging_SendChat = 33;
        int UC_MethodId_InstantMessaging_GetChatHistory = 34;
        int UC_MethodId_InstantMessaging_GetChatHistoryContents = 35;
        int UC_MethodId_InstantMessaging_AddParticipant = 36;
        int UC_MethodId_InstantMessaging_LeaveChatPermanently = 37;
        int UC_MethodId_InstantMessaging_RequestUploadSlot = 38;
        int UC_MethodId_InstantMessaging_UploadFile = 39;
        int UC_MethodId_InstantMessaging_DeleteMessage = 201;

        int UC_MethodId_CallControl_Control = 20;

        int UC_MethodId_Contacts_GetMultipleContactById = 50;
        int UC_MethodId_Contacts_GetContacts = 51;
        int UC_MethodId_Contacts_AddContact = 52;
        int UC_MethodId_Contacts_EditContact = 53;
        int UC_MethodId_Contacts_SetContactImage = 54;
        int UC_MethodId_Contacts_DeleteContact = 55;
        int UC_MethodId_Contacts_GetGroups = 56;
        int UC_MethodId_Contacts_CreateGroup = 57;
        int UC_MethodId_Contacts_DeleteGroup = 58;
        int UC_MethodId_Contacts_UpdateGroup = 59;
        int UC_MethodId_Contacts_GetContactsByModSince = 503;
        int UC_MethodId_Contacts_FindContact = 500;
        int UC_MethodId_Contacts_FindContact_ByIM = 501;
        int UC_MethodId_Contacts_FindContact_ByNumber = 502;
        int UC_MethodId_Contacts_FindHandyContact = 504;
        int UC_MethodId_Contacts_GetRefreshContactById = 505;

        int UC_MethodId_Conference_GetConferences = 60;
        int UC_MethodId_Conference_GetConferenceById = 61;
        int UC_MethodId_Conference_UpdateConference = 62;
        int UC_MethodId_Conference_DeleteConference = 63;

        int UC_MethodId_User = 70;
        int UC_MethodId_User_Device = 71;
        int UC_MethodId_User_OSMOData = 72;
        int UC_MethodId_User_Device_Update = 73;
        int UC_MethodId_User_Device_Delete = 74;
        int UC_MethodId_User_Device_Set_Preferred = 75;
        int UC_MethodId_User_Device_Get_Preferred = 76;
        int UC_MethodId_User_Presence_Get_Status = 100;
        int UC_MethodId_User_Presence_Set_Message = 101;
        int UC_MethodId_User_Presence_Set_State = 103;
        int UC_MethodId_User_HuntGroup_Get_AgentState = 104;
        int UC_MethodId_User_HuntGroup_Set_State = 108;

        int UC_MethodId_Rules_GetProfiles = 80;
        int UC_MethodId_Rules_EnableProfile = 81;
        int UC_MethodId_Rules_GetForwardingSettings = 82;
        int UC_MethodId_Rules_UpdateForwardingSetting = 83;

        int UC_MethodId_ScreenSharing_CreateWebRTCAccount = 90;
        int UC_MethodId_ScreenSharing_GetActiveScreenShare = 91;
    }

    /**
     * Server eventing topic names; the strings are sent exactly as written in the subscription
     * query string. Declaring a value here does not subscribe to it, as only the values in
     * SUBSCRIBED_TOPICS are used.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Topic {
        String User = "User";
        String ScreenSharing = "ScreenSharing";
        String DeviceControl = "DeviceControl";
        String InstantMessaging = "InstantMessaging";
        String CallControlMsg = "CallControlMsg";
        String CallControl = "CallControl";
        String CallControlMgmt = "CallControlMgmt";
        String Contacts = "Contacts";
        String TeamControl = "TeamControl";
        String ActiveSpeaker = "ActiveSpeaker";
        String WebConference = "WebConference";
        String Voicemail = "Voicemail";
        String Journal = "Journal";
        String Conferences = "Conferences";
        String Rules = "Rules";
        String TellMeWhen = "TellMeWhen";
    }

    /**
     * HTTP status codes as plain ints, for comparing against response codes.
     */
    public static class HTTP {
        public static final int STATUS_200_OK = 200;
        public static final int STATUS_201_CREATED = 201;
        public static final int STATUS_204_NO_CONTENTS = 204;
        public static final int STATUS_304_NOT_REFRESHED = 304;
        public static final int STATUS_400_BadRequest = 400;
        public static final int STATUS_401_Unauthorized = 401;
        public static final int STATUS_404_NOT_FOUND = 404;
        public static final int STATUS_409_Conflict = 409;
        public static final int STATUS_503_Server_Unavailable = 503;
        public static final int STATUS_415_UnsupportedMedia = 415;
        public static final int STATUS_500_Server_Error = 500;
    }

    /**
     * Server error codes. getErrorDescription matches IM_ERROR_PREFIX as a prefix and each other
     * code as a whole, case-sensitive string.
     */
    public static class ErrorCodes {
        public static final String IM_ERROR_PREFIX = "_error.IM-";
        public static final String WRONG_CREDENTIALS = "_error.User-UserIdOrPasswordWrong_";
        public static final String ACCOUNT_DISABLED = "_error.User-AccountDisabled_";
        public static final String LICENCE_EXPIRED = "_error.User-NoLicenseAvailable_";
        public static final String GENERAL = "_error.User-GeneralUserError_";
        public static final String UNSUPPORTED_FILE_FORMAT = "_error.Global-WrongMimeType_";
        public static final String FILE_TOO_LARGE = "_error.Global-FileTooLarge_";
        public static final String CHANGE_PASSWORD = "_error.User-PasswordMustBeChanged_";
    }

}
