/*
 * Static entry points for callers; each method passes its arguments unchanged to a static method
 * of class b, and this class keeps no state of its own.
 */
package com.calbedor.tasdk.main;

import android.content.Context;
import android.support.annotation.NonNull;

import com.calbedor.tasdk.entity.OpreationInfo;
import com.calbedor.tasdk.entity.TRSOperationInfo;

public class TAController {
  public static void init(
      @NonNull String appId,
      @NonNull String appKey,
      @NonNull String channel,
      String userId,
      @NonNull String requestUrl,
      @NonNull String versionName,
      @NonNull Context context) {
    // userId is the only parameter not marked NonNull.
    b.a(appId, appKey, channel, userId, requestUrl, versionName, context);
  }

  public static void recordGeneral(@NonNull TRSOperationInfo operationInfo) {
    b.a(operationInfo);
  }

  /**
   * Both record types are passed to b.a.
   */
  public static void recordGeneral(@NonNull OpreationInfo operationInfo) {
    b.a(operationInfo);
  }

  /**
   * Duration variants go to b.b rather than b.a.
   */
  public static void recordGeneralWithDuration(@NonNull TRSOperationInfo operationInfo) {
    b.b(operationInfo);
  }

  public static void recordGeneralWithDuration(@NonNull OpreationInfo operationInfo) {
    b.b(operationInfo);
  }

  public static void setLocation(double longitude, double latitude) {
    // Longitude is passed before latitude.
    b.a(longitude, latitude);
  }

  public static void reset() {
    b.a();
  }
}
