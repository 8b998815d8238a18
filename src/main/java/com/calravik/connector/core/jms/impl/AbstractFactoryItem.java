/*
 * Shared base for factory items that own a JMS connection: subclasses build sessions, consumers
 * and producers, and use these helpers to attach exception listeners, tear resources down and log
 * details. Each cleanup variant only submits a task to the executor given at construction, so
 * teardown runs on that executor's threads and the caller does not wait for stop or close. Every
 * teardown step has its own catch-all, so one failing call does not skip the later ones. Detailed
 * logging depends on the fip.jms.client.debug flag and prints WebLogic IDs only for WebLogic
 * client implementation objects.
 */
package com.calravik.connector.core.jms.impl;

import com.calravik.common.lang.JmxSystemProperty;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;

import javax.jms.Connection;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weblogic.jms.client.WLConnectionImpl;
import weblogic.jms.client.WLConsumerImpl;
import weblogic.jms.client.WLProducerImpl;
import weblogic.jms.client.WLSessionImpl;

public abstract class AbstractFactoryItem implements IFactoryItem
{
    /**
     * Defaults to false; each cleanup task and debug call reads it once through getValue and uses
     * that value throughout.
     */
    private static final JmxSystemProperty<Boolean> DETAILED_DEBUG = JmxSystemProperty.get("fip.jms.client.debug", Boolean.FALSE);
    private static final Logger logger = LoggerFactory.getLogger(AbstractFactoryItem.class);

    /**
     * Runs every cleanup task; submit is not wrapped, so an exception from it, such as a
     * rejection, reaches the code that called cleanup.
     */
    private final ExecutorService closingExecutorService;
    /**
     * Passed into every wrapper a subclass builds, so consumers and producers report the same
     * server ID as their factory item.
     */
    protected String serverId;

    protected AbstractFactoryItem(String serverId, ExecutorService closingExecutorService)
    {
        this.serverId = serverId;
        this.closingExecutorService = closingExecutorService;
    }

    /**
     * javax.jms.Session declares no setExceptionListener, so the method is looked up by reflection
     * on the runtime class and invoked if that class has a public one; a missing method or any
     * throwable from the setter is swallowed, so despite its signature this never throws.
     */
    protected void registerSessionExceptionListener(Session session, ExceptionListener exceptionListener) throws JMSException
    {
        try
        {
            Method m = session.getClass().getMethod("setExceptionListener", ExceptionListener.class);
            m.invoke(session, exceptionListener);
        }
        catch(Throwable e)
        {
        }
   }

    protected void cleanup(final Connection conn)
    {
        // A null connection is skipped, so cleanup after the field was cleared does nothing.
        if(conn != null)
        {
            closingExecutorService.submit(new Runnable()
            {
                public void run()
                {
                    // Start of the logged delta; for example, starting at 1000 ms and finishing at
                    // 1250 ms gives delta=250.
                    long startTime = System.currentTimeMillis();
                    String connId = "N/A";

                    boolean detailedDebug = DETAILED_DEBUG.getValue();
                    if (detailedDebug && conn instanceof WLConnectionImpl)
                    {
                        // The ID is read before stop and close so the log line can still name the
                        // connection afterwards.
                        connId = String.valueOf(((WLConnectionImpl) conn).getJMSID());
                    }
                    try
                    {
                        // Delivery is stopped first, then the listener is cleared so errors raised
                        // while closing are not reported to it, and only then is the connection
                        // closed.
                        conn.stop();
                    }
                    catch(Throwable ignore) { }

                    try
                    {
                        conn.setExceptionListener(null);
                    }
                    catch(Throwable ignore) { }

                    try
                    {
                        conn.close();
                    }
                    catch(Throwable ignore) { }

                    if(detailedDebug)
                    {
                        logger.info("AbstractFactoryItem.cleanup, JmsConnection:id={}, delta={}", connId, (System.currentTimeMillis() - startTime));
                    }
                }
            });
        }
    }

    protected void cleanup(final MessageConsumer consumer, final Session session)
    {
        // There is no null check here: a null consumer or session makes its steps throw
        // NullPointerException, which the per-step catch-alls swallow.
        closingExecutorService.submit(new Runnable()
        {
            public void run()
            {
                long startTime = System.currentTimeMillis();
                String sessionId = "N/A";
                boolean detailedDebug = DETAILED_DEBUG.getValue();

                if (detailedDebug && session instanceof WLSessionImpl)
                {
                    sessionId = String.valueOf(((WLSessionImpl) session).getJMSID());
                }
                String consumerId = "N/A";
                if(detailedDebug && consumer instanceof WLConsumerImpl)
                {
                    consumerId = String.valueOf(((WLConsumerImpl)consumer).getJMSID());
                }

                try
                {
                    // Both listeners are detached before anything is closed, so no new message is
                    // handed to a listener once teardown starts; the consumer is closed before the
                    // session that created it.
                    consumer.setMessageListener(null);
                }
                catch(Throwable ignore) { }

                try
                {
                    session.setMessageListener(null);
                }
                catch(Throwable ignore) { }

                try
                {
                    Method m = session.getClass().getMethod("setExceptionListener", ExceptionListener.class);
                    // The null is wrapped in an Object array so it is passed as one null argument,
                    // not as a null varargs array.
                    m.invoke(session, new Object[] { null });
                }
                catch(Throwable e) { }

                try
                {
                    consumer.close();
                }
                catch(Throwable ignore) { }

                try
                {
                    session.close();
                }
                catch(Throwable ignore) { }

                if(detailedDebug)
                {
                    logger.info("AbstractFactoryItem.cleanup,sessionId={}, consumerId={}, delta={}", sessionId, consumerId, (System.currentTimeMillis() - startTime));
                }
            }
        });
    }

