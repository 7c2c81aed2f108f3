/*
 * A stand-in for the app's messaging server (SIP over TCP, SipSide) and configuration server (HTTP,
 * HttpSide), on this machine's loopback, keeping real state (Directory, loaded from accounts.json).
 * Tests and the README start command start it inside the Robolectric JVM and point the app at it through
 * the app's own settings.
 */
package standin;

import java.io.File;

public class StandInServer {

    private final Directory directory;
    private final SipSide sipSide;
    private final HttpSide httpSide;
    private final int sipPort;
    private final int httpPort;

    private StandInServer(Directory directory, SipSide sipSide, int sipPort, HttpSide httpSide, int httpPort) {
        this.directory = directory;
        this.sipSide = sipSide;
        this.sipPort = sipPort;
        this.httpSide = httpSide;
        this.httpPort = httpPort;
    }

    /** Loads the data file and starts the SIP side, then the HTTP side, both on 127.0.0.1 and ports the system picks. */
    public static StandInServer start(File dataFile) throws Exception {
        Directory directory = Directory.load(dataFile);
        SipSide sipSide = new SipSide(directory);
        int sipPort = sipSide.start();
        HttpSide httpSide = new HttpSide(directory, sipSide.subscriptionServerFqdn());
        int httpPort;
        try {
            httpPort = httpSide.start();
        } catch (Exception e) {
            sipSide.stop();
            throw e;
        }
        StandInServer server = new StandInServer(directory, sipSide, sipPort, httpSide, httpPort);
        Messaging.install(server);
        MessagingFiles.install(server);
        Calls.install(server);
        Business.install(server);
        Configuration.install(server);
        Emergency.install(server);
        Processes.install(server);
        Groups.install(server);
        Scheduling.install(server);
        MeetingRooms.install(server);
        ContactDetails.install(server);
        return server;
    }

    public int httpPort() {
        return httpPort;
    }

    public int sipPort() {
        return sipPort;
    }

    /** The SIP server address the configuration lookup hands the app. */
    public String sipHost() {
        return sipSide.subscriptionServerFqdn();
    }

    public Directory directory() {
        return directory;
    }

    public SipSide sipSide() {
        return sipSide;
    }

    public HttpSide httpSide() {
        return httpSide;
    }

    public void stop() {
        httpSide.stop();
        sipSide.stop();
    }
}
