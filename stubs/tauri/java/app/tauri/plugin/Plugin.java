// Stand-in for the Tauri plug-in API that the host app provides.
package app.tauri.plugin;

import android.app.Activity;
import android.content.Intent;

public abstract class Plugin {

    private final Activity activity;

    public Plugin(Activity activity) {
        this.activity = activity;
    }

    /** The host calls this when its activity receives a new intent; plug-ins override it. */
    public void onNewIntent(Intent intent) {
        // The base plug-in has no use for new intents.
    }
}
