/*
 * Application subclass that starts the AdBrix SDK when the process is created, before any activity
 * runs, and sets its event upload interval.
 */
package kr.co.meltazo.escape;

import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.application.AbxActivityHelper;
import com.igaworks.v2.core.application.AbxActivityLifecycleCallbacks;
import com.dranoto.sdk.App;

public class EscapeApp extends App {

	  @Override
	    public void onCreate() {
	        super.onCreate();


	        AbxActivityHelper.initializeSdk(this, "YOUR_ADBRIX_APP_KEY", "YOUR_ADBRIX_SECRET_KEY");

	        // Activity lifecycle callbacks exist only from API 14, so older devices skip AdBrix
	        // activity tracking.
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	            registerActivityLifecycleCallbacks(new AbxActivityLifecycleCallbacks());
	        }

	        AdBrixRm.setEventUploadCountInterval(AdBrixRm.AdBrixEventUploadCountInterval.MIN);
	    }
}
