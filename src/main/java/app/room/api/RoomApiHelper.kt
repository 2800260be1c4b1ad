/*
 * Wraps the room and account endpoints of RoomService for Android callers. Each public method
 * packs its arguments into a string-keyed map, gets a RoomService proxy from the shared Retrofit
 * instance, enqueues the call asynchronously and reports the outcome to a method of the caller's
 * callback object. Transport errors reach the failure method with the throwable's localized
 * message, and non-2xx replies reach it with the HTTP reason phrase. A 2xx reply with a body goes
 * to the success method. Room and attribute calls first check ServerPrefsHelper for a signed-in
 * state and send its stored token; host lookup, sign-in and sign-up skip that check.
 */
package app.room.api

import android.content.Context
import android.util.Log
import android.widget.Toast
import app.model.actionlog.ActionLogResponse
import app.model.attribute.AttributeUpdateResponse
import app.model.channel.ChannelInfoResponse
import app.model.google.GoogleAuthResponse
import app.model.leaveroom.LeaveRoomResponse
import app.model.result.ResultResponse
import app.model.roomexist.RoomExistResponse
import app.model.roominfo.RoomInfoResponse
import app.model.roomstatus.RoomStatusResponse
import app.model.userinroom.UserInRoomResponse
import app.model.userlist.UserListResponse
import app.history.model.AuthHostModel
import app.room.callbacks.AdminLeaveCallback
import app.room.callbacks.AttributeUpdateCallback
import app.room.callbacks.AuthCallback
import app.room.callbacks.GoogleAuthCallback
import app.room.callbacks.RoomCreateCallback
import app.room.callbacks.RoomJoinCallback
import app.room.callbacks.ServerDetailsCallback
import app.room.callbacks.RoomDetailsCallback
import app.room.callbacks.UserInRoomBothCallback
import app.room.callbacks.UserLeaveCallback
import app.room.callbacks.UserRemovedCallback
import app.room.callbacks.UserStatusCallback
import app.util.ServerPrefsHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * The context is used beyond construction: it builds the Retrofit client and the preferences
 * helper here, and several response handlers later pass it to Toast.makeText. So it stays in use
 * until the last enqueued reply has been handled.
 */
