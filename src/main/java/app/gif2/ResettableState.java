package app.gif2;

public class ResettableState {
    public boolean ready;
    public char state;

    public ResettableState() {
        reset();
    }

    public final void reset() {
        state = '\u0001';
        ready = false;
    }

}
