package app.sticker.state;

/**
 * 渐变参数 (gradient, 40965)
 */
public class ParamGradient extends ParamBase {
}
