package app.input.content;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/**
 * Cienkie opakowanie na {@link InputContentInfo}.
 */
public final class InputContentInfoHolder implements ContentInfoSource {

	public final InputContentInfo contentInfo;

	/**
	 * Opakowuje {@link InputContentInfo}.
	 */
	public InputContentInfoHolder(Object contentInfo) {
		// A non-InputContentInfo argument throws ClassCastException here. A null argument is
		// stored, and every getter then throws NullPointerException.
		this.contentInfo = (InputContentInfo) contentInfo;
	}

	/**
	 * Podaje surowy {@link InputContentInfo}.
	 */
	@Override
	public Object getContentInfo() {
		return contentInfo;
	}

	/**
	 * {@link InputContentInfo#getContentUri()}.
	 */
	@Override
	public Uri getContentUri() {
		return contentInfo.getContentUri();
	}

	/**
	 * {@link InputContentInfo#requestPermission()}.
	 */
	@Override
	public void requestPermission() {
		contentInfo.requestPermission();
	}

	/**
	 * {@link InputContentInfo#getLinkUri()}: opcjonalny adres linku.
	 */
	@Override
	public Uri getLinkUri() {
		return contentInfo.getLinkUri();
	}

	/**
	 * {@link InputContentInfo#getDescription()}: opis klipu.
	 */
	@Override
	public ClipDescription getDescription() {
		return contentInfo.getDescription();
	}

	/**
	 * Tworzy nowy {@link InputContentInfo}.
	 */
	public InputContentInfoHolder(Uri uri, ClipDescription clipDescription, Uri linkUri) {
		// InputContentInfo exists only from API 25, so this constructor and all getters must only
		// run there.
		this.contentInfo = new InputContentInfo(uri, clipDescription, linkUri);
	}

}
