/*
 * Lets the user change their password. isInputValid checks the three fields, then a
 * ChangePasswordRequest runs on the spice manager and ChangePasswordRequestListener handles the
 * reply. isInputValid also fills the passwordOld and passwordNew fields that the click handler
 * reads next, so it must run before the request is built. When the result is 1, the new password
 * is stored in App and the screen closes, either by dismissing the parent dialog or by clearing
 * the back stack. On phones the fragment gets the same action-bar title and menu toggle as the
 * account screen.
 */
package ru.rt.audioconference.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.keyboardsurfer.android.widget.crouton.Style;

import ru.rt.audioconference.App;
import ru.rt.audioconference.R;
import ru.rt.audioconference.network.request.ChangePasswordRequest;
import ru.rt.audioconference.network.response.ResultResponse;
import ru.rt.audioconference.util.LogUtils;

public class ChangePasswordFragment extends BaseFragment {

  private static final String TAG = LogUtils.makeLogTag(ChangePasswordFragment.class);
  private TextView passwordOldView;
  private TextView passwordNewView;
  private TextView passwordNew2View;
  private String passwordOld;
  private String passwordNew;

  static ChangePasswordFragment newInstance() {
    ChangePasswordFragment f = new ChangePasswordFragment();

    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Tablets get no options menu, so the action-bar header below is built only on phones.
    if (!App.getInstance().isTablet()) {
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
    title.setText(getString(R.string.change_password_dialog_title));
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  /**
   * Checks stop at the first failure, which receives the error text and the focus. The order is:
   * empty old password, old password different from the one in App, empty new password, repeat not
   * matching. For example, a correct old password with new "a" and repeat "b" sets an error only
   * on the repeat field.
   */
  private boolean isInputValid() {
    boolean isValid = true;

    // Reset errors.
    passwordOldView.setError(null);
    passwordNewView.setError(null);
    passwordNew2View.setError(null);

    // Store the entered values.
    passwordOld = passwordOldView.getText().toString();
    // Kept in fields because the click handler passes them to the request once this returns true.
    passwordNew = passwordNewView.getText().toString();
    String passwordNew2 = passwordNew2View.getText().toString();

    if (TextUtils.isEmpty(passwordOld)) {
      passwordOldView.setError(getString(R.string.error_field_required));
      passwordOldView.requestFocus();
      return false;
    }

    // check old password
    if (!App.getInstance().getPassword().equals(passwordOld)) {
      passwordOldView.setError(getString(R.string.error_old_password_incorrect));
      passwordOldView.requestFocus();
      return false;
    }

    if (TextUtils.isEmpty(passwordNew)) {
      passwordNewView.setError(getString(R.string.error_field_required));
      passwordNewView.requestFocus();
      return false;
    }

    if (!passwordNew.equals(passwordNew2)) {
      passwordNew2View.setError(getString(R.string.error_passwords_do_not_match));
      passwordNew2View.requestFocus();
      return false;
    }

    return isValid;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (getParentFragment() != null) {
      ((DialogFragment) getParentFragment()).getDialog().setTitle(R.string.change_password_dialog_title);
    }
    View rootView = inflater.inflate(R.layout.fragment_account_settings_password, container, false);

    passwordOldView = (TextView) rootView.findViewById(R.id.account_settings_password_old);
    passwordNewView = (TextView) rootView.findViewById(R.id.account_settings_password_new);
    passwordNew2View = (TextView) rootView.findViewById(R.id.account_settings_password_new_2);

    rootView.findViewById(R.id.account_settings_change_password).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Nothing is sent while any check fails. The listener keeps the new password as it was at
        // click time, so later edits to the field do not change what gets stored.
        if (isInputValid()) {
          spiceManager.execute(new ChangePasswordRequest(passwordOld, passwordNew),
              new ChangePasswordRequestListener(passwordNew));
        }
      }
    });

    // Cancel hides the keyboard for the focused view and then pops only this entry off the back
    // stack.
    rootView.findViewById(R.id.account_settings_cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((BaseActivity) getActivity()).hideSoftKeyboard(getView().findFocus());
        getFragmentManager().popBackStack();
      }
    });

    return rootView;
  }

  /**
   * Handles the reply to one change request and holds the password to store if the server accepts
   * it.
   */
  public class ChangePasswordRequestListener implements RequestListener<ResultResponse> {
    private String password;

    public ChangePasswordRequestListener(String password) {
      this.password = password;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
      // Any request failure shows an alert crouton and leaves the stored password and the screen
      // unchanged.
      makeCrouton("Ошибка сети", Style.ALERT);
    }

    @Override
    public void onRequestSuccess(ResultResponse resultResponse) {
      // Only a result code of 1 counts as success; any other value leaves the screen open and
      // shows no message.
      int res = resultResponse.getData().result.res;
      if (res == 1) {
        App.getInstance().setPassword(password);
        // Inside a dialog, the main activity's position is reset and the dialog is dismissed.
        // Otherwise popBackStack with null and POP_BACK_STACK_INCLUSIVE removes every back-stack
        // entry.
        if (getParentFragment() != null) {
          ((MainActivity) getActivity()).resetCurrentPosition();
          ((DialogFragment) getParentFragment()).dismiss();
        } else {
          getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
      }
    }
  }
}
