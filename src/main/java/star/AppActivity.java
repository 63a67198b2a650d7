/*
 * Hosts the Cocos2d-x game screen and passes Android lifecycle results on to Util and its API
 * singleton. On creation it registers itself with Util and then initialises the API in a fixed
 * order. Later it relays activity and permission results so the photo and SDK flows in those
 * classes can finish.
 */
package star;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity{
    private static AppActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If this activity was not launched as the root of its task, it returns right after
        // super.onCreate. Util then keeps the activity it already stored, and the API is not
        // initialised a second time.
        if (!isTaskRoot()) {
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        activity = this;

        // Util.init runs before the API calls so that Util.getContext() and the vibrator already
        // point at this activity.
        Util.init(this);
        Util.api_instance().fb_init(this);
        Util.api_instance().init(this);
        Util.api_instance().af_init(getApplication());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the API singleton and the Util instance. Util acts only on its
        // own request codes and ignores the rest through its default branch.
        Util.api_instance().onActivityResult(requestCode, resultCode, data);

        try {
            Util.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// Util restarts the camera when request code 100 is granted. The same arrays are then
		// passed on to the API.
		Util.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		Util.api_instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
