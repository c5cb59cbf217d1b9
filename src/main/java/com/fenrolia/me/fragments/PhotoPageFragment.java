/*
 * Shows one photo inside the gallery pager. onCreate reads the photo string from the arguments.
 * initViews runs only on the first view creation; it configures an AsyncImageView with that string
 * and starts loading it.
 */
package com.fenrolia.me.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.views.AsyncImageView;

public class PhotoPageFragment extends BaseFragment implements View.OnClickListener {

    private String _photo;
    private AsyncImageView _photoView;

    private View _fragmentView;

    public PhotoPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments _photo stays null, and that null is what initViews passes to
        // setRemoteURI.
        if (getArguments() != null)
            _photo = (String) getArguments().getSerializable("EXTRA_IMAGE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflation and image setup happen once per instance, so a recreated view reuses the image
        // view that was already loading or loaded.
        if (_fragmentView == null) {
            _fragmentView = inflater.inflate(R.layout.full_photo_layout, container, false);
            initViews(_fragmentView);
            initListeners();
        } else {
            // Do not inflate the layout again.
            // Recreate the same view.
            ViewGroup parent = (ViewGroup) _fragmentView.getParent();
            // A View can have only one parent, so it is removed from its old container before
            // being returned.
            if (parent != null) {
                parent.removeView(_fragmentView);
            }
        }
        return _fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handleContainerMargins() {
        addContainerMargins();
    }

    @Override
    public void onNetError(int errorType, Object param, int requestId) {
    }

    @Override
    public void onNetDataDone(Object result, int requestId) {
    }

    @Override
    public void initViews(View v) {
        _photoView = (AsyncImageView)v.findViewById(R.id.image);
        _photoView.setRemoteURI(_photo);
        _photoView.setRoundedCorner(false);
        _photoView.setUseOriginalSize(false);
        // The sample size is half the screen width stored by the application: on a 1080 px wide
        // screen it is 540.
        _photoView.setSampleSize(FenroliaApplication._screenWidth / 2);
        _photoView.loadImage();
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onDestroy() {

        // Removes any callbacks and messages posted to the inherited handler with this fragment as
        // the token.
        _handler.removeCallbacksAndMessages(this);

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes all menu items, so the page adds no options menu entries.
        menu.clear();
    }

    @Override
    public void onClick(View v) {
    }
}
