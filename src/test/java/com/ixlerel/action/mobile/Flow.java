package com.ixlerel.action.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.ixlerel.action.mobile.tools.AppSingleton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as its users do, under Robolectric, against the store server of stubs/server
 * (which Maven starts in its own JVM; the hosts file and trust store point the app's hosts at it).
 */
public final class Flow {
    private Flow() {
    }

    /** While a step runs offline, every connection goes to this address, where nothing listens. */
    private static final Proxy NOWHERE = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9));

    static {
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Boolean.getBoolean("flow.offline") ? Collections.singletonList(NOWHERE) : direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** Runs the step with the network down: each call the app makes in it fails to connect (Volley and OkHttp alike). */
    public static void offline(Runnable step) {
        System.setProperty("flow.offline", "true");
        try {
            // OkHttp would reuse a kept-alive connection without asking for a route again
            Field client = com.androidnetworking.common.ANRequest.class.getDeclaredField("client");
            client.setAccessible(true);
            if (client.get(null) != null) ((okhttp3.OkHttpClient) client.get(null)).connectionPool().evictAll();
            step.run();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            System.clearProperty("flow.offline");
        }
    }

    /**
     * Runs the main looper while the app's requests come back, until the condition holds. The looper's clock moves
     * with the wait, so delayed posts (Volley's image batches, the app's timers) run as they would on a device.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    public static void idle(long millis) {
        waitFor(() -> false, millis);
    }

    /** The next activity the app starts, waited for and then started the way the system would. */
    public static Activity next(long millis) {
        Intent[] started = new Intent[1];
        if (!waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis)) {
            throw new AssertionError("no activity started");
        }
        return launch(started[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        // an installed app is signed; Robolectric's package has no signatures unless given one
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        if (info.signatures == null) info.signatures = new Signature[] {new Signature("0a0b")};
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The main screen as the language screen's skip opens it. */
    public static MainActivity main() {
        MainActivity main = (MainActivity) launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        idle(1500);
        return main;
    }

    /** The fragment the main screen shows. */
    public static Fragment shown(FragmentActivity activity) {
        idle(300);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_cont);
    }

    /** Signs in with the phone number (without the +962 the screen shows) and password, as the drawer's log-in does; the main
     * screen has been opened first, as it stores the language the log-in screen reads. */
    public static MainActivity signIn(String phone, String password) {
        Activity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.etPass)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        MainActivity main = (MainActivity) next(10000);
        idle(1500);
        return main;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The store server's reply to one of the app's calls (under /index.php/en/appdata/), asked directly, as the app asks. */
    public static String server(String call) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://store.example/index.php/en/appdata/" + call).openConnection();
            c.setRequestMethod("POST");
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** From the launcher icon, as a first-time user: splash, the language screen (skipped), the main screen. */
    public static Activity startToMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        launch(launch);
        Activity lang = next(10000);
        lang.findViewById(R.id.skipLayout).performClick();
        Activity main = next(2000);
        idle(3000);
        return main;
    }

    /**
     * Puts a reply for a call (a POST to this address) into the app's own Volley cache, as if the server had given it;
     * the test removes it from the returned cache when done.
     */
    public static Cache cached(String url, String reply) throws Exception {
        Field queue = AppSingleton.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        Cache cache = ((RequestQueue) queue.get(AppSingleton.getInstance(RuntimeEnvironment.getApplication()))).getCache();
        Cache.Entry entry = new Cache.Entry();
        entry.data = reply.getBytes(StandardCharsets.UTF_8);
        entry.ttl = entry.softTtl = Long.MAX_VALUE;
        entry.responseHeaders = Collections.singletonMap("Content-Type", "application/json; charset=utf-8");
        cache.initialize();
        cache.put("1-" + url, entry);
        return cache;
    }

    /** No loading dialog (a SweetAlert progress) is on screen. */
    public static boolean loaded() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SweetAlertDialog && ((SweetAlertDialog) d).getAlerType() == SweetAlertDialog.PROGRESS_TYPE
                    && d.isShowing() && d.getWindow().getDecorView().getVisibility() == View.VISIBLE) return false;
        }
        return true;
    }

    /** As scrolling a long list does: row {@code from}'s holder goes to the pool, and row {@code to} is bound to it. */
    public static View rebind(RecyclerView list, int from, int to) {
        list.setItemViewCacheSize(0);
        list.scrollToPosition(from);
        list.layout(0, 0, 1080, 1);
        list.layout(0, 0, 1080, 0);
        list.scrollToPosition(to);
        list.layout(0, 0, 1080, 1);
        return list.findViewHolderForAdapterPosition(to).itemView;
    }
}
