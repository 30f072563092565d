/*
 * Credential holding a user name and password in public fields, both empty by default.
 */
package com.zaldavia.discovery.utils.utils;

public class AtiVMWareCredential
    extends AtiCredential {

 	public static final long serialVersionUID	= 12L;

	public String userName						= "";
	public String password						= "";

}
