package installer;

public class FileDecryptor {
}
