// The start: does the host's part (the Tauri app) for a script of steps, one a line; see README.md.
package przyklad;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.biometric.Czytnik;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.background.BaseWidgetProvider;
import app.tauri.annotation.Command;
import app.tauri.plugin.Invoke;

import com.melralio.plugin.OnevaluatePlugin;
import com.melralio.plugin.SprawdzanieWTle;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import urzadzenie.MagazynKluczy;

@RunWith(RobolectricTestRunner.class)
public class Przyklad {
    /**
     * Name of the last Plugin command whose result is still being reported; printed in front of
     * its status.
     */
    private String czeka;
    private Invoke oczekujace;

    @Test
    public void uruchom() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Called once before any step, as SejfTest also does before it touches the vault.
        MagazynKluczy.zarejestruj();
        // As the host app's merged manifest would, with work-testing's scheduler.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx,
            new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Registers a launcher activity for this package, so that the @akcja step can get a launch
        // intent. Without it, getLaunchIntentForPackage has nothing to return and the step fails.
        ComponentName launcher = new ComponentName(ctx, FragmentActivity.class);
        IntentFilter filtr = new IntentFilter(Intent.ACTION_MAIN);
        filtr.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(launcher, filtr);
        // setup() takes the activity through create, start and resume. Each plugin command then
        // runs against this single activity.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OnevaluatePlugin plugin = new OnevaluatePlugin(activity);
        // Shadow widget manager shared by every @widget step.
        ShadowAppWidgetManager widgety = shadowOf(AppWidgetManager.getInstance(ctx));

        // The script path comes from the system property "skrypt"; if the property is absent,
        // Path.of fails on null before any step runs.
        for (String linia : Files.readAllLines(Path.of(System.getProperty("skrypt")))) {
            if (linia.isBlank() || linia.startsWith("#")) continue;
            // Splits once, on the first whitespace run, so a JSON argument that contains spaces
            // stays whole. For example, "sejfZapisz {"token": "x"}" gives the command "sejfZapisz"
            // and the argument {"token": "x"}.
            String[] krok = linia.trim().split("\\s+", 2);
            String arg = krok.length > 1 ? krok[1] : "";
            switch (krok[0]) {
                case "@palec" -> Czytnik.potwierdz(activity);
                // Code 13 is the one that SejfTest maps to the "anulowano" rejection.
                case "@anuluj" -> Czytnik.przerwij(activity, 13, "Anulowano.");
                case "@tlo" -> {
                    // Takes the first WorkInfo of the unique periodic work. An earlier step must
                    // already have enqueued that work, or get(0) throws on the empty list.
                    WorkInfo praca = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(SprawdzanieWTle.ZADANIE).get().get(0);
                    TestDriver sterownik = WorkManagerTestInitHelper.getTestDriver(ctx);
                    // Marking both the period delay and the constraints as met lets the
                    // SynchronousExecutor run one period at once, before the state is read.
                    sterownik.setPeriodDelayMet(praca.getId());
                    sterownik.setAllConstraintsMet(praca.getId());
                    NotificationManager nm = ctx.getSystemService(NotificationManager.class);
                    System.out.println("@tlo -> " + WorkManager.getInstance(ctx).getWorkInfoById(praca.getId()).get().getState());
                    for (Notification n : shadowOf(nm).getAllNotifications()) {
                        System.out.println("  powiadomienie: " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                    }
                    // Clears the notifications so that the next @tlo prints only the ones its own
                    // run posts.
                    nm.cancelAll();
                }
                case "@widget" -> {
                    // The argument names a class in com.melralio.plugin; asSubclass throws if that
                    // class is not an AppWidgetProvider, and it needs a no-argument constructor.
                    Class<? extends AppWidgetProvider> klasa = Class.forName("com.melralio.plugin." + arg).asSubclass(AppWidgetProvider.class);
                    AppWidgetProvider p = klasa.getDeclaredConstructor().newInstance();
                    // BaseWidgetProvider subclasses supply their own layout; any other provider
                    // gets the fixed layout id written here.
                    int uklad = p instanceof BaseWidgetProvider b ? b.getLayoutResId() : 2131492978;
                    StringBuilder teksty = new StringBuilder("@widget " + arg + " ->");
                    wypisz(widgety.getViewFor(widgety.createWidget(klasa, uklad)), teksty);
                    System.out.println(teksty);
                }
                case "@akcja" -> {
                    // Sends the action the way a widget tap would, as the extra "onevaluate_akcja"
                    // on the launch intent; wejsciePobierz later hands it out once.
                    plugin.onNewIntent(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())
                        .putExtra("onevaluate_akcja", arg));
                    System.out.println("@akcja " + arg + " -> przekazana");
                }
                default -> {
                    // getMethod throws NoSuchMethodException for an unknown name. A public method
                    // that exists but lacks @Command is refused with IllegalArgumentException, so
                    // only Plugin commands can be called.
                    Method m = OnevaluatePlugin.class.getMethod(krok[0], Invoke.class);
                    if (!m.isAnnotationPresent(Command.class)) throw new IllegalArgumentException(krok[0]);
                    czeka = krok[0];
                    // An empty argument becomes "{}", so commands without parameters need nothing
                    // after their name.
                    oczekujace = new Invoke(new JSONObject(arg.isEmpty() ? "{}" : arg));
                    m.invoke(plugin, oczekujace);
                }
            }
            // Runs whatever the step posted to the main looper, such as biometric callbacks on the
            // main executor, before the result is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (oczekujace != null) {
                // Three outcomes: still waiting for the prompt, resolved with its data, or
                // rejected with its code and message.
                System.out.println(czeka + " -> " + (!oczekujace.finished ? "czeka na odcisk palca (@palec / @anuluj)"
                    : oczekujace.resolved ? "resolve " + oczekujace.data
                    : "reject [" + oczekujace.code + "] " + oczekujace.message));
                // Only a finished invoke is dropped; an unfinished one is reported again after the
                // next step.
                if (oczekujace.finished) oczekujace = null;
            }
        }
    }

    /**
     * Walks the view tree depth first and appends "[text]" for each visible TextView and "[pasek
     * N%]" for each visible ProgressBar. For example, a title next to a bar at 40 gives " [Tytuł]
     * [pasek 40%]". Each child is checked against its own visibility flag only, so a hidden group
     * does not skip its children.
     */
    private static void wypisz(View v, StringBuilder out) {
        if (v instanceof TextView t && v.getVisibility() == View.VISIBLE) out.append(" [").append(t.getText()).append(']');
        if (v instanceof ProgressBar p && v.getVisibility() == View.VISIBLE) out.append(" [pasek ").append(p.getProgress()).append("%]");
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) wypisz(g.getChildAt(i), out);
    }
}
