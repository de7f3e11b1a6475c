package component;

/**
 * A codec part (decoder, encoder, extractor) whose stages CodecManager counts and keeps
 * references to.
 */
public interface Component {
}
