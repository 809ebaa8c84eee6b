/*
 * Hosts two swipeable pages, the editor and the examples list, linked to tabs. Choosing an example
 * scrolls back to the editor page and sends the formula through editorListener, which the pager
 * adapter sets to write into that editor's text box. The adapter hands listeners to pages in
 * instantiateItem, so pages recreated by the fragment manager are wired the same way as new ones.
 */
package com.solvino.latex;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebView;

public class MainActivity extends PermissionHelper.PermissionActivity {

    ViewPager viewPager;

    /**
     * Set by MainPagerAdapter each time it instantiates the editor page, and null before that.
     */
    EditorFragment.EditorListener editorListener;

    public void setEditorListener(EditorFragment.EditorListener editorListener) {
        this.editorListener = editorListener;
    }

    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // WebView.enableSlowWholeDocumentDraw exists only from Lollipop. It makes a WebView draw
        // its whole document, not just the visible part, when drawn onto a canvas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // set up ViewPager
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // get ref to tab layout view
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager.setAdapter(new MainPagerAdapter(
                this,
                getSupportFragmentManager(),
                new ExampleAdapter.ExampleListener() {
                    @Override
                    public void onExampleSelected(String formula) {
                        // true animates the swipe to the editor page at index 0.
                        viewPager.setCurrentItem(0,true);

                        // editorListener is set when the adapter instantiates the editor page, so
                        // that page must exist before an example is picked.
                        editorListener.onTextReceived(formula);
                    }
                }
        ));
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Maps position 0 to the editor and every other position to the examples list; getCount fixes
     * the number of pages at two.
     */
    public static class MainPagerAdapter extends FragmentPagerAdapter {
        FragmentManager fragmentManager;
        ExampleAdapter.ExampleListener exampleListener;
        MainActivity activity;
        public MainPagerAdapter(MainActivity activity,FragmentManager fm, ExampleAdapter.ExampleListener listener) {
            super(fm);
            this.fragmentManager = fm;
            exampleListener = listener;
            this.activity = activity;

        }
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                fragment = new EditorFragment();
            } else {
                fragment = new ExamplesFragment();
            }


            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses a fragment the manager already holds for this position, and
            // calls getItem only when there is none.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Listeners are handed on here, not in getItem, because after rotation the fragment
            // manager restores the pages without calling getItem.
            if (fragment instanceof EditorFragment) {
                final EditorFragment editorFragment = (EditorFragment) fragment;
                activity.setEditorListener(new EditorFragment.EditorListener() {
                    @Override
                    public void onTextReceived(String text) {
                        // Setting the text fires the editor's watcher, which renders the formula
                        // and hides the intro.
                        editorFragment.editText.setText(text);
                    }
                });
            } else {
                ((ExamplesFragment) fragment).setListener(exampleListener);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return activity.getResources().getString(R.string.editor);
            } else {
                return activity.getResources().getString(R.string.examples);
            }

        }
    }

}
