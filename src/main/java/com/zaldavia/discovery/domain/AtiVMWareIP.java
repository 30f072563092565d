/*
 * Subclasses AtiIPDIP without adding or overriding anything, so it behaves exactly as its parent.
 */
package com.zaldavia.discovery.domain;

public class AtiVMWareIP extends AtiIPDIP {
}
