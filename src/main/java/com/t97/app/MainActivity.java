/*
 * Hosts the game: onCreate sets up crash reporting and GameSettings, loads the native GameApp
 * library, then registers an SDK listener whose login callback starts SDL and replaces the startup
 * layout with SDL's. Afterwards each lifecycle, result and focus callback is forwarded to SDL, the
 * SDK manager, or both. The static instance field lets other classes reach the live activity
 * between onCreate and onDestroy. onCreateDialog builds the message box for SDLMessageBox from a
 * Bundle of title, message, colours and button arrays, and reports the chosen button through a
 * shared array.
 */
package com.t97.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.t97.sdk.SdkListener;
import com.t97.sdk.SdkManager;
import com.tencent.bugly.crashreport.CrashReport;

import org.libsdl.app.SDL;
import org.libsdl.app.SDLMessageBox;

public class MainActivity extends Activity {
	/**
	 * Set in onCreate and cleared at the end of onDestroy, so it is null before creation and after
	 * teardown.
	 */
	public static MainActivity instance;
	private static final String BUGLY_APPID = "YOUR_BUGLY_APP_ID";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Log.e("RPGMK", "MainActivity onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Log.e("RPGMK", "MainActivity setContentView");
		// Assigned before the SDK listener is registered, because onLogin passes
		// MainActivity.instance to SDL.init.
		instance = this;
		CrashReport.initCrashReport(getApplicationContext(), BUGLY_APPID, false);
		
		Log.e("RPGMK", "MainActivity GameSettings init start");
		GameSettings.init();
		Log.e("RPGMK", "MainActivity GameSettings appId=" + GameSettings.appId);
		Log.e("RPGMK", "MainActivity GameSettings appName=" + GameSettings.appName);
		Log.e("RPGMK", "MainActivity GameSettings routine=" + GameSettings.routine);

		// Loaded before SdkManager.init, so the native code is in place by the time onLogin starts
		// SDL.
		System.loadLibrary("GameApp");

		SdkManager.init(new SdkListener() {
			@Override
			public void onLogin() {
				Log.e("RPGMK", "SDL init start");
				SDL.init(MainActivity.instance);
				Log.e("RPGMK", "SDL init end");
				// Swaps activity_main for SDL's layout once login succeeds; until then the startup
				// layout stays on screen.
				setContentView(SDL.m_Layout);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		SdkManager.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SdkManager.onStop();
	}

	@Override
	protected void onDestroy() {
		// SDL is shut down before the SDK and before super.onDestroy, and instance is cleared only
		// afterwards, so teardown code can still reach the activity.
		SDL.exit();
		SdkManager.onDestroy();
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SdkManager.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDL.pause();
		SdkManager.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDL.resume();
		SdkManager.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SdkManager.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SdkManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SdkManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		SDL.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			hideSystemUI();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		SDL.onLowMemory();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// These keys return false without calling super, so they are never dispatched to the
		// window's views, SDL's included.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||      //音量减
			keyCode == KeyEvent.KEYCODE_VOLUME_UP ||        //音量加
			keyCode == KeyEvent.KEYCODE_HOME ||             //主页键
			keyCode == KeyEvent.KEYCODE_CAMERA ||           //相机键
			keyCode == KeyEvent.KEYCODE_ZOOM_IN ||          //放大键
			keyCode == KeyEvent.KEYCODE_ZOOM_OUT) {         //缩小键
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected Dialog onCreateDialog(int ignore, Bundle args) {
		// Zero means "not given" for each colour, so a colour whose int value is 0 cannot be
		// applied.
		int backgroundColor = 0;
		int textColor = 0;
		int buttonBorderColor = 0;
		int buttonBackgroundColor = 0;
		int buttonSelectedColor = 0;

		// When present, colors must hold at least five entries in this order: background, text,
		// button border, button background, button selected.
		final int[] colors = args.getIntArray("colors");
		if (colors != null) {
			int i = -1;
			backgroundColor = colors[++i];
			textColor = colors[++i];
			buttonBorderColor = colors[++i];
			buttonBackgroundColor = colors[++i];
			buttonSelectedColor = colors[++i];
		}

		final Dialog dialog = new Dialog(this);
		dialog.setTitle(args.getString("title"));
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface unused) {
				// Wakes any thread waiting on the selection array's monitor once the dialog
				// closes, whether a button was clicked or not.
				synchronized (SDLMessageBox.messageboxSelection) {
					SDLMessageBox.messageboxSelection.notify();
				}
			}
		});

		// Create the text message. 创建文字消息
		TextView messageText = new TextView(this);
		messageText.setGravity(Gravity.CENTER);
		messageText.setText(args.getString("message"));
		if (textColor != 0) {
			messageText.setTextColor(textColor);
		}

		// Create the buttons. 创建按钮
		final int[] buttonFlags = args.getIntArray("buttonFlags");
		final int[] buttonIds = args.getIntArray("buttonIds");
		final String[] buttonTexts = args.getStringArray("buttonTexts");

		final SparseArray<Button> mapping = new SparseArray<Button>();

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		for (int i = 0; i < buttonTexts.length; ++i) {
			Button button = new Button(this);
			final int id = buttonIds[i];
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button's id is stored before dismiss, so it is already in place when the
					// dismiss listener notifies the waiter.
					SDLMessageBox.messageboxSelection[0] = id;
					dialog.dismiss();
				}
			});
			// Bit 1 binds the button to Enter and bit 2 to Escape; if several buttons share a bit,
			// the last one bound wins.
			if (buttonFlags[i] != 0) {
				// Bind the default buttons to the Enter and Escape keys
				if ((buttonFlags[i] & 0x00000001) != 0) {
					mapping.put(KeyEvent.KEYCODE_ENTER, button);
				}
				if ((buttonFlags[i] & 0x00000002) != 0) {
					mapping.put(KeyEvent.KEYCODE_ESCAPE, button);
				}
			}
			button.setText(buttonTexts[i]);
			if (textColor != 0) {
				button.setTextColor(textColor);
			}
			if (buttonBackgroundColor != 0) {
				Drawable d = button.getBackground();
				if (d == null) {
					button.setBackgroundColor(buttonBackgroundColor);
				} else {
					// A multiply filter tints the existing background drawable while keeping its
					// shape, instead of replacing it with a flat colour.
					d.setColorFilter(buttonBackgroundColor, PorterDuff.Mode.MULTIPLY);
				}
			}
			buttons.addView(button);
		}

		// Create the dialog.
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(messageText);
		linearLayout.addView(buttons);
		if (backgroundColor != 0) {
			linearLayout.setBackgroundColor(backgroundColor);
		}
		dialog.setContentView(linearLayout);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				// A mapped key is consumed on both down and up, but clicks only on ACTION_UP, so
				// one press selects once.
				Button b = mapping.get(i);
				if (b == null) {
					return false;
				}
				if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
					b.performClick();
				}
				return true;
			}
		});
		return dialog;
	}

	/**
	 * Hide system UI
	 * 隐藏系统UI
	 */
	private void hideSystemUI() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(8);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
				| View.SYSTEM_UI_FLAG_FULLSCREEN    | View.SYSTEM_UI_FLAG_IMMERSIVE); // hide status bar
		}
	}

}
