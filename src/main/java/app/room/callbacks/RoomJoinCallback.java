/*
 * Success receives a ChannelInfoResponse, the type joinRoomForUser returns, and failure receives a
 * message.
 */
package app.room.callbacks;

import app.model.channel.ChannelInfoResponse;

public interface RoomJoinCallback {
      void onRoomJoinSuccess(ChannelInfoResponse model);
      void onRoomJoinFailed(String message);
}
