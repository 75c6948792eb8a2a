package com.ralmerex.supplier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.online.R;
import com.example.online.TestBackend;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Finds the lists and rows of the supplier screens and taps a confirm dialog. */
final class SupplierTestSupport {
    private SupplierTestSupport() {
    }

    /** The list of the fragment at a tab position of a tab screen. */
    static RecyclerView tabList(FragmentActivity activity, final int position) throws Exception {
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.vpPurchar);
        pager.setCurrentItem(position);
        TestBackend.idleUntil(() -> fragmentAt(activity, pager, position) != null && fragmentAt(activity, pager, position).getView() != null);
        return (RecyclerView) fragmentAt(activity, pager, position).getView().findViewById(R.id.recyclerview);
    }

    private static Fragment fragmentAt(FragmentActivity activity, android.support.v4.view.ViewPager pager, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    /** Waits until the list holds this many data rows (a load-more footer aside). */
    static void waitRows(final RecyclerView list, final int rows) throws Exception {
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() >= rows && list.getAdapter().getItemCount() - rows <= 1);
    }

    /** The row at a position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The seller's (or member's) rows of a store table, in the order the lists show them. */
    static List<Map<String, Object>> rows(BackendServer backend, String table, String ownerKey, Object state) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : backend.table(table)) {
            if (BackendServer.same(row.get(ownerKey), 1) && (state == null || BackendServer.same(row.get("orderState"), state))) {
                rows.add(row);
            }
        }
        return rows;
    }

    static int position(List<Map<String, Object>> rows, String key, int id) {
        for (int i = 0; i < rows.size(); i++) {
            if (BackendServer.same(rows.get(i).get(key), id)) {
                return i;
            }
        }
        return -1;
    }

    /** Scrolls to the load-more footer at this position and, once a failed page has made it a retry, taps it. */
    static void retryFooter(final RecyclerView list, final int position) throws Exception {
        list.scrollToPosition(position);
        TestBackend.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null
                && list.findViewHolderForAdapterPosition(position).itemView.hasOnClickListeners());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnPositive).performClick();
    }
}
