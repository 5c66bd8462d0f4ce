package com.branerex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: the app's start (mvn test -Pstart). Starts the API stand-in, points the proxy setting
 * at it, starts the manifest's LAUNCHER activity the way Android does, saves target/launch.png and
 * prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  @Test
  public void start() throws Exception {
    try (LocalApi api = LocalApi.start()) {
      // setPackage limits the query to this app's own activities.
      Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
          .setPackage(RuntimeEnvironment.getApplication().getPackageName());
      List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
          .queryIntentActivities(main, PackageManager.MATCH_ALL);
      if (found.isEmpty()) throw new IllegalStateException("no LAUNCHER activity in manifest");
      // When several activities are LAUNCHER, the first one the package manager returns is used.
      String cls = found.get(0).activityInfo.name;
      System.out.println("Launching " + cls);
      @SuppressWarnings("unchecked")
      Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(cls);
      // The activity is built with the same MAIN intent, so it sees what Android would hand it.
      Activity a = Robolectric.buildActivity(activityClass, main).setup().get();
      ShadowLooper.idleMainLooper();
      // the launcher may hand over to another activity (the first-run welcome flow)
      Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
      // Robolectric records a started activity but does not start it, so the next one is built
      // here with the recorded intent.
      if (next != null) {
        System.out.println("Handed on to " + next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        a = Robolectric.buildActivity(nextClass, next).setup().get();
        api.idle();
      }
      // The launch.out system property overrides the output path.
      Screenshots.save(a.getWindow().getDecorView(), new File(System.getProperty("launch.out", "target/launch.png")));
      for (String t : Screenshots.texts(a.getWindow().getDecorView())) System.out.println("text: " + t);
    }
  }
}