class RoomApiHelper(
    private var mContext: Context
) {

    companion object {
        /**
         * Shared prefix for every log line from this helper; each message appends the method name
         * and the stage reached, such as onFailure, Success or Unsuccessful.
         */
        private val TAG = "HelperApi:"
    }

    /**
     * Built once per helper instance from ApiClient with the same context, and every method below
     * creates its RoomService proxy from it, so all calls share its base URL and client settings.
     */
    private val appRetrofitInstance: Retrofit = ApiClient.getInstance(mContext)
    /**
     * Queried on every gated call rather than once here, so isUserSignedIn and signUpToken reflect
     * the stored state at the moment a method runs, not when the helper was built.
     */
    private val serverPrefsHelper = ServerPrefsHelper(mContext)

    /**
     * The method service hits [RoomService.adminLeaveCurrentRoom] API to make the admin leave the current room
     * @param shouldDestroy, Whether the room should be destroyed
     * @param callBack The call back API to notify the onResponse, onFailure Events
     */

    fun adminLeaveCurrentRoom(shouldDestroy: String, callBack: AdminLeaveCallback) {
        // Logs entry before the sign-in check, so this line appears even when no request is sent.
        Log.d(TAG, " adminLeaveCurrentRoom")
        // When the user is not signed in the method only logs and returns: no request is made and
        // neither adminLeaveSuccess nor adminLeaveFailed is called, so a caller waiting on the
        // callback hears nothing. Every gated method below behaves the same way.
        if (serverPrefsHelper.isUserSignedIn) {
            // The stored token is passed as the first argument of the RoomService call; it
            // identifies the admin to the server, and the map carries only the request fields.
            val userToken = serverPrefsHelper.signUpToken
            // Retrofit.create builds a fresh dynamic proxy on each call; nothing is cached in a
            // field, so this repeats for every request.
            val serverApiService = appRetrofitInstance.create(RoomService::class.java)
            val parametersMaps = HashMap<String, String>()
            // shouldDestroy is forwarded as the caller gave it, under the key destroy, with no
            // check of its value here.
            parametersMaps["destroy"] = shouldDestroy

            // enqueue sends the request on Retrofit's executor and returns at once, so this method
            // always returns before either callback method runs.
            serverApiService.adminLeaveCurrentRoom(userToken, parametersMaps).enqueue(object :
                Callback<ResultResponse> {
                // Retrofit calls onFailure when the request never produced a usable response, for
                // example no network, a timeout, or a body that could not be converted. There is
                // no HTTP status in this path.
                override fun onFailure(call: Call<ResultResponse>, t: Throwable) {
                    Log.d(TAG, " adminLeaveCurrentRoom: onFailure: ${t.localizedMessage}")
                    // Only the throwable's localized message is passed on; the exception type and
                    // stack are dropped, so callers cannot tell a timeout from a parse error.
                    callBack.adminLeaveFailed(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ResultResponse>,
                    response: Response<ResultResponse>
                ) {
                    // isSuccessful is true for status codes 200 through 299. Any other status,
                    // such as 401 or 500, takes the else branch even though the server did answer.
                    if (response.isSuccessful) {
                        val serverResponse: ResultResponse? = response.body()
                        // A 2xx reply without a body, for example a 204, makes body() null, and
                        // this let block is skipped. Neither callback method is called in that
                        // case.
                        serverResponse?.let {
                            Log.d(TAG, " adminLeaveCurrentRoom: Success")
                            callBack.adminLeaveSuccess(it)
                        }
                    } else {
                        Log.d(TAG, " adminLeaveCurrentRoom: Unsuccessful")
                        // raw().message is the reason phrase from the status line of the
                        // underlying HTTP response, for example Internal Server Error for a 500.
                        // Any error body the server sent is not read or forwarded.
                        callBack.adminLeaveFailed(response.raw().message)
                    }
                }
            })
        } else {
            Log.d(TAG, "adminLeaveCurrentRoom: Admin is not signed in.")
        }
    }

    /**
     * The method service hits [RoomService.checkIfUserIsPresentAndInRoom] API to check whether both user and room exist in the system
     * @param roomId, The room code sent by the admin
     * @param callBack The call back API to notify the onResponse, onFailure Events
     */

    fun checkRoomAndUserApi(roomId: String, callBack: UserInRoomBothCallback) {
        Log.d(TAG, " checkRoomAndUserApi")
        // Same sign-in gate as above; without it the method only logs and the callback is never
        // invoked.
        if (serverPrefsHelper.isUserSignedIn) {

            val parametersMaps = HashMap<String, String>()
            // The key room_id carries the room code; the server looks up both that room and the
            // user named by the token.
            parametersMaps["room_id"] = roomId
            val userToken = serverPrefsHelper.signUpToken
            val serverApiService = appRetrofitInstance.create(RoomService::class.java)
            // Reports through UserInRoomBothCallback: userInBothSuccess gets the parsed
            // RoomStatusResponse, and userInBothFailed gets a message string from either failure
            // path.
            serverApiService.checkIfUserIsPresentAndInRoom(
                userToken,
                parametersMaps
            ).enqueue(object : Callback<RoomStatusResponse> {
                override fun onFailure(call: Call<RoomStatusResponse>, t: Throwable) {
                    Log.d(TAG, " checkRoomAndUserApi: onFailure: ${t.localizedMessage}")
                    // Same transport-failure path as the other methods: no status code, only the
                    // localized message.
                    callBack.userInBothFailed(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<RoomStatusResponse>,
                    response: Response<RoomStatusResponse>
                ) {
                    if (response.isSuccessful) {
                        val serverResponse: RoomStatusResponse? = response.body()
                        // A 2xx reply with an empty body reaches neither userInBothSuccess nor
                        // userInBothFailed.
                        serverResponse?.let {
                            Log.d(TAG, " checkRoomAndUserApi: Success")
                            callBack.userInBothSuccess(it)
                        }
                    } else {
                        Log.d(TAG, " checkRoomAndUserApi: Unsuccessful")
                        // Non-2xx replies report only the reason phrase, so a 404 and a 403 differ
                        // only in that text.
                        callBack.userInBothFailed(response.raw().message)
                    }
                }
            })
        } else {
            Log.d(TAG, "checkRoomAndUserApi: User is not signed in.")
        }
    }

    /**
     * The method service hits [RoomService.checkIfRoomExist] API to check whether room exist in the system
     * @param roomId, The room code sent by the admin
     * @param callBack The call back API to notify the onResponse, onFailure Events
     */

    fun checkRoomExist(roomId: String, callBack: ServerDetailsCallback) {
        Log.d(TAG, " checkRoomExist")
        // Gated on sign-in like the other room calls; when signed out no request is sent and
        // ServerDetailsCallback is never called.
        if (serverPrefsHelper.isUserSignedIn) {
            val userToken = serverPrefsHelper.signUpToken
            val parametersMaps = HashMap<String, String>()
            // Sent under the same room_id key as checkRoomAndUserApi and joinSpecificRoom, so the
            // three calls address a room by the same field.
            parametersMaps["room_id"] = roomId
            val serverApiService = appRetrofitInstance.create(RoomService::class.java)
            // Results go to ServerDetailsCallback, whose success method onDetailsFetched receives
            // a RoomExistResponse. Whether the room exists is read from that body by the caller,
            // not decided here.
            serverApiService.checkIfRoomExist(userToken, parametersMaps).enqueue(object :
                Callback<RoomExistResponse> {
                override fun onFailure(call: Call<RoomExistResponse>, t: Throwable) {
                    Log.d(TAG, " checkRoomExist: onFailure: ${t.localizedMessage}")
                    callBack.onFetchingFailed(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<RoomExistResponse>,
                    response: Response<RoomExistResponse>
                ) {
                    if (response.isSuccessful) {
                        val serverResponse: RoomExistResponse? = response.body()
                        // As elsewhere, a 2xx with a null body produces no callback at all.
                        serverResponse?.let {
                            Log.d(TAG, " checkRoomExist: Success")
                            callBack.onDetailsFetched(it)
                        }
                    } else {
                        Log.d(TAG, " checkRoomExist: Unsuccessful")
                        // Non-2xx replies go to onFetchingFailed with the reason phrase only.
                        callBack.onFetchingFailed(response.raw().message)
                    }
                }
            })
        } else {
            Log.d(TAG, "checkUserIsInRoom: User is not signed in.")
        }
    }

    /**
     * The method service hits [RoomService.checkIfUserIsInRoom] API to check whether user is in a room presently or not
     * @param callBack The call back API to notify the onResponse, onFailure Events
     */

    fun checkUserIsInRoom(callBack: UserStatusCallback) {
        Log.d(TAG, " checkUserIsInRoom")
        // This call sends no parameter map; the token alone tells the server which user to look
        // up.
        if (serverPrefsHelper.isUserSignedIn) {
            val userToken = serverPrefsHelper.signUpToken
            val serverApiService = appRetrofitInstance.create(RoomService::class.java)
            // The answer about the user's current room comes back in UserInRoomResponse and is
            // passed through unchanged to userStatusInRoom.
            serverApiService.checkIfUserIsInRoom(userToken).enqueue(object :
                Callback<UserInRoomResponse> {
                override fun onFailure(call: Call<UserInRoomResponse>, t: Throwable) {
                    Log.d(TAG, " checkUserIsInRoom: onFailure: ${t.localizedMessage}")
                    callBack.userStatusFailed(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<UserInRoomResponse>,
                    response: Response<UserInRoomResponse>
                ) {
                    if (response.isSuccessful) {
                        val serverResponse: UserInRoomResponse? = response.body()
                        // Null body on a 2xx reply means userStatusInRoom and userStatusFailed are
                        // both skipped.
                        serverResponse?.let {
                            Log.d(TAG, " checkUserIsInRoom: Success")
                            callBack.userStatusInRoom(it)
                        }
                    } else {
                        Log.d(TAG, " checkUserIsInRoom: Unsuccessful")
                        // Reason phrase only; the response body of a failed reply is not read.
                        callBack.userStatusFailed(response.raw().message)
                    }
                }
            })
        } else {
            Log.d(TAG, "checkUserIsInRoom: User is not signed in.")
        }
    }

    /**
     * The method service hits [RoomService.createRoomForUser] API to create a new room
     * @param roomName, The room name sent by the admin
     * @param callBack The call back API to notify the onResponse, onFailure Events
     */

    fun createRoomForUser(roomName: String, callBack: RoomCreateCallback) {

        Log.d(TAG, " createRoomForUser")
        // Gated on sign-in; without a signed-in state nothing is created and RoomCreateCallback is
        // not called.
        if (serverPrefsHelper.isUserSignedIn) {
            val userToken = serverPrefsHelper.signUpToken
            val parametersMaps = HashMap<String, String>()
            // The room name is forwarded unchanged under room_name; no trimming or empty check
            // happens here, so an empty name is still sent.
            parametersMaps["room_name"] = roomName
            val serverApiService = appRetrofitInstance.create(RoomService::class.java)
            serverApiService.createRoomForUser(userToken, parametersMaps).enqueue(object :
                Callback<RoomInfoResponse> {
                // On a transport failure the callback is told first and then a short Toast is
                // shown with the constructor's context, so the user sees a message even if the
                // caller shows nothing.
                override fun onFailure(call: Call<RoomInfoResponse>, t: Throwable) {
                    Log.d(TAG, " createRoomForUser: onFailure: ${t.localizedMessage}")
                    callBack.onRoomCreateFailed(t.localizedMessage)
                    Toast.makeText(
                        mContext,
                        "Cannot create new room for user.\nTry again later.",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onResponse(
                    call: Call<RoomInfoResponse>,
                    response: Response<RoomInfoResponse>
                ) {
                    // Room creation has a stricter rule than the other calls: a 2xx is not enough,
                    // the exact code must be 201.
                    if (response.isSuccessful) {
                        val serverResponse: RoomInfoResponse? = response.body()
                        serverResponse?.let {
                            // Worked cases: a 201 with a body goes to onRoomCreateSuccess; a 200
                            // with a body fails the check and goes to onRoomCreateFailed with the
                            // reason phrase; a 400 never gets here and takes the outer else
                            // branch. A 201 with a null body skips this block and reaches neither
                            // callback method.
                            if (response.raw().code == 201) {
                                Log.d(
                                    TAG,
                                    " createRoomForUser: Success ${response.raw().code}"
                                )
                                // Logs the roomId and channelName fields of the parsed body, the
                                // values a caller typically needs to enter the new room.
                                Log.d(
                                    TAG,
                                    " createRoomForUser: Room Id: ${it.roomId} : Chanel Name: ${it.channelName}"
                                )
                                callBack.onRoomCreateSuccess(it)
                            } else {
                                // The 2xx-but-not-201 branch logs the actual code so it can be
                                // told apart from the outer Unsuccessful branch.
                                Log.d(
                                    TAG,
                                    " createRoomForUser: Success Not ${response.raw().code}"
                                )
                                // This branch reports failure but, unlike the transport and
                                // non-2xx paths, shows no Toast.
                                callBack.onRoomCreateFailed("${response.raw().message}")
                            }
                        }
                    } else {
                        Log.d(TAG, " createRoomForUser: Unsuccessful")
                        // Non-2xx replies both notify the callback and show the same Toast as a
                        // transport failure.
                        callBack.onRoomCreateFailed(response.raw().message)
                        Toast.makeText(
                            mContext,
                            "Cannot create new room for user.\nTry again later.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
        } else {
            Log.d(TAG, "createRoomForUser: User is not signed in.")
        }
    }

    /**
     * The method service hits [RoomService.getServerHostDetails] API to get the server host details
     * @param callBack The call back API to notify the onResponse, onFailure Events
     */

    fun getServerHostDetails(callBack: RoomDetailsCallback) {
        // Not gated on sign-in and sends no token, so it can run before any user has signed in.
        Log.d(TAG, " getServerHostDetails")
        val serverApiService = appRetrofitInstance.create(RoomService::class.java)
        // The reply is parsed straight into AuthHostModel rather than a response wrapper, and that
        // object is handed to onDetailsFetched as is.
        serverApiService.getServerHostDetails().enqueue(object : Callback<AuthHostModel> {
            override fun onFailure(call: Call<AuthHostModel>, t: Throwable) {
                Log.d(TAG, " getServerHostDetails: onFailure: ${t.localizedMessage}")
                callBack.onDetailsFailed(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<AuthHostModel>,
                response: Response<AuthHostModel>
            ) {
                if (response.isSuccessful) {
                    val serverResponse: AuthHostModel? = response.body()
                    // A 2xx with no body reaches neither onDetailsFetched nor onDetailsFailed.
                    serverResponse?.let {
                        Log.d(TAG, " getServerHostDetails: Success")
                        callBack.onDetailsFetched(it)
                    }
                } else {
                    Log.d(TAG, " getServerHostDetails: Unsuccessful")
                    // Non-2xx replies pass only the HTTP reason phrase to onDetailsFailed.
                    callBack.onDetailsFailed(response.raw().message)
                }
            }
        })
    }

    /**
     * The method service hits [RoomService.joinRoomForUser] API to join a room
     * @param roomId, The room id sent by the admin
     * @param callBack The call back API to notify the onResponse, onFailure Events
     */

    fun joinSpecificRoom(roomId: String, callBack: RoomJoinCallback) {
        Log.d(TAG, " joinSpecificRoom")
        // Gated on sign-in; when signed out no join is attempted and RoomJoinCallback is not
        // called.
        if (serverPrefsHelper.isUserSignedIn) {
            val userToken = serverPrefsHelper.signUpToken
            val parametersMaps = HashMap<String, String>()
            // The room is addressed by room_id, the same key checkRoomExist and
            // checkRoomAndUserApi use, so a code confirmed there can be passed here unchanged.
            parametersMaps["room_id"] = roomId
            val serverApiService = appRetrofitInstance.create(RoomService::class.java)
            serverApiService.joinRoomForUser(userToken, parametersMaps).enqueue(object :
                Callback<ChannelInfoResponse> {
                override fun onFailure(call: Call<ChannelInfoResponse>, t: Throwable) {
                    Log.d(TAG, " joinSpecificRoom: onFailure: ${t.localizedMessage}")
                    // Transport failure notifies the callback and shows a join-specific Toast.
                    callBack.onRoomJoinFailed(t.localizedMessage)
                    Toast.makeText(
                        mContext,
                        "Cannot join room.\nTry again later.",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onResponse(
                    call: Call<ChannelInfoResponse>,
                    response: Response<ChannelInfoResponse>
                ) {
                    if (response.isSuccessful) {
                        val serverResponse: ChannelInfoResponse? = response.body()
                        // Of all the methods here, only this one handles a 2xx reply with a null
                        // body: the Elvis branch below turns it into onRoomJoinFailed with the
                        // reason phrase, so a join always ends in exactly one callback.
                        serverResponse?.let {
                            Log.d(TAG, " joinSpecificRoom: Success")
                            callBack.onRoomJoinSuccess(it)
                        } ?: kotlin.run {
                            // The null-body case logs Model Null and reports failure but shows no
                            // Toast, unlike the other two failure paths in this method.
                            Log.d(TAG, " joinSpecificRoom: Model Null")
                            callBack.onRoomJoinFailed(response.raw().message)
                        }
                    } else {
                        Log.d(TAG, " joinSpecificRoom: Unsuccessful")
                        // Non-2xx replies notify the callback and show the same Toast as a
                        // transport failure.
                        callBack.onRoomJoinFailed(response.raw().message)
                        Toast.makeText(
                            mContext,
                            "Cannot join room.\nTry again later.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
        } else {
            Log.d(TAG, "joinSpecificRoom: User is not signed in.")
        }
    }

    /**
     * The method service hits [RoomService.removeUserFromRoom] API to remove any particular user from room
     * @param userEmail, The user's email sent by the admin
     * @param callBack The call back API to notify the onResponse, onFailure Events
     */

    fun removeUserFromRoom(userEmail: String, callBack: UserRemovedCallback) {
        Log.d(TAG, " removeUserFromRoom")
        // Gated on sign-in; the token identifies the admin making the request, while the map names
        // the user to remove.
        if (serverPrefsHelper.isUserSignedIn) {
            val userToken = serverPrefsHelper.signUpToken
            val serverApiService = appRetrofitInstance.create(RoomService::class.java)
            val parametersMaps = HashMap<String, String>()
            // The target user is identified by email under the key userEmail, the same key the
            // sign-in and sign-up calls use for the signing user.
            parametersMaps["userEmail"] = userEmail
            serverApiService.removeUserFromRoom(userToken, parametersMaps)
                .enqueue(object : Callback<ActionLogResponse> {
                    override fun onFailure(call: Call<ActionLogResponse>, t: Throwable) {
                        Log.d(TAG, " removeUserFromRoom: onFailure: ${t.localizedMessage}")
                        callBack.userRemovedFailed(t.localizedMessage)
                    }

                    override fun onResponse(
                        call: Call<ActionLogResponse>,
                        response: Response<ActionLogResponse>
                    ) {
                        if (response.isSuccessful) {
                            val serverResponse: ActionLogResponse? = response.body()
                            // A 2xx with no body reaches neither userRemovedSuccess nor
                            // userRemovedFailed.
                            serverResponse?.let {
                                Log.d(TAG, " removeUserFromRoom: Success")
                                callBack.userRemovedSuccess(it)
                            }
                        } else {
                            Log.d(TAG, " removeUserFromRoom: Unsuccessful")
                            // Only the reason phrase is forwarded; the response body of a failed
                            // reply is not read.
                            callBack.userRemovedFailed(response.raw().message)
                        }
                    }
                })
        } else {
            Log.d(TAG, "removeUserFromRoom: Admin is not signed in.")
        }
    }

    /**
     * The method service hits [RoomService.signInUserWithEmail] API to sign in user
     * @param userEmail, The user's email
     * @param userPassword, The user's password
     * @param callBack The call back API to notify the onResponse, onFailure Events
     */

    fun signInUserWithEmail(userEmail: String, userPassword: String, callBack: AuthCallback) {
        // Sign-in sends no token and skips the signed-in check, since it runs before a token
        // exists; storing any token from the reply is left to the callback's caller.
        Log.d(TAG, " signInUserWithEmail")
        val parametersMaps = HashMap<String, String>()
        parametersMaps["userEmail"] = userEmail
        // Email and password go into the same map under userEmail and password, forwarded exactly
        // as given with no validation here.
        parametersMaps["password"] = userPassword
        val serverApiService = appRetrofitInstance.create(RoomService::class.java)
        serverApiService.signInUserWithEmail(parametersMaps).enqueue(object :
            Callback<UserListResponse> {
            override fun onFailure(call: Call<UserListResponse>, t: Throwable) {
                Log.d(TAG, " signInUserWithEmail: onFailure: ${t.localizedMessage}")
                // Transport failure notifies AuthCallback and shows a sign-in Toast.
                callBack.onSignedFailed(t.localizedMessage)
                Toast.makeText(
                    mContext,
                    "Cannot sign in user.\nTry again later.",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: Call<UserListResponse>,
                response: Response<UserListResponse>
            ) {
                if (response.isSuccessful) {
                    val serverResponse: UserListResponse? = response.body()
                    // The parsed UserListResponse is handed on whole; its contents are not checked
                    // here, so any error the server reports inside a 2xx body still arrives at
                    // onSignedSuccess.
                    serverResponse?.let {
                        Log.d(TAG, " signInUserWithEmail: Success")
                        callBack.onSignedSuccess(it)
                    }
                } else {
                    Log.d(TAG, " signInUserWithEmail: Unsuccessful")
                    // Non-2xx replies, which include rejected credentials when the server signals
                    // them by status, report the reason phrase and show the same Toast.
                    callBack.onSignedFailed(response.raw().message)
                    Toast.makeText(
                        mContext,
                        "Cannot sign in user.\nTry again later.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * The method service hits [RoomService.signInUserWithGoogleEmail] API to sign in google user
     * @param userEmail, The user's email
     * @param callBack The call back API to notify the onResponse, onFailure Events
     */

    fun signInUserWithGoogle(userEmail: String, callBack: GoogleAuthCallback) {
        // Google sign-in sends only the email; there is no password or token field, and no
        // signed-in check.
        Log.d(TAG, " signInUserWithGoogle")
        val parametersMaps = HashMap<String, String>()
        parametersMaps["userEmail"] = userEmail

        val serverApiService = appRetrofitInstance.create(RoomService::class.java)
        // Unlike email sign-in, this call parses into GoogleAuthResponse and reports through
        // GoogleAuthCallback, whose methods are onSignInSuccess and onSignInFailed.
        serverApiService.signInUserWithGoogleEmail(parametersMaps).enqueue(object :
            Callback<GoogleAuthResponse> {
            override fun onFailure(call: Call<GoogleAuthResponse>, t: Throwable) {
                Log.d(TAG, " signInUserWithGoogle: onFailure: ${t.localizedMessage}")
                callBack.onSignInFailed(t.localizedMessage)
                Toast.makeText(
                    mContext,
                    "Cannot sign in user.\nTry again later.",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: Call<GoogleAuthResponse>,
                response: Response<GoogleAuthResponse>
            ) {
                if (response.isSuccessful) {
                    val serverResponse: GoogleAuthResponse? = response.body()
                    // A 2xx with no body reaches neither onSignInSuccess nor onSignInFailed.
                    serverResponse?.let {
                        Log.d(TAG, " signInUserWithGoogle: Success")
                        callBack.onSignInSuccess(it)
                    }
                } else {
                    Log.d(TAG, " signInUserWithGoogle: Unsuccessful")
                    // Non-2xx replies report the reason phrase and show the same sign-in Toast as
                    // a transport failure.
                    callBack.onSignInFailed(response.raw().message)
                    Toast.makeText(
                        mContext,
                        "Cannot sign in user.\nTry again later.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * The method service hits [RoomService.signUpUserWithEmail] API to sign up user
     * @param userEmail, The user's email
     * @param userPassword, The user's password
     * @param userName, The user's name
     * @param callBack The call back API to notify the onResponse, onFailure Events
     */

    fun signUpUserWithEmail(
        userEmail: String,
        userPassword: String,
        userName: String,
        callBack: AuthCallback
    ) {
        // Sign-up shares AuthCallback and UserListResponse with email sign-in, so the callback's
        // onSignedSuccess and onSignedFailed cannot tell by themselves which of the two operations
        // finished.
        Log.d(TAG, " signUpUserWithEmail")
        val parametersMaps = HashMap<String, String>()
        parametersMaps["userEmail"] = userEmail
        parametersMaps["password"] = userPassword
        // Adds userName to the same two keys that sign-in sends; all three values are forwarded
        // without checks.
        parametersMaps["userName"] = userName
        val serverApiService = appRetrofitInstance.create(RoomService::class.java)
        serverApiService.signUpUserWithEmail(parametersMaps).enqueue(object :
            Callback<UserListResponse> {
            override fun onFailure(call: Call<UserListResponse>, t: Throwable) {
                Log.d(TAG, " signUpUserWithEmail: onFailure: ${t.localizedMessage}")
                // Transport failure notifies the callback and shows a sign-up Toast whose text
                // differs from the sign-in one.
                callBack.onSignedFailed(t.localizedMessage)
                Toast.makeText(
                    mContext,
                    "Cannot sign up user.\nTry again later.",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: Call<UserListResponse>,
                response: Response<UserListResponse>
            ) {
                if (response.isSuccessful) {
                    val serverResponse: UserListResponse? = response.body()
                    // A 2xx with no body reaches neither onSignedSuccess nor onSignedFailed.
                    serverResponse?.let {
                        Log.d(TAG, " signUpUserWithEmail: Success")
                        callBack.onSignedSuccess(it)
                    }
                } else {
                    Log.d(TAG, " signUpUserWithEmail: Unsuccessful")
                    // Non-2xx replies report the reason phrase and show the sign-up Toast.
                    callBack.onSignedFailed(response.raw().message)
                    Toast.makeText(
                        mContext,
                        "Cannot sign up user.\nTry again later.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * The method service hits [RoomService.signUpUserWithGoogleEmail] API to sign up google user
     * @param userEmail, The user's email
     * @param userName, The user's name
     * @param callBack The call back API to notify the onResponse, onFailure Events
     */

    fun signUpUserWithGoogle(
        userEmail: String,
        userName: String,
        callBack: AuthCallback
    ) {

        // Google sign-up sends email and name without a password and without a token check. It
        // reports through AuthCallback with UserListResponse, like email sign-up, not through the
        // GoogleAuthCallback used by Google sign-in.
        Log.d(TAG, " signUpUserWithGoogle")
        val parametersMaps = HashMap<String, String>()
        parametersMaps["userEmail"] = userEmail
        parametersMaps["userName"] = userName
        val serverApiService = appRetrofitInstance.create(RoomService::class.java)
        // The map has only userEmail and userName, so the server must identify the account from
        // the email alone.
        serverApiService.signUpUserWithGoogleEmail(parametersMaps).enqueue(object :
            Callback<UserListResponse> {
            override fun onFailure(call: Call<UserListResponse>, t: Throwable) {
                Log.d(TAG, " signUpUserWithEmail: onFailure: ${t.localizedMessage}")
                // Transport failure notifies the callback and shows the sign-up Toast.
                callBack.onSignedFailed(t.localizedMessage)
                Toast.makeText(
                    mContext,
                    "Cannot sign up user.\nTry again later.",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: Call<UserListResponse>,
                response: Response<UserListResponse>
            ) {
                if (response.isSuccessful) {
                    val serverResponse: UserListResponse? = response.body()
                    // A 2xx with no body reaches neither onSignedSuccess nor onSignedFailed.
                    serverResponse?.let {
                        Log.d(TAG, " signUpUserWithGoogle: Success")
                        callBack.onSignedSuccess(it)
                    }
                } else {
                    Log.d(TAG, " signUpUserWithGoogle: Unsuccessful")
                    // Non-2xx replies report the reason phrase and show the sign-up Toast.
                    callBack.onSignedFailed(response.raw().message)
                    Toast.makeText(
                        mContext,
                        "Cannot sign up user.\nTry again later.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * The method service hits [RoomService.updateUserAttributes] API to update user attributes
     * @param userSpeed, The user's speed
     * @param userLatitude, The user's latitude
     * @param userLongitude, The user's longitude
     * @param speedUnit, The user's speed unit
     * @param userMax, The user's max
     * @param userAvg, The user's avg
     * @param userDistance, The user's distance
     * @param userTime, The user's time
     * @param userOnline, The user's online status
     * @param callBack The call back API to notify the onResponse, onFailure Events
     */

    fun updateUserAttributes(
        userSpeed: Int,
        userLatitude: Double,
        userLongitude: Double,
        speedUnit: String,
        userMax: Int,
        userAvg: Int,
        userDistance: String,
        userTime: String,
        userOnline: Int,
        callBack: AttributeUpdateCallback
    ) {
        // Unlike the other methods there is no entry log before this check, so a signed-out call
        // leaves only the not-signed-in line below.
        if (serverPrefsHelper.isUserSignedIn) {
            val userToken = serverPrefsHelper.signUpToken
            // The map is typed HashMap<String, Any> so each value keeps its own Kotlin type: Int
            // for speed, max, average and online, Double for the coordinates, and String for unit,
            // distance and time. The other methods send only strings.
            val parametersMaps = HashMap<String, Any>()
            parametersMaps["userSpeed"] = userSpeed
            parametersMaps["userLatitude"] = userLatitude
            parametersMaps["userLongitude"] = userLongitude
            parametersMaps["speedUnit"] = speedUnit
            parametersMaps["userMax"] = userMax
            parametersMaps["userAvg"] = userAvg
            parametersMaps["userDistance"] = userDistance
            parametersMaps["userTime"] = userTime
            // userOnline is an Int here, not a Boolean; whatever values the server expects must be
            // chosen by the caller.
            parametersMaps["userOnline"] = userOnline
            val serverApiService = appRetrofitInstance.create(RoomService::class.java)
            // All nine attributes go out in one request together with the token, so each update
            // replaces the full set rather than a single field.
            serverApiService.updateUserAttributes(userToken, parametersMaps).enqueue(object :
                Callback<AttributeUpdateResponse> {
                override fun onFailure(call: Call<AttributeUpdateResponse>, t: Throwable) {
                    Log.d(TAG, " joinSpecificRoom: onFailure: ${t.localizedMessage}")
                    // Transport failure reports through onAttributeUpdateFailed with no Toast, so
                    // a caller sending frequent updates is not shown repeated messages.
                    callBack.onAttributeUpdateFailed(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<AttributeUpdateResponse>,
                    response: Response<AttributeUpdateResponse>
                ) {
                    if (response.isSuccessful) {
                        val serverResponse: AttributeUpdateResponse? = response.body()
                        // A 2xx with no body reaches neither onAttributeUpdated nor
                        // onAttributeUpdateFailed.
                        serverResponse?.let {
                            Log.d(TAG, " updateUserAttributes: Success")
                            callBack.onAttributeUpdated(it)
                        }
                    } else {
                        Log.d(TAG, " updateUserAttributes: Unsuccessful")
                        // Non-2xx replies pass only the reason phrase to onAttributeUpdateFailed.
                        callBack.onAttributeUpdateFailed(response.raw().message)
                    }
                }
            })
        } else {
            Log.d(TAG, "updateUserAttributes: User is not signed in.")
        }
    }

    /**
     * The method service hits [RoomService.userLeaveCurrentRoom] API to leave the current room
     * @param callBack The call back API to notify the onResponse, onFailure Events
     */

    fun userLeaveCurrentRoom(callBack: UserLeaveCallback) {
        Log.d(TAG, " userLeaveCurrentRoom")
        // Gated on sign-in; a signed-out call sends nothing and UserLeaveCallback is never called.
        if (serverPrefsHelper.isUserSignedIn) {
            val userToken = serverPrefsHelper.signUpToken
            val serverApiService = appRetrofitInstance.create(RoomService::class.java)
            // No map is sent: the token alone tells the server whose membership to end, so the
            // caller need not know the current room id.
            serverApiService.userLeaveCurrentRoom(userToken).enqueue(object :
                Callback<LeaveRoomResponse> {
                override fun onFailure(call: Call<LeaveRoomResponse>, t: Throwable) {
                    Log.d(TAG, " userLeaveCurrentRoom: onFailure: ${t.localizedMessage}")
                    // Transport failure notifies the callback without a Toast; showing any message
                    // is left to the caller.
                    callBack.userLeaveFailed(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<LeaveRoomResponse>,
                    response: Response<LeaveRoomResponse>
                ) {
                    if (response.isSuccessful) {
                        val serverResponse: LeaveRoomResponse? = response.body()
                        // A 2xx with no body reaches neither userLeaveSuccess nor userLeaveFailed.
                        serverResponse?.let {
                            Log.d(TAG, " userLeaveCurrentRoom: Success")
                            callBack.userLeaveSuccess(it)
                        }
                    } else {
                        Log.d(TAG, " userLeaveCurrentRoom: Unsuccessful")
                        // Non-2xx replies report only the HTTP reason phrase to userLeaveFailed.
                        callBack.userLeaveFailed(response.raw().message)
                    }
                }
            })
        } else {
            Log.d(TAG, "userLeaveCurrentRoom: User is not signed in.")
        }
    }
}
