package pushserver;

import org.junit.rules.ExternalResource;

/** Runs the push message server stand-in on this machine for a test; message.server.url points the message centre at it. */
public class MessageServerRule extends ExternalResource {
    public MessageServerStub server;

    @Override
    protected void before() throws Exception {
        server = MessageServerStub.start();
        System.setProperty("message.server.url", server.getUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("message.server.url");
        server.stop();
    }
}