    protected void cleanup(final MessageProducer producer, final Session session)
    {
        // Same order as the consumer variant without the consumer listener step: session
        // listeners, then producer, then session.
        closingExecutorService.submit(new Runnable()
        {
            public void run()
            {
                long startTime = System.currentTimeMillis();
                String sessionId = "N/A";
                boolean detailedDebug = DETAILED_DEBUG.getValue();
                if (detailedDebug && session instanceof WLSessionImpl)
                {
                    sessionId = String.valueOf(((WLSessionImpl) session).getJMSID());
                }

                try
                {
                    session.setMessageListener(null);
                }
                catch(Throwable ignore) { }

                try
                {
                    Method m = session.getClass().getMethod("setExceptionListener", ExceptionListener.class);
                    m.invoke(session, new Object[] { null });
                }
                catch(Throwable ignore) { }

                try
                {
                    producer.close();
                }
                catch(Throwable ignore) { }

                try
                {
                    session.close();
                }catch(Throwable ignore) { }

                if(detailedDebug)
                {
                    logger.info("AbstractFactoryItem.cleanup,sessionId={}, delta={}", sessionId, (System.currentTimeMillis() - startTime));
                }
            }
        });
    }

    /**
     * Logs nothing unless the flag is set; with WebLogic connection, session and consumer it
     * prints their JMS IDs, the session's server name and acknowledge mode and the consumer
     * destination, otherwise the three objects' toString output.
     */
    protected void debug(String message, Connection connection, Session session, MessageConsumer consumer)
    {
        boolean detailedDebug = DETAILED_DEBUG.getValue();
        if (detailedDebug)
        {
            if (connection instanceof WLConnectionImpl && session instanceof WLSessionImpl && consumer instanceof WLConsumerImpl)
            {
                WLConnectionImpl wlConnection = (WLConnectionImpl) connection;
                WLSessionImpl wlSession = (WLSessionImpl) session;
                WLConsumerImpl wlConsumer = (WLConsumerImpl) consumer;
                try
                {
                    logger.info("{},JmsConnection:id={},session:id={}, s={}, a={},consumer:id={},d={}"
                            , message
                            , wlConnection.getJMSID(), wlSession.getJMSID(), wlSession.getWLSServerName(), wlSession.getAcknowledgeMode()
                            , wlConsumer.getJMSID(), wlConsumer.getDestination());
                }
                catch (JMSException ignoreGetAckException)
                {
                    // Reading the acknowledge mode threw, so the line is logged again without it.
                    logger.info("{},JmsConnection:id={},session:id={}, s={}, consumer:id={},d={}"
                            , message
                            , wlConnection.getJMSID(), wlSession.getJMSID(), wlSession.getWLSServerName(), wlConsumer.getJMSID()
                            , wlConsumer.getDestination());
                }
            }
            else
            {
                logger.info("{},JmsConnection={}, session={}, consumer={}", message, connection, session, consumer);
            }
        }
    }

    /**
     * Same as the consumer variant, but the producer part carries only its destination, not an ID.
     */
    protected void debug(String message, Connection connection, Session session, MessageProducer producer)
    {
        boolean detailedDebug = DETAILED_DEBUG.getValue();
        if (detailedDebug)
        {
            if (connection instanceof WLConnectionImpl && session instanceof WLSessionImpl && producer instanceof WLProducerImpl)
            {
                WLConnectionImpl wlConnection = (WLConnectionImpl) connection;
                WLSessionImpl wlSession = (WLSessionImpl) session;
                WLProducerImpl wlProducer = (WLProducerImpl) producer;
                try
                {
                    logger.info("{},JmsConnection:id={},session:id={}, s={}, a={},producer:d={}"
                            , message
                            , wlConnection.getJMSID(), wlSession.getJMSID(), wlSession.getWLSServerName(), wlSession.getAcknowledgeMode()
                            , wlProducer.getDestination());
                }
                catch (JMSException ignoreGetAckGetDestinationExceptions)
                {
                    // This fallback drops both the acknowledge mode and the producer destination,
                    // since either read may be the one that threw.
                    logger.info("{},JmsConnection:id={},session:id={}, s={}"
                            , message
                            , wlConnection.getJMSID(), wlSession.getJMSID(), wlSession.getWLSServerName());
                }
            }
            else
            {
                logger.info("{},JmsConnection={}, session={}, producer={}", message, connection, session, producer);
            }
        }
    }

    /**
     * QueueFactoryItem calls this after starting its connection; a WebLogic connection is logged
     * by JMS ID.
     */
    protected void debug(String message, Connection connection)
    {
        boolean detailedDebug = DETAILED_DEBUG.getValue();
        if (detailedDebug)
        {
            if (connection instanceof WLConnectionImpl)
            {
                WLConnectionImpl wlConnection = (WLConnectionImpl) connection;
                logger.info("{},JmsConnection:id={}", message, wlConnection.getJMSID());
            }
            else
            {
                logger.info("{},JmsConnection={}", message, connection);
            }
        }
    }

    public String getServerId()
    {
        return serverId;
    }
}
