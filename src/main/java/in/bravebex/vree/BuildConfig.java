package in.bravebex.vree;

public final class BuildConfig {
}
