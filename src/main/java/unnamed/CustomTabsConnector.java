/*
 * Wraps a bound Custom Tabs service, its component name and a context, and turns them into
 * sessions. bindCustomTabsService starts a binding through a CustomTabsServiceConnection.
 * newSessionWithId wraps the caller's SessionCallback into a service callback, registers it with
 * the service, and returns a CustomTabsSession holding that same callback, or null when the
 * service refuses or a remote call fails. keepAlive forwards a warmup request and turns remote
 * failures into false.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

public abstract class CustomTabsConnector {
  public final CustomTabsService session;
  public final ComponentName componentName;
  public final Context context;

  public CustomTabsConnector(CustomTabsService session, ComponentName componentName, Context context) {
    this.session = session;
    this.componentName = componentName;
    this.context = context;
  }

  /**
   * Binds to any app answering the Custom Tabs service action, or only to packageName when it is
   * non-empty, and returns whether binding began; BIND_WAIVE_PRIORITY keeps the binding from
   * raising the service process's priority.
   */
  public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection) {
    // The connection keeps the application context rather than the passed one, so it does not hold
    // on to an activity.
    connection.setApplicationContext(context.getApplicationContext());
    Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
    if (!TextUtils.isEmpty(packageName)) {
      intent.setPackage(packageName);
    }
    return context.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
  }

  /**
   * The returned callback forwards each service event to callback on the main thread through its
   * own Handler, and drops events when callback is null.
   */
  public final ServiceCallbackStub.Callback wrapCallback(final SessionCallback callback) {
    return new ServiceCallbackStub.Callback() {
      public Handler handler = new Handler(Looper.getMainLooper());

      @Override
      public void extraCallback(final String event, final Bundle params) {
        if (callback == null) {
          return;
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.extraCallback(event, params);
          }
        });
      }

      @Override
      public Bundle extraCallbackWithResult(String callbackName, Bundle args) {
        // This event runs on the calling thread instead of being posted, because its Bundle result
        // has to be returned to the service directly.
        if (callback == null) {
          return null;
        }
        return callback.extraCallbackWithResult(callbackName, args);
      }

      @Override
      public void onActivityResized(final int height, final int width, final Bundle extras) {
        if (callback == null) {
          return;
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onActivityResized(height, width, extras);
          }
        });
      }

      @Override
      public void onNavigationEvent(final int navigationEvent, final Bundle extras) {
        if (callback == null) {
          return;
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onNavigationEvent(navigationEvent, extras);
          }
        });
      }

      @Override
      public void onWarmupCompleted(final Bundle result) {
        if (callback == null) {
          return;
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onWarmupCompleted(result);
          }
        });
      }

      @Override
      public void onActivityLayout(final int left, final int top, final int right, final int bottom,
                                              final int state, final Bundle extras) {
        if (callback == null) {
          return;
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onActivityLayout(left, top, right, bottom, state, extras);
          }
        });
      }

      @Override
      public void onPostMessage(final String message, final Bundle extras) {
        if (callback == null) {
          return;
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onPostMessage(message, extras);
          }
        });
      }

      @Override
      public void onMessageChannelReady(final Bundle extras) {
        if (callback == null) {
          return;
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onMessageChannelReady(extras);
          }
        });
      }

      @Override
      public void onMinimized(final Bundle extras) {
        if (callback == null) {
          return;
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onMinimized(extras);
          }
        });
      }

      @Override
      public void onUnminimized(final Bundle extras) {
        if (callback == null) {
          return;
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onUnminimized(extras);
          }
        });
      }

      @Override
      public void onRelationshipValidationResult(final int relation, final Uri requestedOrigin, final boolean result, final Bundle extras) {
        if (callback == null) {
          return;
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onRelationshipValidationResult(relation, requestedOrigin, result, extras);
          }
        });
      }
    };
  }

  public CustomTabsSession newSession(SessionCallback callback) {
    return newSessionWithId(callback, null);
  }

  public final CustomTabsSession newSessionWithId(SessionCallback callback, PendingIntent sessionId) {
    // One wrapper object is both registered with the service and stored in the returned session,
    // so both sides refer to the same callback.
    ServiceCallbackStub.Callback serviceCallback = wrapCallback(callback);
    try {
      boolean success;
      // With a sessionId the PendingIntent is sent in an extras bundle under the session-id key
      // through newSessionWithExtras; otherwise the plain newSession call is used.
      if (sessionId != null) {
        Bundle extras = new Bundle();
        extras.putParcelable("android.support.customtabs.extra.SESSION_ID", sessionId);
        success = session.newSessionWithExtras(serviceCallback, extras);
      } else {
        success = session.newSession(serviceCallback);
      }
      // A refused registration and a RemoteException both yield null, so callers must check the
      // result before using it.
      if (!success) {
        return null;
      }
    } catch (RemoteException e) {
      return null;
    }

    return new CustomTabsSession(session, serviceCallback, componentName, sessionId);
  }

  public boolean keepAlive(long duration) {
    try {
      // Passes duration straight to warmup; a RemoteException is reported as false rather than
      // thrown.
      return session.warmup(duration);
    } catch (RemoteException e) {
      return false;
    }
  }
}
