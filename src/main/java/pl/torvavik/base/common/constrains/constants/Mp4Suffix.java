package pl.torvavik.base.common.constrains.constants;

/**
 * The extension includes its leading dot, so it appends directly to a base name.
 */
public interface Mp4Suffix {
	String MP4_EXTENSION = ".mp4";
}
