/*
 * Signs the user in and preloads account data before opening MainActivity. attemptLogin checks the
 * fields and connectivity, then sends AuthRequest. A 302 reply whose headers HeaderHelper.isAuth
 * accepts reaches AuthRequestListener.onRequestFailure, and that is where a login is recognised:
 * the session id is stored and a chain of requests starts. Each listener's success fires the next
 * request in turn: redirect, profile, conferences, countries, time zones, time zone id and
 * favourites, with each result stored in App. Any failure in the chain hides the progress and
 * shows a server error, and the last step opens MainActivity and finishes this activity.
 */
package ru.rt.audioconference.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.keyboardsurfer.android.widget.crouton.Style;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.rt.audioconference.App;
import ru.rt.audioconference.R;
import ru.rt.audioconference.network.HeaderHelper;
import ru.rt.audioconference.network.RestService;
import ru.rt.audioconference.network.request.AuthRedirectRequest;
import ru.rt.audioconference.network.request.AuthRequest;
import ru.rt.audioconference.network.request.ConferencesRequest;
import ru.rt.audioconference.network.request.CountriesRequest;
import ru.rt.audioconference.network.request.FavouritesRequest;
import ru.rt.audioconference.network.request.TimeZoneIdRequest;
import ru.rt.audioconference.network.request.TimeZonesRequest;
import ru.rt.audioconference.network.request.UserProfileRequest;
import ru.rt.audioconference.network.response.ConferencesResponse;
import ru.rt.audioconference.network.response.CountriesResponse;
import ru.rt.audioconference.network.response.RowValueResponse;
import ru.rt.audioconference.network.response.TimeZonesResponse;
import ru.rt.audioconference.network.response.UserProfileResponse;
import ru.rt.audioconference.ui.tool.ResetErrorTextWatcher;
import ru.rt.audioconference.util.LogUtils;
import ru.rt.audioconference.util.TimeUtils;

