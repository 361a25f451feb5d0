package in.bravebex.gallery;

public final class BuildConfig {
}
