/*
 * Read-only view of content that a keyboard commits: its URIs, description, raw info object and
 * permission request.
 */
package app.input.content;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Treść przekazana przez klawiaturę (commitContent).
 */
public interface ContentInfoSource {

	Object getContentInfo();

	Uri getContentUri();

	void requestPermission();

	Uri getLinkUri();

	ClipDescription getDescription();
}
