package com.weldaza.fma;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Dtest=StartApp): starts the app from its launcher against the
 * stand-in backend, then prints the foreground activity and the texts on screen and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The class's NATIVE graphics mode makes Robolectric render real pixels, so the written
     * screenshot is not blank.
     */
    @Test
    public void start() throws Exception {
        AppDriver app = AppDriver.launch();
        System.out.println("Foreground: " + app.foreground().getClass().getName());
        for (String text : app.texts()) {
            System.out.println("  " + text);
        }
        // The path is relative to the working directory, so run the command from the module root.
        app.screenshot("target/screen.png");
    }
}
