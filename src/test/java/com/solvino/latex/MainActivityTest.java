/*
 * Checks the main screen: the pager holds an Editor tab and an Examples tab. Opening an example
 * from the list switches back to the editor with its formula loaded, both on a fresh launch and
 * after the activity is recreated.
 */
package com.solvino.latex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsEditorAndExamplesTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, tabs.getTabCount());
        assertEquals("Editor", tabs.getTabAt(0).getText().toString());
        assertEquals("Examples", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void openOnAnExamplePutsItsFormulaInTheEditor() {
        openIntegrationExample(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void openStillWorksAfterRotationRestoresThePages() {
        // recreate() rebuilds the activity with its fragments restored from saved state, so Open
        // must reach the restored editor rather than a stale one.
        openIntegrationExample(Robolectric.buildActivity(MainActivity.class).setup().recreate().get());
    }

    void openIntegrationExample(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        // Idling lets the pager attach the Examples page and the list lay out; otherwise no view
        // holder exists at position 2.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(6, list.getAdapter().getItemCount());

        ExampleAdapter.ExampleViewHolder item =
                (ExampleAdapter.ExampleViewHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals("Integration", item.titleView.getText().toString());
        assertEquals("Open", item.openButton.getText().toString());
        item.openButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Open moves the pager back to the editor at index 0 and sets the formula, which the math
        // view shows wrapped in inline math delimiters.
        assertEquals(0, pager.getCurrentItem());
        EditorFragment editor = EditorFragmentTest.editorOf(activity);
        assertEquals("\\Delta x=\\int_{t_0}^{t_1} v(t)dt", editor.editText.getText().toString());
        assertEquals("\\(\\Delta x=\\int_{t_0}^{t_1} v(t)dt\\)", editor.mathView.getText().toString());
    }
}
