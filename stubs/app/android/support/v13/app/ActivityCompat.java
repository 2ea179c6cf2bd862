// Stand-in for support-v13's ActivityCompat: support-v13 is served in no version. The v4 class
// does the real work (checkSelfPermission, requestPermissions).
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
}
