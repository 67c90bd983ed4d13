/*
 * Shows the signed-in user's phone and username, taken from the profile stored in App, and offers
 * two actions: open the password change screen or go back to login. On phones it adds an
 * action-bar view with a title and a button that toggles the main activity's menu; on tablets it
 * adds no options menu. When the fragment is nested in a parent fragment, that parent is treated
 * as a dialog and the dialog's title is set instead.
 */
package ru.rt.audioconference.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.rt.audioconference.App;
import ru.rt.audioconference.R;
import ru.rt.audioconference.model.UserProfile;
import ru.rt.audioconference.util.LogUtils;

public class AccountFragment extends Fragment {

  public static final String TAG = LogUtils.makeLogTag(AccountFragment.class);
  private boolean isTablet;

  public static AccountFragment newInstance() {
    AccountFragment f = new AccountFragment();

    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Read once here; it decides both whether the options menu exists and which container the
    // password screen replaces.
    isTablet = App.getInstance().isTablet();
    if (!isTablet) {
      setHasOptionsMenu(true);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    menuInflater.inflate(R.menu.ab_menu_only, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // The menu item's action view must contain action_menu and title views, and the host activity
    // must be a MainActivity for the toggle to work.
    MenuItem menuItem = menu.findItem(R.id.item);
    View actionView = MenuItemCompat.getActionView(menuItem);
    View actionMenu = actionView.findViewById(R.id.action_menu);
    actionMenu.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((MainActivity) getActivity()).toggleMenu();
      }
    });
    TextView title = (TextView) actionView.findViewById(R.id.title);
    title.setText(getString(R.string.account_settings_dialog_title));
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (getParentFragment() != null) {
      ((DialogFragment) getParentFragment()).getDialog().setTitle(R.string.account_settings_dialog_title);
    }
    View rootView = inflater.inflate(R.layout.fragment_account_settings, container, false);

    // The profile is read each time the view is created, so the labels show whatever App holds at
    // that moment.
    UserProfile userProfile = App.getInstance().getUserProfile();
    TextView number = (TextView) rootView.findViewById(R.id.account_settings_service_number_val);
    number.setText(userProfile.getPhone());
    TextView login = (TextView) rootView.findViewById(R.id.account_settings_login_val);
    login.setText(userProfile.getUsername());

    rootView.findViewById(R.id.block_change_password).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tablets replace fragment_container and phones replace fragment_main. Adding the
        // transaction to the back stack lets Back return to this screen.
        int containerId = isTablet ? R.id.fragment_container : R.id.fragment_main;
        getFragmentManager().beginTransaction()
            .replace(containerId, ChangePasswordFragment.newInstance())
            .addToBackStack(null)
            .commit();
      }
    });
    rootView.findViewById(R.id.account_settings_cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Finishing the current activity after starting the login screen keeps Back from returning
        // here.
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
      }
    });
    return rootView;
  }
}
