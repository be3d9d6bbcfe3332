package net.alsatix.quizcanvas;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
