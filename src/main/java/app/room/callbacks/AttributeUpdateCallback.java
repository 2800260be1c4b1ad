/*
 * Success receives an AttributeUpdateResponse, the type updateUserAttributes returns, and failure
 * receives a message.
 */
package app.room.callbacks;

import app.model.attribute.AttributeUpdateResponse;

public interface AttributeUpdateCallback {
      void onAttributeUpdated(AttributeUpdateResponse model);
      void onAttributeUpdateFailed(String message);
}
