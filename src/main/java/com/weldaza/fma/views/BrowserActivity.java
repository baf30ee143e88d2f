/*
 * Shows a BrowserFragment for a URL passed in the launching intent, under a toolbar whose up
 * button closes the activity. As an ActionBarHost, it lets fragments place their own view in the
 * actionbar_extra frame of the action bar's custom view through setActionBarCustomView or
 * inflateActionBarCustomView.
 */
package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.weldaza.boxercise.R;
import com.weldaza.fma.views.actionbar.ActionBarHost;
import com.weldaza.fma.views.fragments.BaseFragment;
import com.weldaza.fma.views.fragments.BrowserFragment;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class BrowserActivity extends FMAActionBarActivity implements ActionBarHost
{

    /**
     * Holds the view that fragments place in the action bar. It stays null when there is no
     * support action bar, and then the ActionBarHost setters do nothing.
     */
    private FrameLayout actionBarExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(new IconDrawable(this, FontAwesomeIcons.fa_chevron_left)
                            .colorRes(R.color.navigationBarItems)
                            .actionBarSize()
            );

            View view = actionBar.getCustomView();
            // The custom layout is inflated only if none is set yet, so an existing one is reused
            // and actionbar_extra is looked up inside it.
            if (view == null) {
                actionBar.setCustomView(R.layout.actionbar_custom_layout);
                view = actionBar.getCustomView();
            }
            actionBarExtra = (FrameLayout)view.findViewById(R.id.actionbar_extra);
        }

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation and only when the URL extra is present.
        if (savedInstanceState == null && extras != null && extras.containsKey("BrowserActivity.EXTRA_URL")) {
            showFragment(BrowserFragment.newInstance(
                            extras.getString("BrowserActivity.EXTRA_URL"))
            );
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the activity outright instead of popping the fragment back stack.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showFragment(BaseFragment fragment)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A back stack entry is named ROOT when the stack is empty and otherwise by its count, so
        // with two entries already on the stack the next one is fragment2. The fragment tag is
        // ROOT every time.
        String stackName = getSupportFragmentManager().getBackStackEntryCount() > 0 ?
                "fragment" + getSupportFragmentManager().getBackStackEntryCount() : "ROOT";

        // put the fragment into the container view
        transaction.replace(R.id.fragment_content, fragment, "ROOT");
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        transaction.addToBackStack(stackName);
        transaction.commit();
    }

    // ActionBarHost Interface

    @Override
    public View getActionBarCustomView()
    {
        return actionBarExtra;
    }

    @Override
    public void setActionBarCustomView(View view)
    {
        if (actionBarExtra != null) {
            actionBarExtra.removeAllViews();

            if (view != null) {
                // the view fills the action bar container
                actionBarExtra.addView(view, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ));
            }
        }
    }

    @Override
    public void inflateActionBarCustomView(int resourceId)
    {
        if (resourceId != 0) {
            // Inflating against actionBarExtra with attach set to false lets the layout resolve
            // against that parent without adding it; setActionBarCustomView then adds it at
            // match-parent size. A resource id of 0 clears the area instead.
            setActionBarCustomView(getLayoutInflater().inflate(
                    resourceId,
                    actionBarExtra,
                    false)
            );
        } else {
            setActionBarCustomView(null);
        }
    }

}
