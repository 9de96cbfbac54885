/*
 * Shows one contact in a full-screen dialog. onCreate reads the contact from the fragment
 * arguments. onCreateView binds the views and wires up the toolbar and the add button.
 * setDisplayData then fills in the name, status, phones, mail, video, chat, groups, avatar and
 * presence. Updates arrive through two shared values held by Contacts, and each observer rebinds
 * the views and then resets its shared value so it is handled once. Edit, add-from-directory and
 * delete all act on the current contact field, which an observed update can replace.
 */
package com.fennora.osmo.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.telderen.osmc.dialogs.base.AppRetainDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.restservice.servlet.Contacts;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.ui.listeners.ContactDetailsItemClickListener;
import com.fennora.osmo.viewmodels.ContactViewModel;
import com.torrovo.osmo.R;
import com.torrovo.osmo.integration.GlideApp;
import com.torrovo.osmo.util.UcContactUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.norrilio.webclient.protobuf.contact.Contact;
import net.norrilio.webclient.protobuf.contact.ContactGroup;
import net.norrilio.webclient.protobuf.contact.PhoneProperty;

public class ContactDetailsFragment extends AppRetainDialogFragment {

    public static final String FRAGMENT_ID = "contact_details_fragment";
    private static final String TAG = "ContactDetailsFragment";

    private TextView displayNameView;
    private TextView statusView;
    private GridLayout groupGrid;
    private CircleImageView avatarImage;
    private TextView phoneTitle;
    private TextView mobileTitle;
    private TextView phone2Title;
    private TextView homeTitle;
    private TextView phoneValue;
    private TextView phone2Value;
    private TextView mobileValue;
    private TextView homeValue;
    private TextView videoValue;
    private TextView mailValue;
    private TextView chatValue;
    private RelativeLayout videoDetails;
    private RelativeLayout chatDetails;
    private RelativeLayout mailDetails;
    private RelativeLayout phoneDetails;
    private RelativeLayout phone1Container;
    private RelativeLayout phone2Container;
    private RelativeLayout mobileContainer;
    private ImageView presenceImage;
    private RelativeLayout homeContainer;

    /**
     * Contact being shown. onCreate sets it from the arguments and never leaves it null, and an
     * observed update can replace it later.
     */
    private Contact contact;
    /**
     * True when the contact's type equals GLOBAL, ignoring case; it decides whether the add button
     * is shown.
     */
    private boolean isGlobalContact = false;

    public ContactDetailsFragment() {
    }

    @Override
    public int getTheme() {
        // Full-screen style with no title; onStart also stretches the dialog window to fill the
        // screen.
        return R.style.AppTheme_NoTitle_FullScreenDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The contact travels as a Serializable under this key, and a missing key yields null
            // here, which is handled below.
            this.contact = (Contact) getArguments().getSerializable("com.torrovo.osmo.extra.CONTACT_DETAILS");
        }

