// Stand-in for the Play Billing library (not rebuilt here). A purchase; this stand-in never makes one.
package com.android.billingclient.api;

public class f_2 {
}
