/*
 * Sends clocking and group clocking requests stored on the device to the API in encrypted batches,
 * then removes the sent ones from storage. sync checks connectivity, the in-progress counter and
 * the signed-in account, then starts one chain for each non-empty store. Each chain takes up to
 * SYNC_BATCH_SIZE items, posts them through syncNextBatch, and recurses on the rest once the API
 * callback reports success. Both chains share the counter and onSyncCompleted. A finished chain
 * rewrites its store to hold only items that arrived while it ran, matched by JSON through
 * notAmong; a failed chain rewrites it with the unsent items plus those newcomers.
 */
package si.welvevio.time.clocking

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.google.gson.Gson
import java.util.Locale
import retrofit2.Retrofit
import si.welvevio.time.AbstractWelvevioActivity
import si.welvevio.time.ApiRequestCallback
import si.welvevio.time.WelvevioTimeApplication
import si.welvevio.time.account.UserAccount
import si.welvevio.time.account.UserAccountHelper
import si.welvevio.time.api.clocking.AddClockingRequest
import si.welvevio.time.api.clocking.AddClockingRequestData
import si.welvevio.time.api.clocking.AddGroupClockingRequestData
import si.welvevio.time.api.clocking.GpsLocation
import si.welvevio.time.api.common.SuccessResponse
import si.welvevio.time.apiCommunication.ApiUrlInterfaces
import si.welvevio.time.security.AdvancedAesEncryption
import si.welvevio.time.work.StoredClockingEventsHelper
import si.welvevio.time.work.StoredGroupClockingEventsHelper

object StoredClockingEventsSyncManager {
    private const val TAG = "SyncManager"
    /**
     * Largest number of requests posted in one call: 12 stored requests go out as 5, 5 and 2, and
     * a fourth, empty take ends the chain.
     */
    private const val SYNC_BATCH_SIZE = 5

    var onSyncCompleted: (() -> Unit)? = null

    /**
     * Counts chains started by sync whose onFinish has not yet run. Each non-empty store adds one,
     * so a single sync call raises it to at most 2, and sync starts again only after it is back to
     * 0.
     */
    private var syncInProgressCount = 0
    private fun isSyncInProgress(): Boolean {
        return syncInProgressCount > 0
    }