        // Falls back to an empty contact so the later getters and binding have an object to read;
        // the problem is only logged.
        if (contact == null) {
            contact = new Contact();
            Log.e(TAG, "Contact is null");
        }
        // Putting the constant first keeps this comparison from throwing when the contact type is
        // null.
        this.isGlobalContact = "GLOBAL".equalsIgnoreCase(contact.getContactType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is assigned here, so setDisplayData and the bind helpers must not run
        // before this method.
        View view = inflater.inflate(R.layout.contact_details, container, false);
        displayNameView = view.findViewById(R.id.displayName);
        statusView = view.findViewById(R.id.generalStatus);
        phoneValue = view.findViewById(R.id.phoneValue);
        phone2Value = view.findViewById(R.id.phone2Value);
        homeValue = view.findViewById(R.id.homeValue);
        mobileValue = view.findViewById(R.id.mobileValue);
        videoValue = view.findViewById(R.id.videoValue);
        mailValue = view.findViewById(R.id.mailValue);
        chatValue = view.findViewById(R.id.chatValue);
        phoneTitle = view.findViewById(R.id.phoneTitle);
        phone2Title = view.findViewById(R.id.phone2Title);
        mobileTitle = view.findViewById(R.id.mobileTitle);
        homeTitle = view.findViewById(R.id.homeTitle);
        groupGrid = view.findViewById(R.id.group_grid);
        avatarImage = view.findViewById(R.id.avatar);
        mailDetails = view.findViewById(R.id.mail_details);
        videoDetails = view.findViewById(R.id.video_details);
        chatDetails = view.findViewById(R.id.chat_details);
        phoneDetails = view.findViewById(R.id.phone_details);
        phone1Container = view.findViewById(R.id.phone1Cont);
        phone2Container = view.findViewById(R.id.phone2Cont);
        mobileContainer = view.findViewById(R.id.mobileCont);
        homeContainer = view.findViewById(R.id.homeCont);
        presenceImage = view.findViewById(R.id.presence);
        FloatingActionButton addGlobalFab = view.findViewById(R.id.addGlobalDirContact);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // Menu clicks go to onMenuItemSelected, and the navigation icon closes the dialog.
        toolbar.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
        toolbar.setNavigationOnClickListener(v -> onNavigateBack(v));
        // The view model is scoped to the hosting activity, so other fragments of that activity
        // share it.
        viewModel = new ViewModelProvider(requireActivity()).get(ContactViewModel.class);
        if (contact != null) {
            setDisplayData();
        }
        // Only GLOBAL contacts can be copied into the local list; for any other contact the button
        // is hidden.
        if (isGlobalContact) {
            addGlobalFab.setOnClickListener(v -> onAddGlobalContactClick(v));
        } else {
            addGlobalFab.hide();
        }

        // Only allow editing / removing if using UC
        // Only add Edit & Remove to local contact menu
        toolbar.getMenu().clear();
        // The menu is cleared first, so the edit/remove menu appears only when all four checks
        // pass: not SIP-only, contact present, not GLOBAL and not a device contact.
        if (!OsmoService.isSipOnlyConfigured(requireContext()) &&
                contact != null &&
                !"GLOBAL".equalsIgnoreCase(contact.getContactType()) &&
                !Contacts.isDeviceContact(contact)) {
            toolbar.inflateMenu(R.menu.details_contact_menu);
        }
        // Registered after the first bind, so later updates overwrite what was just shown.
        observeContactUpdates();
        return view;
    }

    private void showDeleteConfirmation() {
        // Only the positive button deletes; Cancel just closes the alert.
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.app_name)
                .setMessage(R.string.delete_contact_confirmation)
                .setPositiveButton(R.string.Delete, (dialog, which) -> onDeleteConfirmed(dialog, which))
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    private void loadAvatar() {
        // Uses the application context, so the load is not tied to this fragment. The same large
        // avatar drawable is shown while loading, when the URL is null and on error.
        GlideApp.with(requireActivity().getApplicationContext())
                .load(Contacts.getContactsImgUrl(getContext(), contact))
                .placeholder(R.drawable.ic_avatar_single_large)
                .fallback(R.drawable.ic_avatar_single_large)
                .error(R.drawable.ic_avatar_single_large)
                .into(avatarImage);
    }

