package camerasticker;

public class CameraStickerCatalog {
}
