package in.bravebex.browser;

public final class BuildConfig {
}
