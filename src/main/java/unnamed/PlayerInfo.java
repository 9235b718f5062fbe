package unnamed;

/**
 * The saved music player, parsed from the "music_player" preference: app label, package and the
 * class of its media-button receiver.
 */
public class PlayerInfo {
    public String appName;
    public String packageName;
    public String className;
}
