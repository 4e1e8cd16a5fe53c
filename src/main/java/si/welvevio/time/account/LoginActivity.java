/*
 * Login screen that forwards an already complete stored account straight to the main activity, or
 * else lets the user enter a user id and server URL. A missing user key is generated and saved on
 * first open and then displayed. On connect the inputs are checked, the account is saved with the
 * new values and a test request is sent asynchronously; success saves again and opens the main
 * activity, while an error clears the stored user id so the account stays incomplete. Stored
 * account state links this screen with later launches.
 */
package si.welvevio.time.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;

import java.net.URL;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Retrofit;

import si.welvevio.time.AbstractWelvevioActivity;
import si.welvevio.time.ApiRequestCallback;
import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.api.common.SuccessResponse;
import si.welvevio.time.api.common.UserIdRequest;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;

public class LoginActivity extends AbstractWelvevioActivity {

    private EditText _userIdText;
    private EditText _serverUrlText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        UserAccount userAccount = UserAccountHelper.getUserAccount(this);
        // The early return skips the view setup, so the view fields stay null on this path.
        if (userAccount.isComplete()) {
            redirectToMainActivity();
            return;
        } else if (!userAccount.isUserKeyGiven()) {
            // Generated only when absent and saved at once, so the key shown below stays the same
            // across visits.
            userAccount.generateKey();
            UserAccountHelper.saveUserAccount(this, userAccount);
        }

        _userIdText = (EditText) findViewById(R.id.user_id);
        _serverUrlText = (EditText) findViewById(R.id.server_url);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Prefills from separate PREVIOUS_* keys, not the account's USER_ID and SERVER_URL; a
        // missing key gives null, which leaves the field empty.
        String previousUserId = prefs.getString("PREVIOUS_USER_ID", null);
        String previousServerUrl = prefs.getString("PREVIOUS_SERVER_URL", null);

        _userIdText.setText(previousUserId);
        _serverUrlText.setText(previousServerUrl);

        TextView userKeyText = (TextView) findViewById(R.id.user_key);
        userKeyText.setText(userAccount.userKey);

        Button connectBtn = (Button) findViewById(R.id.button_connect);
        connectBtn.setOnClickListener(onConnectBtnClickListener);
    }

    private View.OnClickListener onConnectBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final String userId = _userIdText.getText().toString();
            if (StringUtils.isBlank(userId)) {
                showToast(R.string.login_error_user_id_empty, Toast.LENGTH_SHORT);
                return;
            }
            final String serverUrl = _serverUrlText.getText().toString();
            if (StringUtils.isBlank(serverUrl)) {
                showToast(R.string.login_error_server_url_empty, Toast.LENGTH_SHORT);
                return;
            } else {
                // The text must both parse as a URL and convert to a URI; any exception from
                // either rejects it, for example text with no scheme.
                try {
                    URL url = new URL(serverUrl);
                    url.toURI();
                } catch (Exception ex) {
                    showToast(R.string.login_error_server_url_invalid, Toast.LENGTH_SHORT);
                    return;
                }
            }

            // Reread from storage so the saved key is kept, then saved before the request with the
            // raw URL, which saveUserAccount stores in normalized form.
            final UserAccount account = UserAccountHelper.getUserAccount(LoginActivity.this);
            account.userId = userId;
            account.setServerUrl(serverUrl);
            UserAccountHelper.saveUserAccount(LoginActivity.this, account);

            UserIdRequest request = new UserIdRequest();
            request.UserId = userId;

            ApiRequestCallback<SuccessResponse> callback = new ApiRequestCallback<SuccessResponse>(LoginActivity.this, ApiRequestCallback.NO_LOGOUT_IF_INVALID, SuccessResponse.class) {
                @Override
                public void activityCallback(SuccessResponse response) {
                    UserAccountHelper.saveUserAccount(LoginActivity.this, account);
                    redirectToMainActivity();
                }

                @Override
                public void activityErrorCallback(int error) {
                    // The test failed, so the saved account is not left complete and the next
                    // start shows this screen again.
                    account.userId = null;
                    UserAccountHelper.saveUserAccount(LoginActivity.this, account);
                    // Only the invalid-key error shows a message; other error codes show nothing
                    // from this method.
                    if (error == ApiRequestCallback.SERVER_ERROR_INVALID_KEY) {
                        showToast(R.string.login_error_invalid_user_key, Toast.LENGTH_LONG);
                    }
                }
            };

            Retrofit retrofit = Retrofit();

            if (retrofit == null) {
                // Failure code NETWORK_ERROR goes through the same callback path, and no request is sent.
                callback.callback(null, AjaxStatus.NETWORK_ERROR);
                return;
            }

            // Body string from GetEncryptedRequestData, sent along with the user id and the device
            // language code, such as "en".
            String requestData = GetEncryptedRequestData(request);

            ApiUrlInterfaces.TestConnection service = retrofit.create(ApiUrlInterfaces.TestConnection.class);
            Call<String> call = service.PostTest(userId, Locale.getDefault().getLanguage(), requestData);

            // enqueue returns at once, and the result reaches the callback above later through the
            // adapter from GetCallback.
            call.enqueue(ApiUrlInterfaces.GetCallback(callback));
        }
    };

    private void redirectToMainActivity() {
        // finish comes first so this screen leaves the back stack; CLEAR_TOP also drops activities
        // above an existing main activity.
        finish();

        Intent intent = new Intent(this, WelvevioMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
