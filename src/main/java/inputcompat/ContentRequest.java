package inputcompat;

import app.input.content.ContentInfoSource;

// Treść zatwierdzona przez klawiaturę, przekazywana do ContentCallback.
public final class ContentRequest {

    public final int mode;
    public final ContentInfoSource info;

    public ContentRequest(int mode, ContentInfoSource info) {
        this.mode = mode;
        this.info = info;
    }
}
