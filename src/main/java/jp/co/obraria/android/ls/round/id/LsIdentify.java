/*
 * Holds an identifier string as given; toString() returns it unchanged, which is what Writer
 * stores.
 */
package jp.co.obraria.android.ls.round.id;

/**
 * The player's identifier (LSID).
 */
public class LsIdentify {
	/** Default of the stored values; Reader compares it by reference. */
	public static final String NOT_FOUND = "NOT_FOUND";

	private String mIdentify;

	public LsIdentify(final String pIdentify) {
		mIdentify = pIdentify;
	}

	@Override
	public String toString() {
		return mIdentify;
	}
}
