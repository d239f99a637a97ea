package standin.qx;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of com.bravilin.qx.web.JavaAndroidWebClient (in the native qx core,
 * libqxlib): nativeJsonCallback hands the reply of a request that QxCore posted through the web
 * client back to that request (callbackObject is the address QxCore gave it).
 */
@Implements(className = "com.bravilin.qx.web.JavaAndroidWebClient", isInAndroidSdk = false)
public class ShadowJavaAndroidWebClient {

  @Implementation
  protected static void nativeJsonCallback(long callbackObject, long context, int statusCode, int appErrorCode,
                                           String appErrorDescription, String responseBody) {
    QxCore.nativeJsonCallback(callbackObject, context, statusCode, appErrorCode, appErrorDescription, responseBody);
  }
}
