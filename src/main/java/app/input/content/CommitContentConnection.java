/*
 * Wraps an InputConnection so that content committed by an input method is first offered to a
 * ContentCallback. The commit is passed to the wrapped connection only when the callback returns
 * false.
 */
package app.input.content;

import inputcallback.ContentCallback;
import inputcompat.ContentRequest;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class CommitContentConnection extends InputConnectionWrapper {

    public final ContentCallback callback;

    public CommitContentConnection(InputConnection inputConnection, ContentCallback contentCallback) {
        // Passing false makes the wrapper immutable, so setTarget cannot replace the wrapped
        // connection.
        super(inputConnection, false);
        this.callback = contentCallback;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        // InputContentInfo jest opakowywany tylko na API 25+.
        ContentRequest contentRequest = inputContentInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                ? new ContentRequest(12, new InputContentInfoHolder(inputContentInfo))
                : null;
        // The callback gets a null request below API 25 or when no info was given; returning true
        // consumes the commit.
        if (this.callback.onCommitContent(contentRequest, i, bundle)) {
            return true;
        }
        return super.commitContent(inputContentInfo, i, bundle);
    }
}
