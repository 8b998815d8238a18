package fip.utils.newjms.impl;

/**
 * Constants shared by the JMS implementation.
 * <ul>
 * <li><b>LOG_NAME</b> - name of the logger used by the JMS implementation.</li>
 * </ul>
 */
public interface IJMSConstants {
	
	/**
	 * Every class of this implementation logs under this one logger name.
	 */
	public static final String LOG_NAME = "com.calravik.utils.jms";

}
