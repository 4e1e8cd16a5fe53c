package si.welvevio.time;

import android.util.Log;
import android.widget.Toast;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.apache.commons.lang3.StringUtils;

import si.welvevio.time.account.UserAccount;
import si.welvevio.time.account.UserAccountHelper;
import si.welvevio.time.api.common.SuccessResponse;
import si.welvevio.time.security.AdvancedAesEncryption;

/**
 * Base handler for one API response. It maps the HTTP status to a SERVER_* code and, on success,
 * decrypts the body with the stored user key. It then deserializes the result with Gson and calls
 * activityCallback; any other outcome goes to activityErrorCallback.
 */
public abstract class ApiRequestCallback<T>
{
    /**
     * Request succeeded on server.
     */
    public static final int SERVER_SUCCESS = 0;

    /**
     * Return if device has no connection with server. A toast is shown unless an {@link OnlineModeStatusListener} is set, and {@link ApiRequestCallback#activityErrorCallback(int)} is called.
     */
    public static final int SERVER_ERROR_NO_CONNECTION = 1;

    /**
     * Return if supplied user key is invalid. The user is logged out when the logoutIfInvalid option is used; {@link ApiRequestCallback#activityErrorCallback(int)} is called in both cases.
     */
    public static final int SERVER_ERROR_INVALID_KEY = 2;

    /**
     * Return if server request did not succeed for some reason.
     */
    public static final int SERVER_ERROR = 3;

    private static final int TIMEOUT_MS = 60000;

    private final AbstractWelvevioActivity context;

    private final Class<T> jsonDeserializationClass;

    private OnConnectionFailedListener onConnectionFailedListener;
    private OnlineModeStatusListener onlineModeStatusListener;

    private static final int LOGOUT_IF_INVALID = 0;
    public static final int NO_LOGOUT_IF_INVALID = 1;

    private final boolean logoutIfInvalid;

    public ApiRequestCallback(AbstractWelvevioActivity.GetWelvevioMainActivity fragment, Class<T> jsonDeserializationClass)
    {
        // A fragment passes itself here. Only this constructor picks up an
        // OnlineModeStatusListener, and it checks the passed object rather than the main activity.
        this(fragment.getMainActivity(), LOGOUT_IF_INVALID, jsonDeserializationClass);
        if (fragment instanceof OnlineModeStatusListener)
            onlineModeStatusListener = (OnlineModeStatusListener) fragment;
    }

    public ApiRequestCallback(AbstractWelvevioActivity context, Class<T> jsonDeserializationClass)
    {
        this(context, LOGOUT_IF_INVALID, jsonDeserializationClass);
    }

    /**
     * Create new api callback request.
     *
     * @param context           activity context; code called from a fragment uses the constructor taking {@link AbstractWelvevioActivity.GetWelvevioMainActivity}
     * @param logoutIfInvalid   log out user if server returns invalid session error, {@link ApiRequestCallback#LOGOUT_IF_INVALID} or {@link ApiRequestCallback#NO_LOGOUT_IF_INVALID}
     * @param jsonDeserializationClass class used to automatically deserialize json string result to a class using GSON
     */
    public ApiRequestCallback(AbstractWelvevioActivity context, int logoutIfInvalid, Class<T> jsonDeserializationClass)
    {
        this.context = context;
        // Any value other than LOGOUT_IF_INVALID, not just NO_LOGOUT_IF_INVALID, disables the
        // logout.
        this.logoutIfInvalid = (logoutIfInvalid == LOGOUT_IF_INVALID);
        this.jsonDeserializationClass = jsonDeserializationClass;

        if (context instanceof OnConnectionFailedListener)
            this.onConnectionFailedListener = (OnConnectionFailedListener) context;

        // The timeout is static on AbstractAjaxCallback, so every new callback resets the global
        // timeout for all requests to 60000 ms (60 s).
        AbstractAjaxCallback.setTimeout(TIMEOUT_MS);
    }

    public abstract void activityCallback(T json);

    public void activityErrorCallback(int result)
    {
    }

