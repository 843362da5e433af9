/* Stand-in for the ad network SDK, which no registry serves: only the members that MoneyMake calls. */
package com.smaato.soma.exception;

public class OnReceiveAdFailedException extends Exception {
}
