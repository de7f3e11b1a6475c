package pushserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/** Runs the push message server stand-in on this machine for a test; message.server.url points the message centre at it. */
public class MessageServerRule extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    public MessageServerStub server;

    @Override
    protected void before() throws Exception {
        folder.create();
        server = new MessageServerStub(folder.getRoot());
        server.start();
        System.setProperty("message.server.url", server.getBaseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("message.server.url");
        server.stop();
        folder.delete();
    }

    /** The notifications the server holds (a JSON array, as its notification list gives them); none until set. */
    public void setNotifications(String json) throws IOException {
        File list = new File(folder.getRoot(), "v1/notification/list.json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
