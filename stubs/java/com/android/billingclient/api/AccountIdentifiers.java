// Stand-in for the Play Billing library (4.0): AccountIdentifiers.
package com.android.billingclient.api;

public class AccountIdentifiers {
    /** obfuscated account id */
    public final String a;

    public AccountIdentifiers(String obfuscatedAccountId) {
        a = obfuscatedAccountId;
    }
}
