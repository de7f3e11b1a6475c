/*
 * Maps a button state and a bitmask of meta flags to 1, 2, 3 or -1 in one stateless static method.
 */
package app.timeline;

public class ModifierMapper {

    /**
     * The early checks come first: button 0 gives 1, button 8 with bit 0x10000 gives 1, and any
     * other button without bit 0x8000 gives -1. After that the switch tests a pair of bits for
     * each button, where the first bit gives 1, the second gives 2 and neither gives 3.
     */
    public static int resolveIndex(int buttonState, int metaState) {
        if (buttonState == 0){
            return 1;
        }
        if (buttonState == 8 && (metaState & 0x10000) == 0x10000) {
            return 1;
        }
        if ((metaState & 0x8000) != 0x8000){
            if (buttonState != 0){
                return -1;
            }
            return 1;
        }
        switch (buttonState){
            case 1:
                // When both bits are set the earlier test wins, so button 1 with metaState 0x8006
                // returns 1 and with 0x8002 returns 2.
                if ((metaState & 0x4) == 0x4){
                    return 1;
                }else if ((metaState & 0x2) == 0x2){
                    return 2;
                }
                return 3;
            case 2:
                if ((metaState & 0x20) == 0x20){
                    return 1;
                }
                if ((metaState & 0x10) == 0x10){
                    return 2;
                }
                return 3;
            case 3:
                if ((metaState & 0x40) == 0x40){
                    return 1;
                }
                if ((metaState & 0x8) == 0x8){
                    return 2;
                }
                return 3;
            case 4:
                if ((metaState & 0x100) == 0x100){
                    return 1;
                }
                if ((metaState & 0x80) == 0x80){
                    return 2;
                }
                return 3;
            case 6:
                if ((metaState & 0x1000) == 0x1000){
                    return 1;
                }
                if ((metaState & 0x800) == 0x800){
                    return 2;
                }
                return 3;
            case -1:
                if ((metaState & 0x400) == 0x400){
                    return 1;
                }
                if ((metaState & 0x200) == 0x200){
                    return 2;
                }
                return 3;
            // Button 8 also lands here when bit 0x8000 is set but 0x10000 is not.
            default:
                return -1;
        }
    }

}
