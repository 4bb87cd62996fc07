/*
 * Fetches go through fetchTypeface, which checks the cache, queries the font provider, converts
 * its status into a result code, and builds and caches the typeface on success. getTypefaceAsync
 * coalesces callers: the first request for a key registers a reply list under lock and starts a
 * background fetch, later ones only append to it, and the finishing fetch removes the list and
 * hands the same result to each reply. getTypefaceSync either fetches on the calling thread or
 * submits to the shared executor with a timeout. Result code 0 means success; other codes come
 * from resultCodeFor or fixed failure values.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Loads typefaces from a font provider, caching results and sharing one fetch
 * between concurrent requests for the same font.
 */
public abstract class FontLoader {

  /**
   * Created with capacity 16 and keyed by buildCacheKey, shared by both entry points and
   * fetchTypeface.
   */
  public static final LruCache typefaceCache = new LruCache(16);
  /**
   * Executor named fonts-androidx, used by getTypefaceAsync when the caller passes none and by
   * getTypefaceSync for timed fetches.
   */
  public static final ExecutorService executor = ExecutorUtils.createDefaultExecutor("fonts-androidx", 10, 10000);

  /**
   * Guards pendingRequests; every read or change of that map happens inside synchronized (lock).
   */
  public static final Object lock = new Object();

  /**
   * Maps a cache key to the replies waiting on its running fetch; a key is present only from the
   * first request until that fetch reports back.
   */
  public static final SimpleArrayMap pendingRequests = new SimpleArrayMap();

  public static final class TypefaceResult {
    public final Typeface typeface;

    /**
     * 0 marks success; with the int constructor a non-zero code marks failure and typeface is
     * null.
     */
    public final int resultCode;

    public TypefaceResult(Typeface typeface) {
      this.typeface = typeface;
      this.resultCode = 0;
    }

    public TypefaceResult(int resultCode) {
      this.typeface = null;
      this.resultCode = resultCode;
    }

    public boolean isSuccess() {
      return resultCode == 0;
    }
  }

  /**
   * Combines request id and style so one request in two styles is cached separately, e.g. id "abc"
   * with style 1 gives "abc-1".
   */
  public static String buildCacheKey(FontRequest request, int style) {
    return request.getId() + "-" + style;
  }

  /**
   * Provider status 1 gives -2 and any other non-zero status -3; a null or empty font list gives
   * 1; the first font with a non-zero code decides the result; otherwise 0.
   */
  public static int resultCodeFor(final FontContract.FontFamilyResult result) {
    final int statusCode = result.getStatusCode();
    if (statusCode != 0) {
      // If the provider fails, we convert it to a result code here.
      if (result.getStatusCode() == 1) {
        return -2;
      } else {
        return -3;
      }
    } else {
      // The provider returns all-or-none result. Report an error if there is any download error.
      final FontContract.FontFileEntry[] fonts = result.getFonts();
      if (fonts == null || fonts.length == 0) {
        return 1;
      }
      for (FontContract.FontFileEntry font : fonts) {
        final int resultCode = font.getResultCode();
        if (resultCode != 0) { // font load error.
          // E.g. font codes {0, 2} return 2 while {0, -5} return -3, so negative font codes
          // collapse into the generic failure.
          return resultCode < 0 ? -3
              : resultCode;
        }
      }
    }
    return 0;
  }

  public static TypefaceResult fetchTypeface(String cacheKey,
      Context context, FontRequest request, int style) {
    // The cache is checked again because another fetch may have filled this key since the caller's
    // own check.
    Typeface cachedTypeface = (Typeface) typefaceCache.get(cacheKey);
    if (cachedTypeface != null) {
      return new TypefaceResult(cachedTypeface);
    }

    FontContract.FontFamilyResult result;
    try {
      result = FontProvider2.getFontFamilyResult(
          context, request, null);
    } catch (PackageManager.NameNotFoundException e) {
      // A missing provider package is reported as -1, kept apart from provider and font errors.
      return new TypefaceResult(-1);
    }
    int resultCode = resultCodeFor(result);
    if (resultCode != 0) {
      return new TypefaceResult(resultCode);
    }
    final Typeface typeface = TypefaceBuilder.createFromFontInfo(context,
        null, result.getFonts(), style);
    // Building failure becomes -3, so only a successfully built typeface reaches the cache.
    if (typeface == null) {
      return new TypefaceResult(-3);
    }
    typefaceCache.put(cacheKey, typeface);
    return new TypefaceResult(typeface);
  }

