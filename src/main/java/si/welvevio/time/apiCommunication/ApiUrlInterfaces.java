/*
 * Declares one Retrofit service interface per server action, each with a single POST method that
 * sends every argument as a URL query parameter and reads the reply as a String, plus a factory
 * for the callback that hands every outcome to ApiRequestCallback as a body and a status code. The
 * actions are grouped under Home, Approval and Summary paths, with one connection test. Relative
 * paths such as Home/AddClocking/ resolve against the Retrofit base URL. Callers create a service,
 * call Post (PostTest for the test) with a user id and a data string, then enqueue the returned
 * Call with GetCallback's result.
 */
package si.welvevio.time.apiCommunication;

import com.androidquery.callback.AjaxStatus;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.Query;

import si.welvevio.time.ApiRequestCallback;

public class ApiUrlInterfaces {

    //region Class statics
    public static final String API_PATH_PREFIX = "/spicatime";
    //endregion

    //region Test calls
    public interface TestConnection {
        /**
         * Only this test call names its method PostTest; every other interface here uses Post.
         */
        @POST("ConnectionTest/Test/")
        Call<String> PostTest(@Query("userId") String userId, @Query("languageCode") String languageCode, @Query("data") String data);
    }
    //endregion

    //region Home controller calls
    public interface GetHomeScreenData {
        @POST("Home/GetUserTodaysData/")
        Call<String> Post(@Query("userId") String userId, @Query("data") String data);
    }

    public interface GetUserDayDetails {
        @POST("Home/GetUserTodaysDetails/")
        Call<String> Post(@Query("userId") String userId, @Query("data") String data);
    }

    public interface GetUserWeekDetails {
        @POST("Home/GetUserWeeklyData/")
        Call<String> Post(@Query("userId") String userId, @Query("data") String data);
    }

    public interface GetPresenceData {
        @POST("Home/GetPresenceData/")
        Call<String> Post(@Query("userId") String userId, @Query("data") String data);
    }

    /**
     * Both clocking calls add a languageCode query parameter, while the four Home calls above omit
     * it.
     */
    public interface AddClocking {
        @POST("Home/AddClocking/")
        Call<String> Post(@Query("userId") String userId, @Query("languageCode") String languageCode, @Query("data") String data);
    }

    public interface AddGroupClocking {
        @POST("Home/AddGroupClocking/")
        Call<String> Post(@Query("userId") String userId, @Query("languageCode") String languageCode, @Query("data") String data);
    }
    //endregion

    //region Approval controller calls
    public interface GetUserRequests {
        @POST("Approval/GetUserRequests/")
        Call<String> Post(@Query("userId") String userId, @Query("data") String data);
    }

    public interface GetRequestDefinitions {
        @POST("Approval/GetRequestDefinitions/")
        Call<String> Post(@Query("userId") String userId, @Query("data") String data);
    }

    /**
     * Among the Approval calls, only AddUserRequest sends languageCode.
     */
    public interface AddUserRequest {
        @POST("Approval/AddUserRequest/")
        Call<String> Post(@Query("userId") String userId, @Query("languageCode") String languageCode, @Query("data") String data);
    }

    public interface GetPendingRequests {
        /**
         * The server action name differs from the interface name: this path ends in
         * GetApproverRequests.
         */
        @POST("Approval/GetApproverRequests/")
        Call<String> Post(@Query("userId") String userId, @Query("data") String data);
    }

    public interface ManagePendingRequests {
        /**
         * The path ends in ManagePendingUserRequests, not the interface name
         * ManagePendingRequests.
         */
        @POST("Approval/ManagePendingUserRequests/")
        Call<String> Post(@Query("userId") String userId, @Query("data") String data);
    }
    //endregion

    //region Summary controller calls
    public interface GetPersonsDaysData {
        /**
         * Every Summary call sends languageCode along with userId and data.
         */
        @POST("Summary/GetPersonsDaysViewData/")
        Call<String> Post(@Query("userId") String userId, @Query("languageCode") String languageCode, @Query("data") String data);
    }

    public interface GetViolations {
        @POST("Summary/GetViolationsData/")
        Call<String> Post(@Query("userId") String userId, @Query("languageCode") String languageCode, @Query("data") String data);
    }

    public interface GetOneDayData {
        @POST("Summary/GetOneDayViewData/")
        Call<String> Post(@Query("userId") String userId, @Query("languageCode") String languageCode, @Query("data") String data);
    }

    public interface GetDayCalculations {
        @POST("Summary/GetOneDayCalculations/")
        Call<String> Post(@Query("userId") String userId, @Query("languageCode") String languageCode, @Query("data") String data);
    }

    public interface GetPeriodCalculations {
        @POST("Summary/GetPeriodCalculations/")
        Call<String> Post(@Query("userId") String userId, @Query("languageCode") String languageCode, @Query("data") String data);
    }

    //endregion

    public static Callback<String> GetCallback(ApiRequestCallback apiRequestCallback) {
        // Builds a fresh Callback that reports every outcome through the single callback method,
        // so the receiver tells success from failure only by the code and must accept a null body;
        // on Android, Retrofit delivers these callbacks on the main thread by default.
        return new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit calls onResponse for any HTTP status, including errors. body() is null
                // for non-2xx responses, whose body (e.g. a 501's error message) is errorBody().
                String body = response.body();
                // errorBody() is null for successful responses, so the fallback runs only for
                // error statuses; for example, a 404 with body text reports that text with 404,
                // and a 200 reports body() with 200.
                if (body == null && response.errorBody() != null) {
                    try {
                        // string() reads and consumes the one-shot error body; if reading fails,
                        // body stays null and the status is still reported.
                        body = response.errorBody().string();
                    } catch (IOException ignore) {
                    }
                }
                // response.code() is the HTTP status, such as 200 or 501, passed alongside
                // whatever text was recovered.
                apiRequestCallback.callback(body, response.code());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Retrofit calls onFailure when no response arrived or it could not be processed,
                // so there is no HTTP status; the Android Query library's AjaxStatus.NETWORK_ERROR
                // is passed as the code, with a null body.
                apiRequestCallback.callback(null, AjaxStatus.NETWORK_ERROR);
            }
        };
    }

}
