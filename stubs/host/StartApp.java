/*
 * The app's start on its host here, Robolectric (the host's part only, not a test): starts the
 * back-end stand-in, points the app at it, opens the launcher MainActivity (or the screen named by
 * -Dstart.screen, signed in as the member of -Dstart.mobile if given) and saves a screenshot to
 * target/start.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import com.ralmerex.util.TokenManager;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer(System.getProperty("start.data"));
        System.setProperty("online.api.base", backend.start(Integer.getInteger("start.port", 0)));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.online");
        String mobile = System.getProperty("start.mobile");
        if (mobile != null) {
            TokenManager.saveToken(backend.newToken(backend.find("members", "mobile", mobile)));
        }
        String screen = System.getProperty("start.screen");
        if (screen != null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(screen));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shown: " + activity.getClass().getName() + ", screenshot: target/start.png");
        backend.stop();
    }
}
