/*
 * Shared helpers for empty-string checks, thread detection, quiet sleeping and closing, lerp, and
 * message or fatal-error dialogs. Each dialog call appends ", 异常码=" and the code, shows a dialog
 * that blocks the caller until OK or cancel, then passes the text, plus any Throwable, to
 * ErrorReport. The fatal variants then exit the process with status 1.
 */
package com.t97.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.Closeable;
import java.util.concurrent.Semaphore;

public class Misc {
	public static boolean isEmptyString(String str)
	{
		// Only null and "" count as empty; a string of spaces returns false.
		if (str == null || str.equals(""))
			return true;
		return false;
	}

	public static boolean isInMainThread() {
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	/**
	 * Interruption ends the sleep early and is swallowed, so the caller cannot tell it from a full
	 * sleep.
	 */
	public static void sleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (Throwable t) {
			return;
		}
	}

	/** 关闭流（忽略异常） */
	public static void closeStreamIgnoreException(Closeable stream) {
		try {
			stream.close();
		} catch (Throwable t) {
			return;
		}
	}

	/** 显示提示信息 */
	public static void messageInfo(int extCode, String message) {
		// For example, code 7 with "Load failed" gives "Load failed, 异常码=7".
		message += ", 异常码=" + extCode;
		showDialog("Message", message);
		ErrorReport.send(message);
	}

	/** 显示提示信息 */
	public static void messageInfo(int extCode, String message, Throwable t) {
		message += ", 异常码=" + extCode;
		showDialog("Message", message);
		ErrorReport.send(message);
		ErrorReport.send(t);
	}

	/** 显示致命错误信息 */
	public static void fatalError(int extCode, String message) {
		message += ", 异常码=" + extCode;
		// The dialog blocks first, so the report is sent and the process exits only after the user
		// closes it.
		showDialog("Fatal error", message);
		ErrorReport.send(message);
		System.exit(1);
	}

	/** 显示致命错误信息 */
	public static void fatalError(int extCode, String message, Throwable t) {
		message += ", 异常码=" + extCode;
		showDialog("Fatal error", message);
		ErrorReport.send(message);
		ErrorReport.send(t);
		System.exit(1);
	}

	/** 显示带异常码的提示框 */
	public static void showDialog(String title, int extCode, String message) {
		message += ", 异常码=" + extCode;
		showDialog(title, message);
	}

	/** 显示提示框 */
	private static void showDialog(final String title, final String message) {
		// Off the main thread, MainActivity.instance must be non-null, since the dialog is posted
		// to its UI thread.
		if (isInMainThread()) {
			showDialogWithHandler(title, message);
			return;
		}
		// Starts with zero permits, so acquire blocks the worker thread until OK or cancel
		// releases it on the UI thread.
		final Semaphore dialogLock = new Semaphore(0);
        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
    			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
    			builder.setTitle(title);
    			builder.setMessage(message);
    			builder.setCancelable(true);
    			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					dialogLock.release();
    				}
    			});
    			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				public void onCancel(DialogInterface dialog) {
    					dialogLock.release();
    				}
    			});
    			builder.create().show();                
            }
        });
		try {
			dialogLock.acquire();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Show <b>blocking</b> dialog.<br>
	 * 显示 <b>阻塞式</b> 提示框
	 */
	private static void showDialogWithHandler(final String title, final String message) {
		// Handling the message throws, and that exception unwinds the nested Looper.loop below,
		// returning control to the caller.
		final Handler dialogLock = new Handler() { 
			public void handleMessage(Message msg) { 
				throw new RuntimeException(); 
			} 
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialogLock.sendMessage(dialogLock.obtainMessage());
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialogLock.sendMessage(dialogLock.obtainMessage());
			}
		});
		builder.create().show();
		// Loop until lock is released
		try {
			// Runs a nested message loop on the main thread, keeping the UI responsive while this
			// call waits for the dialog.
			Looper.loop();
		} catch(RuntimeException e){
		}
	}
	
	/** 线性插值 */
	public static float lerp(float a, float b, float t) {
		// For example, a=2, b=6, t=0.25 gives 2*0.75+6*0.25 = 3; t is not clamped, so values
		// outside 0..1 extrapolate.
		return a * (1.0f - t) + b * t;
	}
}
