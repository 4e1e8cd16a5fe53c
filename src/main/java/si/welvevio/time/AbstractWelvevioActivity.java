/*
 * Base activity for the app's screens. It keeps a connectivity manager from onCreate, an analytics
 * handle from onStart, and a single progress dialog that onDestroy dismisses. Retrofit clients are
 * built from the stored user account's server URL on an OkHttp client that trusts the platform's
 * default certificate store. Request objects are turned into JSON by Gson and encrypted with the
 * account's key, and responses are decrypted with the same key. logoutUser clears preferences
 * except the previous user id and server URL, then opens LoginActivity.
 */
package si.welvevio.time;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import si.welvevio.time.account.LoginActivity;
import si.welvevio.time.account.UserAccount;
import si.welvevio.time.account.UserAccountHelper;
import si.welvevio.time.api.common.UserIdRequest;
import si.welvevio.time.clocking.StoredClockingEventsSyncManager;
import si.welvevio.time.security.AdvancedAesEncryption;
import si.welvevio.time.work.MainWorkFragment;

public abstract class AbstractWelvevioActivity extends FragmentActivity {
    /**
     * Simple name of the runtime subclass, not of this base class.
     */
    protected final String CLASS_NAME = getClass().getSimpleName();

    /**
     * Set in onCreate, so isNetworkAvailable must not be called before onCreate has run.
     */
    private ConnectivityManager _connectivityManager;
    /**
     * At most one dialog is tracked; showProgressDialog replaces it, and dismissProgressDialog or
     * onDestroy closes it.
     */
    private ProgressDialog progressDialog;


    /**
     * Public so that hosted fragments can log events. It stays null until onStart, and stays null
     * if getInstance throws.
     */
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set in onDestroy so that a late showProgressDialog does not open a dialog on a destroyed
     * activity.
     */
    private boolean isActivityDestroyed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A failure is swallowed and the field keeps its previous value; fragments guard their own
        // use with try.
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        isActivityDestroyed = true;
    }


    public void showToast(int msgResourceId, int duration) {
        showToast(getString(msgResourceId), duration);
    }

    public void showToast(String msg, int duration) {
        Toast toast = Toast.makeText(this, msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showProgressDialog(int messageResId) {
        // Dismissed first because the field is overwritten below, which would otherwise lose the
        // handle to a dialog still showing.
        dismissProgressDialog();
        if (isActivityDestroyed) {
            return;
        }

        progressDialog = ProgressDialog.show(this, "", getString(messageResId));
    }

    public void dismissProgressDialog() {
        // The field is nulled only when a showing dialog is dismissed, so a second call does
        // nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void logoutUser() {
        // Calls made together can each get a 400; only the first logs out, as the next ones would
        // find the account already cleared.
        if (isFinishing()) {
            return;
        }
        finish();
        // The account is read before the editor clears preferences. Its user id and base URL are
        // the only values written back, under PREVIOUS_USER_ID and PREVIOUS_SERVER_URL.
        UserAccount userAccount = UserAccountHelper.getUserAccount(this);

        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preferencesEditor.clear();

        preferencesEditor.putString("PREVIOUS_USER_ID", userAccount.userId);
        preferencesEditor.putString("PREVIOUS_SERVER_URL", userAccount.getBaseUrl());
        // commit writes synchronously, so the values are stored before LoginActivity starts.
        preferencesEditor.commit();

        MainWorkFragment.setCurrentDate(null);

        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP removes activities above an existing LoginActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void OfflineClockingView() {
        // Needs _fragmentChangeListener to have been assigned; it is public and set from outside
        // this class.
        MainWorkFragment.setCurrentDate(LocalDate.now());
        _fragmentChangeListener.onChangeFragment(MainWorkFragment.class);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = _connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows the loading dialog and starts the stored clocking events sync, but never dismisses the
     * dialog. The caller must close it, including when null comes back and no sync was started.
     */
    public Retrofit Retrofit(){
        showProgressDialog(R.string.common_loading);
        Retrofit retrofit = GetRetrofit();
        if(retrofit != null) StoredClockingEventsSyncManager.INSTANCE.sync(this, retrofit);
        return retrofit;
    }
    /**
     * Same client, with no dialog and no sync.
     */
    public Retrofit JustRetrofit(){
        return GetRetrofit();
    }


    /**
     * Returns null when there is no account, when reading it throws, or when building the TLS
     * setup or the client fails.
     */
    private Retrofit GetRetrofit() {
        UserAccount userAccount;
        try {
            userAccount = UserAccountHelper.getUserAccount(this);
            if (userAccount == null) {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
        String url = userAccount.getServerUrl();

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default CA certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory needs the matching X509TrustManager, so exactly one is
            // required. Any other result is thrown and caught below, which returns null.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }

            // Socket factory backed by the system's default trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BODY logs the headers and bodies of every request and response.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .addInterceptor(logging)
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

            // A slash is appended because Retrofit needs a base URL ending in "/": a URL ending in
            // /api becomes /api/. The scalars converter carries bodies as plain strings, matching
            // the encrypted payloads.
            return new Retrofit.Builder()
                    .baseUrl(url + "/")
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create()).build();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * A null argument becomes an empty UserIdRequest. Any UserIdRequest with a blank UserId gets
     * the stored account's id, and other types are serialized as given.
     */
    public <T> String GetEncryptedRequestData(T requestData) {
        UserAccount userAccount = UserAccountHelper.getUserAccount(this);

        if (requestData == null) {
            requestData = (T) new UserIdRequest();
        }

        if (requestData instanceof UserIdRequest) {
            UserIdRequest userIdRequest = (UserIdRequest) requestData;
            if (StringUtils.isBlank(userIdRequest.UserId)) {
                userIdRequest.UserId = userAccount.userId;
            }
        }

        Gson gson = new Gson();
        String jsonString = gson.toJson(requestData);

        try {
            // The stored account's userKey is the encryption key, so both this method and
            // DecryptStringData depend on the account read at the time of the call.
            return AdvancedAesEncryption.encrypt(jsonString, userAccount.userKey);
        } catch (Exception e) {
            showToast(R.string.common_encrypt_error, Toast.LENGTH_LONG);
            Log.w(getClass().getSimpleName(), e.getMessage());
        }

        // Null, never the plain JSON, when encryption fails: the call then goes out without data.
        return null;
    }

    public UserAccount GetUserAccount(){
        return UserAccountHelper.getUserAccount(this);
    }

    /**
     * Returns an empty string, not null, when decryption throws.
     */
    public String DecryptStringData(String encryptedData) {
        UserAccount userAccount = GetUserAccount();

        try {
            return AdvancedAesEncryption.decrypt(encryptedData, userAccount.userKey);
        } catch (Exception e) {
            Log.w(getClass().getSimpleName(), e.getMessage());
        }

        return "";
    }
    /**
     * Same signature as the fragment's interface, but the field below is typed with the fragment's
     * version.
     */
    public interface OnFragmentChangeListener {
        void onChangeFragment(Class<? extends AbstractWelvevioFragment> clazz);
    }
    /**
     * Public and assigned from outside; OfflineClockingView calls it.
     */
    public AbstractWelvevioFragment.OnFragmentChangeListener _fragmentChangeListener;
    public interface GetWelvevioMainActivity {
        WelvevioMainActivity getMainActivity();
    }
}
