/*
 * Stand-in for the AdMob SDK's ad request: it asks no server and carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
