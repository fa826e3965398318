package com.evvobex.alchemyclassichd;

final class Styleable {
	static final int[] GalleryTheme = { android.R.attr.galleryItemBackground };
}
