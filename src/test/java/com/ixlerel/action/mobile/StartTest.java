/*
 * Checks that a launcher start through Flow.startToMain reaches a main activity whose fragment
 * container holds HomeFragment, and that its recHome list gets an adapter with at least one item
 * within the 5000 ms given to Flow.waitFor.
 */
package com.ixlerel.action.mobile;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.ixlerel.action.mobile.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartReachesHomeWithTheServersCategories() {
        FragmentActivity main = (FragmentActivity) Flow.startToMain();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_cont) instanceof HomeFragment);
        RecyclerView categories = main.findViewById(R.id.recHome);
        assertTrue(Flow.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0, 5000));
    }
}
