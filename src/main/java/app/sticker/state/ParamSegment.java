package app.sticker.state;

/**
 * 人像分割参数 (segmentation, 8240)
 */
public class ParamSegment extends ParamBase {
}
