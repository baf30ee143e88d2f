/*
 * Defines empty lifecycle hooks that mirror an Android screen's lifecycle, so a subclass overrides
 * only the events it handles.
 */
package com.weldaza.fma.domain.view;

import android.content.Intent;
import android.os.Bundle;

public abstract class BasePresenter {

    public void onSaveInstanceState(Bundle outState) {}

    public void onCreate(Bundle savedInstanceState) {}

    public void onStart() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

}
