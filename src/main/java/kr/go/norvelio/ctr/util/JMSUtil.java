/*
 * Sends one Serializable object to a JMS queue, or takes one object from it, using a queue name
 * looked up in JNDI. Each call opens and closes its own connection, session and sender or
 * receiver. The JNDI context comes from the default environment when no provider URL is set, and
 * from the given URL and context factory otherwise. checkQueue only confirms that the queue name
 * resolves.
 */
package kr.go.norvelio.ctr.util;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * <P>
 * 
 * <PRE>
 *      Jms Queue 메시지 전달 유틸 
 * </PRE>
 * 
 * </P>
 * 
 */

public class JMSUtil {
	private static final Logger logger = Logger.getLogger(JMSUtil.class);	

	private String jmsFactory;
	private String queue;
	private String contextFactory;
	private String providerURL;

	public JMSUtil(String jmsFactory, String queue) {
		// Without a provider URL, getContext uses the default InitialContext and the context
		// factory is never read.
		this(jmsFactory, queue, null, null);
	}

	public JMSUtil(String jmsFactory, String queue, String providerURL) {
		// Uses WebLogic's initial context factory; in the four-argument form, a set URL with a
		// null factory makes Properties.put throw NullPointerException.
		this(jmsFactory, queue, providerURL, "weblogic.jndi.WLInitialContextFactory");
	}

	public JMSUtil(String jmsFactory, String queue, String providerURL, String contextFactory) {
		this.jmsFactory = jmsFactory;
		this.queue = queue;
		this.providerURL = providerURL;
		this.contextFactory = contextFactory;
	}

	private Context getContext() throws NamingException {
		// An empty string counts as no URL, the same as null.
		if (providerURL == null || "".equals(providerURL)) {
			return new InitialContext();
		} else {
			Properties prop = new Properties();
			prop.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
			prop.put(Context.PROVIDER_URL, providerURL);
			return new InitialContext(prop);
		}
	}

    /**
     * JMS 큐가 설정되었는지 체크한다.
     * 
     * @throws NamingException
     */
    public void checkQueue() throws NamingException {
        Context ctx = getContext();
        // Throws NamingException when nothing is bound under the queue name; the object found is
        // discarded.
        ctx.lookup(queue);
    }

	/**
	 * <p><PRE>
	 * 지정된 queue로 객체 메세지를 전송한다.
	 * </PRE></p>
	 *
	 * @param obj			메세지로 보낼 객체
	 * @throws NamingException
	 * @throws JMSException
	 */
	public void sendObjectMessage(Serializable obj) throws NamingException, JMSException {
		QueueConnectionFactory qconFactory  = null;
		QueueConnection        qCon         = null;
		QueueSession           qSession     = null;
		QueueSender            qSender      = null;

		try {
			Context ctx = getContext();
			qconFactory = (QueueConnectionFactory) ctx.lookup(jmsFactory);
			qCon = qconFactory.createQueueConnection();
			// The session is non-transacted, so the send takes effect at once with no commit.
			qSession = qCon.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
			Queue queue = (Queue) ctx.lookup(this.queue);
			qSender = qSession.createSender(queue);

			ObjectMessage msg = qSession.createObjectMessage();
			qCon.start();

			msg.setObject(obj);
			qSender.send(msg);
		} finally {
			// Close failures are only logged as warnings, so they never replace an exception
			// thrown by the send itself.
			try {
				if (qSender != null)  qSender.close();
				if (qSession != null) qSession.close();
				if (qCon != null)     qCon.close();
			} catch (JMSException je) {
				logger.warn("", je);
			}
		}
	}

	/**
	 * <p><PRE>
	 * 지정된 queue로부터 객체 메세지를 받는다.
	 * </PRE></p>
	 *
	 * @throws NamingException
	 * @throws JMSException
	 */
	public Object receiveObjectMessage() throws NamingException, JMSException {
		QueueConnectionFactory qconFactory  = null;
		QueueConnection        qCon         = null;
		QueueSession           qSession     = null;
		QueueReceiver          qReceiver    = null;
		Object result = null;
		try {
			Context ctx = getContext();
			qconFactory = (QueueConnectionFactory) ctx.lookup(jmsFactory);
			qCon = qconFactory.createQueueConnection();
			qSession = qCon.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
			Queue queue = (Queue) ctx.lookup(this.queue);
			qReceiver = qSession.createReceiver(queue);

			// A connection that has not been started delivers no messages to its receivers.
			qCon.start();

			// Returns at once with null when the queue is empty. Under automatic acknowledgement,
			// a message that is not an ObjectMessage is still consumed, and the method returns
			// null for it.
			Message msg = qReceiver.receiveNoWait();
			if ( msg instanceof ObjectMessage ) {
				ObjectMessage omsg = (ObjectMessage) msg;
				result = omsg.getObject();
			}
		} finally {
			try {
				if (qReceiver != null) qReceiver.close();
				if (qSession  != null) qSession.close();
				if (qCon      != null) qCon.close();
			} catch (JMSException je) {
				logger.warn("", je);
			}
		}
		return result;
	}


    /**
     * JMS 테스트 메소드 구동
     * 
     * @param args
     */
    public static void main(String[] args) throws Exception {
        
        
        // Sends a string to each of two queues on different ports, then polls a third queue six
        // times. Only the first poll is labelled 1, the other five are labelled 2, and an empty
        // poll prints null.
        JMSUtil sender1 = new JMSUtil("kr.test.factory", "ctr.cg.quue.0000", "t3://203.0.113.10:7002");
        
        sender1.sendObjectMessage("hello! test1");
        
        System.out.println("ok 1!");
        
        JMSUtil sender2 = new JMSUtil("kr.test.factory", "ctr.cg.quue.0001", "t3://203.0.113.10:7003");

        sender2.sendObjectMessage("hello! test2");

        System.out.println("ok 2!");

        JMSUtil sender3 = new JMSUtil("kr.test.factory", "ddqueue", "t3://203.0.113.10:7001");

        for(int ck=0; ck<6; ck++) {
        	Object obj = sender3.receiveObjectMessage();
        	System.out.println(((ck==0)? "distributedQueue 1: " : "distributedQueue 2: ") + obj);
        }
    }
}
