/*
 * Starts the app the way a launcher would and records what appears. It resolves the launcher
 * activity from the manifest and builds and idles it under Robolectric with native graphics. It
 * then writes an indented text dump of the visible view tree and a PNG of the window to an output
 * folder. Screen qualifiers and the folder come from the host.qualifiers and host.out system
 * properties; the backend is started first so the app's network calls have something to reach.
 */
package com.alveto.omrevaluator.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The start (not a unit test: no *Test name): starts the app's launcher activity like a launcher would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRun {
  @Test public void launch() throws Exception {
    com.alveto.stubs.backend.Backend.start();   // the REST backend stand-in the app's host names point at
    String q = System.getProperty("host.qualifiers");   // e.g. w411dp-h891dp-xxhdpi
    // A leading + makes Robolectric add these qualifiers to the defaults rather than replace them;
    // an absent or empty property keeps the default screen.
    if (q != null && !q.isEmpty()) RuntimeEnvironment.setQualifiers("+" + q);
    Context ctx = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
    // The intent is limited to the app's own package, so only its manifest is searched; the result
    // names both the package and the class to start.
    ResolveInfo ri = ctx.getPackageManager().resolveActivity(main, 0);
    if (ri == null) throw new IllegalStateException("no launcher activity in manifest");
    main.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
    System.out.println("launcher activity: " + ri.activityInfo.name);
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
    Activity a = Robolectric.buildActivity(cls, main).setup().get();
    // Drains work posted during creation so the dump and the screenshot show the settled screen.
    ShadowLooper.idleMainLooper();
    View decor = a.getWindow().getDecorView();
    StringBuilder sb = new StringBuilder();
    dump(decor, 0, sb);
    System.out.print(sb);
    File out = new File(System.getProperty("host.out", "target/host-run"));
    out.mkdirs();
    java.nio.file.Files.writeString(new File(out, "views.txt").toPath(), sb.toString());
    // The bitmap takes the decor's laid-out size; a width or height of 0 would make createBitmap
    // throw, so this relies on setup having measured the window.
    Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bmp));
    File png = new File(out, "screen.png");
    try (FileOutputStream fo = new FileOutputStream(png)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, fo); }
    System.out.println("screenshot: " + png.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
  }

  /**
   * Appends one line per visible view, indented two spaces per depth; a child TextView at depth 1
   * gives, for example, two spaces then TextView id/title "Hi" [0,0 100x20]. A view that is not
   * VISIBLE is skipped together with all its children.
   */
  static void dump(View v, int depth, StringBuilder sb) {
    if (v.getVisibility() != View.VISIBLE) return;
    String id = "";
    if (v.getId() != View.NO_ID) {
      // Ids with no resource entry, such as ones generated at run time, make the name lookup
      // throw; the hex form still identifies them.
      try { id = " id/" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = " id=0x" + Integer.toHexString(v.getId()); }
    }
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(id).append(text)
      .append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
      .append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
    }
  }
}
