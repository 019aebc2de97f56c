package inputcallback;

import inputcompat.ContentRequest;

import android.os.Bundle;

// Returning true consumes the committed content; false passes it on to the wrapped connection.
public interface ContentCallback {

    boolean onCommitContent(ContentRequest request, int flags, Bundle opts);
}
