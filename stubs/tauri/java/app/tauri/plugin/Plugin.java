// Stand-in for the Tauri plug-in API that the host app provides.
package app.tauri.plugin;

import android.app.Activity;
import android.content.Intent;

public abstract class Plugin {

    public Plugin(Activity activity) {
        // The host's own plug-in base keeps the activity; each plug-in here keeps its own.
    }

    /** The host calls this when its activity receives a new intent; plug-ins override it. */
    public void onNewIntent(Intent intent) {
        // The base plug-in has no use for new intents.
    }
}
