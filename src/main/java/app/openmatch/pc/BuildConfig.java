package app.openmatch.pc;

public final class BuildConfig {
}
