package com.bravilin.session;

import com.bravilin.StandInApi;

import org.json.JSONObject;

/**
 * A device's lock and wipe state on the stand-in web server, set as the administrator sets it and
 * read back, through the server's own API (StandInApi).
 */
final class DeviceState {
  private DeviceState() {
  }

  /** The administrator sets a device's lock and wipe state ("locking"/"unlocking", "wiping"/"none"). */
  static void set(String userName, String password, String uuid, String lockState, String wipeState) throws Exception {
    StandInApi.post("set_device_status", userName, password,
        new JSONObject().put("device_uuid", uuid).put("lock_state", lockState).put("wipe_state", wipeState));
  }

  /** The device's state as the server holds it: "lock_state/wipe_state". */
  static String of(String userName, String password, String uuid) throws Exception {
    JSONObject data = StandInApi.post("get_device_status", userName, password, new JSONObject().put("device_uuid", uuid));
    return data.getString("lock_state") + "/" + data.getString("wipe_state");
  }
}
