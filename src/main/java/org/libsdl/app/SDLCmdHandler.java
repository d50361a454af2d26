/*
 * Runs engine commands on the UI thread: the handler is bound to the main looper, so messages sent
 * from any thread are handled there, picked by arg1.
 */
package org.libsdl.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 在UI线程处理引擎发来的命令（SDL.sendCommand）
 */
public class SDLCmdHandler extends Handler {
    public static final int COMMAND_CHANGE_TITLE = 1;
    public static final int COMMAND_TEXTEDIT_HIDE = 3;

    public SDLCmdHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case COMMAND_CHANGE_TITLE:
                // The title changes only when obj holds a String; any other payload is ignored.
                if (msg.obj instanceof String) {
                    SDL.m_Activity.setTitle((String) msg.obj);
                }
                break;
            case COMMAND_TEXTEDIT_HIDE:
                if (SDL.m_TextEdit != null) {
                    SDL.m_TextEdit.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) SDL.m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The soft keyboard is dismissed through the window token of the edit view
                    // that SDLTextInputTask shows.
                    imm.hideSoftInputFromWindow(SDL.m_TextEdit.getWindowToken(), 0);
                }
                break;
            default:
                Log.e(SDL.TAG, "error handling message, command is " + msg.arg1);
                break;
        }
    }
}
