/*
 * Builds MainActivity through its whole lifecycle, then drives the contact upload by hand. It
 * takes the service intent the activity started, runs the service, and idles the main looper until
 * ContactUploadService.uploading turns false or the retries run out. It then selects each tab,
 * finds its page by the tag that FragmentPagerAdapter gives it, and prints the visible text that
 * texts and findLists collect. Nothing is asserted; the output is only printed.
 */
package com.midedor.track;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midedor.track.Utils.ContactUploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run under Robolectric: the device stand-ins hold a few contacts and calls, MainActivity is
 * launched as the launcher opens it, the contact upload it starts runs, and what each tab shows is printed.
 * Run: mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // These run before the activity is built, so the contacts, calls and permissions are in
        // place when its start reads them.
        DeviceData.install();
        DeviceData.fillSample();
        DeviceData.grantStartPermissions();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The service MainActivity started runs on its own worker thread, as on a device.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // When no service was started, for example because READ_CONTACTS was missing or an upload
        // was already running, the tabs print without the uploaded contacts.
        if (upload != null) {
            Robolectric.buildIntentService(ContactUploadService.class, upload).create().startCommand(0, 1);
            // The wait is bounded at 200 rounds of 25 ms, about 5 s. Idling lets work that the
            // worker posts to the main thread run, which is how uploading can turn false.
            for (int i = 0; i < 200 && ContactUploadService.uploading; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        }
        MainScreenTest.settle();

        System.out.println("Toolbar: " + String.join(" ", texts(activity.findViewById(R.id.toolbar))));
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            pager.setCurrentItem(i);
            MainScreenTest.settle();
            System.out.println();
            System.out.println("Tab " + i + ": " + String.join(" ", texts(tabs.getTabAt(i).getCustomView())));
            // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
            // position, so this finds the fragment without holding the adapter.
            Fragment page = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            List<RecyclerView> lists = new ArrayList<>();
            findLists(page.getView(), lists);
            boolean rows = false;
            for (RecyclerView list : lists) {
                // Only children that the RecyclerView has laid out exist here, so rows off screen
                // are not printed.
                for (int r = 0; r < list.getChildCount(); r++) {
                    List<String> row = texts(list.getChildAt(r));
                    if (!row.isEmpty()) {
                        System.out.println("  " + String.join(" | ", row));
                        rows = true;
                    }
                }
            }
            if (!rows) {
                System.out.println("  (no list rows) " + String.join(" | ", texts(page.getView())));
            }
        }
        System.out.println();
        System.out.println("Drawer: contacts " + ((TextView) activity.findViewById(R.id.txt_total_contacts)).getText());
    }

    /** The non-empty texts of the shown TextViews under view, in layout order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only VISIBLE counts, so an INVISIBLE or GONE view drops its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        // texts does not descend into a RecyclerView. Its rows are printed one line each through
        // findLists instead.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void findLists(View view, List<RecyclerView> out) {
        // A visible RecyclerView is collected but not searched inside. A hidden one is not
        // collected, yet as a ViewGroup its children are still searched.
        if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE) {
            out.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findLists(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
