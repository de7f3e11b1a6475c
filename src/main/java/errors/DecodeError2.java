package errors;

/**
 * An error reported by a decoder, encoder or transcode task: a numeric code and its text.
 */
public class DecodeError2 {
    public int code;
    public String msg;
    public String message;

    public DecodeError2(int code, String msg) {
        this.code = code;
        this.msg = msg;
        this.message = msg;
    }

    @Override
    public String toString() {
        return "DecodeError{code=" + code + ", msg=" + msg + "}";
    }
}
