/*
 * Static hub between the Android activity and the native SDL library. init builds the audio,
 * joystick, command-handler and surface objects and puts the surface in a RelativeLayout. start
 * runs nativeInit on an "SDLMain" thread, with a watcher thread that finishes the activity when
 * that thread ends unless exit was requested. pause, resume and focus changes gate native pause
 * and resume on the surface-ready and focus flags. The other methods are entry points native code
 * uses for audio, capture, input devices, commands and system services. All fields are shared
 * static state, so init must run before start and the rest.
 */
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.t97.app.AndroidId;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class SDL {
    public static final String TAG = "SDL";

    /**
     * 主Activity
     */
    public static Activity m_Activity;

    /**
     * Set only by pause and resume, so repeated calls do not repeat the native pause or resume.
     */
    public static boolean m_IsPaused;
    public static boolean m_IsSurfaceReady;
    public static boolean m_HasFocus;
    /**
     * Tells an exit() request apart from the native loop ending on its own. The watcher thread
     * reads it.
     */
    public static boolean m_IsExit;

    /**
     * 是否独立处理鼠标触摸事件
     */
    public static boolean m_SeparateMouseAndTouch;

    public static View m_TextEdit;
    public static ViewGroup m_Layout;
    public static SDLJoystickHandler m_JoystickHandler;
    public static SDLCmdHandler m_CmdHandler;
    public static SDLAudio m_Audio;
    public static SDLSurface m_Surface;

    /**
     * SDL主循环监听线程
     */
    public static Thread m_SDLListenThread;

    //-------------------------------------
    //---------   上层接口
    //-------------------------------------
    public static void init(Activity activity) {
        Log.v(TAG, "Device: " + Build.DEVICE);
        Log.v(TAG, "Model: " + Build.MODEL);

        // Logs the previous activity before it is replaced; on a first call this is null.
        Log.v(TAG, "onCreate(): " + m_Activity);

        m_Activity = activity;
        m_IsPaused = false;
        m_IsSurfaceReady = false;
        // Starts true so resume is not blocked before the first focus callback arrives.
        m_HasFocus = true;
        m_IsExit = false;
        m_TextEdit = null;

        m_Audio = new SDLAudio();
        m_JoystickHandler = new SDLJoystickHandler();
        m_CmdHandler = new SDLCmdHandler();
        m_Surface = new SDLSurface(m_Activity.getApplication());

        m_Layout = new RelativeLayout(m_Activity);
        m_Layout.addView(m_Surface);
    }

    /**
     * Resets only the four state flags to their init values. Threads, handlers, the surface and
     * m_SDLListenThread are left as they are.
     */
    public static void shutdown() {
        m_IsPaused = false;
        m_IsSurfaceReady = false;
        m_HasFocus = true;
        m_IsExit = false;
    }

    public static void start() {
        // A non-null watcher means SDL is running. It is cleared when the native thread ends
        // without exit, or by exit itself.
        if (m_SDLListenThread != null) {
            Log.w(TAG, "SDL was start up already.");
            return;
        }

        // The accelerometer is enabled before the native loop starts.
        m_Surface.enableSensor(Sensor.TYPE_ACCELEROMETER, true);

        final Thread execThread = new Thread(new SDLMain(), "SDLMain");
        execThread.start();

        // 主循环线程结束后，若非主动退出则关闭Activity
        m_SDLListenThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The watcher blocks until the native main function returns.
                    execThread.join();
                } catch (Exception e) {
                    // Even with this return, the finally block below still runs.
                    return;
                } finally {
                    // After exit() the activity is not finished here, and exit clears the field
                    // itself.
                    if (!m_IsExit) {
                        m_SDLListenThread = null;
                        m_Activity.finish();
                    }
                }
            }
        }, "SDLMainListener");
        m_SDLListenThread.start();
    }

    /**
     * The flag is set before nativeQuit so the watcher, woken when the native loop ends, does not
     * finish the activity. Joining the watcher makes exit return only after the native thread has
     * ended, unless the join is interrupted.
     */
    public static void exit() {
        m_IsExit = true;
        nativeQuit();
        Thread listenThread = m_SDLListenThread;
        if (listenThread != null) {
            try {
                listenThread.join();
            } catch (Exception e) {
                Log.e(TAG, "SDL listen thread quit failed. e=" + e);
            }
            m_SDLListenThread = null;
        }
    }

    public static void pause() {
        if (m_IsPaused) {
            return;
        }

        // While the surface is not ready the call changes nothing and m_IsPaused stays false.
        if (m_IsSurfaceReady) {
            m_IsPaused = true;
            nativePause();
            m_Surface.pause();
        }
    }

    public static void resume() {
        if (!m_IsPaused) {
            return;
        }

        // Both the ready surface and focus are needed. Otherwise SDL stays paused, and a later
        // focus gain or resume call tries again.
        if (m_IsSurfaceReady && m_HasFocus) {
            m_IsPaused = false;
            nativeResume();
            m_Surface.resume();
        }
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus only clears the flag and does not pause; gaining focus retries resume.
        m_HasFocus = hasFocus;
        if (hasFocus) {
            SDL.resume();
        }
    }

    public static void onLowMemory() {
        Log.v(TAG, "onLowMemory()");
        nativeLowMemory();
    }

    public static void enableSurface(boolean enable) {
        // pause and resume read this flag, so they do nothing until it is true.
        m_IsSurfaceReady = enable;
    }

    public static boolean hasFocused() {
        // Asks the activity directly instead of reading m_HasFocus.
        return m_Activity.hasWindowFocus();
    }

    public static boolean sendCommand(int command, Object data) {
        // The command goes in arg1 and the payload in obj. The result is Handler.sendMessage's,
        // which is false when the handler's looper is exiting.
        Message msg = m_CmdHandler.obtainMessage();
        msg.arg1 = command;
        msg.obj = data;
        return m_CmdHandler.sendMessage(msg);
    }

    public static Surface getNativeSurface() {
        return m_Surface.getNativeSurface();
    }

    // Audio
    public static int audioOpen(int sampleRate, boolean is16Bit, boolean isStereo, int desiredFrames) {
        return m_Audio.open(sampleRate, is16Bit, isStereo, desiredFrames);
    }

    public static void audioWriteShortBuffer(short[] buffer) {
        m_Audio.writeShortBuffer(buffer);
    }

    public static void audioWriteByteBuffer(byte[] buffer) {
        m_Audio.audioWriteByteBuffer(buffer);
    }

    public static void audioClose() {
        m_Audio.close();
    }

    // Microphone
    public static int captureOpen(int sampleRate, boolean is16Bit, boolean isStereo, int desiredFrames) {
        return m_Audio.captureOpen(sampleRate, is16Bit, isStereo, desiredFrames);
    }

    public static int captureReadShortBuffer(short[] buffer, boolean blocking) {
        return m_Audio.captureReadShortBuffer(buffer, blocking);
    }

    public static int captureReadByteBuffer(byte[] buffer, boolean blocking) {
        return m_Audio.captureReadByteBuffer(buffer, blocking);
    }

    public static void captureClose() {
        m_Audio.captureClose();
    }

    //-------------------------------------
    //---------  C调用接口
    //-------------------------------------

    //---------  Native函数
    public static native void onNativeDropFile(String filename);

    public static native void onNativeResize(int x, int y, int format, float rate);

    public static native int onNativePadDown(int device_id, int keycode);

    public static native int onNativePadUp(int device_id, int keycode);

    /**
     * 处理键盘按下
     */
    public static native void onNativeKeyDown(int keycode);

    /**
     * 处理键盘抬起
     */
    public static native void onNativeKeyUp(int keycode);

    public static native void onNativeKeyboardFocusLost();

    public static native void onNativeMouse(int button, int action, float x, float y);

    public static native void onNativeTouch(int touchDevId, int pointerFingerId,
                                            int action, float x,
                                            float y, float p);

    public static native void onNativeAccel(float x, float y, float z);

    public static native int nativeAddJoystick(int device_id, String name,
                                               int is_accelerometer, int nbuttons,
                                               int naxes, int nhats, int nballs);

    public static native int nativeRemoveJoystick(int device_id);

    /**
     * 获取指定名称的提示值
     *
     * @param name 提示名
     * @return 提示值
     */
    public static native String nativeGetHint(String name);

    public static native int nativeInit();

    public static native void nativeLowMemory();

    public static native void nativeQuit();

    public static native void nativePause();

    public static native void nativeResume();

    public static native void onNativeSurfaceChanged();

    public static native void onNativeSurfaceDestroyed();

    public static native void onNativeJoy(int device_id, int axis, float value);

    public static native void onNativeHat(int device_id, int hat_id, int x, int y);

    //---------  C库函数
    public static void pollInputDevices() {
        // Joystick polling happens only while the watcher thread exists, that is, after start and
        // before exit or the native loop's end.
        if ((m_SDLListenThread != null) && (m_JoystickHandler != null)) {
            m_JoystickHandler.pollInputDevices();
        }
    }

    /**
     * 获取AndroidId
     *
     * @return AndroidId
     */
    public static String getAndroidId() {
        return AndroidId.get(m_Activity);
    }

    /**
     * 设置Activity标题
     *
     * @param title 标题文本
     * @return 是否成功
     */
    public static boolean setActivityTitle(String title) {
        return sendCommand(SDLCmdHandler.COMMAND_CHANGE_TITLE, title);
    }

    /**
     * 获取上下文
     *
     * @return 上下文
     */
    public static Context getContext() {
        return m_Activity;
    }

    /**
     * 枚举指定输入源的所有输入设备ID
     *
     * @param sources 设备输入源
     * @return 设备ID数组
     */
    public static int[] inputGetInputDeviceIds(int sources) {
        // Fills a full-length array with matching ids, then trims it to the count used. Example:
        // ids [3,7,9] with only 7 matching give filtered [7,0,0], used 1, result [7]. A device
        // that is gone by the time getDevice runs returns null and is skipped.
        int[] ids = InputDevice.getDeviceIds();
        int[] filtered = new int[ids.length];
        int used = 0;
        for (int i = 0; i < ids.length; i++) {
            InputDevice device = InputDevice.getDevice(ids[i]);
            if ((device != null) && ((device.getSources() & sources) != 0)) {
                filtered[used++] = device.getId();
            }
        }
        return Arrays.copyOf(filtered, used);
    }

    /**
     * 发送消息
     *
     * @param msgId 消息ID
     * @param param 消息内容
     * @return 是否成功
     */
    public static boolean sendMessage(int msgId, int param) {
        // The int is boxed into the message's obj, and msgId is used as the command number.
        return sendCommand(msgId, Integer.valueOf(param));
    }

    public static boolean showTextInput(int x, int y, int w, int h) {
        // The task is posted to run on the command handler's looper. The result is false if
        // posting fails.
        return m_CmdHandler.post(new SDLTextInputTask(x, y, w, h));
    }

    public static boolean handleJoystickMotionEvent(MotionEvent event) {
        // Returns false when no joystick handler exists.
        return (m_JoystickHandler != null) && m_JoystickHandler.handleMotionEvent(event);
    }

    /**
     * 是否是SDL支持的摇杆
     * @param deviceId 设备ID
     * @return true:是
     */
    public static boolean isDeviceSDLJoystick(int deviceId) {
        InputDevice device = InputDevice.getDevice(deviceId);
        // && binds tighter than ||, so the result is false when the device is missing, the id is
        // negative, or the device lacks all three of the joystick class, dpad and gamepad bits.
        // Example: a device reporting only the SOURCE_GAMEPAD bits returns true.
        if ((device == null) ||
            ((deviceId < 0)
                || ((device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != InputDevice.SOURCE_CLASS_JOYSTICK)
                && ((device.getSources() & InputDevice.SOURCE_DPAD) != InputDevice.SOURCE_DPAD)
                && ((device.getSources() & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD))) {
            return false;
        }
        return true;
    }

    //----------------------------------------------

    /**
     * 从UI线程获取系统服务
     * @param serviceName 服务名
     * @return 服务对象
     */
    public static Object getSystemServiceFromUiThread(final String serviceName) {
        // Blocks the calling thread until the UI thread has fetched the service, and returns it.
        final Object lock = new Object();
        final Object[] results = new Object[2]; // array for writable variables
        // The lock is held while posting, and the runnable needs the lock to write, so it cannot
        // finish between the post and the check below. wait() releases the lock so the runnable
        // can proceed.
        synchronized (lock) {
            m_Activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        results[0] = m_Activity.getSystemService(serviceName);
                        results[1] = Boolean.TRUE;
                        lock.notify();
                    }
                }
            });
            // results[1] marks completion and is checked before waiting. When the caller is the UI
            // thread, runOnUiThread runs the task at once through the reentrant lock, so no wait
            // happens and it cannot hang.
            if (results[1] == null) {
                try {
                    lock.wait();
                } catch (InterruptedException ex) {
                    // When interrupted, the method returns whatever results[0] holds, possibly
                    // null.
                    ex.printStackTrace();
                }
            }
        }
        return results[0];
    }

    public static InputStream openAPKExpansionInputStream(String fileName) throws IOException {
        return SDLApkFile.openInputStream(fileName);
    }

    public static int messageboxShowMessageBox(
        int flags, String title, String message, int[] buttonFlags, int[] buttonIds, String[] buttonTexts, int[] colors) {
        return SDLMessageBox.show(flags, title, message, buttonFlags, buttonIds, buttonTexts, colors);
    }

    /**
     * SDL线程执行函数
     */
    static class SDLMain implements Runnable {
        @Override
        public void run() {
            // nativeInit runs the native main. Its return ends this thread, which wakes the
            // watcher thread.
            SDL.nativeInit();
        }
    }
}
