package lansalia.web.unityads;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
