package com.example.online;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmerex.util.TokenManager;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Starts the back-end stand-in in-process and points the app at it; waits for Volley's answers. */
public final class TestBackend {
    /** Requests with the bearer token that the screens sent in cleartext: the token must go over https. */
    private static final java.util.List<String> cleartext = new java.util.concurrent.CopyOnWriteArrayList<>();

    private TestBackend() {
    }

    public static BackendServer start() throws Exception {
        BackendServer backend = new BackendServer(null);
        cleartext.clear();
        MyApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            try {
                if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().startsWith("http:")
                        && request.getHeaders().containsKey("Authorization")) {
                    cleartext.add(request.getUrl());
                }
            } catch (com.android.volley.AuthFailureError e) {
                throw new AssertionError(e);
            }
        });
        System.setProperty("online.api.base", backend.start(0));
        return backend;
    }

    /** Stops the stand-in; answers to requests still on the way must not reach the next test's screens. */
    public static void stop(BackendServer backend) {
        MyApplication.getInstance().getRequestQueue().cancelAll(request -> true);
        backend.stop();
        if (!cleartext.isEmpty()) {
            fail("sent in cleartext: " + cleartext);
        }
    }

    /** Signs the member of the default data with this mobile in, as LoginActivity does. */
    public static void signIn(BackendServer backend, String mobile) {
        TokenManager.saveToken(backend.newToken(backend.find("members", "mobile", mobile)));
    }

    /** A small real PNG picture, for photos that are uploaded and shown again. */
    public static byte[] png(int width, int height) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Whether the image view shows a picture of this width. */
    public static boolean shows(android.widget.ImageView view, int width) {
        return view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
    }

    /** Whether the list's last row, laid out tall enough to show, is the load-more footer offering to try again. */
    public static boolean footerOffersRetry(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        View text = footer != null && footer.itemView instanceof ViewGroup ? ((ViewGroup) footer.itemView).getChildAt(0) : null;
        return text instanceof TextView && list.getContext().getString(R.string.load_more_failed).equals(((TextView) text).getText().toString());
    }

    /** Copies of a table's row under new ids from 1000, added to the table, so that a list has more than one page. */
    public static java.util.List<java.util.Map<String, Object>> copies(BackendServer backend, String table, String key, Object id, int count) {
        java.util.List<java.util.Map<String, Object>> rows = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) {
            java.util.Map<String, Object> row = new java.util.LinkedHashMap<>(backend.find(table, key, id));
            row.put(key, 1000 + i);
            rows.add(row);
        }
        backend.table(table).addAll(rows);
        return rows;
    }

    /**
     * The list endpoint answers the pages, but fails the requests that the plan marks (one letter a
     * request): 'e' with HTTP 500, 'f' with success false. Returns the pageIndex of each request.
     */
    public static java.util.List<String> failing(BackendServer backend, String path, String plan, BackendServer.Endpoint pages) {
        final java.util.List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        backend.route(path, call -> {
            asked.add(call.param("pageIndex"));
            char step = asked.size() <= plan.length() ? plan.charAt(asked.size() - 1) : '.';
            if (step == 'e') {
                throw new IllegalStateException("down");
            } else if (step == 'f') {
                throw new BackendServer.Fail("系统繁忙");
            }
            return pages.handle(call);
        });
        return asked;
    }

    /** The endpoint at this path refuses (success false) the first request for this page, then answers as before. */
    public static void refuseOnce(BackendServer backend, String path, String page) {
        final BackendServer.Endpoint real = backend.route(path);
        final java.util.concurrent.atomic.AtomicBoolean refused = new java.util.concurrent.atomic.AtomicBoolean();
        backend.route(path, call -> {
            if (page.equals(call.param("pageIndex")) && refused.compareAndSet(false, true)) {
                throw new BackendServer.Fail("服务繁忙");
            }
            return real.handle(call);
        });
    }

    /** A first page of this many rows shows and the next one is refused: the footer offers it again, and a tap brings it. */
    public static void refusedPageIsAskedAgain(RecyclerView list, int pageSize) throws Exception {
        idleUntil(() -> list.getAdapter().getItemCount() == pageSize + 1 && footerOffersRetry(list));
        list.findViewHolderForAdapterPosition(pageSize).itemView.performClick();
        idleUntil(() -> list.getAdapter().getItemCount() > pageSize + 1);
    }

    /** Idles the main looper until the condition holds (a few seconds at most). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("no answer in time");
    }
}
