package in.bravebex.video;

public final class BuildConfig {
}
