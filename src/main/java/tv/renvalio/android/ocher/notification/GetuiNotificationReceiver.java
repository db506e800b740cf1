/*
 * Handles broadcasts from the push service, choosing the branch by the "action" extra. Action
 * 10001 parses the "payload" bytes as a PushMessage; when its type is 0, the message text is added
 * to the set stored in the "Notification.UpdatedSeriesList" setting. Action 10002 saves the new
 * client id in the "Notification.Getui.ClientId" setting and then updates the device through an
 * API call on a background thread. Every other action is ignored.
 */
package tv.renvalio.android.ocher.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import tv.renvalio.android.api.ApiUtils;
import tv.renvalio.android.data.DataMgr;
import tv.renvalio.android.data.PushMessage;
import tv.renvalio.android.data.Setting;
import tv.renvalio.android.data.deserializer.DeserializerUtils;

public class GetuiNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        switch (bundle.getInt("action")) {
            // message payload received
            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    try {
                        // A parse failure is only logged, so a bad payload is dropped without an
                        // error.
                        PushMessage message = DeserializerUtils.DEFAULT_OBJECT_MAPPER.readValue(payload, PushMessage.class);
                        // Only type 0 is handled. Every other type is ignored.
                        switch (message.getType()) {
                            // updated series
                            case 0: {
                                try {
                                    Set<String> updatedSeriesIdSet;
                                    Setting setting = DataMgr.getInstance().getSetting("Notification.UpdatedSeriesList");
                                    // A stored value that is not a Set is replaced by an empty
                                    // set. Because it is a set, an id that arrives twice is kept
                                    // once.
                                    if (setting != null && setting.getValue() instanceof Set) {
                                        updatedSeriesIdSet = (Set<String>) setting.getValue();
                                    } else {
                                        updatedSeriesIdSet = new HashSet<String>();
                                    }
                                    updatedSeriesIdSet.add(message.getMessage());

                                    // The whole set is written back under the same key as a new
                                    // Setting.
                                    setting = new Setting("Notification.UpdatedSeriesList", updatedSeriesIdSet);
                                    DataMgr.getInstance().updateSetting(setting);
                                    // The break ends the inner switch. When an exception is thrown
                                    // it is skipped, but since case 0 is the last case, control
                                    // leaves the switch anyway.
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // client id assigned
            case 10002:
                String newClientID = bundle.getString("clientid");
                System.out.println("GetuiNotificationReceiver NewClientID: " + newClientID);

                String oldClientID = null;
                Setting setting = null;

                try {
                    setting = DataMgr.getInstance().getSetting("Notification.Getui.ClientId");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (setting != null) {
                    // The stored value is cast to String.
                    oldClientID = (String) setting.getValue();
                }

                if (oldClientID != null) {
                    System.out.println("GetuiNotificationReceiver OldClientID: " + oldClientID);
                }

                // The existing setting is reused when there is one, so only its value changes.
                if (setting != null) {
                    setting.setValue(newClientID);
                } else {
                    setting = new Setting("Notification.Getui.ClientId", newClientID);
                }

                DataMgr.getInstance().updateSetting(setting);

                // onReceive runs on the main thread, so the network call is moved off it. It
                // starts only after the new id has been saved.
                new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        ApiUtils.updateDeviceWithApiCall(context);
                        return null;
                    }
                }.execute();

                System.out.println("GetuiNotificationReceiver ClientId Updated.");
                break;
        }
    }
}
