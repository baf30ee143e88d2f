package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.weldaza.boxercise.R;
import com.weldaza.fma.ViewLocator;

/**
 * Base of the app's activities: subclasses inflate their layout into the content container, and
 * fragments are shown in the {@code fragment_content} view of that layout.
 */
public class FMAActivity extends AppCompatActivity {

    /**
     * The activity's root content view; subclasses inflate their layout into it.
     */
    protected ViewGroup contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any subclass code runs, so subclasses can read it after calling
        // super.onCreate.
        contentContainer = new ViewLocator().getContentView(this);
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    /**
     * The first fragment becomes the root; each later one is pushed on the back stack, so
     * {@link #navigateBack()} returns to the one before it.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // An empty container means nothing is shown yet. The first fragment stays off the back
        // stack, so going back from it finishes the activity.
        boolean isRoot = fm.findFragmentById(R.id.fragment_content) == null;
        FragmentTransaction ft = fm.beginTransaction()
                .replace(R.id.fragment_content, fragment, fragment.getClass().getName());
        if (!isRoot) {
            ft.addToBackStack(fragment.getClass().getName());
        }
        ft.commit();
    }

    public void showFragmentByClassName(String className) {
        // className must name a Fragment subclass with a public no-argument constructor, or
        // Fragment.instantiate throws.
        showFragment(Fragment.instantiate(this, className));
    }

    /**
     * Goes back to the previous fragment, or closes the activity when the root is showing.
     */
    public void navigateBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Marks the activity's result as a successful login for the activity that started it.
     */
    protected void onLoginSuccess() {
        // Does not finish; the caller chooses when to close.
        setResult(RESULT_OK);
    }
}