    /**
     * Reads the active network from ConnectivityManager through the application context; with no
     * network, or one that is not connected, sync does nothing.
     */
    private fun isNetworkAvailable(): Boolean {
        val application = WelvevioTimeApplication.getAppContext()
        val cm = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Sync stored clocking and group clocking requests with API, if stored requests exist and we are online
     * @param context Activity used for the API callbacks and for reading and storing requests.
     * @param retrofit Retrofit object used when communicating with API.
     */
    fun sync(context: AbstractWelvevioActivity, retrofit: Retrofit){
        // A call made while offline, or while either chain is still running, returns without
        // sending anything or touching storage; it is not queued for later.
        if (isNetworkAvailable() && !isSyncInProgress()) {
            // Without a signed-in account nothing is sent, since its userId and userKey are needed
            // to post and encrypt.
            val userAccount = UserAccountHelper.getUserAccount(context)

            if (userAccount != null) {
                // This snapshot is what the chain sends and later removes; items stored after this
                // read are kept by the notAmong calls.
                val storedClockingRequests = StoredClockingEventsHelper.getClockingRequests(context)
                if(storedClockingRequests.isNotEmpty()) {
                    // Raised before the chain starts, so a sync call made while its requests are
                    // in flight sees the sync as running.
                    syncInProgressCount++
                    syncClockingRequestsInBatches(
                        context,
                        retrofit,
                        userAccount,
                        storedClockingRequests
                    ) { success ->
                        if (success) {
                            // This fires once for each chain that finishes, so it can run twice
                            // for one sync call. It runs before the sent requests are removed;
                            // any stored while the chain ran stay.
                            onSyncCompleted?.invoke()
                            // Reads the store again rather than clearing it, so only items whose
                            // JSON matches a sent one are removed.
                            StoredClockingEventsHelper.stashClockingRequests(context,
                                notAmong(StoredClockingEventsHelper.getClockingRequests(context), storedClockingRequests))
                        }
                        // Runs on success and failure alike, so a failed chain does not block
                        // later sync calls.
                        syncInProgressCount--
                    }
                }
                // Group requests are read and started independently of the clocking chain above,
                // so both chains can be in flight at once and either can fail on its own.
                val storedGroupClockingRequests = StoredGroupClockingEventsHelper.getGroupClockingRequests(context)
                if(storedGroupClockingRequests.isNotEmpty()) {
                    syncInProgressCount++
                    syncGroupClockingRequestsInBatches(
                        context,
                        retrofit,
                        userAccount,
                        storedGroupClockingRequests
                    ) { success ->
                        if (success) {
                            onSyncCompleted?.invoke()
                            StoredGroupClockingEventsHelper.stashGroupClockingRequests(context,
                                notAmong(StoredGroupClockingEventsHelper.getGroupClockingRequests(context), storedGroupClockingRequests))
                        }
                        syncInProgressCount--
                    }
                }
            }
        }
    }

    /**
     * Sends clockingRequests one batch per API round trip. The next batch starts only from the
     * previous batch's success callback, so batches go out in order and never overlap.
     * chainRequests keeps the full list from the first call through every recursion, so the
     * failure branch can tell newly stored items from the ones this chain owns.
     */
    private fun syncClockingRequestsInBatches(
        activity: AbstractWelvevioActivity,
        retrofit: Retrofit,
        userAccount: UserAccount,
        clockingRequests: Array<AddClockingRequestData>,
        chainRequests: Array<AddClockingRequestData> = clockingRequests,
        onFinish: (Boolean) -> Unit
    ){
        // take copies up to the first 5 items into a list; an empty list means every batch was
        // accepted and ends the chain with true.
        val requestsBatch = clockingRequests.take(SYNC_BATCH_SIZE)
        if (requestsBatch.isEmpty()) {
            onFinish(true)
            return
        }

        syncNextBatch(activity, retrofit, userAccount, requestsBatch.toTypedArray()){ success ->
            if (success) {
                // Removes the sent batch from a copy, leaving the not-yet-sent items for the next
                // recursion; for example, 12 items leave 7 after the first batch.
                val remainingRequests = clockingRequests.toMutableList()
                remainingRequests.removeAll(requestsBatch)
                syncClockingRequestsInBatches(
                    activity,
                    retrofit,
                    userAccount,
                    remainingRequests.toTypedArray(),
                    chainRequests,
                    onFinish
                )
            } else {
                // if there was an error and some of the requests were not synced save current and all
                // remaining requests for next sync, with any stored while the chain ran.
                StoredClockingEventsHelper.stashClockingRequests(activity, clockingRequests +
                        notAmong(StoredClockingEventsHelper.getClockingRequests(activity), chainRequests))
                // The stash above replaces the store. With 12 items and a failure on the second
                // batch, the store holds those 7 unsent items plus any newcomers, and the first 5,
                // already accepted, are no longer kept.
                onFinish(false)
            }
        }
    }

    /**
     * Posts one batch: wraps it in AddClockingRequest, encrypts its JSON with the account's
     * userKey, and enqueues the call with the userId and the device language. If encryption fails,
     * it reports false at once and makes no network call.
     */
    private fun syncNextBatch(activity: AbstractWelvevioActivity, retrofit: Retrofit, userAccount: UserAccount, clockingRequests: Array<AddClockingRequestData>, onFinish: (Boolean) -> Unit) {
        val addClockingRequestObject = AddClockingRequest()
        addClockingRequestObject.Clockings = clockingRequests

        // encrypt request params
        val encryptedRequest = try {
            encryptRequestData(userAccount.userKey, addClockingRequestObject)
        } catch (e: Exception) {
            onFinish(false)
            return
        }

        Log.d(TAG, "Syncing ${addClockingRequestObject.Clockings.size} events")
        // The success callback reports true whatever the response holds; its ErrorMessage is only
        // logged.
        val sendEventCallback = object : ApiRequestCallback<SuccessResponse>(activity, SuccessResponse::class.java) {
            override fun activityCallback(successResponse: SuccessResponse?) {
                Log.d(TAG, "Events sync success response (${successResponse?.ErrorMessage})")
                onFinish(true)
            }

            override fun activityErrorCallback(errorType: Int) {
                Log.d(TAG, "Events sync error response ($errorType)")
                onFinish(false)
            }
        }
        // enqueue sends the call asynchronously, so this method returns before the batch's outcome
        // is known.
        retrofit.create(ApiUrlInterfaces.AddClocking::class.java)
            ?.Post(
                userAccount.userId,
                Locale.getDefault().language,
                encryptedRequest
            )
            ?.enqueue(ApiUrlInterfaces.GetCallback(sendEventCallback))
    }

    /**
     * Same chain as syncClockingRequestsInBatches, but for group requests, and it uses the group
     * store for the failure stash.
     */
    private fun syncGroupClockingRequestsInBatches(
        activity: AbstractWelvevioActivity,
        retrofit: Retrofit,
        userAccount: UserAccount,
        groupClockingRequests: Array<AddGroupClockingRequestData>,
        chainRequests: Array<AddGroupClockingRequestData> = groupClockingRequests,
        onFinish: (Boolean) -> Unit
    ){
        val requestsBatch = groupClockingRequests.take(SYNC_BATCH_SIZE)
        if (requestsBatch.isEmpty()) {
            onFinish(true)
            return
        }
        syncNextBatch(activity, retrofit, userAccount, requestsBatch.toTypedArray<AddGroupClockingRequestData>()){ success ->
            if (success) {
                val remainingRequests = groupClockingRequests.toMutableList()
                remainingRequests.removeAll(requestsBatch)
                syncGroupClockingRequestsInBatches(
                    activity,
                    retrofit,
                    userAccount,
                    remainingRequests.toTypedArray(),
                    chainRequests,
                    onFinish
                )
            } else {
                // if there was an error and some of the requests were not synced save current and all
                // remaining requests for next sync, with any stored while the chain ran.
                StoredGroupClockingEventsHelper.stashGroupClockingRequests(activity, groupClockingRequests +
                        notAmong(StoredGroupClockingEventsHelper.getGroupClockingRequests(activity), chainRequests))
                // As with clocking requests, the group store now holds the unsent group items plus
                // any group items stored while this chain ran.
                onFinish(false)
            }
        }
    }
    /**
     * Posts a group batch in the same AddClockingRequest wrapper to the AddGroupClocking endpoint.
     * If encryption fails, it reports false without making a call.
     */
    private fun syncNextBatch(activity: AbstractWelvevioActivity, retrofit: Retrofit, userAccount: UserAccount, groupClockingRequests: Array<AddGroupClockingRequestData>, onFinish: (Boolean) -> Unit) {
        val requestObject = AddClockingRequest()
        requestObject.Clockings = groupClockingRequests

        // encrypt request params
        val encryptedRequest = try {
            encryptRequestData(userAccount.userKey, requestObject)
        } catch (e: Exception) {
            onFinish(false)
            return
        }

        Log.d(TAG, "Syncing ${requestObject.Clockings.size} group events")
        val eventSendCallback = object : ApiRequestCallback<SuccessResponse>(activity, SuccessResponse::class.java) {
            override fun activityCallback(successResponse: SuccessResponse?) {
                Log.d(TAG, "Group events sync successful")
                onFinish(true)
            }
            override fun activityErrorCallback(errorType: Int) {
                Log.d(TAG, "Group events sync failed")
                onFinish(false)
            }
        }
        // The batch's outcome arrives only later, through eventSendCallback.
        retrofit.create(ApiUrlInterfaces.AddGroupClocking::class.java).Post(
            userAccount.userId,
            Locale.getDefault().language,
            encryptedRequest
        ).enqueue(ApiUrlInterfaces.GetCallback(eventSendCallback))
    }

    /** The stored requests that are not among the sent ones, compared by their JSON. */
    private inline fun <reified T> notAmong(stored: Array<T>, sent: Array<T>): Array<T> {
        // Each item is serialized with Gson, so matching depends on field values rather than
        // identity. Every stored item whose JSON equals any sent item is dropped, so if one of two
        // identical stored requests was sent, both go.
        val sentJson = sent.map { Gson().toJson(it) }
        // The reified T lets toTypedArray build an Array<T> from the filtered list.
        return stored.filter { Gson().toJson(it) !in sentJson }.toTypedArray()
    }

    /**
     * Serializes the request to JSON with Gson and returns that string encrypted by
     * AdvancedAesEncryption with the given key.
     */
    private fun <T> encryptRequestData(encryptionKey: String, plainRequestData: T): String {
        val plainRequestString = Gson().toJson(plainRequestData)

        try {
            // encrypt params call, if any error happens log it and pass it on so the requests stay stored
            return AdvancedAesEncryption.encrypt(plainRequestString, encryptionKey)
        } catch (e: Exception) {
            // Logs under this object's class name; a null message falls back to fixed text.
            Log.w(javaClass.simpleName, e.message ?: "Unknown error while encrypting data")
            throw e
        }
    }

    /**
     * Builds 11 sample clocking requests and stashes them through the application context. Each
     * has event id 66, a fixed GPS location and IsOnline set to true.
     */
    fun prepareTestData() {
        val requestDataList: MutableList<AddClockingRequestData> = ArrayList<AddClockingRequestData>()

        for (i in 20..40 step 2) {
            val requestObject = AddClockingRequestData()
            // The minute comes from i, giving times 12:20 to 12:40 in two-minute steps.
            requestObject.DateTime = "2022/01/06 12:$i"
            requestObject.EventId = "66"
            val gpsLocationObject = GpsLocation()
            gpsLocationObject.Latitude = 37.4219550.toFloat()
            gpsLocationObject.Longitude = (-122.084080).toFloat()
            requestObject.GpsLocation = gpsLocationObject
            requestObject.IsOnline = true
            requestDataList.add(requestObject)
        }

        StoredClockingEventsHelper.stashClockingRequests(
            WelvevioTimeApplication.getAppContext(),
            requestDataList.toTypedArray()
        )
    }
}
