/*
 * Hosts the surface the engine draws on and turns Android input into engine calls. surfaceChanged
 * reports size, pixel format and refresh rate, then marks the surface usable and starts the
 * engine; surfaceDestroyed withdraws it. Keys, touches, mouse, joystick motion and accelerometer
 * readings arrive through the listeners set up in the constructor. They are forwarded with SDL's
 * native calls, with touch positions scaled by the size stored at the last surfaceChanged.
 */
package org.libsdl.app;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

/**
 * 游戏画面：引擎绘制的Surface，并把触摸、按键、摇杆和加速度传给引擎
 */
public class SDLSurface extends SurfaceView implements SurfaceHolder.Callback,
    View.OnKeyListener, View.OnTouchListener, View.OnGenericMotionListener, SensorEventListener {
    // SDL pixel format codes: SDL_DEFINE_PIXELFORMAT(type, order, layout, bits, bytes)
    private static final int SDL_PIXELFORMAT_RGBA8888 = 0x16462004;
    private static final int SDL_PIXELFORMAT_RGBX8888 = 0x16261804;
    private static final int SDL_PIXELFORMAT_RGB888 = 0x16161804;
    private static final int SDL_PIXELFORMAT_RGB565 = 0x15151002;

    private final SensorManager m_SensorManager;
    private final Display m_Display;

    /**
     * Surface尺寸，用于把触摸坐标归一化
     */
    private float m_Width = 1.0f;
    private float m_Height = 1.0f;

    public SDLSurface(Context context) {
        super(context);
        getHolder().addCallback(this);

        // Focus is needed for key events to reach onKey.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        setOnKeyListener(this);
        setOnTouchListener(this);
        setOnGenericMotionListener(this);

        m_Display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        m_SensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public Surface getNativeSurface() {
        return getHolder().getSurface();
    }

    public void pause() {
        enableSensor(Sensor.TYPE_ACCELEROMETER, false);
    }

    public void resume() {
        // Focus is requested again on resume so that key input returns to the surface.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        enableSensor(Sensor.TYPE_ACCELEROMETER, true);
    }

    public void enableSensor(int sensortype, boolean enabled) {
        if (enabled) {
            m_SensorManager.registerListener(this, m_SensorManager.getDefaultSensor(sensortype),
                SensorManager.SENSOR_DELAY_GAME);
        } else {
            m_SensorManager.unregisterListener(this, m_SensorManager.getDefaultSensor(sensortype));
        }
    }

    //---------  SurfaceHolder.Callback
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v(SDL.TAG, "surfaceCreated()");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v(SDL.TAG, "surfaceChanged(): " + width + "x" + height + ", format " + format);

        int sdlFormat;
        switch (format) {
            case PixelFormat.RGBA_8888:
                sdlFormat = SDL_PIXELFORMAT_RGBA8888;
                break;
            case PixelFormat.RGBX_8888:
                sdlFormat = SDL_PIXELFORMAT_RGBX8888;
                break;
            case PixelFormat.RGB_888:
                sdlFormat = SDL_PIXELFORMAT_RGB888;
                break;
            default:
                // Any other Android format is reported as RGB565.
                sdlFormat = SDL_PIXELFORMAT_RGB565;
                break;
        }
        // The size is saved for the scaling in sendTouch.
        m_Width = width;
        m_Height = height;

        // Size, format and refresh rate are sent before the surface is marked ready and the engine
        // is started.
        SDL.onNativeResize(width, height, sdlFormat, m_Display.getRefreshRate());
        SDL.enableSurface(true);
        SDL.onNativeSurfaceChanged();
        SDL.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(SDL.TAG, "surfaceDestroyed()");
        SDL.enableSurface(false);
        SDL.onNativeSurfaceDestroyed();
    }

    //---------  输入
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int action = event.getAction();
        // Only keys whose source includes gamepad or D-pad are offered to the pad calls. Other
        // actions, such as ACTION_MULTIPLE, fall through and end up returning false below.
        if ((event.getSource() & (InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_DPAD)) != 0) {
            // 引擎返回0表示已作为手柄处理，否则按键盘处理
            if (action == KeyEvent.ACTION_DOWN && SDL.onNativePadDown(event.getDeviceId(), keyCode) == 0) {
                return true;
            } else if (action == KeyEvent.ACTION_UP && SDL.onNativePadUp(event.getDeviceId(), keyCode) == 0) {
                return true;
            }
        }

        if (action == KeyEvent.ACTION_DOWN) {
            SDL.onNativeKeyDown(keyCode);
            return true;
        } else if (action == KeyEvent.ACTION_UP) {
            SDL.onNativeKeyUp(keyCode);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // With mouse and touch kept separate, a mouse event goes whole to onNativeMouse with its
        // button state and first-pointer position; otherwise it is treated as touch.
        if (event.getSource() == InputDevice.SOURCE_MOUSE && SDL.m_SeparateMouseAndTouch) {
            SDL.onNativeMouse(event.getButtonState(), action, event.getX(0), event.getY(0));
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // A move event can carry several pointers, so each one is reported; down and up
                // name only the pointer at the action index.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    sendTouch(event, i, action);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                sendTouch(event, event.getActionIndex(), action);
                break;
            case MotionEvent.ACTION_CANCEL:
                // 取消时所有手指都抬起
                for (int i = 0; i < event.getPointerCount(); i++) {
                    sendTouch(event, i, MotionEvent.ACTION_UP);
                }
                break;
            default:
                break;
        }
        // Every touch event is consumed, including ones ignored by the default case.
        return true;
    }

    private void sendTouch(MotionEvent event, int pointerIndex, int action) {
        // Positions go out as fractions of the surface: x 400 on an 800-wide surface becomes 0.5.
        // Pressure is capped at 1.
        SDL.onNativeTouch(event.getDeviceId(), event.getPointerId(pointerIndex), action,
            event.getX(pointerIndex) / m_Width, event.getY(pointerIndex) / m_Height,
            Math.min(event.getPressure(pointerIndex), 1.0f));
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
            // Joystick-class events go to SDL.handleJoystickMotionEvent, whose result decides
            // whether the event is consumed.
            return SDL.handleJoystickMotionEvent(event);
        }
        return false;
    }

    //---------  SensorEventListener
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Dividing by GRAVITY_EARTH gives readings in g, so a device lying flat reports about
            // 1 on z.
            SDL.onNativeAccel(event.values[0] / SensorManager.GRAVITY_EARTH,
                event.values[1] / SensorManager.GRAVITY_EARTH,
                event.values[2] / SensorManager.GRAVITY_EARTH);
        }
    }
}
