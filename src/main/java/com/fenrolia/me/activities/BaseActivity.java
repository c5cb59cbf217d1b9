package com.fenrolia.me.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.fragments.BaseFragment;
import com.fenrolia.me.ui.CustomProgressDialog;

import java.util.ArrayList;

/**
 * Base for the app's activities. Fragments are placed in R.id.frame1, and each back stack entry is
 * named with the fragment's simple class name, which is also its tag, so the top entry can be
 * resolved back to its fragment. Subclasses must implement initViews and initListeners.
 */
public abstract class BaseActivity extends AppCompatActivity {

  private CustomProgressDialog _progressDialog;
  private BaseFragment _currentFragment;

  // base activity functionality
  @Override
  protected void onCreate(Bundle savedstate) {
    super.onCreate(savedstate);
  }

  /**
   * A common method for replacing a fragment in the main activity
   *
   * @param fragment            The fragment to be set
   * @param fragmentTransitions The bundle that needs to be passed the fragment
   */
  public void replaceFragmentContent(BaseFragment fragment, Bundle fragmentTransitions) {
    // Uses the default slide animations, with no shared elements.
    replaceFragmentContent(fragment, true, R.anim.slide_in_right, R.anim.slide_out_right,
                           R.anim.slide_in_right_exit, R.anim.slide_out_right_exit, fragmentTransitions, null, null);
  }

  /**
   * A common method for replacing a fragment in the main activity
   *
   * @param fragment            The fragment to be set
   * @param Transition          Unused
   * @param enterAnimation      The enter animation, or -1 for no custom animations.
   * @param exitAnimation       The exit animation.
   * @param popEnterAnimation   The pop enter animation, or -1 for no custom animations.
   * @param popExitAnimation    The pop exit animation.
   * @param fragmentTransitions The bundle that needs to be passed the fragment
   * @param sharedElements      Shared elements to transition
   * @param sharedElementNames  Transition names of the shared elements
   */
  public void replaceFragmentContent(BaseFragment fragment, boolean Transition,
                                     int enterAnimation, int exitAnimation, int popEnterAnimation, int popExitAnimation,
                                     Bundle fragmentTransitions, ArrayList<View> sharedElements, ArrayList<String> sharedElementNames) {
    FragmentManager fragmentManager = getFragmentManager();

    fragment.setArguments(fragmentTransitions);
    boolean changeMenu = false;
    // The menu_item_select flag only has an effect when a fragment is already current. In that
    // case the previous entry is popped, so menu navigation replaces the top entry instead of
    // stacking on it.
    if (_currentFragment != null) {
      if (fragmentTransitions != null && fragmentTransitions.getBoolean(
              "menu_item_select", false)) {
        changeMenu = true;
      }
    }

    if (changeMenu) {
      // Pop the previous back stack entry when opened from the menu.
      getFragmentManager().popBackStack();
    }
    _currentFragment = fragment;

    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

    // Custom animations are applied only when both enterAnimation and popEnterAnimation differ
    // from -1. The exit values are otherwise ignored.
    if (enterAnimation != -1 && popEnterAnimation != -1) {
      fragmentTransaction
              .setCustomAnimations(enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation);
    }

    // The tag equals the back stack name added below. Two instances of the same class share one
    // tag, so a tag lookup cannot tell them apart.
    fragmentTransaction.replace(R.id.frame1, fragment, fragment.getClass().getSimpleName());
    // Shared elements are paired by index. They are added only when both lists are non-null and
    // the same size, and only on API 21 or later. Otherwise they are dropped without error.
    if (sharedElements != null && sharedElementNames != null &&
            sharedElementNames.size() == sharedElements.size()) {
      if (Build.VERSION.SDK_INT >= 21) {
        for (int i = 0; i < sharedElements.size(); i++) {
          fragmentTransaction.addSharedElement(sharedElements.get(i), sharedElementNames.get(i));
        }
      }
    }

    // commitAllowingStateLoss avoids the exception when committing after state is saved, but the
    // change may be lost if the activity is later restored.
    fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();

  }

