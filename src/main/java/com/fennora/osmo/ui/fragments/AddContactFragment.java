/*
 * Shows a dialog form for creating or editing a contact: name, company, department, video phone,
 * chat address, a list of phone rows, a list of mail rows, and an avatar taken from the gallery or
 * the camera. The contact comes from the fragment arguments and is written into the form when the
 * view is built. It is read back from the form on save and whenever the view is destroyed, so
 * edits survive view recreation. Phone and mail rows grow and shrink through posted view changes
 * driven by text watchers. Saving adds or edits the contact through the Contacts singleton, then
 * waits on its new-contact LiveData to upload any chosen photo and close the dialog.
 */
package com.fennora.osmo.ui.fragments;

import static android.app.Activity.RESULT_OK;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.telderen.osmc.dialogs.base.AppRetainDialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.restservice.servlet.Contacts;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.util.GeneralUtils;
import com.fennora.osmo.viewmodels.ContactViewModel;
import com.torrovo.osmo.R;
import com.torrovo.osmo.integration.GlideApp;
import com.torrovo.osmo.util.UcContactUtil;
import com.torrovo.osmo.util.permission.PermissionManager;
import com.torrovo.osmo.util.permission.PermissionType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import net.norrilio.webclient.protobuf.contact.Contact;

/**
 * Fragment to capture user input for adding or editing a contact.
 */
public class AddContactFragment extends AppRetainDialogFragment {

    public final static String FRAGMENT_ID = "add_contact_fragment";
    private static final String LOG_TAG = "AddContactFragment";
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a gallery pick
     * from a camera capture.
     */
    private static final int REQ_CODE_SELECT_PHOTO_FROM_GALLERY = 1;
    private static final int REQ_CODE_TAKE_CAPTURE_IMAGE = 2;

    // View items from Layout
    private EditText companyInput;
    private EditText departmentInput;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText videoPhoneInput;
    private EditText imInput;
    private CircleImageView avatarImage;
    private LinearLayout phonesLayout;
    private LinearLayout mailsLayout;
    private Toolbar toolbar;
    private RelativeLayout chatDetailsLayout;
    /**
     * Contact being edited; onCreate makes sure it is not null, and readFormIntoContact copies the
     * form into it.
     */
    private Contact contact;

    // Image Related
    private Uri imageUri;
    /**
     * Content URI of the file the camera app writes to; it is set just before the capture intent
     * starts, then used to show the result, to delete the file in onDestroyView and as a photo
     * marker in onNewContactReceived.
     */
    private Uri tempImageUri;
    /**
     * Popup offering take photo or pick from gallery; it is built anew on each avatar click and
     * dismissed after any activity result.
     */
    private Dialog imageDialog;

    // Captured values
    private String businessPhone;
    private String businessPhone2;
    private String homePhone;
    private String mobilePhone;
    private String workEmail;
    private String homeEmail;

    private ContactViewModel contactViewModel;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results change the avatar; a cancelled pick still falls through to
        // closing the image dialog.
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            switch (requestCode) {
                case REQ_CODE_SELECT_PHOTO_FROM_GALLERY:
                    // A gallery pick returns its URI in the intent data and is kept in imageUri,
                    // which onNewContactReceived later treats as a sign that a photo was chosen.
                    uri = data.getData();
                    imageUri = uri;
                    break;

                case REQ_CODE_TAKE_CAPTURE_IMAGE:
                    // The camera writes into the file named by tempImageUri, so no data URI is
                    // read from the result.
                    uri = tempImageUri;
                    break;

                default:
                    break;
            }

