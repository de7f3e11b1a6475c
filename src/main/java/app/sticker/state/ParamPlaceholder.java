package app.sticker.state;

/**
 * 占位参数
 */
public class ParamPlaceholder extends ParamBase {
}
