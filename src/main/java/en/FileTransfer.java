package en;

public class FileTransfer {
}