            if (uri != null) {
                Glide.with(requireActivity()).load(uri).centerCrop().into(avatarImage);
            }
        }
        dismissImageDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get contact to edit from extra or create new
        if (savedInstanceState == null && getArguments() != null) {
            Log.d(LOG_TAG, "Load contact from arguments");
            contact = (Contact) getArguments().getSerializable("com.torrovo.osmo.extra.ADD_CONTACT");
            String imageUriString = (String) getArguments().getSerializable("com.torrovo.osmo.extra.IMG_URI");
            imageUri = (imageUriString != null) ?  Uri.parse(imageUriString) : null;
        }
        if (contact == null) {
            contact = new Contact();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_contact, container, false);

        contactViewModel = new ViewModelProvider(requireActivity()).get(ContactViewModel.class);

        // Update toolbar
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // updateSaveMenuItem toggles item 0 of this menu.
        toolbar.inflateMenu(R.menu.add_contact_menu);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);

        // Get content view references
        companyInput = view.findViewById(R.id.InputCompany);
        departmentInput = view.findViewById(R.id.InputDepartment);
        firstNameInput = view.findViewById(R.id.InputFirstname);
        lastNameInput = view.findViewById(R.id.InputLastname);
        videoPhoneInput = view.findViewById(R.id.InputVideoValue);
        imInput = view.findViewById(R.id.InputchatValue);
        avatarImage = view.findViewById(R.id.avatar);
        phonesLayout = view.findViewById(R.id.phonesVertical);
        mailsLayout = view.findViewById(R.id.mailsVertical);
        chatDetailsLayout = view.findViewById(R.id.chat_details);
        if (RestConstants.isIMEnabled(requireContext())) {
            chatDetailsLayout.setVisibility(View.VISIBLE);
        } else {
            chatDetailsLayout.setVisibility(View.GONE);
        }


        // Fill Fields with Contact
        if (contact != null) {
            Log.d(LOG_TAG, "onCreateView fillFieldsFromContact");
            fillFieldsFromContact(container);
        } else {
            Log.d(LOG_TAG, "onCreateView refreshFields");
            updatePhoneRows(container);
            updateMailRows(container);
        }

        // Add listeners
        avatarImage.setOnClickListener(v -> onAvatarClicked(container, v));
        // Last name changes re-evaluate the save item, since enabling save needs both a last name
        // and a phone number.
        lastNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                /* Nothing needed*/}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /* Nothing needed*/ }
            @Override
            public void afterTextChanged(Editable s) {
                updateSaveMenuItem();
            }
        });
        // Posted so it runs after the queued row additions; called directly, it would not see any
        // of the queued phone rows yet.
        phonesLayout.post(this::updateSaveMenuItem);

        Log.i(LOG_TAG, "onCreate Successful");

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Copying the form into contact here keeps typed values across view recreation, because
        // onCreateView fills the form from contact again; the validity result is not needed here.
        readFormIntoContact();
        dismissImageDialog();
        // Remove temporary captured image
        if (tempImageUri != null) {
            try {
                // The temp file sits in the app's external files dir under the name from the URI's
                // last segment, the pic_<time>.jpg file created in takePhoto.
                File image = new File(requireContext().getExternalFilesDir(null), tempImageUri.getLastPathSegment());
                // Deletion is tried on the path, then on its canonical form, then through
                // Context.deleteFile, each step only if the file still exists after the one
                // before.
                if (!image.delete() && image.exists()) {
                    if (!image.getCanonicalFile().delete() && image.exists()) {
                        requireContext().deleteFile(image.getName());
                    }
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "IO exception ", e);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The avatar starts from the contact's image URL, with the single-avatar drawable shown
        // while loading, when the URL is null and on error.
        super.onViewCreated(view, savedInstanceState);
        // Set image
        GlideApp.with(requireActivity().getApplicationContext())
                .load(Contacts.getContactsImgUrl(getContext(), contact))
                .placeholder(R.drawable.ic_avatar_single_large)
                .fallback(R.drawable.ic_avatar_single_large)
                .error(R.drawable.ic_avatar_single_large)
                .into(avatarImage);
    }

    private void observeNewContact() {
        // Removing existing observers first keeps repeated saves from registering several
        // observers, each of which would run onNewContactReceived; observing on the view lifecycle
        // owner ties delivery to the current view.
        Contacts.getInstance().getNewContact().removeObservers(getViewLifecycleOwner());
        Contacts.getInstance().getNewContact().observe(getViewLifecycleOwner(), this::onNewContactReceived);
    }

    /**
     * Contact Capturing capabilities
     */
    private boolean readFormIntoContact() {
        // Captured slots must start null, because the capture methods treat a filled slot as a
        // type already used.
        clearCapturedValues();
        boolean phonesOk = capturePhones();
        boolean mailsOk =  captureEmails();
        // mailsOk folds in the phone result, so one flag covers both type checks.
        mailsOk = mailsOk && phonesOk;

        contact.setImaddress(getTextOrEmpty(imInput));

        // Read Last Name
        contact.setLastName(getTextOrEmpty(lastNameInput));
        // Success needs a non-empty last name and no conflicting phone or mail types; every other
        // field is stored whatever the result.
        boolean success = !(TextUtils.isEmpty(contact.getLastName())) && mailsOk;

        // Read Other Fields
        contact.setFirstName(getTextOrEmpty(firstNameInput));
        contact.setVideoPhone(getTextOrEmpty(videoPhoneInput));
        contact.setCompany(getTextOrEmpty(companyInput));
        contact.setDepartment(getTextOrEmpty(departmentInput));
        // Overwrite Contact phone numbers

        contact.setHomePhone(homePhone);
        contact.setMobilePhone(mobilePhone);
        contact.setBusinessPhone(businessPhone);
        contact.setBusinessPhone2(businessPhone2);

        contact.setWorkEmail(workEmail);
        contact.setHomeEmail(homeEmail);

        // Reset display name and normalized phones
        contact.setDisplayName("");
        contact.setHomePhoneNormalized("");
        contact.setMobilePhoneNormalized("");
        contact.setBusinessPhoneNormalized("");
        contact.setBusinessPhone2Normalized("");
        return success;
    }

    private boolean captureEmails() {
        boolean mailTypeOk = true;
        int mailCount = 0;
        // Each mail row is a ViewGroup whose child 0 is the EditText and child 1 the type Spinner;
        // any other row layout breaks the casts.
        for (int i = 0 ; i < getMailRowCount() ; i ++) {
            ViewGroup row = (ViewGroup)mailsLayout.getChildAt(i);
            // Capture mail
            EditText mailInput = (EditText)row.getChildAt(0);
            Spinner mailType = (Spinner)row.getChildAt(1);
            String mail = getTextOrEmpty(mailInput);
            int mailTypeValue = (int)mailType.getSelectedItemId();
            // Set respective mail type
            switch (mailTypeValue) {
                case 0:
                    if (TextUtils.isEmpty(workEmail)) {
                        workEmail = mail;
                        mailCount++;
                    } else if (!TextUtils.isEmpty(workEmail) && !TextUtils.isEmpty(mail)) {
                        mailTypeOk = false;
                    }
                    break;
                case 1:
                    if (TextUtils.isEmpty(homeEmail)) {
                        homeEmail = mail;
                        mailCount++;
                    } else if (!TextUtils.isEmpty(homeEmail) && !TextUtils.isEmpty(mail)){
                        mailTypeOk = false;
                    }
                    break;
                default:
                    break;
            }
        }
        Log.i(LOG_TAG, "Mails captured correctly " + mailCount);
        return mailTypeOk;
    }
    private boolean capturePhones() {
        boolean phoneTypeOk = true;
        int numberCount = 0;
        // Rows have the same layout as mail rows: EditText at child 0, Spinner at child 1.
        for (int i = 0 ; i < getPhoneRowCount() ; i ++) {
            ViewGroup row = (ViewGroup)phonesLayout.getChildAt(i);
            // Capture number
            EditText numberInput = (EditText)row.getChildAt(0);
            Spinner numberType = (Spinner)row.getChildAt(1);
            String number = getTextOrEmpty(numberInput);
            int phoneTypeValue = (int)numberType.getSelectedItemId();
            // Set respective phone
            if (phoneTypeValue == 0) {
                Object value = numberType.getTag();
                if (value instanceof Integer && ((int) value == 0 || (int) value == 3)) {
                    phoneTypeValue = (int) value;
                } else if (!TextUtils.isEmpty(number)){
                    phoneTypeValue = TextUtils.isEmpty(businessPhone) ? 0 : 3;
                } else {
                    phoneTypeValue = -1;
                }
            }
            // For an empty slot the row's text, empty or not, is stored and counted. Unlike mails,
            // a repeated type overwrites the earlier number with the later row's text, even when
            // that text is empty, and reports failure.
            switch (phoneTypeValue) {
                case 0: // Business 1
                    if (TextUtils.isEmpty(businessPhone)) {
                        businessPhone = number;
                        numberCount++;
                    } else if (!TextUtils.isEmpty(businessPhone)) {
                        phoneTypeOk = false;
                        businessPhone = number;
                    }
                    break;
                case 1: // Home
                    if (TextUtils.isEmpty(homePhone)) {
                        homePhone = number;
                        numberCount++;
                    } else if (!TextUtils.isEmpty(homePhone)) {
                        phoneTypeOk = false;
                        homePhone = number;
                    }
                    break;
                case 2: // Mobile
                    if (TextUtils.isEmpty(mobilePhone)) {
                        mobilePhone = number;
                        numberCount++;
                    } else if (!TextUtils.isEmpty(mobilePhone)){
                        phoneTypeOk = false;
                        mobilePhone = number;
                    }
                    break;
                case 3: // Business 2
                    if (TextUtils.isEmpty(businessPhone2)) {
                        businessPhone2 = number;
                        numberCount++;
                    } else if (!TextUtils.isEmpty(businessPhone2)){
                        phoneTypeOk = false;
                        businessPhone2 = number;
                    }
                    break;
                default:
                    break;
            }
        }
        Log.i(LOG_TAG, "Phones captured correctly " + numberCount);
        return phoneTypeOk;
    }

    /**
     * Rows are inflated with the container as layout parent but not attached; callers add them to
     * their layout later through a posted message.
     */
    private LinearLayout createMailRow(ViewGroup container) {
        return (LinearLayout) AddContactFragment.this.getLayoutInflater()
                .inflate(R.layout.add_contact_mail_element, container, false);
    }

    private LinearLayout createPhoneRow(ViewGroup container) {
        return (LinearLayout) AddContactFragment.this.getLayoutInflater()
                .inflate(R.layout.add_contact_phone_element, container, false);
    }

    /**
     * Avatar capturing capabilities
     */

    private void createImageDialog(final ViewGroup container) {
        // Builds and shows the avatar menu as an undimmed popup with top-left gravity, offset to x
        // 280 (140 + 140) and y 380 (330 + 50), with a minimum content width of 400.
        imageDialog = new Dialog(requireContext());
        imageDialog.setCanceledOnTouchOutside(true);
        View content = LayoutInflater.from(getContext()).inflate(R.layout.image_more, container, false);
        final int PANE_WIDTH = 400;
        final int TOP_EXTRA = 50;
        final int LEFT_EXTRA = 140;
        content.setMinimumWidth(PANE_WIDTH);
        imageDialog.setContentView(content);
        // Throws a NullPointerException if the dialog has no window, before any window attribute
        // is touched.
        Objects.requireNonNull(imageDialog.getWindow());
        WindowManager.LayoutParams wlmp = imageDialog.getWindow().getAttributes();
        wlmp.dimAmount = 0.0f;
        wlmp.gravity = Gravity.TOP|Gravity.LEFT;
        wlmp.x = 140 + LEFT_EXTRA;
        wlmp.y = 330 + TOP_EXTRA;
        imageDialog.getWindow().setAttributes(wlmp);
        imageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);

        TextView takePhoto = content.findViewById(R.id.takePhoto);
        TextView selectPhoto = content.findViewById(R.id.selectPhoto);
        takePhoto.setOnClickListener(this::takePhoto);
        selectPhoto.setOnClickListener(this::selectPhotoFromGallery);
        showImageDialog();
    }

    private void takePhoto(View v) {
        Log.i(LOG_TAG, "User pressed capture photo");
        // The capture intent starts only when the permission manager returns true. The callback it
        // receives turns on camera capture in the SIP engine, if one exists, and asks for an app
        // restart; when that callback runs is up to the permission manager.
        if (PermissionManager.getPermissionsGeneric(PermissionType.CAMERA,
                requireActivity(), () -> {
                    SipEngine sip = OsmoService.sip;
                    if (sip != null) {
                        sip.setCaptureCamera(true);
                    }
                    PermissionManager.showRestartDialog(requireActivity(), R.string.restart_app, R.string.ask_for_restart);
                })) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Create a file to save the image
            tempImageUri = FileProvider.getUriForFile(requireContext(),
                    "com.torrovo.osmo.provider", new File(requireContext().getExternalFilesDir(null), "pic_" + System.currentTimeMillis()  + ".jpg"));
            Log.i(LOG_TAG, "tempImageURI: " + tempImageUri.toString());
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
            startActivityForResult(takePictureIntent, REQ_CODE_TAKE_CAPTURE_IMAGE);
        }
    }

    private void selectPhotoFromGallery(View v) {
        Log.i(LOG_TAG, "User pressed select photo from gallery");
        // Opens a chooser over apps that return image content; the chosen URI comes back in
        // onActivityResult under the gallery request code.
        Intent selectPictureIntent = new Intent();
        selectPictureIntent.setType("image/*");
        selectPictureIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(selectPictureIntent, getString(R.string.select_photo)), REQ_CODE_SELECT_PHOTO_FROM_GALLERY);
    }

    /**
     * Listeners
     */

    private boolean onMenuItemSelected(MenuItem item) {
        // Returning true only for the save item marks just that click as handled.
        if (item.getItemId() == R.id.action_save) {
            saveButtonPressed();
            return true;
        }
        return false;
    }

    private void onNavigationClicked(View v) {
        this.dismiss();
    }

    private void onAvatarClicked(ViewGroup container, View v) {
        createImageDialog(container);
    }

    private void onNewContactReceived(Contact newContact) {
        // The id used for the photo upload comes from the returned contact first, then from the
        // contact being edited, unless that contact's type is GLOBAL, which saveButtonPressed adds
        // rather than edits.
        String newId = "";
        if (newContact != null && !TextUtils.isEmpty(newContact.getContactId())) {
            newId = newContact.getContactId();
        } else if (this.contact != null && !TextUtils.isEmpty(this.contact.getContactId()) &&
                !"GLOBAL".equalsIgnoreCase(this.contact.getContactType())) {
            newId = this.contact.getContactId();
        }

        // A photo counts as chosen when either image URI is set. The uploaded bytes come from the
        // bitmap currently shown in the avatar, so a drawable that is not a BitmapDrawable skips
        // the upload.
        if ((imageUri != null || tempImageUri != null) && !TextUtils.isEmpty(newId)) {
            Log.d(LOG_TAG, "New contact data received with photo");
            if (avatarImage.getDrawable() instanceof  BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) avatarImage.getDrawable()).getBitmap();
                Contacts.getInstance().setImage(GeneralUtils.convertBitmapToByteArray(bitmap), newId);
                // The reload below uses this URL as the Glide signature, so the cache key is tied
                // to it; a null URL gets an empty key.
                String contactImgServerUrl = Contacts.getContactsImgServerUrl(this.getContext(), newId);
                // Set profile photo
                GlideApp.with(requireContext())
                        .load(contactImgServerUrl)
                        .placeholder(R.drawable.ic_avatar_single_large)
                        .fallback(R.drawable.ic_avatar_single_large)
                        .error(R.drawable.ic_avatar_single_large)
                        .signature(new ObjectKey(contactImgServerUrl != null ? contactImgServerUrl  : ""))
                        .into(avatarImage);
            }
        } else {
            Log.d(LOG_TAG, "New contact data received.");
        }
        // Unlike dismiss, dismissAllowingStateLoss does not throw if the fragment manager has
        // already saved its state.
        dismissAllowingStateLoss();
    }

    /**
     * Dialog Interactions
     */

    private void dismissImageDialog() {
        // The dialog exists only after the first avatar click, hence the null check.
        if (imageDialog != null) {
            imageDialog.dismiss();
        }
    }

    private void showImageDialog() {
        // Checking isShowing keeps an open dialog from being shown a second time.
        if (imageDialog != null && !imageDialog.isShowing()) {
            imageDialog.show();
        }
    }

    /**
     * Utility Methods
     */

    private void fillFieldsFromContact(ViewGroup container) {
        // Text fields are set only for non-empty values; otherwise the layout's own text stays.
        setTextIfNotEmpty(firstNameInput, contact.getFirstName());
        setTextIfNotEmpty(lastNameInput, contact.getLastName());
        setTextIfNotEmpty(videoPhoneInput, contact.getVideoPhone());
        setTextIfNotEmpty(imInput, contact.getImaddress());
        setTextIfNotEmpty(companyInput, contact.getCompany());
        setTextIfNotEmpty(departmentInput, contact.getDepartment());

        // Business 2 passes type 3, which addPrefilledPhone stores in the tag but shows as spinner
        // item 0. Rows are queued in this order, so business numbers come first.
        addPrefilledPhone(container, contact.getBusinessPhone(), contact.getBusinessPhoneNormalized(), 0);
        addPrefilledPhone(container, contact.getBusinessPhone2(), contact.getBusinessPhone2Normalized(), 3);
        addPrefilledPhone(container, contact.getHomePhone(), contact.getHomePhoneNormalized(), 1);
        addPrefilledPhone(container, contact.getMobilePhone(), contact.getMobilePhoneNormalized(), 2);
        addPrefilledMail(container, contact.getWorkEmail(), 0);
        addPrefilledMail(container, contact.getHomeEmail(), 1);

        // Runs after the prefilled rows are queued but before they are added, so the counts read
        // here leave them out; the empty row queued now is added after the prefilled ones.
        updatePhoneRows(container);
        updateMailRows(container);
    }

    private void addRowWatcher(final ViewGroup container, LinearLayout layout, boolean mail) {
        ((EditText)layout.getChildAt(0)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                /* Nothing needed*/
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mail) {
                    updateMailRows(container);
                } else {
                    updatePhoneRows(container);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mail) {
                    updateSaveMenuItem();
                }
            }
        });
    }

    private int getPhoneRowCount() {
        // Returns zero while the layout is not yet bound, so the loops that use it do nothing
        // then.
        return (phonesLayout != null) ? phonesLayout.getChildCount() : 0;
    }

    private int getMailRowCount() {
        return (mailsLayout != null) ? mailsLayout.getChildCount() : 0;
    }

    private void setTextIfNotEmpty(EditText input, String value) {
        if (!TextUtils.isEmpty(value)) {
            input.setText(value);
        }
    }

    private boolean isLastRowEmpty(LinearLayout layout) {
        int count = layout.getChildCount();
        // An empty layout counts as not ending in an empty row, so updatePhoneRows and
        // updateMailRows add a first row to it.
        if (count == 0) {
            return false;
        }
        return TextUtils.isEmpty(((EditText)((ViewGroup)layout.getChildAt(count - 1)).getChildAt(0)).getText());
    }

    private boolean canRemoveLastRow(LinearLayout layout) {
        int count = layout.getChildCount();
        if (count == 0) {
            return false;
        } else if (count > 1) {
            ViewGroup last = (ViewGroup) layout.getChildAt(count - 1);
            ViewGroup secondLast = (ViewGroup) layout.getChildAt(count - 2);
            EditText inputLast = (EditText) last.getChildAt(0);
            EditText inputSecondLast = (EditText) secondLast.getChildAt(0);
            return TextUtils.isEmpty(inputLast.getText())
                    && TextUtils.isEmpty(inputSecondLast.getText());
        }else {
            return isLastRowEmpty(layout);
        }
    }

    private void updateSaveMenuItem() {
        // Enables menu item 0 only while hasPhoneEntry holds.
        toolbar.getMenu().getItem(0).setEnabled((hasPhoneEntry()));
    }

    private void updateMailRows(ViewGroup container) {
        // Queues a new empty mail row when fewer than two rows are counted and the last has text,
        // and queues removal of the last row when the last two are empty. Both changes are posted,
        // so the counts here leave out rows still queued. The new row's watcher is attached before
        // the row is added.
        final int MAX_MAILS = 2;
        if ((getMailRowCount() < MAX_MAILS) && !isLastRowEmpty(mailsLayout)) {
            LinearLayout mailElement = createMailRow(container);
            mailsLayout.post(() -> addMailRow(mailElement));
            addRowWatcher(container, mailElement , true);
        }
        if (getMailRowCount() > 1 && canRemoveLastRow(mailsLayout)) {
            mailsLayout.post(this::removeLastMailRow);
        }
    }

    private void updatePhoneRows(ViewGroup container) {
        // Same rule as updateMailRows with a limit of four. Typing "1" into the empty last row of
        // "123", "" queues a new empty row. Clearing that "1" again leaves "123", "", "", which
        // queues removal of the last row.
        final int MAX_NUMBERS = 4;
        if ((getPhoneRowCount() < MAX_NUMBERS) && !isLastRowEmpty(phonesLayout)) {
            LinearLayout numberElement = createPhoneRow(container);
            phonesLayout.post(() -> addPhoneRow(numberElement));
            addRowWatcher(container, numberElement ,false);
        }
        if (getPhoneRowCount() > 1 && canRemoveLastRow(phonesLayout)) {
            phonesLayout.post(this::removeLastPhoneRow);
        }
    }
    private void clearCapturedValues() {
        // Called before each capture, so slots filled by an earlier read do not count as taken
        // types.
        businessPhone = null;
        businessPhone2 = null;
        homePhone = null;
        mobilePhone = null;
        workEmail = null;
        homeEmail = null;
    }

    private boolean hasPhoneEntry() {
        // Save needs a non-empty last name and text in at least one phone row; mail rows are not
        // checked.
        if (TextUtils.isEmpty(lastNameInput.getText())) {
            return false;
        } else {
            for (int i = 0; i < getPhoneRowCount(); i++) {
                ViewGroup row = (LinearLayout) phonesLayout.getChildAt(i);
                EditText input = (EditText)row.getChildAt(0);
                if (!TextUtils.isEmpty(input.getText())) {
                    return true;
                }
            }
            return false;
        }
    }

    private void addMailRow(LinearLayout newMailRow) {
        mailsLayout.addView(newMailRow);
    }

    private void addPhoneRow(LinearLayout newPhoneRow) {
        phonesLayout.addView(newPhoneRow);
    }

    private void removeLastMailRow() {
        // Runs as a posted message, so it removes whatever row is last when it runs, not when it
        // was queued.
        mailsLayout.removeViewAt(getMailRowCount() - 1);
    }

    private void removeLastPhoneRow() {
        phonesLayout.removeViewAt(getPhoneRowCount() - 1);
    }

    private void addPrefilledMail(ViewGroup container, String mail, int type) {
        // Prefilled mail rows carry their type both as spinner selection and as tag; captureEmails
        // reads only the selection.
        if (!TextUtils.isEmpty(mail)) {
            LinearLayout newMailRow = createMailRow(container);
            ((EditText) newMailRow.getChildAt(0)).setText(mail);
            Spinner mailType = (Spinner) newMailRow.getChildAt(1);
            mailType.setTag(type);
            mailType.setSelection(type);
            mailsLayout.post(() -> addPrefilledMailRow(newMailRow));
            addRowWatcher(container, newMailRow, true);
        }
    }

    private void addPrefilledMailRow(LinearLayout newMailRow) {
        mailsLayout.addView(newMailRow);
    }

    private void addPrefilledPhone(ViewGroup container, String phone, String phoneNormalized, int type) {
        // UcContactUtil.choosePhone picks the value to show from the raw and normalized numbers;
        // an empty choice adds no row.
        phone = UcContactUtil.choosePhone(phone, phoneNormalized);
        if (!TextUtils.isEmpty(phone)) {
            LinearLayout newPhoneRow = createPhoneRow(container);
            ((EditText) newPhoneRow.getChildAt(0)).setText(phone);
            Spinner phoneType = (Spinner) newPhoneRow.getChildAt(1);
            // The tag keeps the real type, 0 to 3, while business 2 is shown as item 0;
            // capturePhones uses the tag to put such a row back into businessPhone2.
            phoneType.setTag(type);
            type = type == 3 ? 0 : type;
            phoneType.setSelection(type);
            phonesLayout.post(() -> addPrefilledPhoneRow(newPhoneRow));
            addRowWatcher(container, newPhoneRow, false);
        }
    }

    private void addPrefilledPhoneRow(LinearLayout newPhoneRow) {
        phonesLayout.addView(newPhoneRow);
    }

    private String getTextOrEmpty(EditText input) {
        // Returns "" rather than null when there is no Editable, so setters and isEmpty checks
        // always receive a string.
        return input.getText() == null ? "" : input.getText().toString();
    }

    private boolean isFormValid() {
        // Reading the form also writes it into contact, so even an invalid form leaves its values
        // in the contact.
        boolean dataComplete = readFormIntoContact();
        return !TextUtils.isEmpty(lastNameInput.getText())
                && dataComplete;
    }

    private void saveButtonPressed() {
        Log.i(LOG_TAG, "User pressed Save Button on add/edit contact");
        boolean validForm = isFormValid();
        if (validForm) { // Add or edit the contact
            observeNewContact();
            // Contacts without an id, or of type GLOBAL, are added as new; others are edited under
            // their id. The observer is registered first so the reply reaches
            // onNewContactReceived, which closes the dialog.
            if (TextUtils.isEmpty(contact.getContactId()) || "GLOBAL".equalsIgnoreCase(contact.getContactType())) {
                Contacts.getInstance().addContact(contact);
            } else {
                Contacts.getInstance().editContact(contact, contact.getContactId());
            }
        } else { // Warn user of invalid data
            // The alert leaves the dialog open, so the user can correct the form and press save
            // again.
            Log.e(LOG_TAG, "Capturing user data was invalid or unsuccessful");
            // Warn user and return to form
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.add_contact_invalid)
                    .setPositiveButton(R.string.OK, null).setCancelable(false).show();
        }

    }

}
