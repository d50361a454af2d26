/*
 * Shows an engine message box on the UI thread and blocks the calling thread on a shared monitor
 * until a dialog callback stores the chosen button and notifies.
 */
package org.libsdl.app;

import android.os.Bundle;

/**
 * 引擎的消息框：由 MainActivity.onCreateDialog 创建，引擎线程等待按钮被选中
 */
public class SDLMessageBox {
    /**
     * 被选中按钮的ID，也是等待用的锁
     */
    public static final int[] messageboxSelection = new int[1];

    /**
     * 每次用新的对话框ID，Activity不会复用旧对话框
     */
    private static int m_DialogId = 0;

    /**
     * 在UI线程显示消息框，并阻塞调用线程直到按钮被选中
     *
     * @return 被选中按钮的ID
     */
    public static int show(int flags, String title, String message,
                           int[] buttonFlags, int[] buttonIds, String[] buttonTexts, int[] colors) {
        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putIntArray("buttonFlags", buttonFlags);
        args.putIntArray("buttonIds", buttonIds);
        args.putStringArray("buttonTexts", buttonTexts);
        args.putIntArray("colors", colors);

        synchronized (messageboxSelection) {
            // Reset to -1 first, so a wake-up with no button chosen reports -1, as an interrupt
            // does.
            messageboxSelection[0] = -1;
            final int dialogId = m_DialogId++;
            SDL.m_Activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDL.m_Activity.showDialog(dialogId, args);
                }
            });
            // 关闭对话框时 onDismiss 会 notify
            try {
                // The monitor is held from before the dialog is posted until wait releases it. A
                // notifier must hold the same monitor, so its notify cannot come before the wait
                // starts.
                messageboxSelection.wait();
            } catch (InterruptedException ex) {
                return -1;
            }
            return messageboxSelection[0];
        }
    }
}