    public void callback(String json, Integer statusCode)
    {
        // Dismissed first so the dialog closes on every outcome, including the early returns
        // below.
        context.dismissProgressDialog();
        int result = checkJsonResponse(json, statusCode);

        if (result == SERVER_SUCCESS)
        {
            UserAccount userAccount = UserAccountHelper.getUserAccount(context);

            String decryptedResponse = null;
            try
            {
                // A success body is encrypted with the user key. A decrypt failure goes to
                // activityErrorCallback and returns here, so neither the online-mode listener nor
                // onConnectionFailed is notified.
                decryptedResponse = AdvancedAesEncryption.decrypt(json, userAccount.userKey);
            }
            catch (Exception e)
            {
                context.showToast(R.string.common_decrypt_error, Toast.LENGTH_LONG);
                Log.w(getClass().getSimpleName(), e.getMessage());
                activityErrorCallback(SERVER_ERROR);
                return;
            }

            Gson gson = new Gson();
            T response = null;

            try
            {
                response = gson.fromJson(decryptedResponse, jsonDeserializationClass);
            }
            catch (JsonSyntaxException e)
            {
                context.showToast(R.string.common_server_json_syntax, Toast.LENGTH_LONG);
                activityErrorCallback(SERVER_ERROR);
                return;
            }

            // Gson returns null for an empty or whitespace-only decrypted string, so that case
            // gets its own toast instead of reaching activityCallback.
            if (response == null)
            {
                context.showToast(R.string.common_server_empty_response, Toast.LENGTH_LONG);
                return;
            }

            activityCallback(response);
        }
        else
        {
            activityErrorCallback(result);
        }

        // The listener gets true only for SERVER_SUCCESS. When a listener is present, the
        // no-connection toast is suppressed.
        if (onlineModeStatusListener != null)
            onlineModeStatusListener.onlineModeState(result == ApiRequestCallback.SERVER_SUCCESS);
        else if (result == ApiRequestCallback.SERVER_ERROR_NO_CONNECTION)
            context.showToast(R.string.common_error_no_connection, Toast.LENGTH_LONG);

        // Requests that deserialize to SuccessResponse never trigger the connection-failed
        // fallback.
        if (this.onConnectionFailedListener != null && result == ApiRequestCallback.SERVER_ERROR_NO_CONNECTION && !this.jsonDeserializationClass.equals(SuccessResponse.class))
            this.onConnectionFailedListener.onConnectionFailed();
    }

    /**
     * Checks run in this order: 501, 400, NETWORK_ERROR, 200. Any other code, or a null code,
     * falls through to a generic toast and SERVER_ERROR. A 200 counts as success only when the
     * body is non-blank.
     */
    private int checkJsonResponse(String json, Integer statusCode)
    {
        if (statusCode != null)
        {
            if (statusCode == 501)
            {
                // A 501 body is read as plain JSON, without decryption, to get the server's error
                // message.
                SuccessResponse errorResponse = new Gson().fromJson(json, SuccessResponse.class);

                if (errorResponse != null && StringUtils.isNotBlank(errorResponse.ErrorMessage))
                    context.showToast(errorResponse.ErrorMessage, Toast.LENGTH_LONG);
                else
                    context.showToast(R.string.common_server_error_no_message, Toast.LENGTH_LONG);

                return SERVER_ERROR;
            }

            if (statusCode == 400)
            {
                // Without logoutIfInvalid no toast is shown, and the caller learns of the invalid
                // key only through activityErrorCallback.
                if (this.logoutIfInvalid)
                {
                    context.showToast(R.string.common_server_error_invalid_user_key, Toast.LENGTH_LONG);
                    context.logoutUser();
                }

                return SERVER_ERROR_INVALID_KEY;
            }

            if (statusCode == AjaxStatus.NETWORK_ERROR)
                return SERVER_ERROR_NO_CONNECTION;
            else if (statusCode == 200) //treat it as SERVER_SUCCESS if not blank
            {
                if (StringUtils.isNotBlank(json))
                    return SERVER_SUCCESS;

                //empty json -> show generic error toast
                context.showToast(R.string.common_server_empty_response, Toast.LENGTH_LONG);

                return SERVER_ERROR;
            }
        }

        String messageFormat = context.getString(R.string.common_server_error_code);
        // The code is formatted into the message, for example 404, and a null code is shown as
        // "[no code]".
        context.showToast(String.format(messageFormat, (statusCode == null ? "[no code]" : statusCode)), Toast.LENGTH_LONG);

        return SERVER_ERROR;
    }

    public interface OnConnectionFailedListener
    {
        public void onConnectionFailed();
    }

    public interface OnlineModeStatusListener
    {
        void onlineModeState(boolean onlineState);
    }
}
