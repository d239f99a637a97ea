package standin.qx;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the natives of com.bravilin.qxlib.AndroidQxPlatform, the app's door to the native
 * qx core (libqxlib, with sqlcipher): the core's settings are kept as set, in QxCore, for the web
 * services and DAOs of ShadowQxwebJNI. com.bravilin.qxlib is instrumented, so the static
 * initializer runs and its System.loadLibrary calls do nothing. The database is opened with
 * android.database.sqlite, unencrypted, like the SQLCipher stand-in of stubs/java.
 */
@Implements(className = "com.bravilin.qxlib.AndroidQxPlatform", isInAndroidSdk = false)
public class ShadowAndroidQxPlatform {

  @Implementation
  public void init() {
    QxCore.initialized = true;
  }

  @Implementation
  public void setTemporaryDirPath(String path) {
    QxCore.temporaryDirPath = path;
  }

  @Implementation
  public void setDataDirPath(String path) {
    QxCore.dataDirPath = path;
  }

  @Implementation
  public void setWebClient(@ClassName("com.bravilin.qx.web.JavaAndroidWebClient") Object webClient) {
    QxCore.webClient = webClient;
  }

  @Implementation
  public void setDeviceName(String deviceName, String deviceId) {
    QxCore.deviceName = deviceName;
    QxCore.deviceId = deviceId;
  }

  @Implementation
  public void setMyUser(String userId, String userName, String userAccessToken, String passwordBase64) {
    QxCore.userId = userId;
    QxCore.userName = userName;
    QxCore.userAccessToken = userAccessToken;
    QxCore.password = passwordBase64;
  }

  @Implementation
  public boolean openDatabase(String databaseName, String databasePassword, String passwordSaltBase64) {
    return QxCore.openDatabase(databaseName, databasePassword);
  }

  @Implementation
  public String getDatabasePath() {
    return QxCore.databasePath;
  }

  @Implementation
  public String getDatabaseKey() {
    return QxCore.databaseKey;
  }

  @Implementation
  public boolean isDatabaseOpen() {
    return QxCore.isDatabaseOpen();
  }

  @Implementation
  public void closeDatabase() {
    QxCore.closeDatabase();
  }

  /** Keeps the key pair; false when either key is missing. */
  @Implementation
  public boolean setKeyPair(String publicKeyPem, String privateKeyPem, String passphrase) {
    if (publicKeyPem == null || publicKeyPem.isEmpty() || privateKeyPem == null || privateKeyPem.isEmpty()) {
      return false;
    }
    QxCore.publicKeyPem = publicKeyPem;
    QxCore.privateKeyPem = privateKeyPem;
    QxCore.privateKeyPassphrase = passphrase;
    return true;
  }

  /** Throws and catches an exception, as the native one does with a C++ one. */
  @Implementation
  public boolean testCppExceptions() {
    try {
      throw new IllegalStateException("test exception");
    } catch (IllegalStateException e) {
      return true;
    }
  }
}
