/*
 * Meant to be installed as a thread's uncaught-exception handler, wrapping the handler it replaces
 * so that the earlier handling still runs afterwards.
 */
package it.belmedor.xpc.err;

import com.webobjects.foundation.NSForwardException;

/**
 * Uncaught exception handler: prints the throwable to standard output, sends the error email
 * and then passes the exception on to the previously installed handler, if any.
 */
public class XHandler implements Thread.UncaughtExceptionHandler {

    Thread.UncaughtExceptionHandler prev;

    public XHandler(Thread.UncaughtExceptionHandler currentEh) {
      prev = currentEh;
    }

    public void uncaughtException(Thread t, Throwable e) {
      //debug printing only!
      if (t == null) {
    	  System.out.println("##### UNCAUGHT THROWABLE");
      } else {
    	  System.out.println("##### UNCAUGHT THROWABLE in thread " + t.getName() + ", " +t.getClass().getName());
      }
      System.out.println("Message: " +e.getMessage());

      // The stack trace is skipped only for an NSForwardException that wraps a
      // NoClassDefFoundError; the message line is still printed.
      if (! (e instanceof NSForwardException && 
    		  	e.getCause() != null && e.getCause() instanceof NoClassDefFoundError)) {
    	   e.printStackTrace();
      }
      
      System.out.println("#####");
      // false marks the report as coming from outside the request-response loop.
      ErrMailer.sendMail(t, e, false);
      
      if (prev != null) {
   
        prev.uncaughtException(t, e);
      }
    }

}