    /**
     * Phones are matched by type, ignoring case. The first BUSINESS number fills the work slot,
     * the second fills the second work slot, and any further ones are dropped. MOBILE and PRIVATE
     * have one slot each, so a later entry overwrites an earlier one. Example: BUSINESS a, MOBILE
     * b, BUSINESS c, MOBILE d shows work a, work c and mobile d.
     */
    private void bindPhoneNumbers(ArrayList<PhoneProperty> phones) {
        // All four slots are emptied and hidden first. The work-slot checks below test for empty
        // text, and a rebind after an update must not keep numbers from the previous contact.
        phoneValue.setText("");
        phone1Container.setVisibility(View.GONE);
        phone2Value.setText("");
        phone2Container.setVisibility(View.GONE);
        mobileValue.setText("");
        mobileContainer.setVisibility(View.GONE);
        homeValue.setText("");
        homeContainer.setVisibility(View.GONE);

        for (PhoneProperty pp : phones) {
            // Bind work number
            if ("BUSINESS".equalsIgnoreCase(pp.getType()) && TextUtils.isEmpty(phoneValue.getText())) {
                // The number passes through clearNumberTrash, so the text shown is the cleaned
                // form.
                String phone = UcContactUtil.clearNumberTrash(pp.getValue());
                phoneValue.setText(phone);
                phoneTitle.setText(R.string.work);
                phone1Container.setVisibility(View.VISIBLE);
                applyClickListener(this, phoneValue, ContactDetailsItemClickListener.detailsActions.call_action, contact, phone1Container);
            }

            // If the first work number field is taken - bind second number
            else if ("BUSINESS".equalsIgnoreCase(pp.getType()) && TextUtils.isEmpty(phone2Value.getText())) {
                String phone = UcContactUtil.clearNumberTrash(pp.getValue());
                phone2Value.setText(phone);
                phone2Title.setText(R.string.work);
                phone2Container.setVisibility(View.VISIBLE);
                applyClickListener(this, phone2Value, ContactDetailsItemClickListener.detailsActions.call_action, contact, phone2Container);
            }

            // Bind mobile number
            if ("MOBILE".equalsIgnoreCase(pp.getType())) {
                String mobile = UcContactUtil.clearNumberTrash(pp.getValue());
                mobileValue.setText(mobile);
                mobileTitle.setText(R.string.mobile);
                mobileContainer.setVisibility(View.VISIBLE);

                //Set margin to 0 when only this number is set to avoid empty space
                if (phone1Container.getVisibility() == View.GONE) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mobileContainer.getLayoutParams();
                    params.topMargin = 0;
                    mobileContainer.setLayoutParams(params);
                }

                // The row becomes clickable only if the cleaned number is non-empty; otherwise
                // applyClickListener disables it.
                applyClickListener(this, mobileValue, ContactDetailsItemClickListener.detailsActions.call_action, contact, mobileContainer);
            }

            // Bind home number
            if ("PRIVATE".equalsIgnoreCase(pp.getType())) {
                String home = UcContactUtil.clearNumberTrash(pp.getValue());
                homeValue.setText(home);
                homeTitle.setText(R.string.type_home);
                homeContainer.setVisibility(View.VISIBLE);

                //Set margin to 0 when only this number is set to avoid empty space
                if (phone1Container.getVisibility() == View.GONE &&
                        mobileContainer.getVisibility() == View.GONE) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) homeContainer.getLayoutParams();
                    params.topMargin = 0;
                    homeContainer.setLayoutParams(params);
                }
                applyClickListener(this, homeValue, ContactDetailsItemClickListener.detailsActions.call_action, contact, homeContainer);
            }
        }
    }

    private void observeContactUpdates() {
        // Observers already registered by this view owner are removed first, so each callback is
        // attached once. Both observers are tied to the view lifecycle.
        Contacts.getInstance().getNewContact().removeObservers(getViewLifecycleOwner());
        Contacts.getInstance().getNewContact().observe(getViewLifecycleOwner(), this::onNewContactReceived);
        Contacts.getInstance().getNewImageId().removeObservers(getViewLifecycleOwner());
        Contacts.getInstance().getNewImageId().observe(getViewLifecycleOwner(), this::onNewImageIdReceived);
    }

    private void openEditContact() {
        // Editing reuses the add-contact dialog, passing the current contact and no image URI.
        AddContactFragment addContactFragment = new AddContactFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.torrovo.osmo.extra.ADD_CONTACT", contact);
        args.putString("com.torrovo.osmo.extra.IMG_URI", null);
        addContactFragment.setArguments(args);
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        // Shown through the parent fragment manager, so it opens beside this dialog rather than as
        // its child.
        addContactFragment.show(transaction, "add_contact_fragment");
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // Returns true for the two handled items and false otherwise, leaving other items
        // unhandled here.
        switch (item.getItemId()) {
            case R.id.action_edit_contact:
                openEditContact();
                return true;

            case R.id.action_remove_contact:
                showDeleteConfirmation();
                return true;
        }
        return false;
    }

    private void onNavigateBack(View v) {
        dismiss();
    }

    private void onAddGlobalContactClick(View v) {
        // The server image URL for the picture ID is passed on as a string, or as null when no URL
        // comes back, so the add dialog receives the directory photo location.
        String photoPath = Contacts.getContactsImgServerUrl(getContext(), contact.getPictureId());
        Uri imgUri = null;
        if (photoPath != null) {
            imgUri = Uri.parse(photoPath);
        }
        AddContactFragment addContactFragment = new AddContactFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.torrovo.osmo.extra.ADD_CONTACT", contact);
        args.putString("com.torrovo.osmo.extra.IMG_URI", imgUri != null ? imgUri.toString() : null);
        addContactFragment.setArguments(args);
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        addContactFragment.show(transaction, "add_contact_fragment");
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        // The delete request is made by contact ID, and the dialog closes right after it is
        // issued.
        Contacts.getInstance().deleteContact(contact.getContactId());
        dismiss();
    }

    /**
     * Null values are skipped, which also ignores the reset written below.
     */
    private void onNewContactReceived(Contact contact) {
        if (contact != null) {
            this.contact = contact;
            setDisplayData();
            Log.d(TAG, "New contact data received, clear value.");
            // Clearing the shared value after use keeps the same contact from being applied again
            // when an observer registers later.
            Contacts.getInstance().setNewContact(null);
        }
    }

    private void onNewImageIdReceived(Boolean isNewImage) {
        // Only true triggers a rebind plus a second avatar load. Writing false afterwards marks
        // the signal as consumed, and this guard then ignores that false value.
        if (isNewImage) {
            setDisplayData();
            loadAvatar();
            Contacts.getInstance().setNewImageId(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Makes the dialog window fill width and height; this is skipped when there is no dialog
        // or window.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * A listener is attached only when the text view has text. Empty text instead disables the row
     * and removes its focusability, and a null text view leaves the row untouched.
     */
    public void applyClickListener(DialogFragment contactDetailsFragment, TextView tv,
                                   ContactDetailsItemClickListener.detailsActions action, Contact contact, RelativeLayout container) {
        if (tv != null) {
            ContactDetailsItemClickListener contactDetailsItemClickListener =
                    new ContactDetailsItemClickListener(requireContext(), contactDetailsFragment, tv, action, contact);
            if (!TextUtils.isEmpty(tv.getText())) {
                container.setOnClickListener(contactDetailsItemClickListener);
                container.setClickable(true);
            } else {
                container.setEnabled(false);
                container.setFocusable(false);
                container.setFocusableInTouchMode(false);
            }
        }
    }

    /**
     * Set in onCreateView from the activity-scoped ViewModelProvider.
     */
    ContactViewModel viewModel;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG,"ContactDetails view created!");
    }


    /**
     * Binds all data to its corresponding views.
     */
    public void setDisplayData() {
        // Needs the views from onCreateView. It runs again on every observed update, so each
        // section either rebinds or hides itself to avoid stale content.
        displayNameView.setText(UcContactUtil.getDisplayName(contact));
        statusView.setText(UcContactUtil.getStatus(getContext(), contact));
        ArrayList<PhoneProperty> phones = UcContactUtil.getPhonesAndTypes(contact);
        // The whole phone section is hidden when no numbers come back; otherwise bindPhoneNumbers
        // decides which slots show.
        if (phones.size() > 0) {
            phoneDetails.setVisibility(View.VISIBLE);
            bindPhoneNumbers(phones);
        } else {
            phoneDetails.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(contact.getWorkEmail())) {
            mailValue.setText(contact.getWorkEmail());
            mailDetails.setVisibility(View.VISIBLE);
            applyClickListener(this, mailValue, ContactDetailsItemClickListener.detailsActions.mail_action, contact, mailDetails);
        } else {
            mailDetails.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(contact.getVideoPhone())) {
            videoValue.setText(contact.getVideoPhone());
            videoDetails.setVisibility(View.VISIBLE);
            applyClickListener(this, videoValue, ContactDetailsItemClickListener.detailsActions.video_action, contact, videoDetails);
        } else {
            videoDetails.setVisibility(View.GONE);
        }

        // The chat row needs both an IM address and RestConstants.isIMEnabled returning true.
        if (!TextUtils.isEmpty(contact.getImaddress()) && RestConstants.isIMEnabled(requireContext())) {
            chatValue.setText(contact.getImaddress());
            chatDetails.setVisibility(View.VISIBLE);
            applyClickListener(this, chatValue, ContactDetailsItemClickListener.detailsActions.chat_action, contact, chatDetails);
        } else {
            chatDetails.setVisibility(View.GONE);
        }

        if (contact.getGroupsList() != null && contact.getGroupsList().size() > 0) {
            // Old buttons are removed first so a rebind does not append duplicates.
            groupGrid.removeAllViews();
            groupGrid.setVisibility(View.VISIBLE);
            groupGrid.setColumnCount(2);
            // Two columns and size/2+1 rows: for example, 3 groups give 3/2+1 = 2 rows for the 3
            // buttons.
            groupGrid.setRowCount((contact.getGroupsList().size() / 2) + 1);//Calculate needed rows
            for (int i = 0; i < contact.getGroupsList().size(); i++) {
                ContactGroup group = contact.getGroupsList().get(i);
                // Each group becomes a plain accent-colored button with no click listener.
                Button groupButton = new Button(requireContext());
                groupButton.setBackgroundColor(getResources().getColor(R.color.accent));
                groupButton.setText(group.getDisplayName());
                groupGrid.addView(groupButton);
            }
        } else {
            groupGrid.setVisibility(View.GONE);
        }

        // The avatar is reloaded on every bind, so a changed picture ID takes effect.
        loadAvatar();

        // A result of -1 means the presence state has no icon, and the indicator is hidden.
        int presenceResource = UcContactUtil.getResourceForPresence(contact.getPresenceState());
        if (presenceResource != -1) {
            presenceImage.setImageResource(presenceResource);
            presenceImage.setVisibility(View.VISIBLE);
        } else {
            presenceImage.setVisibility(View.GONE);
        }
    }
}
