/*
 * Keeps a list of connected joysticks and feeds their motion to the engine. pollInputDevices
 * compares the system's device ids with the list, registering new joysticks with the engine and
 * removing ones that are gone. handleMotionEvent then looks up the event's device in the same list
 * and reports each axis and each hat.
 */
package org.libsdl.app;

import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 摇杆管理：登记已连接的摇杆，并把摇杆的轴和方向键传给引擎
 */
public class SDLJoystickHandler {
    static class SDLJoystick {
        public int deviceId;
        public List<InputDevice.MotionRange> axes = new ArrayList<InputDevice.MotionRange>();
        public List<InputDevice.MotionRange> hats = new ArrayList<InputDevice.MotionRange>();
    }

    private final List<SDLJoystick> m_Joysticks = new ArrayList<SDLJoystick>();

    /**
     * 登记新连接的摇杆，移除已断开的摇杆
     */
    public void pollInputDevices() {
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            if (SDL.isDeviceSDLJoystick(deviceId) && getJoystick(deviceId) == null) {
                InputDevice device = InputDevice.getDevice(deviceId);
                SDLJoystick joystick = new SDLJoystick();
                joystick.deviceId = deviceId;
                for (InputDevice.MotionRange range : device.getMotionRanges()) {
                    // Only ranges from a joystick source count. Hat axes are kept apart because
                    // they are reported in X/Y pairs, which is why the hat count passed below is
                    // half the list size.
                    if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                        if (range.getAxis() == MotionEvent.AXIS_HAT_X || range.getAxis() == MotionEvent.AXIS_HAT_Y) {
                            joystick.hats.add(range);
                        } else {
                            joystick.axes.add(range);
                        }
                    }
                }
                m_Joysticks.add(joystick);
                // Android gives no button count: -1 leaves it to the engine
                SDL.nativeAddJoystick(deviceId, device.getName(), 0, -1,
                    joystick.axes.size(), joystick.hats.size() / 2, 0);
            }
        }

        // Removal goes through the iterator so entries can be dropped while walking the list.
        Iterator<SDLJoystick> it = m_Joysticks.iterator();
        while (it.hasNext()) {
            SDLJoystick joystick = it.next();
            boolean connected = false;
            for (int deviceId : deviceIds) {
                connected |= (deviceId == joystick.deviceId);
            }
            if (!connected) {
                SDL.nativeRemoveJoystick(joystick.deviceId);
                it.remove();
            }
        }
    }

    /**
     * @return 是否是已登记摇杆的事件
     */
    public boolean handleMotionEvent(MotionEvent event) {
        SDLJoystick joystick = getJoystick(event.getDeviceId());
        // Non-move actions and unregistered devices return false so the caller can handle the
        // event elsewhere.
        if (joystick == null || event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        int pointerIndex = event.getActionIndex();
        for (int i = 0; i < joystick.axes.size(); i++) {
            InputDevice.MotionRange range = joystick.axes.get(i);
            // 轴值换算到 -1 ~ 1
            float value = (event.getAxisValue(range.getAxis(), pointerIndex) - range.getMin()) / range.getRange() * 2.0f - 1.0f;
            SDL.onNativeJoy(joystick.deviceId, i, value);
        }
        // Consecutive hat ranges are read as one hat's X and Y, and an unpaired last range is
        // skipped. Rounding turns the values into whole steps such as -1, 0 or 1.
        for (int i = 0; i + 1 < joystick.hats.size(); i += 2) {
            int hatX = Math.round(event.getAxisValue(joystick.hats.get(i).getAxis(), pointerIndex));
            int hatY = Math.round(event.getAxisValue(joystick.hats.get(i + 1).getAxis(), pointerIndex));
            SDL.onNativeHat(joystick.deviceId, i / 2, hatX, hatY);
        }
        return true;
    }

    private SDLJoystick getJoystick(int deviceId) {
        for (SDLJoystick joystick : m_Joysticks) {
            if (joystick.deviceId == deviceId) {
                return joystick;
            }
        }
        return null;
    }
}