  public void replaceFragmentContent(Class<? extends BaseFragment> fragment, Bundle fragmentTransitions) {
    replaceFragmentContent(fragment, true, R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right_exit,
                           R.anim.slide_out_right_exit, fragmentTransitions);
  }

  /**
   * A common method for replacing a fragment in the main activity.
   *
   * @param fragment            The fragment class to be instantiated and set
   * @param Transition          Unused
   * @param enterAnimation      The enter animation, or -1 for no custom animations.
   * @param exitAnimation       The exit animation.
   * @param popEnterAnimation   The pop enter animation, or -1 for no custom animations.
   * @param popExitAnimation    The pop exit animation.
   * @param fragmentTransitions The bundle that needs to be passed the fragment
   */
  public void replaceFragmentContent(Class<? extends BaseFragment> fragment, boolean Transition,
                                     int enterAnimation, int exitAnimation, int popEnterAnimation, int popExitAnimation,
                                     Bundle fragmentTransitions) {
    FragmentManager fragmentManager = getFragmentManager();
    BaseFragment fragmentToShow = null;
    try {
      // newInstance needs a public no-argument constructor. On any failure the stack trace is
      // printed and the method returns with the screen and _currentFragment unchanged.
      fragmentToShow = fragment.newInstance();
      fragmentToShow.setArguments(fragmentTransitions);
      boolean changeMenu = false;
      if (_currentFragment != null) {
        if (fragmentTransitions != null && fragmentTransitions.getBoolean(
                "menu_item_select", false)) {
          changeMenu = true;
        }
      }

      if (changeMenu) {
        // Only pop the previous back stack entry when opened from the menu.
        // Otherwise simply replace the content with another fragment and add to the back stack.
        getFragmentManager().popBackStack();
      }
      _currentFragment = fragmentToShow;
    } catch (Exception ex) {
      ex.printStackTrace();
      return;
    }

    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

    if (enterAnimation != -1 && popEnterAnimation != -1) {
      fragmentTransaction
              .setCustomAnimations(enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation);
    }

    // The tag and back stack name come from the class argument, keeping them consistent with
    // getTopBackstackFragment's lookup.
    fragmentTransaction.replace(R.id.frame1, fragmentToShow, fragment.getSimpleName());
    fragmentTransaction.addToBackStack(fragment.getSimpleName());
    fragmentTransaction.commitAllowingStateLoss();
  }

  /**
   * Show a fragment as a dialog fragment.
   */
  public void showDialogFragmentContent(Class<? extends BaseFragment> fragment, boolean Transition,
                                        int enterAnimation, int exitAnimation, int popEnterAnimation, int popExitAnimation,
                                        Bundle fragmentTransitions) {
    FragmentManager fragmentManager = getFragmentManager();
    BaseFragment fragmentToShow;
    try {
      fragmentToShow = fragment.newInstance();
      fragmentToShow.setArguments(fragmentTransitions);
      boolean changeMenu = false;
      if (_currentFragment != null) {
        if (fragmentTransitions != null && fragmentTransitions.getBoolean(
                "menu_item_select", false)) {
          changeMenu = true;
        }
      }

      if (changeMenu) {
        // Only pop the previous back stack entry when opened from the menu.
        // Otherwise simply show the fragment and add it to the back stack.
        getFragmentManager().popBackStack();
      }
      _currentFragment = fragmentToShow;
    } catch (Exception ex) {
      ex.printStackTrace();
      return;
    }

    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

    if (enterAnimation != -1 && popEnterAnimation != -1) {
      fragmentTransaction
              .setCustomAnimations(enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation);
    }

    // The back stack entry is added to the transaction before it is handed to show.
    fragmentTransaction.addToBackStack(fragment.getSimpleName());
    fragmentToShow.show(fragmentTransaction, fragment.getSimpleName());
  }


  /**
   * Retrieves the top fragment from back stack, null if there are none.
   *
   * @return BaseFragment
   */
  public BaseFragment getTopBackstackFragment() {
    // Relies on entry names being the simple class name, which was also used as the fragment tag.
    if (getFragmentManager().getBackStackEntryCount() > 0) {
      String tag = getFragmentManager().getBackStackEntryAt(
              getFragmentManager().getBackStackEntryCount() - 1).getName();
      return (BaseFragment) getFragmentManager().findFragmentByTag(tag);
    }
    return null;
  }

