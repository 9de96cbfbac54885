/*
 * Handles a tap on one contact-detail row by performing the action fixed when the listener was
 * built. For mail it opens an e-mail intent addressed to the row's text. For audio and video calls
 * it first asks PermissionManager for the BASIC or CAMERA permission, then requires non-empty
 * address text and OsmoEngine's approval before calling CallManager.makeCall. For chat it opens a
 * direct chat with the contact's IM address. The row text, contact, host fragment and context are
 * all captured in the constructor and read only when a click arrives.
 */
package com.fennora.osmo.ui.listeners;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telderen.osmc.OsmoEngine;
import com.fennora.osmo.IntentUtils;
import com.fennora.osmo.cc.CallManager;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.servlet.InstantMessaging;
import com.torrovo.osmo.util.permission.PermissionManager;
import com.torrovo.osmo.util.permission.PermissionType;

import java.util.ArrayList;

import net.norrilio.webclient.protobuf.contact.Contact;

public class ContactDetailsItemClickListener implements View.OnClickListener
{

    /**
     * Passed as the denial callback for the BASIC permission request in the call branch; it has an
     * empty body, so a refusal simply ends the click with no call.
     */
    private static void onBasicPermissionDenied()
    {

    }

    private static void onCameraPermissionDenied()
    {

    }

    /**
     * Asks OsmoEngine whether a call can start now and logs an error when it cannot; both call
     * branches use it as the last gate before CallManager.makeCall.
     */
    private boolean checkCallPossible(Context context)
    {
        if (!OsmoEngine.isCallPossible(context))
        {
            Log.e(
                    ContactDetailsItemClickListener.class.getSimpleName(),
                    "Call is not possible at this state.");
            return false;
        }
        return true;
    }
    /**
     * Chosen per listener at construction; handleAction switches on it, so one instance performs
     * the same kind of action on every click.
     */
    public enum detailsActions{
        call_action,
        video_action,
        mail_action,
        chat_action,
    }

    /**
     * Row text holding the address to mail or dial; it is read at click time rather than at
     * construction, so later text changes are picked up.
     */
    private TextView addressView;
    private detailsActions action;
    private Context context;
    private DialogFragment fragment;
    private Contact contact;

    public ContactDetailsItemClickListener(Context context, DialogFragment fragment, TextView addressView, detailsActions action, Contact contact)
    {
        this.addressView = addressView;
        this.action = action;
        this.context = context;
        this.contact = contact;
        this.fragment = fragment;
    }

    private void handleAction()
    {
        switch(this.action)
        {
            case mail_action:
                String class_name = "ContactDetailsItemClickListener";
                Log.i(class_name,"BusinessMail - onClick");
                String[] array = {addressView.getText().toString()};
                IntentUtils.sendEmail(this.context, array,"","");
                break;
            case call_action:
                Log.i("ContactDetailsItemClickListener","Call - onClick");
                // The call proceeds only when the permission helper returns true, the address text
                // is non-empty and the engine allows a call. makeCall gets false here and true in
                // the video branch; apart from the permission type, that flag is the only
                // difference between the two call paths.
                if(PermissionManager.getPermissionsGeneric(
                        PermissionType.BASIC,
                        this.fragment.requireActivity(), ContactDetailsItemClickListener::onBasicPermissionDenied
                ))
                {
                    if (addressView != null && !TextUtils.isEmpty(addressView.getText()))
                    {
                        if (checkCallPossible(this.fragment.requireContext()))
                        {
                            CallManager.makeCall(this.fragment.requireActivity(), addressView.getText().toString(),
                                    false, contact.getContactId());
                        }
                    }
                } break;
            case video_action:
                Log.i("ContactDetailsItemClickListener","VideoCall - onClick");
                // Same gates as the call branch, but it requests CAMERA instead of BASIC and
                // passes true to makeCall.
                if(PermissionManager.getPermissionsGeneric(
                        PermissionType.CAMERA,
                        this.fragment.requireActivity(), ContactDetailsItemClickListener::onCameraPermissionDenied
                ))
                {
                    if (addressView != null &&  !TextUtils.isEmpty(addressView.getText()))
                        if (checkCallPossible(this.fragment.requireContext()))
                    {
                        CallManager.makeCall(
                                this.fragment.requireActivity(),
                                addressView.getText().toString(),
                                true, contact.getContactId());
                    }
                }break;
            case chat_action:
                // Only this branch checks contact for null, and it returns early so no chat
                // starts; otherwise the chat opens with a one-entry list holding the contact's IM
                // address.
                if(contact == null) return;

                Log.i("ContactDetailsItemClickListener","IMessage - onClick");
                ArrayList<String> list = new ArrayList<>();
                list.add(contact.getImaddress());
                InstantMessaging.startDirectChat(this.context, list, null);
                break;
        }
    }
    /**
     * Every click goes to handleAction and the clicked view v is ignored, so the result depends
     * only on the constructor arguments.
     */
    @Override
    public void onClick(View v) {
        handleAction();
    }
}
