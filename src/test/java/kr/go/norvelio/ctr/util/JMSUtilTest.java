/*
 * Runs JMSUtil against embedded ActiveMQ brokers. One broker, named test, runs for the whole class
 * and is reached in-process through a vm URL; another listens on a TCP port for a single test.
 * ActiveMQ's JNDI context creates dynamicQueues names on lookup, which is why reports resolves
 * while a plain queue name fails. The three-argument constructor and main are run with t3 URLs,
 * and the last test routes that path to a separate broker through the weblogic.jms.broker.url
 * system property, cleared afterwards.
 */
package kr.go.norvelio.ctr.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.naming.NameNotFoundException;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** JMSUtil over an embedded ActiveMQ broker, and through the WebLogic stand-in. */
class JMSUtilTest {

    static final String ACTIVEMQ = "org.apache.activemq.jndi.ActiveMQInitialContextFactory";
    static BrokerService broker;

    @BeforeAll
    static void start() throws Exception {
        // Non-persistent with JMX off: messages stay in memory and no MBeans are registered, so
        // nothing is left on disk between runs.
        broker = new BrokerService();
        broker.setBrokerName("test");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();
    }

    @AfterAll
    static void stop() throws Exception {
        broker.stop();
    }

    @Test
    void sendThenReceiveAndEmptyQueue() throws Exception {
        // create=false makes the vm URL attach to the broker started above instead of creating a
        // new one. Prefetch 0 keeps a consumer from holding messages it did not return, and
        // trustAllPackages lets the ObjectMessage deserialise a DocumentObject.
        JMSUtil util = new JMSUtil("ConnectionFactory", "dynamicQueues/reports", "vm://test?create=false&jms.prefetchPolicy.all=0&jms.trustAllPackages=true", ACTIVEMQ);
        util.sendObjectMessage(new DocumentObject("20261217", "V0.89", "1.0", "CTR", "Y"));
        assertEquals("CTR", ((DocumentObject) util.receiveObjectMessage()).getHeader(DocumentObject.MessageCode));
        // After the one message is taken the queue is empty, and receive gives null rather than
        // blocking.
        assertNull(util.receiveObjectMessage());
    }

    @Test
    void unknownQueueNameFailsLookup() {
        JMSUtil util = new JMSUtil("ConnectionFactory", "ctr.cg.quue.0000", "vm://test?create=false&jms.prefetchPolicy.all=0&jms.trustAllPackages=true", ACTIVEMQ);
        // Without the dynamicQueues prefix the ActiveMQ JNDI context has no entry for this name.
        assertThrows(NameNotFoundException.class, util::checkQueue);
    }

    @Test
    void weblogicConstructorAndMainRunThroughTheStandIn() throws Exception {
        JMSUtil ddqueue = new JMSUtil("kr.test.factory", "ddqueue", "t3://203.0.113.10:7001");
        ddqueue.checkQueue();
        ddqueue.sendObjectMessage("first");

        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            JMSUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString("UTF-8");
        // main must print both ok lines and also receive the message first, which was sent on
        // ddqueue just above.
        assertTrue(printed.contains("ok 1!") && printed.contains("ok 2!"), printed);
        assertTrue(printed.contains("distributedQueue 1: first"), printed);
        // After main, the ctr.cg.quue.0000 queue still holds hello! test1, which a fresh instance
        // reads back.
        assertEquals("hello! test1", new JMSUtil("kr.test.factory", "ctr.cg.quue.0000", "t3://x").receiveObjectMessage());
    }

    @Test
    void weblogicStandInGivesItsOptionsToTheBrokerOfTheSetting() throws Exception {
        BrokerService apart = new BrokerService();
        apart.setBrokerName("apart");
        apart.setPersistent(false);
        apart.setUseJmx(false);
        // Port 0 lets the OS pick a free port, and getConnectUri then gives the real URL to put in
        // the property.
        String url = apart.addConnector("tcp://127.0.0.1:0").getConnectUri().toString();
        apart.start();
        // The property is cleared in finally so other tests do not reach this broker.
        System.setProperty("weblogic.jms.broker.url", url);
        try {
            JMSUtil util = new JMSUtil("kr.test.factory", "ctr.cg.quue.0001", "t3://203.0.113.10:7003");
            util.sendObjectMessage(new DocumentObject("20261217", "V0.89", "1.0", "STR", "Y"));
            assertEquals("STR", ((DocumentObject) util.receiveObjectMessage()).getHeader(DocumentObject.MessageCode));
            assertNull(util.receiveObjectMessage());
        } finally {
            System.clearProperty("weblogic.jms.broker.url");
            apart.stop();
        }
    }
}
