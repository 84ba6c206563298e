/*
 * Stand-in for WebLogic's JNDI context factory: WebLogic is not rebuilt here. It hands JNDI to
 * ActiveMQ's own context factory, binding the connection-factory and queue names that JMSUtil
 * looks up. It never connects to the t3:// address it is given: it connects to the broker named by
 * the system property weblogic.jms.broker.url, or, without it, to one embedded broker that stays up
 * for the life of the JVM.
 * Its connections ask the broker for each message (prefetch 0), so receiveNoWait finds a message
 * that is already on the queue, and accept any serializable payload, as WebLogic does.
 */
package weblogic.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.jndi.ActiveMQInitialContextFactory;

public class WLInitialContextFactory extends ActiveMQInitialContextFactory {

    private static final String[] FACTORIES = { "kr.test.factory" };
    private static final String[] QUEUES = { "ctr.cg.quue.0000", "ctr.cg.quue.0001", "ddqueue" };

    private static final String OPTIONS = "jms.prefetchPolicy.all=0&jms.trustAllPackages=true";

    private static BrokerService broker;

    public Context getInitialContext(Hashtable environment) throws NamingException {
        Hashtable<Object, Object> env = new Hashtable<>(environment);
        String url = System.getProperty("weblogic.jms.broker.url");
        if (url == null) {
            url = embeddedBroker();
        }
        env.put(Context.PROVIDER_URL, url + (url.contains("?") ? "&" : "?") + OPTIONS);
        env.putIfAbsent("connectionFactoryNames", String.join(",", FACTORIES));
        for (String queue : QUEUES) {
            env.putIfAbsent("queue." + queue, queue);
        }
        return super.getInitialContext(env);
    }

    private static synchronized String embeddedBroker() throws NamingException {
        if (broker == null) {
            try {
                BrokerService service = new BrokerService();
                service.setBrokerName("weblogic");
                service.setPersistent(false);
                service.setUseJmx(false);
                service.start();
                broker = service;
            } catch (Exception e) {
                NamingException ne = new NamingException("embedded broker: " + e.getMessage());
                ne.setRootCause(e);
                throw ne;
            }
        }
        return "vm://weblogic?create=false";
    }
}
