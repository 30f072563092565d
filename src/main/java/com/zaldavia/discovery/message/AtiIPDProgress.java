/*
 * AtiIPDProgress builds a progress message through the inherited populate chain, then its save
 * override logs it through the base class and forwards it to the optional external and recorder
 * interfaces held in the shared discovery state. Each static msg overload creates a fresh
 * instance, so concurrent calls never share message fields. The external interface receives the
 * translated text, while the recorder receives the formatted log line, so the base save must run
 * first.
 */
package com.zaldavia.discovery.message;

import com.zaldavia.discovery.core.AtiIPDExternalInterface;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;

/**
 * Normal progress messages of the Discovery engine
 *
 */

public class AtiIPDProgress extends AtiIPDMsg
{
	

	/**
   	 * The various strings associated with this class
   	 */
  	private static final String [] strings = {
  	     		
  		unscramble         (scramble         (""))					, // 0
  		unscramble         (scramble         (""))						  , // 1
			
  		unscramble         (scramble         (""))					, // 2
			unscramble         (scramble         (""))						  		// 3
  	
  	};
  	
	
	@Override
	protected String messageType ()
	{
		return msgType ();
	}
	
	public static String msgType ()
	{
		return "";
	}
	

  public static void msg (AtiIPDHost host, String function, String key, Object [] args)
	{
  	(new AtiIPDProgress ()).populate (host, null, function, null, key, args, null).save ();
	}

  public static void msg (String function, String key, Object [] args)
	{
  	(new AtiIPDProgress ()).populate (null, null, function, null, key, args, null).save ();
	}

  public static void msg (String address, String function, String key, Object [] args)
	{
  	(new AtiIPDProgress ()).populate (null, address, function, null, key, args, null).save ();
	}

  /**
   * With both host and address null, populate falls back to its default address and subnet
   * strings.
   */
  public static void msg (String function, String message)
	{
  	(new AtiIPDProgress ()).populate (null, null, function, message, null).save ();
	}

  /**
   * This overload passes no host, so populate takes its address-only branch for the subnet.
   */
  public static void msg (String address, String function, String message)
	{
  	(new AtiIPDProgress ()).populate (address, function, message, null).save ();
	}

	
	@Override
	protected void save ()
	{
		
		// The base save sets formattedMessage even when logging is disabled, which the recorder
		// call below relies on.
		super.save ();
		
		AtiDiscoveryState state = AtiDiscoveryState.getState ();
		if (state == null) return;
		
		// A failure in one listener is reported as an error and does not stop the other listener
		// from being called.
		if (state.externalInterface != null) try
		{
			((AtiIPDExternalInterface) (state.externalInterface)).
				progressMessage (subnet, address, translatedMessage); 
		}
		catch (Exception e)
		{
			AtiIPDError.msg (strings [2], strings [0], e);
		}
		
		if (state.recorderInterface != null) try
		{
			((AtiIPDExternalInterface) (state.recorderInterface)).
				progressMessage (subnet, address, formattedMessage); 
		}
		catch (Exception e)
		{
			AtiIPDError.msg (strings [3], strings [1], e);
		}
		
	}
	
	
  
  private static char [] scramble (String unscrambled)
  {
  	char [] chars = unscrambled.toCharArray ();
  	
  	// Only single-character strings are changed here; longer ones pass through unchanged.
  	if (chars.length == 1) chars[0] ^= 6;
  	
  	return chars;

  }	// scramble ()

  /**
   * Each char is XORed in place with a key that cycles every five positions, and the result is
   * interned.
   */
  private static String unscramble (char [] scrambled)
  {
  	
  	int length;
  	
  	for (int i = 0; (length = scrambled.length) > i; i ++)
			scrambled [i] ^= (i % 5) == 0 ? 0x12 : 
												(i % 5) == 1 ? 0x0A : 
												(i % 5) == 2 ? 0x25 : 
												(i % 5) == 3 ? 0x01 : 0x06 ;
			                     
		return (new String (scrambled)).intern ();

  }	// unscramble ()
	
	
}
