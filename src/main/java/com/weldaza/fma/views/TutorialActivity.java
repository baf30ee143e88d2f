package com.weldaza.fma.views;

import android.os.Bundle;
import android.view.View;

import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;

/**
 * First-start introduction, shown while Application.shouldShowTutorial finds the flag set; leaving
 * it marks the tutorial shown, so it does not come again.
 */
public class TutorialActivity extends FMAActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_tutorial, contentContainer, true);

        findViewById(R.id.tutorial_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Marking the tutorial shown here, not in the button's handler, covers every call of finish,
     * the done button's included.
     */
    @Override
    public void finish() {
        ((Application) getApplication()).markTutorialShown();
        super.finish();
    }
}
