/*
 * Declares the room server's POST endpoints for Retrofit. They cover sign-up and sign-in by email
 * or Google email, creating, joining, checking and leaving rooms, user status, attribute updates
 * and removing a user. Each method returns a Call that the caller must execute or enqueue. Every
 * parameter goes into the URL query string through QueryMap, not a request body, and Gson parses
 * each response type. Authenticated methods take the Authorization header as a raw string, so any
 * scheme prefix must already be in it.
 */
package app.room.api;

import java.util.HashMap;

import app.model.actionlog.ActionLogResponse;
import app.model.attribute.AttributeUpdateResponse;
import app.model.channel.ChannelInfoResponse;
import app.model.google.GoogleAuthResponse;
import app.model.leaveroom.LeaveRoomResponse;
import app.model.result.ResultResponse;
import app.model.roominfo.RoomInfoResponse;
import app.model.roomexist.RoomExistResponse;
import app.model.roomstatus.RoomStatusResponse;
import app.model.userinroom.UserInRoomResponse;
import app.model.userlist.UserListResponse;
import app.history.model.AuthHostModel;
import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface RoomService {

    /**
     * Takes no header and no parameters and is parsed into AuthHostModel.
     */
    @POST("get_host_details")
    Call<AuthHostModel> getServerHostDetails();

    @POST("register_user")
    Call<UserListResponse> signUpUserWithEmail(@QueryMap HashMap<String,String> userDetails);

    @POST("create_room")
    Call<RoomInfoResponse> createRoomForUser(@Header("Authorization") String authorization, @QueryMap HashMap<String,String> roomName);

    @POST("join_room")
    Call<ChannelInfoResponse> joinRoomForUser(@Header("Authorization") String authorization, @QueryMap HashMap<String,String> roomId);

    @POST("room_existance")
    Call<RoomExistResponse> checkIfRoomExist(@Header("Authorization") String authorization, @QueryMap HashMap<String,String> roomId);

    /**
     * Shares the leave_room path with adminLeaveCurrentRoom. Only the destroy parameter and the
     * parsed response type differ.
     */
    @POST("leave_room")
    Call<LeaveRoomResponse> userLeaveCurrentRoom(@Header("Authorization") String authorization);

    @POST("leave_room")
    Call<ResultResponse> adminLeaveCurrentRoom(@Header("Authorization") String authorization,@QueryMap HashMap<String,String> destroy);

    @POST("login_user")
    Call<UserListResponse> signInUserWithEmail(@QueryMap HashMap<String,String> credentials);

    /**
     * Shares check_existance with the next method. This form sends no query map and parses into
     * UserInRoomResponse, while the next sends a roomId map and parses into RoomStatusResponse.
     */
    @POST("check_existance")
    Call<UserInRoomResponse> checkIfUserIsInRoom(@Header("Authorization") String authorization);

    @POST("check_existance")
    Call<RoomStatusResponse> checkIfUserIsPresentAndInRoom(@Header("Authorization") String authorization,@QueryMap HashMap<String,String> roomId);

    @POST("register_user_with_email")
    Call<UserListResponse> signUpUserWithGoogleEmail(@QueryMap HashMap<String,String> userDetails);

    @POST("login_user_with_google_email")
    Call<GoogleAuthResponse> signInUserWithGoogleEmail(@QueryMap HashMap<String,String> email);

    /**
     * Map values are Objects, so each one reaches the query string as its string form rather than
     * as JSON.
     */
    @POST("update_attrs")
    Call<AttributeUpdateResponse> updateUserAttributes(@Header("Authorization") String authorization,@QueryMap HashMap<String,Object> attributeMap);

    @POST("kick")
    Call<ActionLogResponse> removeUserFromRoom(@Header("Authorization") String authorization,@QueryMap HashMap<String,String> userEmail);
}
