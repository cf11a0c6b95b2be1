/*
 * Configures the inherited splash screen as transparent, with no splash image and a logo enabled
 * but not supplied, and when it is done returns result code 666 with extra "result" set to
 * "splashFinish" to the caller instead of opening another screen.
 */
package renveren.cn.android.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

public class SplashActivity extends com.calvoria.ij.h.splash.SplashActivity {
	
	static private String TAG = "==SplashActivity==";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.w(TAG, "Enter the splashActivity.");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getBackgroundColor() {
        // An alpha byte of 00 makes this fully transparent white.
        return Color.parseColor("#00ffffff");
    }

    @Override
    protected Drawable getSplashDrawable() {
        return null;
    }

    @Override
    protected boolean showLogo() {
        return true;
    }

    @Override
    protected Drawable getLogoDrawable() {
        return null;
    }

    @Override
    protected void gotoActivity(boolean noSplash) {
		Log.w(TAG, "gotoActivity==========" + noSplash);
		// The noSplash flag is only logged; both cases return the same result.
		Intent intent = this.getIntent();
		intent.putExtra("result", "splashFinish");
		this.setResult(666, intent);
        finish();
    }
}
