package com.welvavan.framework.base.notification;

/**
 * Receiver of events sent through {@link EventNotifyCenter}. Subclasses mark their receiving
 * methods with {@link EventNotifyCenter.MessageHandler}; a method is called when an event with its
 * message id is sent on a class the handler was added to, and the sent arguments fit its
 * parameters.
 */
public abstract class CallbackHandler
{
}
