package in.bravebex.media;

public final class BuildConfig {
}
