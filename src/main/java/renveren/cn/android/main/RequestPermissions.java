package renveren.cn.android.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.shijun.android.kzhan.R;

/**
 * Launch gate that holds the Unity activity until READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE are
 * granted or the user has answered the request, optionally after a two-second splash.
 */
public class RequestPermissions extends Activity {

	public static String ChannelID = "7100";
	private static int REQ_PERMISSION_CODE = 1001;
	private static final String[] PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, };
	
	private ViewManager mWindowManager;
	private RelativeLayout mSplashView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only channel "2900" shows the overlay splash first; every other channel goes straight to
		// the permission check.
		if("2900".equals(ChannelID)) {		
			CreateSplash();
			Log.w("RequestPermissions","进入展示开屏分支=========");
		} else {
			// Runtime permissions exist only from Android 6.0 (M); below that they are granted at
			// install, so the app proceeds at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){		
				checkAndRequestPermissions();
			} else{
				GoNextActivity();
			}
		}
	}

	private void checkAndRequestPermissions() {
		if (hasPermission(Manifest.permission.READ_PHONE_STATE) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			GoNextActivity();
		} else {
			// The request is repeated every two seconds while either permission is missing, until
			// the user answers (see onRequestPermissionsResult) or this activity goes away.
			ActivityCompat.requestPermissions(this, PERMISSIONS, REQ_PERMISSION_CODE);
			// Check again later until both permissions are granted
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing() && !isDestroyed()) {
						checkAndRequestPermissions();
					}
				}
			}, 2000);
		}
	}

	/**
	 * The user has answered: the game starts whether or not both were granted. A request cancelled
	 * before an answer comes with empty results and keeps waiting.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQ_PERMISSION_CODE && grantResults.length > 0 && !isFinishing()) {
			GoNextActivity();
		}
	}
	
	private boolean hasPermission(String permission) {
		return (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
	}
	
	/**
	 * finish() removes this activity so Back from the Unity activity does not return here.
	 */
	private void GoNextActivity() {
		Intent intent = new Intent(RequestPermissions.this, UnityPlayerActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void CreateSplash() {
		mSplashView = new RelativeLayout(this);
		mSplashView.setBackgroundResource(R.drawable.portrait_bili);
		WindowManager.LayoutParams param = new  WindowManager.LayoutParams();
		param.width = ViewGroup.LayoutParams.MATCH_PARENT;
		param.height = ViewGroup.LayoutParams.MATCH_PARENT;
		param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);      
		// The overlay is added through the window manager rather than setContentView, so it must
		// be removed explicitly before moving on.
		mWindowManager.addView(mSplashView, param);
		if(mSplashView!=null){
			mSplashView.postDelayed(new Runnable(){
				@Override
				public void run() {								
					// Runs two seconds after the overlay is shown, then continues with the same
					// path as the non-splash channels, unless the user has left meanwhile.
					if (isFinishing() || isDestroyed()) {
						return;
					}
					mWindowManager.removeView(mSplashView);					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){		
						checkAndRequestPermissions();
					} else{
						GoNextActivity();
					}
				}
			},2000);				
		}
	}
}