  public static Typeface getTypefaceAsync(final Context context,
      final FontRequest request, final int style,
      final Executor executor,
      final FontCallback callback) {
    final String id = buildCacheKey(request, style);
    Typeface cachedTypeface = (Typeface) typefaceCache.get(id);
    if (cachedTypeface != null) {
      // On a cache hit the callback runs synchronously and the typeface is returned; on a miss the
      // method returns null and the result arrives later.
      callback.deliverResult(new TypefaceResult(cachedTypeface));
      return cachedTypeface;
    }

    final ConfigurationListener reply =
        new ConfigurationListener() {
          public void onTypefaceResult(TypefaceResult typeface) {
            // A null result is turned into -3 so this callback never receives null.
            if (typeface == null) {
              typeface = new TypefaceResult(-3);
            }
            callback.deliverResult(typeface);
          }

          @Override
          public void accept(Object t) {
            this.onTypefaceResult((TypefaceResult) t);
          }
        };

    synchronized (lock) {
      ArrayList pendingReplies = (ArrayList) pendingRequests.get(id);
      // Only the first caller for a key starts a fetch; later callers queue their reply and are
      // notified by that fetch.
      if (pendingReplies != null) { // already waiting in another thread.
        pendingReplies.add(reply);
        return null;
      }
      pendingReplies = new ArrayList();
      pendingReplies.add(reply);
      pendingRequests.put(id, pendingReplies);
    }
    final Callable fetcher =
        new Callable() {
          @Override
          public TypefaceResult call() {
            try {
              // Any throwable becomes -3 so the waiting replies are still notified and the key is
              // cleared from pendingRequests.
              return fetchTypeface(id, context, request, style);
            } catch (Throwable t) {
              // Catch all kinds of exceptions here to notify to the caller.
              return new TypefaceResult(-3);
            }
          }
        };
    final Executor executorWrapper =
        executor == null ? FontLoader.executor : executor;
    final ConfigurationListener replyWrapper =
        new ConfigurationListener() {
          public void onTypefaceResult(TypefaceResult typeface) {
            final ArrayList pendingReplies;
            synchronized (lock) {
              pendingReplies = (ArrayList) pendingRequests.get(id);
              // The list is removed under the lock but replies run after it is released, and a
              // request arriving after removal starts a fresh fetch instead of joining this
              // finished one.
              if (pendingReplies == null) return;
              pendingRequests.remove(id);
            }
            for (int i = 0; i < pendingReplies.size(); ++i) {
              ((ConfigurationListener) pendingReplies.get(i)).accept(typeface);
            }
          }

          @Override
          public void accept(Object t) {
            this.onTypefaceResult((TypefaceResult) t);
          }
        };
    ExecutorUtils.execute(executorWrapper, fetcher, replyWrapper);
    return null;
  }

  public static Typeface getTypefaceSync(final Context context,
      final FontRequest request,
      final FontCallback callback, final int style,
      final int timeoutInMillis) {
    final String id = buildCacheKey(request, style);
    Typeface cachedTypeface = (Typeface) typefaceCache.get(id);
    if (cachedTypeface != null) {
      callback.deliverResult(new TypefaceResult(cachedTypeface));
      return cachedTypeface;
    }

    // A timeout of -1 fetches directly on the calling thread with no time limit.
    if (timeoutInMillis == -1) {
      final TypefaceResult typefaceResult = fetchTypeface(id, context, request, style);
      callback.deliverResult(typefaceResult);
      return typefaceResult.typeface;
    }

    final Callable fetcher =
        new Callable() {
          @Override
          public TypefaceResult call() {
            return fetchTypeface(id, context,
                request, style);
          }
        };
    // Otherwise the fetch is submitted to the shared executor with timeoutInMillis; an interrupt
    // while waiting is delivered as -3 and null is returned.
    try {
      TypefaceResult typeface = (TypefaceResult) ExecutorUtils.submit(
          executor, fetcher, timeoutInMillis);
      callback.deliverResult(typeface);
      return typeface.typeface;
    } catch (InterruptedException e) {
      callback.deliverResult(
          new TypefaceResult(-3));
      return null;
    }
  }
}
