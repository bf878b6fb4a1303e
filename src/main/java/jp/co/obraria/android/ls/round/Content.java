/*
 * Validates a locale, a platform and a content code against fixed lists and keeps them as
 * read-only strings for building request paths. The constructor checks the three values in that
 * order and throws IllegalArgumentException at the first one that is not the exact name of a
 * constant in its list. A built object therefore always holds valid values, and the getters return
 * them unchanged.
 */
package jp.co.obraria.android.ls.round;

public class Content {
	// 地域
	private enum Locales {
		jp,
		us,
		cn,
		tw,
		kr;

		/**
		 * Matches by exact, case-sensitive comparison with each constant's name, so "jp" passes
		 * while "JP" or " jp" fails; a null argument throws NullPointerException from equals. The
		 * platform and content code checks below follow the same rule.
		 */
		private static boolean isExistLocale(final String pLocale) {
			boolean isExist = false;

			for (final Locales locale : values()) {
				if (pLocale.equals(locale.toString())) {
					isExist = true;
					break;
				}
			}

			return isExist;
		}
	}

	// プラットフォーム
	private enum Platforms {
		gl,		// Google Play
		amz;	// Amazon

		private static boolean isExistPlatform(final String pPlatform) {
			boolean isExist = false;

			for (final Platforms platform : values()) {
				if (pPlatform.equals(platform.toString())) {
					isExist = true;
					break;
				}
			}

			return isExist;
		}

	}

	// コンテンツコード
	private enum Codes {
		rjs,
		bks,
		sgk,
		als,
		oqs,
		q2s,
		sbs,
		o2s,
		mag,
		vas;

		/**
		 * Only the ten listed codes pass, so a new content code must be added to this enum before
		 * any Content can use it.
		 */
		private static boolean isExistContentsCode(final String pContentsCode) {
			boolean isExist = false;

			for (final Codes codes : values()) {
				if (pContentsCode.equals(codes.toString())) {
					isExist = true;
					break;
				}
			}

			return isExist;
		}
	}

	/** 言語 */
	private String mLocale;

	/** プラットフォーム (GooglePlay or Amazon) */
	private String mPlatform;

	/** コンテンツコード */
	private String mContentsCode;

	/**
	 * コンストラクタ
	 *
	 * @param pLocale
	 * @param pPlatform
	 * @param pContentsCode
	 */
	public Content(final String pLocale, final String pPlatform, final String pContentsCode) {
		// 言語の妥当性精査
		if (Locales.isExistLocale(pLocale)) {
			mLocale = pLocale;
		} else {
			throw new IllegalArgumentException(
					"入力したlocaleは存在しません: " + pLocale);
		}

		// プラットフォームの妥当性精査
		if (Platforms.isExistPlatform(pPlatform)) {
			mPlatform = pPlatform;
		} else {
			throw new IllegalArgumentException(
					"入力したプラットフォームは存在しません: " + pPlatform);
		}

		// コンテンツコードの妥当性精査
		if (Codes.isExistContentsCode(pContentsCode)) {
			mContentsCode = pContentsCode;
		} else {
			throw new IllegalArgumentException(
					"入力したコンテンツコードは使えないか、小文字かつ3文字の条件を満たしていません: " + pContentsCode);
		}
	}

	/**
	 * Getter
	 */
	public String getLocale() {
		return mLocale;
	}

	/**
	 * Getter
	 */
	public String getPlatform() {
		return mPlatform;
	}

	/**
	 * Getter
	 */
	public String getContentsCode() {
		return mContentsCode;
	}
}
