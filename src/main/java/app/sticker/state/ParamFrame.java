package app.sticker.state;

/**
 * 画框参数 (frame overlay, 41217)
 */
public class ParamFrame extends ParamBase {
}
