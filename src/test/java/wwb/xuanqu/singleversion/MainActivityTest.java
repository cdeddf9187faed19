package wwb.xuanqu.singleversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the launcher as the app does: the bottom navigation and the start tab's category list.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
}