  /**
   * Pops one entry at a time, synchronously, and removes its fragment. The loop stops when the
   * stack is empty, the top entry's name no longer resolves to a fragment, or a pop fails (as it
   * does once the state is saved).
   */
  public void clearBackStackAndAttachedFragments() {
    BaseFragment topBackstackFragment = getTopBackstackFragment();
    while (topBackstackFragment != null) {
      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      Fragment topFragment = getFragmentManager().findFragmentByTag(
              getTopBackstackFragment().getClass().getSimpleName());
      try {
        getFragmentManager().popBackStackImmediate();
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }
      if (topFragment != null) {
        transaction.remove(topFragment);
      }
      transaction.commitAllowingStateLoss();
      topBackstackFragment = getTopBackstackFragment();
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
  }

  /**
   * The NewApi lint warning is suppressed because the call is guarded by the runtime version check
   * below.
   */
  @SuppressLint("NewApi")
  /**
   * @param color The color to set the status bar background
   */
  public void setNotificationBarColor(int color) {
    // Below API 21 this does nothing. setStatusBarColor only takes effect when the window draws
    // system bar backgrounds and the status bar is not translucent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();

      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

      // clear FLAG_TRANSLUCENT_STATUS flag:
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

      // finally change the color
      window.setStatusBarColor(color);
    }
  }

  // progress dialog
  public synchronized void showProgressDialog() {
    // Reuses the existing dialog, dismissing it before showing it again.
    if (_progressDialog != null) {
      _progressDialog.dismiss();
    }
    if (_progressDialog == null) {
      _progressDialog = new CustomProgressDialog(this);
    }
    _progressDialog.show();
  }

  /**
   * Always drops any existing dialog and shows a new instance.
   */
  public synchronized void showProgressDialog(String title, String message) {
    if (_progressDialog != null) {
      dismissProgressDialog();
    }
    _progressDialog = new CustomProgressDialog(this);
    _progressDialog.show();
  }

  public synchronized void dismissProgressDialog() {
    if (_progressDialog != null) {
      _progressDialog.dismiss();
    }
    // The reference is cleared, so repeated calls are harmless.
    _progressDialog = null;
  }

  public abstract void initViews();

  public abstract void initListeners();

  public BaseFragment getCurrentFragment() {
    return _currentFragment;
  }

  public void setCurrentFragment(BaseFragment _currentFragment) {
    this._currentFragment = _currentFragment;
  }

  public void showKeyboard() {
    View view = getCurrentFocus();
    if (view == null) {
      return;
    }
    // Uses the application context held by FenroliaApplication. Without a focused view there is no
    // window token, so the method returns early.
    InputMethodManager imm = (InputMethodManager) FenroliaApplication._context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // This toggles the keyboard, so it hides it if it is already shown.
    imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
  }

  public void dismissKeyboard() {
    View view = getCurrentFocus();
    if (view == null) {
      return;
    }
    InputMethodManager imm = (InputMethodManager) FenroliaApplication._context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Hides the keyboard whenever the activity leaves the foreground.
    dismissKeyboard();
  }

  @Override
  public void onBackPressed() {
    dismissKeyboard();
    if (getFragmentManager().getBackStackEntryCount() == 0) {
      super.onBackPressed();
    } else if (getCurrentFragment() == null || !getCurrentFragment().onBackPressed()) {
      if (getFragmentManager().getBackStackEntryCount() == 1) {
        // With one entry left, back leaves the activity instead of showing an empty frame.
        super.onBackPressed();
        finish();
      } else {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment topFragment = getFragmentManager().findFragmentByTag(
                getTopBackstackFragment().getClass().getSimpleName());
        try {
          // Pops synchronously, then removes the fragment that was on top, found by its class-name
          // tag.
          getFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (topFragment != null) {
          transaction.remove(topFragment);
        }
        transaction.commitAllowingStateLoss();
      }
    }
  }

}
