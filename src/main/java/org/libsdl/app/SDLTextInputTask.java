/*
 * Places and shows an empty view that acts as a text field, so the soft keyboard can type into the
 * engine. run is posted to the UI thread. It creates the view once and adds it to SDL's layout at
 * the given rectangle, or moves the existing one, then focuses it and asks for the keyboard.
 * DummyEdit forwards key events to the engine.
 */
package org.libsdl.app;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

/**
 * 在UI线程显示文字输入框（SDL.showTextInput）
 */
public class SDLTextInputTask implements Runnable {
    private final int x, y, w, h;

    public SDLTextInputTask(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    @Override
    public void run() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.leftMargin = x;
        params.topMargin = y;

        // The view is reused after the first call, so repeated requests only move and resize it.
        if (SDL.m_TextEdit == null) {
            SDL.m_TextEdit = new DummyEdit(SDL.getContext());
            SDL.m_Layout.addView(SDL.m_TextEdit, params);
        } else {
            SDL.m_TextEdit.setLayoutParams(params);
        }

        SDL.m_TextEdit.setVisibility(View.VISIBLE);
        SDL.m_TextEdit.requestFocus();

        InputMethodManager imm = (InputMethodManager) SDL.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(SDL.m_TextEdit, 0);
    }

    /**
     * 接收软键盘输入并传给引擎的视图
     */
    static class DummyEdit extends View implements View.OnKeyListener {
        DummyEdit(Context context) {
            super(context);
            setFocusableInTouchMode(true);
            setFocusable(true);
            setOnKeyListener(this);
        }

        @Override
        public boolean onCheckIsTextEditor() {
            return true;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                SDL.onNativeKeyDown(keyCode);
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                SDL.onNativeKeyUp(keyCode);
                return true;
            }
            return false;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // 返回键关闭软键盘时，通知引擎失去键盘焦点
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                SDL.onNativeKeyboardFocusLost();
            }
            // The event still goes on to super, so the input method can close the keyboard as
            // usual.
            return super.onKeyPreIme(keyCode, event);
        }
    }
}
