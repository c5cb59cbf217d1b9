/*
 * Builds the settings screen, where text rows and a button open web pages, a contact email, an
 * in-app rules page and an image picker for the profile picture. The layout is inflated once and
 * kept in _fragmentView. initViews looks up the views and sets their typefaces, and initListeners
 * routes every click to onClick. A picked image comes back through onActivityResult, which stores
 * it, marks the user as having an image and starts an upload. In debug builds a tap on the version
 * row starts a statistics request, and onNetDataDone turns a map reply with request id 1093 into
 * CSV text saved to a file.
 */
package com.fenrolia.me.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.communication.CommunicationManager;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.UiUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private View _fragmentView;
    private TextView _aboutText;
    private TextView _privacyText;
    private TextView _termsText;
    private TextView _contactText;
    private TextView _versionText;
    /**
     * Request code for the picture chooser; onActivityResult compares against it to recognise the
     * result of the image pick.
     */
    private static final int SELECT_PHOTO = 112233;
    private Button _changeProfilePictureButton;
    private TextView _rulesText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated only on the first call and reused afterwards, so initViews and
        // initListeners run once. Later calls first detach the kept view from its old parent,
        // since Android refuses to add a view that already has one.
        if (_fragmentView == null) {
            _fragmentView = inflater.inflate(R.layout.settings_fragment_layout, container, false);

            initViews(_fragmentView);
            initListeners();
        } else {
            if (_fragmentView.getParent() != null) {
                ((ViewGroup) _fragmentView.getParent()).removeView(_fragmentView);
            }
        }
        return _fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume so it is restored whenever this fragment returns to the
        // front.
        setActionBar(this.getString(R.string.settings), 1, Color.BLACK);
    }

    @Override
    public void onDestroy() {
        // Drops pending callbacks and messages on _handler whose token is this fragment before it
        // is destroyed.
        _handler.removeCallbacksAndMessages(this);
        super.onDestroy();
    }

    @Override
    public void initViews(View view) {
        _versionText = (TextView) view.findViewById(R.id.version);
        _aboutText = (TextView) view.findViewById(R.id.about);
        _privacyText = (TextView) view.findViewById(R.id.privacy);
        _termsText = (TextView) view.findViewById(R.id.terms);
        _contactText = (TextView) view.findViewById(R.id.contact);
        _rulesText = (TextView) view.findViewById(R.id.rules);

        _changeProfilePictureButton = (Button) view.findViewById(R.id.picture_button);

        // Every row and the button share the light typeface held by AppManager.
        _rulesText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _changeProfilePictureButton.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _versionText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _aboutText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _privacyText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _termsText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _contactText.setTypeface(AppManager.getInstance().getTypeFaceLight());

        // Shows the localized version label, one space, then the application's version number.
        _versionText.setText(this.getString(R.string.version) + " " + FenroliaApplication.getVersionNumber());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu keeps options items from other screens out of the action bar here.
        menu.clear();
    }

    @Override
    public void initListeners() {
        // All seven views share this fragment as their listener; onClick tells them apart by the
        // clicked view.
        _aboutText.setOnClickListener(this);
        _privacyText.setOnClickListener(this);
        _termsText.setOnClickListener(this);
        _contactText.setOnClickListener(this);
        _changeProfilePictureButton.setOnClickListener(this);
        _rulesText.setOnClickListener(this);
        _versionText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view1) {
        // For views, equals is identity, so each branch matches exactly one of the fields set in
        // initViews.
        if (view1.equals(_aboutText)) {
            openURL("https://fenrolia.me");
        } else if (view1.equals(_privacyText)) {
            openURL(Consts.PRIVACY_URL);
        } else if (view1.equals(_termsText)) {
            openURL(Consts.TERMS_AND_CONDITIONS_URL);
        } else if (view1.equals(_contactText)) {
            AppManager.getInstance().sendGeneralEmail(getActivity());
        } else if (view1.equals(_changeProfilePictureButton)) {
            openGalleryActivity();
        } else if (view1.equals(_rulesText)) {
            // The rules page opens inside the app: the URL and a localized title travel as extras
            // to ExternalUrlWebViewFragment, which the base activity swaps into the content area.
            Bundle extras = new Bundle();
            extras.putString("EXTRA_URL", "https://fenrolia.me/atlisrules.html");
            extras.putString("EXTRA_URL_TITLE", getString(R.string.rulez_title));
            getBaseActivity().replaceFragmentContent(ExternalUrlWebViewFragment.class, extras);

        } else if (view1.equals(_versionText) && CommunicationManager.DEBUG) {
            // Debug builds only: tapping the version dumps SRS statistics
            calcSrs();
        }
    }

    private void calcSrs() {
        // Starts the statistics computation in the live logic and passes _handler, as every
        // request on these screens does.
        AppManager.getInstance().getLiveLogic().calcSrs(_handler);
    }

    private void openGalleryActivity() {
        // ACTION_GET_CONTENT with an image MIME type lets any app that supplies images answer. The
        // chooser lists them under a title, and the result returns tagged with SELECT_PHOTO.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PHOTO);

    }

    private void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // startActivity throws when no installed app can show the URL. The exception is caught so
        // a short toast appears instead of the fragment crashing.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "No browser found", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onNetDataDone(Object data, int requestId) {
        // Only request id 1093 is handled, and its data is a map from a key to a count. Each entry
        // becomes one line of the text before the first "__" in the key (the whole key if it has
        // none), a comma and the count. Example: "home__12" with 5 gives "home,5". Lines follow
        // the HashMap's iteration order.
        if (requestId == 1093) {
            if (data != null) {
                @SuppressWarnings("unchecked")
                HashMap<String, Integer> map = (HashMap<String, Integer>) data;
                @SuppressWarnings("rawtypes")
                Set set = map.entrySet();
                @SuppressWarnings("rawtypes")
                Iterator iterator = set.iterator();
                StringBuilder temp = new StringBuilder("");

                @SuppressWarnings("unchecked")
                Map.Entry<String, Integer> me = null;
                while (iterator.hasNext()) {
                    me = (Map.Entry<String, Integer>) iterator.next();

                    String[] item = me.getKey().split("__");
                    String value = item[0];
                    int r = me.getValue();
                    temp.append(value).append(",").append(r + "\n");
                }

                // The CSV text goes to the files manager, to be stored at a fixed path on external
                // storage.
                AppManager.getInstance().getFilesManager().saveTextFile(temp.toString(), "/sdcard/stats.csv");

            }
        }

    }

    /**
     * Errors are ignored on this screen.
     */
    @Override
    public void onNetError(int errorCode, Object data, int requestId) {

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // resultCode is not checked. A null data intent, as a cancelled picker usually returns,
        // skips everything below.
        if (reqCode == SELECT_PHOTO) {
            if (data != null) {
                Uri selectedImageUri = data.getData();
                // Hands the picked image's content URI and AppManager's user image path to
                // UiUtils.decodeUri, which returns the resulting image path.
                String imagePath = UiUtils.decodeUri(selectedImageUri, AppManager.getInstance().getUserImagePath(), 1280, 1280, false);
                // A null path means the picked image was not decoded. The avatar, the flag and
                // the upload are then all left untouched.
                if (imagePath != null) {
                    // The avatar is reset, the user is flagged as having an image, the upload
                    // starts and a snackbar on this fragment's view confirms the change.
                    UiUtils.resetAvatar();
                    AppManager.getInstance().setHasUserImage(true);
                    AppManager.getInstance().setHasUserImage(true);
                    AppManager.getInstance().getRegistrationLogic().uploadImage();
                    UiUtils.showStyledSnackBar("Profile picture has been updated", _fragmentView);
                }

            }
        }
    }

    @Override
    public void handleContainerMargins() {
        addContainerMargins();

    }

}
