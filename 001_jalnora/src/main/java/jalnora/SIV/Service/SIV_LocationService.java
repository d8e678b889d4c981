/*
 * Declares an Android service whose onBind returns null, so binding clients receive no interface.
 */
package jalnora.SIV.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SIV_LocationService extends Service {
	@Override
    public IBinder onBind(Intent intent) {
		return null;
    } 
}
