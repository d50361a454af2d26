/*
 * Drives the engine's surface through Robolectric and checks the calls logged in
 * AppDriver.engineLog: the first sizing starts the engine once, the lifecycle and the engine's own
 * quit are handled, and touch, key, mouse, gamepad, accelerometer and joystick input each reach
 * the engine. An accelerometer is registered before the game starts, so the surface can listen to
 * it.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.t97.app.AppDriver;
import com.t97.app.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SDLSurfaceTest {
    /**
     * Declared above app so it runs first: field initializers run in order, and the sensor must
     * exist before the game activity looks for it.
     */
    private final ShadowSensorManager sensors = withAccelerometer();
    private final ActivityController<MainActivity> app = AppDriver.startGame();

    private static ShadowSensorManager withAccelerometer() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return sensors;
    }

    @After
    public void finish() {
        AppDriver.finish(app);
    }

    @Test
    public void sizedSurfaceStartsEngineOnce() {
        // The first two logged calls are the resize to the 800x480 surface and the surface change.
        assertEquals("onNativeResize(800, 480, 0x16462004, 60)", AppDriver.engineLog().get(0));
        assertEquals("onNativeSurfaceChanged()", AppDriver.engineLog().get(1));
        assertTrue(SDL.m_IsSurfaceReady);
        assertTrue(sensors.hasListener(SDL.m_Surface));

        // Resizing to 480x800 in RGB_565 logs a resize with the new size and a different format
        // value, while nativeInit still appears once, so a later resize does not start the engine
        // again.
        SDL.m_Surface.surfaceChanged(SDL.m_Surface.getHolder(), android.graphics.PixelFormat.RGB_565, 480, 800);
        assertEquals("onNativeResize(480, 800, 0x15151002, 60)", AppDriver.engineLog().get(3));
        assertEquals(1, Collections.frequency(AppDriver.engineLog(), "nativeInit()"));
    }

    @Test
    public void engineEndingByItselfFinishesActivity() throws Exception {
        Thread listener = SDL.m_SDLListenThread;
        SDL.nativeQuit();
        // Waits at most five seconds for the engine's listen thread to see the quit and end.
        listener.join(5000);
        assertTrue(app.get().isFinishing());
        // The activity is finishing and the thread field is back to null.
        assertNull(SDL.m_SDLListenThread);
    }

    @Test
    public void lifecycleReachesEngine() throws Exception {
        Thread listener = SDL.m_SDLListenThread;
        app.pause();
        assertTrue(AppDriver.engineLog().contains("nativePause()"));
        // Pausing removes the surface's sensor listener, and resuming adds it back.
        assertFalse(sensors.hasListener(SDL.m_Surface));
        app.resume();
        assertTrue(AppDriver.engineLog().contains("nativeResume()"));
        assertTrue(sensors.hasListener(SDL.m_Surface));
        app.get().onLowMemory();
        assertTrue(AppDriver.engineLog().contains("nativeLowMemory()"));

        // Finishing the activity must log nativeQuit and nativeInit's return of 0, and it must
        // leave the listen thread ended.
        AppDriver.finish(app);
        assertTrue(AppDriver.engineLog().contains("nativeQuit()"));
        assertTrue(AppDriver.engineLog().contains("nativeInit() returns 0"));
        assertFalse(listener.isAlive());
    }

    @Test
    public void touchAndKeysReachEngine() {
        SDL.m_Surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 120, 0));
        // Touch positions are divided by the 800x480 surface: 200/800 and 120/480 both give 0.25.
        assertTrue(AppDriver.engineLog().contains("onNativeTouch(0, 0, 0, 0.25, 0.25, 1)"));

        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertTrue(AppDriver.engineLog().contains("onNativeKeyDown(29)"));

        int before = AppDriver.engineLog().size();
        // Volume keys are not taken: dispatchKeyEvent returns false and nothing more is logged.
        assertFalse(app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(before, AppDriver.engineLog().size());
    }

    @Test
    public void mousePadAndAccelerometerTakeTheirOwnPaths() {
        // With separate mouse handling on, a mouse-sourced event goes to onNativeMouse in raw
        // pixels, 200 and 120; the static flag is set back right after so that later input sees
        // the default.
        SDL.m_SeparateMouseAndTouch = true;
        MotionEvent mouse = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 120, 0);
        mouse.setSource(InputDevice.SOURCE_MOUSE);
        SDL.m_Surface.dispatchTouchEvent(mouse);
        SDL.m_SeparateMouseAndTouch = false;
        assertTrue(AppDriver.engineLog().contains("onNativeMouse(0, 0, 200, 120)"));

        KeyEvent pad = new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 5, 0, 0, InputDevice.SOURCE_GAMEPAD);
        SDL.m_Surface.dispatchKeyEvent(pad);
        // A gamepad-sourced key goes to the pad path with its device id 5 and KEYCODE_BUTTON_A,
        // which is 96, and not to the keyboard path.
        assertTrue(AppDriver.engineLog().contains("onNativePadUp(5, 96)"));
        assertFalse(AppDriver.engineLog().contains("onNativeKeyUp(96)"));

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
            new float[] {SensorManager.GRAVITY_EARTH, 0, -SensorManager.GRAVITY_EARTH / 2}).build());
        // Each axis is divided by standard gravity: g gives 1 and -g/2 gives -0.5.
        assertTrue(AppDriver.engineLog().contains("onNativeAccel(1, 0, -0.5)"));
    }

    @Test
    public void joystickIsAddedMovedAndRemoved() {
        InputDevice pad = new InputDevice.Builder().setId(7).setName("Pad").setSources(InputDevice.SOURCE_JOYSTICK)
            .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, 0, 255, 0, 0, 0)
            .addMotionRange(MotionEvent.AXIS_HAT_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
            .addMotionRange(MotionEvent.AXIS_HAT_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build();
        ShadowInputManager inputManager = shadowOf(app.get().getSystemService(InputManager.class));
        inputManager.addInputDevice(pad);
        // Polling twice must add the device once only, so a device that is already known is not
        // added again.
        SDL.pollInputDevices();
        SDL.pollInputDevices();
        assertEquals(1, Collections.frequency(AppDriver.engineLog(), "nativeAddJoystick(7, Pad, 0, -1, 1, 1, 0)"));

        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 191.25f);
        coords.setAxisValue(MotionEvent.AXIS_HAT_X, -1);
        SDL.m_Surface.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
            new MotionEvent.PointerProperties[] {pointer}, new MotionEvent.PointerCoords[] {coords},
            0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0));
        // AXIS_X spans 0 to 255, so 191.25 maps to 191.25/255*2-1 = 0.5 on axis 0; the hat's x of
        // -1 is reported with a y of 0.
        assertTrue(AppDriver.engineLog().contains("onNativeJoy(7, 0, 0.5)"));
        assertTrue(AppDriver.engineLog().contains("onNativeHat(7, 0, -1, 0)"));

        inputManager.removeInputDevice(7);
        // Once the device is gone, the next poll reports its removal by id.
        SDL.pollInputDevices();
        assertTrue(AppDriver.engineLog().contains("nativeRemoveJoystick(7)"));
    }
}
