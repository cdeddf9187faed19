/*
 * Robolectric tests of MainActivity's startup screen and of tab state surviving recreation of the
 * activity.
 */
package wwb.xuanqu.singleversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import wwb.xuanqu.singleversion.fragment.FavoritesFragment;

// Starts the launcher as the app does: the bottom navigation and the start tab's category list.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so the start tab's fragment has
     * already built its view. The cast to Category ties the found ListView to the category list.
     * Five rows with "推荐曲谱" first show it was built from the category array.
     */
    @Test
    public void startsWithNavigationAndCategoryList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        assertEquals(4, nav.getMenu().size());
        ListView list = activity.findViewById(R.id.listView);
        assertNotNull(list);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("推荐曲谱", ((Category) list.getAdapter().getItem(0)).getName());
    }

    // Recreating the screen (e.g. on rotation) keeps the chosen tab's page and selection; a cancelled permission request (no results) is no crash.
    @Test
    public void recreationKeepsTabAndCancelledPermissionIsIgnored() {
        // setSelectedItemId fires the navigation listener as a tap would, so the favourites
        // fragment is in the container before recreate() rebuilds the activity from saved state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_favorites);
        MainActivity activity = controller.recreate().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // If the check fails, the message shows which fragment was there.
        assertTrue(String.valueOf(shown), shown instanceof FavoritesFragment);
        assertEquals(R.id.nav_favorites, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        // Empty permission and result arrays for request codes 1 and 3; the test passes as long as
        // neither call throws.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        activity.onRequestPermissionsResult(3, new String[0], new int[0]);
    }
}
