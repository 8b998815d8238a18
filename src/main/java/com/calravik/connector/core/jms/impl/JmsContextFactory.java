/*
 * Builds the JmsContext: when the system property jms.provider.class names a JmsProvider class,
 * that class is instantiated and its createContext result is used; when the property is unset or
 * the class cannot be loaded or created, a provider returning a DefaultContext over the given
 * locator is used.
 */
package com.calravik.connector.core.jms.impl;

import com.calravik.connector.core.jms.JmsContext;
import com.calravik.connector.core.transport.RemoteServiceLocator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this class create jms context for accessing to jms server
 *
 */
public final class JmsContextFactory
{
    public static final String JMS_PROVIDER_CLASS_PROPERTY = "jms.provider.class";

    private JmsContextFactory()
    {
        // hide
    }

    /**
     * Classes named by the property need a no-argument constructor that newInstance can call.
     */
    public interface JmsProvider
    {
        JmsContext createContext();
    }


    public static JmsContext create(final RemoteServiceLocator serviceLocator)
    {
        JmsProvider provider = null;
        String className = System.getProperty(JMS_PROVIDER_CLASS_PROPERTY);
        if (className != null)
        {
            // A null here means loading failed and was already logged, which sends control to the
            // default below.
            provider = create(className);
            if (provider != null)
            {
                LoggerFactory.getLogger(JmsContextFactory.class).info("use {} for jms context", className);
            }
        }
        if (provider == null)
        {
            LoggerFactory.getLogger(JmsContextFactory.class).info("use default jms context with {}", serviceLocator);
            provider = new JmsProvider()
            {
                @Override
                public JmsContext createContext()
                {
                    return new DefaultContext(serviceLocator);
                }
            };
        }
        return provider.createContext();
    }

    private static JmsProvider create(final String className)
    {
        JmsProvider result = null;
        try
        {
            // asSubclass throws ClassCastException when the class is not a JmsProvider, caught
            // below.
            Class<? extends JmsProvider> providerClass = Class.forName(className).asSubclass(JmsProvider.class);

            result = providerClass.newInstance();

        }
        catch (InstantiationException e)
        {
            LoggerFactory.getLogger(JmsContextFactory.class).error("Can not create jms provider for proxy", e);

        }
        catch (IllegalAccessException e)
        {
            LoggerFactory.getLogger(JmsContextFactory.class).error("Can not create jms provider for proxy, check access modifier", e);
        }
        catch (ClassCastException e)
        {
            LoggerFactory.getLogger(JmsContextFactory.class).error("Can not create jms provider for proxy, {} is no JmsProvider", className, e);
        }
        catch (ClassNotFoundException e)
        {
            Logger logger = LoggerFactory.getLogger(JmsContextFactory.class);
            // The full java.class.path is logged so a missing class can be traced to the
            // classpath.
            logger.error(String.format("Can not find jms provider class for proxy in classpath %s", System.getProperty("java.class.path")), e);

        }
        return result;
    }
}