import static ru.rt.audioconference.util.LogUtils.LOGV;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtils.makeLogTag(LoginActivity.class);

    private EditText usernameView;
    private EditText passwordView;
    private ImageView passwordVisibilityView;
    private Button signInView;
    private View progressBarView;

    // Values for username and password at the time of the login attempt.
    private String username;
    /**
     * Captured in attemptLogin and copied into App once the redirect is accepted, so the listeners
     * see the values from the moment of the attempt.
     */
    private String password;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Read from the old views before setContentView replaces them, because the new views start
        // empty and enabled.
        String username = usernameView.getText().toString();
        String password = passwordView.getText().toString();
        int progressVisibility = progressBarView.getVisibility();
        boolean progressEnabled = signInView.isEnabled();

        // Reloading the layout applies resources for the new configuration. Every view field and
        // listener must then be bound again, since the old references point at detached views.
        setContentView(R.layout.activity_login);

        usernameView = (EditText)findViewById(R.id.login);
        passwordView = (EditText)findViewById(R.id.password);


        usernameView.addTextChangedListener(new ResetErrorTextWatcher(usernameView));
        passwordView.addTextChangedListener(new ResetErrorTextWatcher(passwordView));

        usernameView.setText(username);
        passwordView.setText(password);

        progressBarView = findViewById(R.id.progressBar);
        // Restoring visibility and the enabled state keeps the form locked while a request chain
        // is still running.
        progressBarView.setVisibility(progressVisibility);
        signInView = (Button)findViewById(R.id.sign_in_button);
        // Must follow the passwordView rebind, because the toggle's click handler reads that
        // field.
        bindPasswordVisibility();
        signInView.setOnClickListener(this);
        signInView.setEnabled(progressEnabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait, so only tablets rotate here.
        if (!App.getInstance().isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_login);

        usernameView = (EditText)findViewById(R.id.login);
        passwordView = (EditText)findViewById(R.id.password);

        usernameView.addTextChangedListener(new ResetErrorTextWatcher(usernameView));
        passwordView.addTextChangedListener(new ResetErrorTextWatcher(passwordView));

        // Prefilled from the user name saved after a previous successful login, and from the
        // password kept in memory for this run.
        usernameView.setText(App.getInstance().getUsername());
        passwordView.setText(App.getInstance().getPassword());

        bindPasswordVisibility();

        progressBarView = findViewById(R.id.progressBar);
        signInView = (Button)findViewById(R.id.sign_in_button);
        signInView.setOnClickListener(this);
    }

    /**
     * Toggles the field between hidden and visible password and swaps the eye icon to match.
     */
    private void bindPasswordVisibility() {
        passwordVisibilityView = (ImageView)findViewById(R.id.password_visibility);
        passwordVisibilityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole input type is compared exactly. Any type other than the
                // hidden-password pair falls into the else branch and becomes hidden.
                if (passwordView.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    passwordVisibilityView.setImageDrawable(getResources().getDrawable(R.drawable.ic_opened_eye));
                    passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the text.
                    passwordView.setSelection(passwordView.getText().length());
                } else {
                    passwordVisibilityView.setImageDrawable(getResources().getDrawable(R.drawable.ic_closed_eye));
                    passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordView.setSelection(passwordView.getText().length());
                }
            };
        });
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (missing fields), the errors are presented
     * and no actual login attempt is made.
     */
    private void attemptLogin() {

        // Reset errors.
        usernameView.clearFocus();
        passwordView.clearFocus();

        usernameView.setError(null);
        passwordView.setError(null);

        // Store values at the time of the login attempt.
        username = usernameView.getText().toString();
        password = passwordView.getText().toString();

        // Only the first empty field is flagged. With both fields empty, the username gets the
        // error and focus, and the password is not marked.
        boolean cancel = false;

        // Check if the user entered a username and a password.
        if (TextUtils.isEmpty(username)) {
            usernameView.requestFocus();
            usernameView.setError("Введите имя пользователя");

            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            passwordView.requestFocus();
            passwordView.setError("Введите пароль");

            cancel = true;
        }

        if (!cancel) {
            // This checks for an active connected network only; server and transport errors are
            // reported later by AuthRequestListener.
            if (isNetworkAvailable()) {
                showProgress(true);

                // showProgress disables the button, so a second tap cannot start another chain
                // while this one runs.
                spiceManager.execute(new AuthRequest(username, password), new AuthRequestListener());
            } else {
                makeCrouton("Сеть недоступна", Style.ALERT);
            }

        }
    }

    /**
     * Returns false when there is no active network, in which case getActiveNetworkInfo gives
     * null, or when that network is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows or hides the progress UI and toggles the sign-in button.
     */
    private void showProgress(final boolean show) {
        // The button stays disabled exactly while the progress bar is visible.
        signInView.setEnabled(!show);


        progressBarView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        attemptLogin();
    }

    /**
     * Handles every step after the first request: it unlocks the form and shows one generic server
     * error, whatever the cause.
     */
    private void processRequestFailure(SpiceException spiceException) {
        showProgress(false);
        makeCrouton("Ошибка сервера", Style.ALERT);
    }

    public class AuthRequestListener implements RequestListener<Response> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            LOGV(TAG, "failure:"+spiceException.getMessage());
            // call fails when redirect from 302

            Throwable cause = spiceException.getCause();
            // Outcomes: a non-network RetrofitError with status 302 and auth headers continues the
            // chain. A 302 without them means a wrong login or password. Any other status, or no
            // response at all, is a server error. A network error, or a failure from a
            // non-Retrofit cause, is shown as the network being unavailable.
            if (cause instanceof RetrofitError) {
                RetrofitError retrofitError = (RetrofitError) cause;
                // not a network error
                if (!retrofitError.isNetworkError()) {
                    Response response = retrofitError.getResponse();
                    // A conversion or unexpected error carries no response; it is shown, like any
                    // status other than 302, as a server error.
                    LOGV(TAG, "retrofitStatus:"+(response != null ? response.getStatus() : null));
                    if (response != null && response.getStatus() == 302) {

                        LOGV(TAG, String.format("HeaderHelper.isAuth: %b\n", HeaderHelper.isAuth(response)));
                        // check that redirect headers indicate a successful login
                        if (HeaderHelper.isAuth(response)) {
                            // no redirect response body available, silently ignore this error

                            RestService.cookieInterceptor.setSessionId(HeaderHelper.getSessionId(response));

                            spiceManager.execute(new AuthRedirectRequest(), new AuthRedirectRequestListener());

                            // remember the credentials
                            App.getInstance().setUsername(username);
                            App.getInstance().setPassword(password);
                        } else {
                            showProgress(false);
                            makeCrouton("Неверный логин или пароль", Style.ALERT);
                        }
                    } else {
                        showProgress(false);

                        makeCrouton("Ошибка сервера", Style.ALERT);
                    }
                } else {
                    showProgress(false);

                    LOGV(TAG, retrofitError.getMessage());

                    makeCrouton("Сеть недоступна", Style.ALERT);
                }
            } else {
                showProgress(false);

                // Non-Retrofit failures reach here, some with no cause.
                LOGV(TAG, String.valueOf(cause));

                makeCrouton("Сеть недоступна", Style.ALERT);
            }
        }

        /**
         * An accepted login arrives as a 302 failure, so nothing continues from here.
         */
        @Override
        public void onRequestSuccess(Response response) {
        }
    }

    public class AuthRedirectRequestListener implements RequestListener<Response> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            processRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(Response response) {
            // Each success starts the next request from its own callback, which fixes the order of
            // the chain; removing one link stops every step after it.
            spiceManager.execute(new UserProfileRequest(), new UserProfileRequestListener());
        }
    }


    public class UserProfileRequestListener implements RequestListener<UserProfileResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            processRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(UserProfileResponse response) {
            App.getInstance().setUserProfile(response.getData());

            // one day back, in milliseconds
            long dateTime = TimeUtils.now() - DateUtils.DAY_IN_MILLIS;

            spiceManager.execute(new ConferencesRequest(dateTime, TimeUtils.addYear(dateTime)), new ConferencesRequestListener());
        }
    }

    public class ConferencesRequestListener implements RequestListener<ConferencesResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            processRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(ConferencesResponse response) {
            App.getInstance().updateConferences(response.getData());

            spiceManager.execute(new CountriesRequest(), new CountriesRequestListener());
        }
    }

    public class CountriesRequestListener implements RequestListener<CountriesResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            processRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(CountriesResponse response) {
            App.getInstance().updateCountries(response.getData());

            spiceManager.execute(new TimeZonesRequest(), new TimeZonesRequestListener());
        }
    }

    public class TimeZonesRequestListener implements RequestListener<TimeZonesResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            processRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(TimeZonesResponse response) {
            App.getInstance().updateTimeZones(response.getData());

            spiceManager.execute(new TimeZoneIdRequest(), new TimeZoneIdRequestListener());
        }
    }

    public class TimeZoneIdRequestListener implements RequestListener<RowValueResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            processRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(RowValueResponse response) {
            // An empty row array gives null, which is passed on unchanged.
            String timeZoneId = (response.getData().row.length > 0) ? response.getData().row[0].value : null;

            App.getInstance().setTimeSet(timeZoneId);


            spiceManager.execute(new FavouritesRequest(), new FavouritesRequestListener());
        }
    }

    public class FavouritesRequestListener implements RequestListener<RowValueResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            processRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(RowValueResponse response) {
            // Progress is hidden before leaving, since this is the last step of the chain.
            showProgress(false);

            // Only the first row's value is used; an empty result gives null.
            String favourites = (response.getData().row.length > 0) ? response.getData().row[0].value : null;
            App.getInstance().updateFavourites(favourites);

            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            // With CLEAR_TOP, any activities above an existing MainActivity in the task are
            // cleared. finish then removes the login screen, so Back does not return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
        }
    }
}
