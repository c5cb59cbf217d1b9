/*
 * An activity screen that shows the app version and, only when CommunicationManager.DEBUG is true,
 * lets a new server host be typed in and applied. The host field is filled from a saved
 * preference, and applying a host saves it under the same key and rewrites the base URL and the
 * picture URL templates in Consts.
 */
package com.fenrolia.me.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.communication.CommunicationManager;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;

public class SecretSettingsFragment extends BaseActivity implements View.OnClickListener {


    private TextView _versionText;
    private Button _doIt;
    private EditText _hostEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret_settings_fragment_layout);
        initViews();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initViews() {

        _versionText = (TextView) findViewById(R.id.version);
        _doIt = (Button) findViewById(R.id.do_it_button);
        _hostEditText = (EditText) findViewById(R.id.host_edit);

        _versionText.setTypeface(AppManager.getInstance().getTypeFaceLight());
        _versionText.setText(getString(R.string.version) + " " + FenroliaApplication.getVersionNumber());
        // The preference key is the decimal hash code of a fixed string, the same key changeHost
        // writes to.
        _hostEditText.setText(AppManager.getInstance().getPrefrences("" + "https://fenrolia.me".hashCode()));
    }

    @Override
    public void initListeners() {
        _doIt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(_doIt)) {
            changeHost();
        }
    }

    /**
     * Rejected with a toast when CommunicationManager.DEBUG is false or the field is empty.
     */
    private void changeHost() {
        if (!CommunicationManager.DEBUG || _hostEditText == null || _hostEditText.getText().toString() == null
                || _hostEditText.getText().toString().isEmpty()) {
            Toast.makeText(this, "Something's not right!", Toast.LENGTH_LONG).show();
            return;
        }
        // Input is lowercased and always gets a trailing slash, so a value already ending in "/"
        // ends with two.
        String host = _hostEditText.getText().toString().toLowerCase() + "/";
        // Only a value beginning with "http" is applied. The three picture templates are plain
        // strings built from BASE_URL, so they are rebuilt here to use the new host; their %s
        // slots are still filled later with an id and a photo type.
        if (host.startsWith("http")) {
            AppManager.getInstance().savePrefrences("" + "https://fenrolia.me".hashCode(), host);
            Consts.BASE_URL = host;
            Consts.PROFILE_PICTURE_PREFIX = Consts.BASE_URL + "userPhotos/redirectToUserPhoto?userId=%s&photoType=%s";
            Consts.BUSINESS_PICTURE_PREFIX = Consts.BASE_URL + "serviceProviderPhotos/redirectToServiceProviderPhoto?serviceProviderId=%s&photoType=%s";
            Consts.BUSINESS_EXTERNAL_PICTURE_PREFIX = Consts.BASE_URL + "photo/redirectToPhoto?photoId=%s&photoType=%s";

            Toast.makeText(this, "Done!!", Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(this, "Something's not right!", Toast.LENGTH_LONG).show();
        }

    }
}
