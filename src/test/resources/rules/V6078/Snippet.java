/*
 * Uses Observable, JAXBContext and Thread.suspend, each marked at its import or call.
 */
import java.util.Observable; // V6078
import javax.xml.bind.JAXBContext; // V6078

public class Snippet extends Observable {
    JAXBContext context;

    void pause(Thread worker) {
        worker.suspend(); // V6078
    }
}
