// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client.netservice;

/**
 * The client's network service. The classes the MCO and NXML bridge wizards generate import it
 * and call none of its members.
 */
public class NetService
{
}
